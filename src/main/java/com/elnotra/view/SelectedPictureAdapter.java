/*
 * Shows picked picture paths as grid cells. Each cell loads its picture through ImageLoader,
 * showing a placeholder meanwhile, and carries a delete mark. A tap on the mark only reports the
 * path; the adapter removes nothing. The caller must drop the path from its list and call
 * updatePictures for the cell to go.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a comment, each with a delete mark that tells the listener which path
 * to drop.
 */
public class SelectedPictureAdapter extends BaseAdapter {

    public interface OnPictureRemovedListener {
        void onRemove(String path);
    }

    private Context context;
    private List<String> pictures;
    private OnPictureRemovedListener listener;

    public SelectedPictureAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures == null ? new ArrayList<String>() : pictures;
    }

    public void setOnPictureRemovedListener(OnPictureRemovedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list and redraws.
     */
    public void updatePictures(List<String> pictures) {
        this.pictures = pictures == null ? new ArrayList<String>() : pictures;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public String getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cell's title is hidden once at inflation and stays hidden on reuse, since no
            // cell here shows a title.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_cell, parent, false);
            convertView.findViewById(R.id.txt_cell_title).setVisibility(View.GONE);
        }
        ImageView picture = convertView.findViewById(R.id.img_cell_icon);
        ImageView delete = convertView.findViewById(R.id.img_cell_mark);
        // Read on each bind and captured by the click listener, so a recycled cell reports the
        // path of the picture it now shows, not the one it showed before.
        final String path = pictures.get(position);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance(context).loadImage(picture, path, R.drawable.loading_picture);
        delete.setImageResource(R.drawable.img_edit_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the mark does nothing.
                if (listener != null) {
                    listener.onRemove(path);
                }
            }
        });
        return convertView;
    }
}
