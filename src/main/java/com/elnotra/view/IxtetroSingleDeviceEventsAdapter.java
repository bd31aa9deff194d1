/*
 * A list adapter for one device's events. It reuses the row holder of the all-events adapter and
 * decides the new flag for each row from a cutoff date. setLastDate only stores the cutoff and
 * does not redraw, so rows already on screen keep their flag until the list draws them again.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnotra.rfdevice.DoorMagDevice;
import com.ixtetro.icontrol.entity.RfSecurityEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The alarm history of one sensor, newest first. Alarms after the last date the user saw are
 * marked new.
 */
public class IxtetroSingleDeviceEventsAdapter extends BaseAdapter {

    private Context context;
    private DoorMagDevice device;
    private List<RfSecurityEvent> events;
    private Date lastDate;

    public IxtetroSingleDeviceEventsAdapter(Context context, DoorMagDevice device, List<RfSecurityEvent> events) {
        this.context = context;
        this.device = device;
        // The caller's list is kept as given; null becomes an empty list.
        this.events = events == null ? new ArrayList<RfSecurityEvent>() : events;
    }

    /**
     * Alarms later than this are shown as new; null marks none.
     */
    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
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
        IxtetroRfSecurityEventAdapter.EventRowHolder holder = IxtetroRfSecurityEventAdapter.EventRowHolder.of(context, convertView, parent);
        RfSecurityEvent event = events.get(position);
        // An event is new only when both dates exist and the event is strictly later than the
        // cutoff. An event exactly at the cutoff is not new, and an event with no time is never
        // new.
        boolean isNew = lastDate != null && event.getTime() != null && event.getTime().after(lastDate);
        holder.bind(event, isNew);
        return holder.root;
    }
}
