/*
 * Binds each FreeGoodsTicket to the shared row layout, choosing the title, subtitle and picture by
 * the kind of task. The row's start text sends the ticket to the presenter's onTaskSelected, where
 * the explain-then-start cycle runs. The list passed in is used as given, and null becomes an
 * empty list.
 */
package com.ixtetro.freegoods.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.ImageLoader;
import com.ixtetro.freegoods.model.FreeGoodsTicket;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks that earn free-goods tickets: sharing a page, uploading pictures or installing an
 * app. A row's start button hands the task to the presenter.
 */
public class GetFreeGoodsTicketsTasksAdapter extends BaseAdapter {

    private Context context;
    private List<FreeGoodsTicket> tickets;
    private GetTicketsContract.GetTicketsPresenter presenter;

    public GetFreeGoodsTicketsTasksAdapter(Context context, List<FreeGoodsTicket> tickets, GetTicketsContract.GetTicketsPresenter presenter) {
        this.context = context;
        this.tickets = tickets == null ? new ArrayList<FreeGoodsTicket>() : tickets;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public FreeGoodsTicket getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The action image is hidden only when a row is inflated; recycled rows keep that setting.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
        ImageView picture = convertView.findViewById(R.id.img_row_icon);
        TextView title = convertView.findViewById(R.id.txt_row_title);
        TextView desc = convertView.findViewById(R.id.txt_row_subtitle);
        TextView start = convertView.findViewById(R.id.txt_row_state);
        final FreeGoodsTicket ticket = tickets.get(position);
        // These defaults stay when no branch matches; the null checks below also cover a share or
        // sub-task with missing text.
        String titleText = "";
        String descText = "";
        String img = null;
        // Same order as the presenter's startTask: share first, then sub-task, then download. Only
        // a share gives a picture URL; the other kinds hand null to the loader.
        if (ticket.getShare() != null) {
            titleText = ticket.getShare().getTitle();
            descText = ticket.getShare().getContent();
            img = ticket.getShare().getImg_url();
        } else if (ticket.getSubTask() != null) {
            titleText = ticket.getSubTask().getDesc();
            descText = ticket.getSubTask().getUpload_text();
        } else if (!TextUtils.isEmpty(ticket.getApp_download())) {
            // A download task has no title text of its own, so its download value is shown as the
            // title.
            titleText = ticket.getApp_download();
        }
        title.setText(titleText == null ? "" : titleText);
        desc.setText(descText == null ? "" : descText);
        ImageLoader.getInstance(context).loadImage(picture, img, R.drawable.btn_free_u);
        start.setText(R.string.adapter_task_start);
        // Set on every bind, so a recycled row starts the ticket it now shows and not the one it
        // was built for. Clicks are ignored unless the context is an Activity.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null && context instanceof Activity) {
                    presenter.onTaskSelected((Activity) context, ticket);
                }
            }
        });
        return convertView;
    }
}
