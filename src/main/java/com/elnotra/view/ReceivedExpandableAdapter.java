/*
 * An expandable-list adapter with one group per learned key and one child row per infrared code of
 * that key. The caller changes the list from getKeys() in place and then notifies the adapter. The
 * send button on each group sends that key through IrSender using the remote held here. release
 * swaps in an empty list, clears the soft reference and drops the remote, which also turns sending
 * off.
 */
package com.elnotra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys learned on the learning screen so far, one group each with the key's name and a send
 * button to try it; expanding a key lists its codes with their carrier frequency. The screen adds
 * and replaces keys in getKeys() and then redraws.
 */
public class ReceivedExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The list view is held only through this soft reference, and release clears it.
     */
    private SoftReference<ExpandableListView> listViewRef;
    /**
     * Needed to send a key. Once release sets it to null, the send button does nothing.
     */
    private Remote remote;
    private List<RemoteKey> keys = new ArrayList<>();

    public ReceivedExpandableAdapter(Context context, SoftReference<ExpandableListView> listViewRef, Remote remote) {
        this.context = context;
        this.listViewRef = listViewRef;
        this.remote = remote;
    }

    /**
     * The adapter's own list, changed in place by the caller.
     */
    public List<RemoteKey> getKeys() {
        // This is the live list, not a copy, so the caller must call notifyDataSetChanged after
        // changing it.
        return keys;
    }

    public void release() {
        // A new list is assigned rather than the old one cleared, so a list fetched earlier
        // through getKeys is left unchanged but is no longer shown.
        keys = new ArrayList<>();
        if (listViewRef != null) {
            listViewRef.clear();
        }
        remote = null;
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<InfraredCode> codes = keys.get(groupPosition).getInfrareds();
        // A key whose code list is null counts as having no children.
        return codes == null ? 0 : codes.size();
    }

    @Override
    public RemoteKey getGroup(int groupPosition) {
        return keys.get(groupPosition);
    }

    @Override
    public InfraredCode getChild(int groupPosition, int childPosition) {
        // Does not check for a null code list. It is safe only for child positions below
        // getChildrenCount, which is zero in that case.
        return keys.get(groupPosition).getInfrareds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            // The icon is hidden only when the row is first made. Recycled group rows were made
            // here too, so they keep it hidden.
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
        }
        TextView name = convertView.findViewById(R.id.txt_row_title);
        TextView count = convertView.findViewById(R.id.txt_row_subtitle);
        TextView state = convertView.findViewById(R.id.txt_row_state);
        ImageView send = convertView.findViewById(R.id.img_row_action);
        final RemoteKey key = keys.get(groupPosition);
        // A key with a name shows that name. An unnamed key shows the name for its type code.
        name.setText(TextUtils.isEmpty(key.getName()) ? RemoteNameUtil.getKeyName(key.getType()) : key.getName());
        count.setText(String.valueOf(getChildrenCount(groupPosition)));
        state.setText(R.string.adapter_test);
        send.setImageResource(R.drawable.btn_power);
        // A new listener is set on every bind and captures this row's key, so a recycled row sends
        // the key it now shows.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent after release or for a key with no codes.
                if (remote != null && key.getInfrareds() != null && !key.getInfrareds().isEmpty()) {
                    IrSender.getInstance().send(remote, key);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        InfraredCode code = getChild(groupPosition, childPosition);
        // The row is numbered from 1; the second code at 38000 reads "2. 38000 Hz".
        text.setText((childPosition + 1) + ". " + code.getFreq() + " Hz");
        return text;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
