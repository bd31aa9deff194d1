/*
 * Backs a checkable app list in which each row shows an app's label, icon and a checkbox that
 * mirrors the item's checked flag. Rows are recycled through a ViewHolder stored as the view's
 * tag. Click listeners are rebound on each getView so they act on the item now at that position.
 * Both the checkbox and the whole row write their result back with setChecked on the
 * BluetoothAppInfo. A refused selection sends Event 6103 and leaves the box unchecked.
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
import com.ixtetro.bluetooth.utils.BluetoothAppSelection;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    Context context;
    List<BluetoothAppInfo> items;
    /**
     * Added to the checked count when the checkbox itself is clicked, so entries counted elsewhere
     * reduce the room left below four.
     */
    int reservedCount;

    public AppListAdapter(Context context, List<BluetoothAppInfo> items, int reservedCount) {
        this.context = context;
        this.items = items;
        this.reservedCount = reservedCount;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        // A null view means there is nothing to recycle, so the row is inflated once and its three
        // child views are cached in the tag. Otherwise the cached holder is reused.
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_list_app_item, viewGroup, false);
            vh.icon = view.findViewById(R.id.img_app);
            vh.label = view.findViewById(R.id.text_app);
            vh.checkBox = view.findViewById(R.id.checkbox_app);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        final BluetoothAppInfo info = items.get(i);
        vh.checkBox.setChecked(info.isChecked());
        // isPackage picks where the label and icon come from: the PackageInfo's application entry
        // read through the package manager, or the ResolveInfo's own loaders.
        if (info.isPackage()) {
            PackageInfo packageInfo = info.getPackageInfo();
            vh.label.setText(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
            vh.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
        } else {
            ResolveInfo resolveInfo = info.getResolveInfo();
            vh.label.setText(resolveInfo.loadLabel(context.getPackageManager()));
            vh.icon.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
        }

        // A final copy is needed because vh is assigned in two branches, so the anonymous
        // listeners cannot capture it directly.
        final ViewHolder holderRef = vh;

        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The click has already toggled the box by now, so checked here means the user is
                // trying to select. The item itself was unchecked before the click, so it is not
                // counted. Example: with reservedCount 1 and three items checked the total is 4,
                // so the box is reset to unchecked.
                if (holderRef.checkBox.isChecked()) {
                    int count = 0;
                    for (BluetoothAppInfo it : items) {
                        if (it.isChecked()) count += 1;
                    }
                    if ((count + reservedCount) >= 4) {
                        new Event(6103).send();
                        holderRef.checkBox.setChecked(false);
                    } else {
                        holderRef.checkBox.setChecked(true);
                        info.setChecked(true);
                    }
                } else {
                    holderRef.checkBox.setChecked(false);
                    info.setChecked(false);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A row click does the toggle itself. Selecting counts the checked items plus the
                // apps from BluetoothAppSelection.getSelectedApps, which count as zero when it
                // returns null. Example: two checked plus two selected gives 4, so the click is
                // refused.
                if (holderRef.checkBox.isChecked()) {
                    holderRef.checkBox.setChecked(false);
                    info.setChecked(false);
                } else {
                    int count = 0;
                    for (BluetoothAppInfo it : items) {
                        if (it.isChecked()) count += 1;
                    }
                    List<BluetoothAppInfo> infos = BluetoothAppSelection.getSelectedApps();
                    if (infos == null) {
                        count += 0;
                    } else {
                        count += infos.size();
                    }
                    if (count >= 4) {
                        new Event(6103).send();
                        holderRef.checkBox.setChecked(false);
                    } else {
                        holderRef.checkBox.setChecked(true);
                        info.setChecked(true);
                    }
                }
            }
        });

        return view;
    }
}
