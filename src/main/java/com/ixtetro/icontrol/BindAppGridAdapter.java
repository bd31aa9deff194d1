/*
 * Adapts a list of app entries to a grid of icons, plus one trailing cell that shows the edit
 * image. getCount, getItem and getView all treat position apps.size() as that edit cell. getView
 * resolves each app's icon from the installed package by name.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnotra.util.AppLauncher;
import com.elnotra.widget.MySquareImageView;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;

import java.util.List;

public class BindAppGridAdapter extends BaseAdapter
{
    /**
     * May be null. Every method checks for that before indexing.
     */
    private List<BluetoothAppInfo> apps;

    private Context context;

    public BindAppGridAdapter(Context context, List<BluetoothAppInfo> apps){
        this.context = context;
        this.apps = apps;
    }

    // One extra cell at the end for the edit button
    @Override
    public int getCount() {
        // Example: three apps give four cells, and position 3 is the edit cell. A null list gives
        // a single cell.
        return apps == null ? 1 : apps.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (apps == null) {
            // Null stands for the edit cell, and for every position when the list is null.
            return null;
        } else if (position == apps.size()) {
            return null;
        } else {
            return apps.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view;
        // A new cell is inflated only when no recycled view is given, with its icon view cached in
        // a holder stored as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View contentView = layoutInflater.inflate(R.layout.layout_item_grid_bind_app, parent, false);
            view = contentView;
            viewHolder.icon = (MySquareImageView) view.findViewById(R.id.img_app);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (apps != null && position != apps.size()) {
            BluetoothAppInfo blueApp = apps.get(position);
            PackageInfo packageInfo = AppLauncher.getPackageInfo(context ,blueApp.getPackageName());
            if (packageInfo != null) {
                viewHolder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
            } else {
                // Clearing the drawable for an uninstalled package keeps a recycled cell from
                // showing a previous app's icon.
                viewHolder.icon.setImageDrawable(null);
            }
        } else {
            // The edit cell, reached at position apps.size() or whenever the list is null.
            viewHolder.icon.setImageResource(R.drawable.app_edit);
        }
        return view;
    }

    static class ViewHolder {
        MySquareImageView icon;
    }
}
