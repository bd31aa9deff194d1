/*
 * Lists a day's programmes from the list given at construction, each row showing the programme
 * name and start time. The row whose start has passed and whose end has not gets a blue name and a
 * note. getCurrentPosition finds that row so the screen can move to it. onLoadFailed switches the
 * note on that row to a failure message and redraws every row.
 */
package com.elnotra.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.tv.entity.Forenotice;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A channel's programmes for one day, by start time, with the programme on air now marked. When
 * the details of the programme on now could not be loaded, its row says so.
 */
public class TvShowAdapter extends BaseAdapter {

    private Context context;
    private SoftReference<ListView> listViewRef;
    private List<Forenotice> forenotices;
    private Activity activity;
    private boolean loadFailed = false;
    /**
     * Hours and minutes only; a row with no start time shows an empty time.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public TvShowAdapter(Context context, SoftReference<ListView> listViewRef, List<Forenotice> forenotices, Activity activity) {
        this.context = context;
        this.listViewRef = listViewRef;
        // A null list becomes an empty one, so getCount returns 0 and getCurrentPosition returns 0
        // instead of failing.
        this.forenotices = forenotices == null ? new ArrayList<Forenotice>() : forenotices;
        this.activity = activity;
    }

    /**
     * The programme on air now; the first one when none is.
     */
    public int getCurrentPosition() {
        // Returns the first on-air index; if programmes overlap, the earlier one in the list wins,
        // and an empty list gives 0.
        Date now = new Date();
        for (int i = 0; i < forenotices.size(); i++) {
            if (isOnAir(forenotices.get(i), now)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * On air means a start at or before now and an end strictly after it. For a programme from
     * 20:00 to 21:00, now at 20:00 counts and now at 21:00 does not. A missing start or end means
     * never on air.
     */
    private static boolean isOnAir(Forenotice forenotice, Date now) {
        return forenotice.getPt() != null && forenotice.getEt() != null
                && !forenotice.getPt().after(now) && forenotice.getEt().after(now);
    }

    public void onLoadFailed() {
        // Nothing in this class clears the flag, so the failure text stays on the on-air row for
        // the life of the adapter.
        loadFailed = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return forenotices.size();
    }

    @Override
    public Forenotice getItem(int position) {
        return forenotices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            // The icon and action views are hidden once, at inflation; rows recycled from this
            // adapter already have them hidden.
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_row_action).setVisibility(View.GONE);
        }
        TextView name = convertView.findViewById(R.id.txt_row_title);
        TextView info = convertView.findViewById(R.id.txt_row_subtitle);
        TextView time = convertView.findViewById(R.id.txt_row_state);
        Forenotice forenotice = forenotices.get(position);
        // Each call checks against the current time, so a redraw moves the mark as programmes end.
        boolean onAir = isOnAir(forenotice, new Date());
        name.setText(forenotice.getPn());
        time.setText(forenotice.getPt() == null ? "" : timeFormat.format(forenotice.getPt()));
        // Both branches set the subtitle and the name colour, so a recycled row that was on air
        // does not keep its blue name or note.
        if (onAir) {
            info.setText(loadFailed ? R.string.adapter_load_failed : R.string.adapter_now_on);
            name.setTextColor(context.getResources().getColor(R.color.brilliant_blue));
        } else {
            info.setText("");
            name.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }
}
