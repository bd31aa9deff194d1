/*
 * Fills a dialog's title and description from a ticket task and, when the start button is pressed,
 * closes the dialog and passes the same task to a registered listener. setTask must be called
 * before the dialog is first shown, because onCreate reads the task only then. The listener is
 * read at the moment of the press, so it can be set later.
 */
package com.ixtetro.freegoods.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtetro.freegoods.model.FreeGoodsTicket;
import com.ixtetro.icontrol.R;

/**
 * What a ticket task asks of the user (share, upload pictures or install an app); Start hands the
 * task to the listener.
 */
public class TaskRuleDialog extends Dialog {

    public interface OnTaskSelectedListener {
        void onTaskSelected(FreeGoodsTicket ticket);
    }

    private FreeGoodsTicket task;
    private OnTaskSelectedListener listener;

    public TaskRuleDialog(Context context) {
        super(context, R.style.Dialog_No_Bg);
    }

    public void setTask(FreeGoodsTicket task) {
        this.task = task;
    }

    public void setOnTaskSelectedListener(OnTaskSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_rule);
        TextView titleText = findViewById(R.id.txt_task_title);
        TextView descText = findViewById(R.id.txt_task_desc);
        // The same title and text the task list shows for the task.
        if (task != null && task.getShare() != null) {
            // A share wins over a sub-task, and a sub-task wins over an app download. With no
            // task, or a task with none of the three, both texts keep what the layout gives them.
            titleText.setText(task.getShare().getTitle());
            descText.setText(task.getShare().getContent());
        } else if (task != null && task.getSubTask() != null) {
            titleText.setText(task.getSubTask().getDesc());
            descText.setText(task.getSubTask().getUpload_text());
        } else if (task != null && !TextUtils.isEmpty(task.getApp_download())) {
            // Only the title changes here; the description keeps the layout's text.
            titleText.setText(task.getApp_download());
        }
        findViewById(R.id.img_task_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_task_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Without a listener or a task, Start does nothing more
                // than close it.
                dismiss();
                if (listener != null && task != null) {
                    listener.onTaskSelected(task);
                }
            }
        });
    }
}
