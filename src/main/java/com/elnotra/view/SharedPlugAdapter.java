/*
 * Lists the people one plug is shared with. Each row has the person's picture, loaded by
 * ImageLoader with a default user icon, plus their name, a subtitle naming the plug, and the share
 * date. The plug is fixed at construction, so every row's subtitle names the same plug.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.wifi.plug.WifiPlug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Who a plug is shared with: each entry's picture, name and the date it was shared.
 */
public class SharedPlugAdapter extends BaseAdapter {

    private Context context;
    private List<PlugInfo> shares;
    private WifiPlug wifiPlug;
    /**
     * Formats dates as year-month-day, in the locale that is current when the adapter is built.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public SharedPlugAdapter(Context context, List<PlugInfo> shares, WifiPlug wifiPlug) {
        this.context = context;
        // A null list becomes empty, so getCount returns zero.
        this.shares = shares == null ? new ArrayList<PlugInfo>() : shares;
        this.wifiPlug = wifiPlug;
    }

    @Override
    public int getCount() {
        return shares.size();
    }

    @Override
    public PlugInfo getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            // The action icon is hidden once at inflation and stays hidden in recycled rows.
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
        ImageView picture = convertView.findViewById(R.id.img_row_icon);
        TextView name = convertView.findViewById(R.id.txt_row_title);
        TextView plug = convertView.findViewById(R.id.txt_row_subtitle);
        TextView date = convertView.findViewById(R.id.txt_row_state);
        PlugInfo share = shares.get(position);
        ImageLoader.getInstance(context).loadImage(picture, share.getPic(), R.drawable.img_user_login_1_icon);
        name.setText(share.getName());
        // Joins the shared-with label, a space and the plug's name. With no plug, or no plug name,
        // the label is followed by a bare space.
        plug.setText(context.getString(R.string.adapter_shared_with) + " " + (wifiPlug == null || wifiPlug.getName() == null ? "" : wifiPlug.getName()));
        // A share with no time shows an empty date instead of passing null to the formatter.
        date.setText(share.getTime() == null ? "" : dateFormat.format(share.getTime()));
        return convertView;
    }
}
