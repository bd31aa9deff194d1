/*
 * A list adapter for the user's own help requests. It borrows the request row holder from
 * IrHelpListAdapter to draw the brand, type, model and picture, then fills the state slot with the
 * number of responses. The list is kept as given, and a null list becomes an empty one.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

import model.HelpItem;

/**
 * The user's own requests for a remote: the appliance's brand, type and model, its picture, and
 * how many remotes others sent in answer.
 */
public class HelpInfoAdapter extends BaseAdapter {

    private Context context;
    private List<HelpItem> helpItems;

    public HelpInfoAdapter(Context context, List<HelpItem> helpItems) {
        this.context = context;
        this.helpItems = helpItems == null ? new ArrayList<HelpItem>() : helpItems;
    }

    @Override
    public int getCount() {
        return helpItems.size();
    }

    @Override
    public HelpItem getItem(int position) {
        return helpItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder kept in the recycled view's tag, or inflates and tags a new row.
        IrHelpListAdapter.HelpRowHolder holder = IrHelpListAdapter.HelpRowHolder.of(context, convertView, parent);
        HelpItem item = helpItems.get(position);
        // The holder is bound with the request's appliance info; a null info shows blank text and
        // the placeholder picture.
        holder.bind(context, item.getHelpInfo());
        // A null response list counts as zero, so the row shows a zero count instead of failing.
        int answers = item.getResponses() == null ? 0 : item.getResponses().size();
        holder.state.setText(context.getString(R.string.adapter_responses_count, answers));
        return holder.root;
    }
}
