/*
 * Shows apps with checkboxes and moves an app out of this list when it is deselected. Unchecking
 * an app, through its checkbox or by tapping a checked row, removes it from apps. It is then
 * inserted at the head of selectedApps with its package info attached, the list is redrawn, and
 * event 6104 is sent. Checking only sets the app's flag. Both lists belong to the caller and are
 * changed in place.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.app.Event;
import com.elnotra.util.AppLauncher;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;

import java.util.List;

public class DirectAppListAdapter extends BaseAdapter
{
    /**
     * The caller's lists, changed in place by the click handlers.
     */
    List<BluetoothAppInfo> apps;
    List<BluetoothAppInfo> selectedApps;
    Context context;

    public DirectAppListAdapter(Context context, List<BluetoothAppInfo> apps, List<BluetoothAppInfo> selectedApps){
        this.context = context;
        this.apps = apps;
        this.selectedApps = selectedApps;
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
        final PackageInfo packageInfo = AppLauncher.getPackageInfo(context ,app.getPackageName());
        if (packageInfo != null) {
            viewHolder.label.setText(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
            viewHolder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
        } else {
            // Clearing the label and icon for an uninstalled package stops a recycled row from
            // showing a previous app.
            viewHolder.label.setText(null);
            viewHolder.icon.setImageDrawable(null);
        }

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles itself before onClick runs, so isChecked reads the new state.
                // False here means the user just unchecked it.
                if (!viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    app.setChecked(false);
                    apps.remove(app);
                    if (packageInfo != null) {
                        // Marking the app as package-backed and attaching its PackageInfo lets
                        // LimitedAppListAdapter draw it from that info instead of from a
                        // ResolveInfo.
                        app.setPackage(true);
                        app.setPackageInfo(packageInfo);
                    }
                    // Index 0 puts the most recently moved app first in selectedApps.
                    selectedApps.add(0 ,app);
                    notifyDataSetChanged();
                    new Event(6104).send();
                } else {
                    app.setChecked(true);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap does not toggle the box, so the old state decides. A checked row is
                // unchecked and moved, and an unchecked row is checked in place.
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    app.setChecked(false);
                    apps.remove(app);
                    if (packageInfo != null) {
                        app.setPackage(true);
                        app.setPackageInfo(packageInfo);
                    }
                    selectedApps.add(0 ,app);
                    notifyDataSetChanged();
                    new Event(6104).send();
                } else {
                    viewHolder.checkBox.setChecked(true);
                    app.setChecked(true);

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
