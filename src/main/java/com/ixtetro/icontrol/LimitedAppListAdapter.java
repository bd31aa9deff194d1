/*
 * Shows candidate apps with checkboxes and moves an app into selectedApps when it is checked, up
 * to a cap of four that includes preSelectedCount. The checkbox and the row click both run the cap
 * check. A permitted selection removes the app from apps, appends it to selectedApps and sends
 * event 6104. A refused selection restores the box and sends event 6103. Rows are drawn from the
 * app's PackageInfo when isPackage is set, and from its ResolveInfo otherwise.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.app.Event;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;

import java.util.List;

public class LimitedAppListAdapter extends BaseAdapter
{
    List<BluetoothAppInfo> apps;
    List<BluetoothAppInfo> selectedApps;
    Context context;
    /**
     * Number of apps selected elsewhere that also count toward the cap. setPreSelectedCount
     * updates it and redraws.
     */
    int preSelectedCount;

    public LimitedAppListAdapter(Context context, List<BluetoothAppInfo> apps, List<BluetoothAppInfo> selectedApp, int preSelectedCount) {
        this.context = context;
        this.apps = apps;
        this.selectedApps = selectedApp;
        this.preSelectedCount = preSelectedCount;
    }

    public void setPreSelectedCount(int preSelectedCount){
        this.preSelectedCount = preSelectedCount;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View contentView = layoutInflater.inflate(R.layout.layout_list_app_direct_item, parent, false);
            view = contentView;
            viewHolder.icon = (ImageView) view.findViewById(R.id.img_app);
            viewHolder.label = (TextView) view.findViewById(R.id.text_app);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_app);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final BluetoothAppInfo app = apps.get(position);
        viewHolder.checkBox.setChecked(app.isChecked());
        // Package-backed entries need a non-null PackageInfo, and all others need a non-null
        // ResolveInfo. Otherwise this rendering throws.
        if (app.isPackage()) {
            PackageInfo packageInfo = app.getPackageInfo();
            viewHolder.label.setText(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
            viewHolder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
        } else {
            ResolveInfo resolveInfo = app.getResolveInfo();
            viewHolder.label.setText(resolveInfo.loadLabel(context.getPackageManager()));
            viewHolder.icon.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
        }

        // At most 4 apps may be selected in total
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when onClick runs, so true means the user just
                // checked it. Unchecking through the box changes nothing here.
                if (viewHolder.checkBox.isChecked()) {
                    // Example: with preSelectedCount 1 and two apps selected, 2 + 1 = 3 is below
                    // 4, so a third is allowed. After that, 3 + 1 = 4 and the next attempt is
                    // refused.
                    if (selectedApps.size() + preSelectedCount < 4) {
                        viewHolder.checkBox.setChecked(true);
                        app.setChecked(true);
                        selectedApps.add(app);
                        apps.remove(app);
                        notifyDataSetChanged();
                        new Event(6104).send();
                    } else {
                        // On refusal, the toggle is undone so the box matches the unselected app.
                        viewHolder.checkBox.setChecked(false);
                        new Event(6103).send();
                    }
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps leave the box as it was, so the current state decides. Unchecking here
                // only clears the flags and keeps the app in this list.
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    app.setChecked(false);
                } else {
                    // Same cap check as the checkbox path.
                    if (selectedApps.size() + preSelectedCount < 4) {
                        viewHolder.checkBox.setChecked(true);
                        app.setChecked(true);
                        selectedApps.add(app);
                        apps.remove(app);
                        new Event(6104).send();
                    } else {
                        viewHolder.checkBox.setChecked(false);
                        new Event(6103).send();
                    }
                }
            }
        });
        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;
    }
}
