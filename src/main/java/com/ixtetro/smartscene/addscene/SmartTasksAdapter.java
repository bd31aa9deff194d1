/*
 * Binds each SmartSceneTask to a row with desc as title, device as subtitle and a fixed icon. Two
 * flags choose the row's controls, editMode taking precedence over editable, and each change to
 * them or to the list redraws all rows. Clicks go to the listener, which may be unset, so every
 * click checks it for null.
 */
package com.ixtetro.smartscene.addscene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.bean.SmartSceneTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of a smart scene being edited: what each does and on which appliance. Once the scene
 * may be edited, tapping a task edits it and its switch turns it on or off; in edit mode each
 * task shows a delete mark instead.
 */
public class SmartTasksAdapter extends RecyclerView.Adapter<SmartTasksAdapter.TaskViewHolder> {

    /**
     * Callbacks for the three row actions; each gets the bound task object itself.
     */
    public interface OnTaskActionListener {
        void onTaskEdit(SmartSceneTask task);

        void onTaskDelete(SmartSceneTask task);

        void onTaskSwitch(SmartSceneTask task);
    }

    /**
     * Kept by reference, so changes the owner makes to its list show after a notify call; null
     * becomes an empty list.
     */
    private List<SmartSceneTask> tasks;
    private OnTaskActionListener listener;
    private boolean editMode = false;
    private boolean editable = false;

    public SmartTasksAdapter(List<SmartSceneTask> tasks) {
        this.tasks = tasks == null ? new ArrayList<SmartSceneTask>() : tasks;
    }

    public void setOnTaskListener(OnTaskActionListener listener) {
        this.listener = listener;
    }

    public void setTasks(List<SmartSceneTask> tasks) {
        this.tasks = tasks == null ? new ArrayList<SmartSceneTask>() : tasks;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_row, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        // Final so the click listeners below report the task this row was bound to.
        final SmartSceneTask task = tasks.get(position);
        holder.desc.setText(task.getDesc() == null ? "" : task.getDesc());
        holder.device.setText(task.getDevice() == null ? "" : task.getDevice());
        // Every row gets the same icon, whatever the task's cmd.
        holder.icon.setImageResource(R.drawable.scene_btn_manual);
        // Edit mode wins: with both flags set, rows show the delete mark and do not open the task.
        if (editMode) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setImageResource(R.drawable.img_edit_delete);
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskDelete(task);
                    }
                }
            });
            // Holders are reused, so an item click set by an earlier editable bind must be
            // cleared.
            holder.itemView.setOnClickListener(null);
        } else if (editable) {
            holder.action.setVisibility(View.VISIBLE);
            // Here the action image is the toggle, and tapping it reports a switch rather than an
            // edit.
            holder.action.setImageResource(R.drawable.selector_toggle_blue);
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskSwitch(task);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskEdit(task);
                    }
                }
            });
        } else {
            // Neither flag set: no action image and no clicks.
            holder.action.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    static class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView desc;
        TextView device;
        ImageView action;

        TaskViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_row_icon);
            desc = itemView.findViewById(R.id.txt_row_title);
            device = itemView.findViewById(R.id.txt_row_subtitle);
            action = itemView.findViewById(R.id.img_row_action);
            // The row layout's state text is not used by task rows.
            itemView.findViewById(R.id.txt_row_state).setVisibility(View.GONE);
        }
    }
}
