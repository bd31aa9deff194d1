/*
 * A list adapter that draws each security event as a row with its message and formatted time. It
 * keeps the given list as it is (null becomes empty) and never marks an entry as new. Its
 * EventRowHolder is shared with the single-device adapter: of() inflates or reuses a row, and
 * bind() fills it, with the new flag supplied by the caller.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.RfSecurityEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The alarm history of a U-bang's sensors, newest first: the alarm text and its time.
 */
public class IxtetroRfSecurityEventAdapter extends BaseAdapter {

    private Context context;
    private List<RfSecurityEvent> events;

    public IxtetroRfSecurityEventAdapter(Context context, List<RfSecurityEvent> events) {
        this.context = context;
        this.events = events == null ? new ArrayList<RfSecurityEvent>() : events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public RfSecurityEvent getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventRowHolder holder = EventRowHolder.of(context, convertView, parent);
        // Always binds with isNew false, so this list never shows the new label.
        holder.bind(events.get(position), false);
        return holder.root;
    }

    /**
     * A row with the alarm text, its time and, for alarms not seen before, a "new" label.
     */
    static class EventRowHolder {
        /**
         * Gives the full date and the time to the second in 24-hour form. Because it is static,
         * every row of both adapters that use this holder shares this one formatter, and it is
         * used only from bind.
         */
        private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        View root;
        TextView msg;
        TextView time;
        TextView state;

        static EventRowHolder of(Context context, View convertView, ViewGroup parent) {
            if (convertView != null) {
                // Returns the holder stored in the recycled view's tag, so the view must have been
                // made by this method.
                return (EventRowHolder) convertView.getTag();
            }
            EventRowHolder holder = new EventRowHolder();
            holder.root = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder.msg = holder.root.findViewById(R.id.txt_row_title);
            holder.time = holder.root.findViewById(R.id.txt_row_subtitle);
            holder.state = holder.root.findViewById(R.id.txt_row_state);
            // Both image slots are hidden; the row is text only.
            holder.root.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            holder.root.findViewById(R.id.img_row_action).setVisibility(View.GONE);
            holder.root.setTag(holder);
            return holder;
        }

        void bind(RfSecurityEvent event, boolean isNew) {
            // A null message shows as empty text instead of the previous row's message.
            msg.setText(event.getMsg() == null ? "" : event.getMsg());
            // A null time shows as empty instead of being passed to the formatter.
            time.setText(event.getTime() == null ? "" : TIME_FORMAT.format(event.getTime()));
            // The state text is set both ways, so a recycled row that showed the new label is
            // cleared.
            if (isNew) {
                state.setText(R.string.adapter_new);
            } else {
                state.setText("");
            }
        }
    }
}
