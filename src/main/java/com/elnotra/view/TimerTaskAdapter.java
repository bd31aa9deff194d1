/*
 * Shows a plug's timers as rows of time, repeat pattern and plug name. The rows come only from the
 * PlugTimer list given to setPlugTimers. That list starts empty, so nothing shows until
 * setPlugTimers is called. The constructor and setTasks only keep the task list. getTimeText and
 * getRepeatText turn each timer's types, start time and weekday mask into text.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.entity.PlugCurrentData;
import com.elnotra.entity.PlugTimerTask;
import com.ixtetro.icontrol.R;
import com.ixtetro.plug.bean.PlugTimer;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The timers stored on the current plug: when each runs (time of day, or the delay), how it
 * repeats, and the plug it belongs to. The stored tasks are kept beside them; the timers read
 * from the plug are what the rows show.
 */
public class TimerTaskAdapter extends BaseAdapter {

    private Context context;
    private List<PlugTimerTask> tasks;
    private List<PlugTimer> timers = new ArrayList<>();
    private PlugCurrentData plugData;
    /**
     * Hours are 24-hour, using the default locale at construction.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public TimerTaskAdapter(Context context, List<PlugTimerTask> tasks, PlugCurrentData plugData) {
        this.context = context;
        this.tasks = tasks == null ? new ArrayList<PlugTimerTask>() : tasks;
        this.plugData = plugData;
    }

    public void setTasks(List<PlugTimerTask> tasks) {
        this.tasks = tasks == null ? new ArrayList<PlugTimerTask>() : tasks;
        notifyDataSetChanged();
    }

    public void setPlugTimers(List<PlugTimer> timers) {
        // A null list becomes empty, so getCount falls to zero.
        this.timers = timers == null ? new ArrayList<PlugTimer>() : timers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return timers.size();
    }

    @Override
    public PlugTimer getItem(int position) {
        return timers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A delay task (timerType 1) shows the minutes left; a scheduled one its time of day.
     */
    private String getTimeText(PlugTimer timer) {
        if (timer.getTimerType() == 1) {
            // getAt is in seconds, so the current time is brought to seconds before subtracting.
            // The difference is cut to whole minutes: a timer 600 seconds ahead shows 10 min, and
            // one 119 seconds ahead shows 1 min.
            return context.getString(R.string.adapter_timer_delay) + " " + ((int) (timer.getAt() - new Date().getTime() / 1000) / 60) + " min";
        }
        // Seconds become milliseconds before building the Date, so the row shows that moment's
        // hour and minute in the default time zone.
        return timeFormat.format(new Date(timer.getAt() * 1000L));
    }

    /**
     * Week timers list their days from the wkm mask, bit 0 being Sunday.
     */
    private String getRepeatText(PlugTimer timer) {
        // Delay timers and timers with no repeat type are shown as one-off, whatever their repeat
        // type.
        if (timer.getTimerType() == 1 || timer.getType() == null || timer.getType() == PlugTimer.TimerType.Once) {
            return context.getString(R.string.adapter_timer_once);
        }
        if (timer.getType() == PlugTimer.TimerType.Day) {
            return context.getString(R.string.adapter_timer_day);
        }
        // getShortWeekdays puts Sunday at index 1 and leaves index 0 unused, hence days[i + 1] for
        // bit i.
        String[] days = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Example: a mask of 34 has bits 1 and 5 set, so the row reads the short names of
            // Monday and Friday, joined by a space. A mask with none of the low seven bits set
            // falls back to the plain week label below.
            if ((timer.getWkm() & (1 << i)) != 0) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(days[i + 1]);
            }
        }
        return builder.length() > 0 ? builder.toString() : context.getString(R.string.adapter_timer_week);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            // Timer rows carry no images. Both image views are hidden once at inflation and stay
            // hidden in recycled rows.
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
        TextView time = convertView.findViewById(R.id.txt_row_title);
        TextView repeat = convertView.findViewById(R.id.txt_row_subtitle);
        TextView plug = convertView.findViewById(R.id.txt_row_state);
        PlugTimer timer = timers.get(position);
        time.setText(getTimeText(timer));
        repeat.setText(getRepeatText(timer));
        // Every row shows the same plug name, taken from the plug data given at construction. The
        // text is empty if any link in that chain is null.
        plug.setText(plugData == null || plugData.getWifiPlug() == null || plugData.getWifiPlug().getName() == null
                ? "" : plugData.getWifiPlug().getName());
        return convertView;
    }
}
