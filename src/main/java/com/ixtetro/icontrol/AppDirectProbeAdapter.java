/*
 * Fills a list with one row per BluetoothAppInfo, showing the label and icon of the app named by
 * its package name. getView inflates a row only when no recycled view is passed in, keeps the
 * row's two child views in a ViewHolder stored as the view's tag, and then looks up the package
 * through AppLauncher and the PackageManager each time a row is bound.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.AppLauncher;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;

import java.util.List;

public class AppDirectProbeAdapter extends BaseAdapter {

    Context context;
    List<BluetoothAppInfo> bluetoothApps;

    public AppDirectProbeAdapter(Context context, List<BluetoothAppInfo> bluetoothApps) {
        this.context = context;
        this.bluetoothApps = bluetoothApps;
    }

    @Override
    public int getCount() {
        return bluetoothApps.size();
    }

    @Override
    public Object getItem(int position) {
        return bluetoothApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A recycled row already carries its ViewHolder in the tag, so findViewById runs only once
        // per inflated row.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_app_direct_probe, parent, false);

            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.img_app_icon);
            viewHolder.descView = (TextView)convertView.findViewById(R.id.text_app_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BluetoothAppInfo bluetoothAppInfo = (BluetoothAppInfo) getItem(position);

        // The package is looked up again on every bind; nothing is cached between calls.
        PackageInfo packageInfo = AppLauncher.getPackageInfo(context, bluetoothAppInfo.getPackageName());

        if (packageInfo != null) {
            viewHolder.descView.setText(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
            viewHolder.iconView.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
        } else {
            viewHolder.descView.setText(null);
            viewHolder.iconView.setImageDrawable(null);
        }

        return convertView;
    }

    public static class ViewHolder {
        ImageView iconView;
        TextView descView;
    }
}
