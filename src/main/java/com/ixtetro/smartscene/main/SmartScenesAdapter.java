/*
 * Binds a list of SceneItem into grid cells and turns taps into ItemListener calls. What a tap
 * means depends on two flags: top, fixed at construction, and editMode, set later. Every cell uses
 * the same layout. A position past the end of scenes is the add cell, which exists only when top
 * is false because getItemCount adds one only then. setData and setEditMode both redraw the whole
 * grid.
 */
package com.ixtetro.smartscene.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.bean.SceneItem;
import com.ixtetro.smartscene.bean.SmartScene;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart scenes as a grid, either all of them or the ones pinned to the top of the page.
 * <p>
 * Tapping a scene runs it. A long press enters edit mode; there, tapping a scene of the full list
 * pins it and its mark opens it for editing, while tapping a pinned scene unpins it. The full
 * list ends with a cell for adding a scene.
 */
public class SmartScenesAdapter extends RecyclerView.Adapter<SmartScenesAdapter.SceneViewHolder> {

    public interface ItemListener {
        void onAddScene();

        void onEnterEditMode();

        void onExecuteScene(SceneItem sceneItem);

        void onAddTopScene(SceneItem sceneItem);

        void onRemoveTopScene(SceneItem scene);

        void onEditScene(SmartScene smartScene);
    }

    private List<SceneItem> scenes;
    private boolean top;
    /**
     * The click listeners read this when they fire, not at bind time, so taps follow the current
     * value; the marks change only after the redraw in setEditMode.
     */
    private boolean editMode = false;
    private ItemListener itemListener;

    public SmartScenesAdapter(List<SceneItem> scenes, boolean top) {
        // A null list becomes an empty one so getItemCount and onBindViewHolder never see null;
        // the given list is kept as is, so later changes to it show after a redraw.
        this.scenes = scenes == null ? new ArrayList<SceneItem>() : scenes;
        this.top = top;
    }

    public void setData(List<SceneItem> scenes) {
        this.scenes = scenes == null ? new ArrayList<SceneItem>() : scenes;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * The pinned list counts only its scenes; the full list also its add cell.
     */
    @Override
    public int getItemCount() {
        // For example, 3 scenes give 3 cells in the pinned grid and 4 in the full one.
        return top ? scenes.size() : scenes.size() + 1;
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_cell, parent, false);
        return new SceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SceneViewHolder holder, int position) {
        // Reached only for the extra last position of the full grid, e.g. position 3 when there
        // are 3 scenes.
        if (position >= scenes.size()) {
            holder.icon.setImageResource(R.drawable.into_icon_add);
            holder.name.setText(R.string.adapter_add_scene);
            holder.mark.setVisibility(View.GONE);
            // Holders are recycled, so the long-press listener left by an earlier scene cell must
            // be removed here.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onAddScene();
                    }
                }
            });
            return;
        }
        final SceneItem item = scenes.get(position);
        holder.icon.setImageResource(R.drawable.scene_btn_general);
        // An item without a scene shows an empty name rather than failing.
        holder.name.setText(item.getScene() == null ? "" : item.getScene().getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener == null) {
                    return;
                }
                // Outside edit mode any scene cell runs its scene; in edit mode a pinned cell
                // unpins and a full-grid cell pins.
                if (!editMode) {
                    itemListener.onExecuteScene(item);
                } else if (top) {
                    itemListener.onRemoveTopScene(item);
                } else {
                    itemListener.onAddTopScene(item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In edit mode, or without a listener, it returns false, so the long press isn't
                // consumed.
                if (itemListener != null && !editMode) {
                    itemListener.onEnterEditMode();
                    return true;
                }
                return false;
            }
        });
        // The hidden mark keeps any old listener, but a gone view can't be tapped.
        if (!editMode) {
            holder.mark.setVisibility(View.GONE);
        } else if (top) {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setImageResource(R.drawable.img_edit_delete);
            // In the pinned grid the mark is only a picture; the cell's click does the unpinning,
            // and the listener left by a recycled full-grid cell is removed.
            holder.mark.setOnClickListener(null);
            holder.mark.setClickable(false);
        } else {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setImageResource(R.drawable.app_edit);
            // Only the full grid's mark opens the scene for editing; items without a scene do
            // nothing.
            holder.mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null && item.getScene() != null) {
                        itemListener.onEditScene(item.getScene());
                    }
                }
            });
        }
    }

    /**
     * Looks the three views up once per holder so binding doesn't search the layout again.
     */
    static class SceneViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView mark;

        SceneViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_cell_icon);
            name = itemView.findViewById(R.id.txt_cell_title);
            mark = itemView.findViewById(R.id.img_cell_mark);
        }
    }
}
