package com.elnotra.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down menu of DropDownMenuFactory entries under an anchor view. While it is open the
 * window behind it is dimmed. Choosing an entry closes the menu and tells the listener. A screen
 * may show its own adapter instead of the entries; its rows then handle their own clicks.
 */
public class ActionPopup extends PopupWindow {

    private static final float DIM_ALPHA = 0.7f;

    private final Context context;
    private final List<DropDownMenuFactory> items;
    private final Window window;
    private final ListView listView;
    private ActionListener listener;

    /**
     * Receives the chosen entry. Implement whichever of the three methods suits; each one passes
     * the entry on to the next.
     */
    public interface ActionListener {

        default void onAction(DropDownMenuFactory item) {
            onActionSelected(item);
        }

        default void onActionSelected(DropDownMenuFactory item) {
            onItemSelected(item);
        }

        default void onItemSelected(DropDownMenuFactory item) {
        }
    }

    public ActionPopup(Context context, List<DropDownMenuFactory> items, Window window) {
        super(context);
        this.context = context;
        this.items = items;
        this.window = window;

        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null && ActionPopup.this.items != null) {
                    listener.onAction(ActionPopup.this.items.get(position));
                }
            }
        });

        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setListener(ActionListener listener) {
        setActionListener(listener);
    }

    public void setOnActionListener(ActionListener listener) {
        setActionListener(listener);
    }

    /**
     * Shows the adapter's rows in place of the entries; clicks go to the rows themselves.
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(null);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setWindowAlpha(DIM_ALPHA);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void setWindowAlpha(float alpha) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public DropDownMenuFactory getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
            }
            textView.setText(getItem(position).getTitle(context));
            return textView;
        }
    }
}
