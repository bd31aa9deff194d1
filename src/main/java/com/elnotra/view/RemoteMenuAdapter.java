/*
 * Feeds a fixed menu of three DropDownMenuFactory entries to a list widget, with each row showing
 * the entry's title for the context. The entries are built once in the constructor. getView
 * inflates simple_spinner_item and reuses row views through a tagged ViewHolder.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RemoteMenuAdapter extends BaseAdapter {

    private static final String logTag = "ListAdapterRemoteMenu";
    private List<DropDownMenuFactory> items;
    private LayoutInflater inflater = null;
    private Context context;

    public RemoteMenuAdapter(Context context) {
        this.context = context;
        // Built before any row is requested. The order SECURITY, QUITFAMILY, RENAME fixes the
        // positions, so position 0 is always SECURITY.
        items = buildMenuItems(context);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public DropDownMenuFactory getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Returns a new list on each call; only the constructor's call sets the adapter's items.
     */
    public List<DropDownMenuFactory> buildMenuItems(Context context) {

        List<DropDownMenuFactory> items = new ArrayList<DropDownMenuFactory>();
        items.add(DropDownMenuFactory.SECURITY);
        items.add(DropDownMenuFactory.QUITFAMILY);
        items.add(DropDownMenuFactory.RENAME);
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d(logTag, "getView......................position=" + position);
        ViewHolder holder = null;
        //判断是否有缓存
        View view;
        // The first use of a row inflates the layout and stores the holder as its tag. Recycled
        // views get the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            holder.label = view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        DropDownMenuFactory item = items.get(position);
        // The title is resolved with the stored context every time the row is bound.
        holder.label.setText(item.getTitle(context));

        return view;
    }

    public final class ViewHolder {
        public TextView label;

    }
}
