/*
 * Offers five fixed room templates as list rows, built from two parallel resource arrays indexed
 * by position: one of names, one of pictures. getView fills each row and binds a click. If a
 * listener is set, the click builds the map described below from that position's resources and
 * passes it on. The listener is read at click time, so it may be set after the rows are shown.
 */
package com.elnotra.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of room a new room can start from, each with a picture and a default name. Choosing
 * one hands the listener a map with "sceneImg" (the picture as a Bitmap), "defaultSceneName" and
 * "imgPath" (the picture's drawable name, stored as the room's picture).
 */
public class SceneTemplateAdapter extends BaseAdapter {

    public interface OnSceneChosenListener {
        void onSceneChosen(Map<String, Object> scene);
    }

    /**
     * Parallel to IMAGES: index i of each array describes the same template. getCount takes its
     * length from this array, so both must stay the same length.
     */
    private static final int[] NAMES = {R.string.adapter_scene_living_room, R.string.adapter_scene_bedroom,
            R.string.adapter_scene_study, R.string.adapter_scene_kitchen, R.string.adapter_scene_office};
    private static final int[] IMAGES = {R.drawable.scene_btn_general, R.drawable.scene_btn_manual,
            R.drawable.scene_btn_timing, R.drawable.scene_btn_gas, R.drawable.scene_btn_door};

    private Context context;
    private OnSceneChosenListener listener;

    public SceneTemplateAdapter(Context context) {
        this.context = context;
    }

    public void setOnSceneChosenListener(OnSceneChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public String getItem(int position) {
        return context.getString(NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no row is recycled. The subtitle, state and action views are
            // hidden here and stay hidden on reuse, because every row of this adapter hides the
            // same ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            convertView.findViewById(R.id.txt_row_subtitle).setVisibility(View.GONE);
            convertView.findViewById(R.id.txt_row_state).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
        ImageView image = convertView.findViewById(R.id.img_row_icon);
        TextView name = convertView.findViewById(R.id.txt_row_title);
        image.setImageResource(IMAGES[position]);
        name.setText(NAMES[position]);
        // Rebound on every call because a recycled row may have shown another position. The
        // listener captures this call's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                Map<String, Object> scene = new HashMap<>();
                // Decoded from the resource on each click, so the listener gets a new Bitmap for
                // every choice.
                scene.put("sceneImg", BitmapFactory.decodeResource(context.getResources(), IMAGES[position]));
                scene.put("defaultSceneName", context.getString(NAMES[position]));
                // The entry name is the drawable's resource name without package or type, e.g.
                // scene_btn_general for the first template.
                scene.put("imgPath", context.getResources().getResourceEntryName(IMAGES[position]));
                listener.onSceneChosen(scene);
            }
        });
        return convertView;
    }
}
