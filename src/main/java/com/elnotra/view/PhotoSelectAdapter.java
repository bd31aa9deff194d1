package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of the picker: the camera cell first, then the phone's photos, each with a check
 * mark. Tapping a mark selects or unselects the photo, up to the maximum; with single choice a
 * new pick replaces the old one. Every change is reported to the listener.
 */
public class PhotoSelectAdapter extends BaseAdapter {

    /**
     * Gets the whole selection, as file paths, after each change.
     */
    public interface SelectionListener {
        void updateSelection(List<String> selectedFiles);
    }

    private Context context;
    private List<String> photoFiles;
    private SelectionListener listener;
    private int maxNum;
    private boolean multiple;
    private List<String> selectedFiles = new ArrayList<>();

    public PhotoSelectAdapter(Context context, List<String> photoFiles, SelectionListener listener, int maxNum, boolean multiple) {
        this.context = context;
        this.photoFiles = photoFiles == null ? new ArrayList<String>() : photoFiles;
        this.listener = listener;
        this.maxNum = maxNum;
        this.multiple = multiple;
    }

    /**
     * A photo just taken goes first and is selected when there is room for it.
     */
    public void addPhoto(String path) {
        if (path == null) {
            return;
        }
        photoFiles.add(0, path);
        if (!multiple) {
            selectedFiles.clear();
        }
        if (selectedFiles.size() < maxNum) {
            selectedFiles.add(path);
        }
        notifyDataSetChanged();
        reportSelection();
    }

    /**
     * Replaces the selection with a copy of the given paths.
     */
    public void setSelectedFiles(List<String> selected) {
        selectedFiles = selected == null ? new ArrayList<String>() : new ArrayList<>(selected);
        notifyDataSetChanged();
    }

    private void toggle(String path) {
        if (selectedFiles.contains(path)) {
            selectedFiles.remove(path);
        } else if (!multiple) {
            selectedFiles.clear();
            selectedFiles.add(path);
        } else if (selectedFiles.size() < maxNum) {
            selectedFiles.add(path);
        } else {
            Toast.makeText(context, context.getString(R.string.photo_select_finish, selectedFiles.size(), maxNum), Toast.LENGTH_SHORT).show();
            return;
        }
        notifyDataSetChanged();
        reportSelection();
    }

    private void reportSelection() {
        if (listener != null) {
            listener.updateSelection(new ArrayList<>(selectedFiles));
        }
    }

    @Override
    public int getCount() {
        return photoFiles.size() + 1;
    }

    /**
     * The photo's path; null for the camera cell at position 0.
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ? null : photoFiles.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_cell, parent, false);
            holder = new ViewHolder();
            holder.photo = convertView.findViewById(R.id.img_cell_icon);
            holder.check = convertView.findViewById(R.id.img_cell_mark);
            TextView title = convertView.findViewById(R.id.txt_cell_title);
            title.setVisibility(View.GONE);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            holder.photo.setImageResource(R.drawable.quick_zhaoxiang3);
            holder.check.setVisibility(View.GONE);
            holder.check.setOnClickListener(null);
            return convertView;
        }
        final String path = photoFiles.get(position - 1);
        ImageLoader.getInstance(context).loadImage(holder.photo, path, R.drawable.loading_picture);
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setImageResource(selectedFiles.contains(path) ? R.drawable.checkbox_checked : R.drawable.checkbox_uncheck);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(path);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView photo;
        ImageView check;
    }
}
