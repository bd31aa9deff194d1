/*
 * Shows each Ticket in the shared row layout with a fixed icon, a numbered name and a state text.
 * The adapter itself sets no click listener.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's free-goods tickets, each marked valid, used or expired.
 */
public class MyTicketsAdatper extends BaseAdapter {

    private Context context;
    private List<Ticket> tickets;

    public MyTicketsAdatper(Context context, List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets == null ? new ArrayList<Ticket>() : tickets;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Ticket getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            // The subtitle and the action image are hidden once when the row is inflated; recycled
            // rows keep that.
            convertView.findViewById(R.id.txt_row_subtitle).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
        ImageView icon = convertView.findViewById(R.id.img_row_icon);
        TextView name = convertView.findViewById(R.id.txt_row_title);
        TextView state = convertView.findViewById(R.id.txt_row_state);
        Ticket ticket = tickets.get(position);
        icon.setImageResource(R.drawable.btn_free_u);
        // The number is the row position plus one, not a ticket id: the row at position 2 gets the
        // adapter_ticket text followed by 3.
        name.setText(context.getString(R.string.adapter_ticket) + " " + (position + 1));
        // Used is checked before overdue, so a used ticket past its date still shows as used; only
        // tickets that are neither show as valid.
        if (ticket.isUsed()) {
            state.setText(R.string.adapter_ticket_used);
        } else if (ticket.isOverdue()) {
            state.setText(R.string.adapter_ticket_overdue);
        } else {
            state.setText(R.string.adapter_ticket_valid);
        }
        return convertView;
    }
}
