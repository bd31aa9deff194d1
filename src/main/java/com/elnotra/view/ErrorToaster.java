/*
 * An adapter for an ExpandableLayoutListView of WifiPlugs, plus static helpers for sensor readings
 * and error toasts. getView fills each row and, for an online plug, calls watch, which opens one
 * PlugSession per token and stores it in sessions. A pushed temperature is turned into a
 * SensorData by findTempData, appended on the UI thread to the plug's own reading list (capped at
 * MAX_READINGS), and shown by showSensorData. screenReceiver stops and restarts the stored
 * sessions on screen broadcasts, and only works once its owner registers it. Nothing in this class
 * removes entries from sessions.
 */
package com.elnotra.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.ixtetro.icontrol.R;
import com.ixtetro.plug.bean.PlugSensor;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.plug.impl.PlugSession;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's Wi-Fi plugs with temperature sensors as expandable rows: name, state and the room
 * temperature the plug measures, kept live by one PlugSession per online plug while the screen is
 * on. Also shows the plugs' error codes and sensor readings for the other plug screens.
 */
public class ErrorToaster extends BaseAdapter {

    /**
     * Any other plug state shows as offline and opens no session.
     */
    private static final int STATE_ONLINE = 1;
    /**
     * Sensor type of the temperature reading.
     */
    private static final int SENSOR_TEMPERATURE = 1;
    /**
     * Readings kept per plug. At this count the oldest is dropped before the new one is added.
     */
    private static final int MAX_READINGS = 10;

    private Context context;
    private List<WifiPlug> plugs;
    private ExpandableLayoutListView listView;

    /**
     * Sessions of the online plugs by token.
     */
    public Map<String, PlugSession> sessions = new HashMap<>();

    /**
     * Closes the sessions while the screen is off and opens them again when it is on.
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The map is left unchanged on screen off, so watch still finds each token and does
            // not open a second session. Screen on restarts only the sessions that are not
            // running.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                for (PlugSession session : sessions.values()) {
                    session.stop();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                for (PlugSession session : sessions.values()) {
                    if (!session.isRunning()) {
                        session.start();
                    }
                }
            }
        }
    };

    public ErrorToaster(Context context, List<WifiPlug> plugs, ExpandableLayoutListView listView) {
        this.context = context;
        // A null list is replaced by an empty one, so the adapter shows no rows instead of
        // failing.
        this.plugs = plugs == null ? new ArrayList<WifiPlug>() : plugs;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return plugs.size();
    }

    @Override
    public WifiPlug getItem(int position) {
        return plugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifiplug, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.txt_wifiplug_name);
            holder.state = convertView.findViewById(R.id.txt_wifiplug_state);
            holder.temp = convertView.findViewById(R.id.txtview_now_temp);
            holder.ip = convertView.findViewById(R.id.txt_wifiplug_ip);
            holder.version = convertView.findViewById(R.id.txt_wifiplug_version);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WifiPlug plug = plugs.get(position);
        holder.name.setText(plug.getName());
        holder.state.setText(plug.getState() == STATE_ONLINE ? R.string.adapter_plug_online : R.string.adapter_plug_offline);
        // Null IP or version shows an empty string, so a recycled row does not keep another plug's
        // text.
        holder.ip.setText(plug.getIp() == null ? "" : plug.getIp());
        holder.version.setText(plug.getVersion() == null ? "" : plug.getVersion());
        // Tags the temperature view with its plug, so a late callback can tell whether this row
        // still shows that plug after recycling.
        holder.temp.setTag(plug);
        // Shows the stored readings right away, before any live data arrives.
        showSensorData(plug, holder.temp, null, plug.getSensorDatas());
        if (plug.getState() == STATE_ONLINE) {
            // getView runs on every rebind, but watch returns early for a token it already holds.
            watch(plug, holder.temp);
        }
        return convertView;
    }

    /**
     * Opens the plug's session once; its readings are added to the plug and shown in the row.
     */
    private void watch(final WifiPlug plug, final TextView tempView) {
        // The callback keeps the TextView from this first bind. After the row is recycled that
        // view may show another plug, which is why the update checks its tag.
        if (sessions.containsKey(plug.getToken())) {
            return;
        }
        PlugSession session = new PlugSession(plug, context);
        session.setSensorCallback(new PlugSession.SensorCallback() {
            @Override
            public void onSensorData(int syncratio, List<PlugSensor> plugSensors, String reserved) {
                // Pushes without a temperature reading are ignored.
                final SensorData data = findTempData(plug, plugSensors);
                if (data == null) {
                    return;
                }
                // post runs the list change and the view update on the UI thread, where getView
                // also reads the plug's readings.
                tempView.post(new Runnable() {
                    @Override
                    public void run() {
                        List<SensorData> readings = plug.getSensorDatas() == null ? new ArrayList<SensorData>() : plug.getSensorDatas();
                        // With ten readings, the one at index 0 is removed, leaving nine, and the
                        // new one makes ten again.
                        if (readings.size() >= MAX_READINGS) {
                            readings.remove(0);
                        }
                        readings.add(data);
                        plug.setSensorDatas(readings);
                        // Redraws only when the view still shows this plug, so a recycled row's
                        // text is not overwritten with another plug's temperature.
                        if (tempView.getTag() == plug) {
                            showSensorData(plug, tempView, null, readings);
                        }
                    }
                });
            }

            @Override
            public void onStoredSensorData(int syncratio, List<PlugSensor> plugSensors, String reserved) {
                // Stored readings go through the same path as live ones, each stamped by
                // findTempData with the time it arrives.
                onSensorData(syncratio, plugSensors, reserved);
            }
        });
        sessions.put(plug.getToken(), session);
        session.start();
    }

    /**
     * Shows the newest temperature of the readings (tenths of a degree) in tempView; nothing
     * without readings. chartView, when given, gets the readings as its tag.
     */
    public static void showSensorData(WifiPlug plug, TextView tempView, View chartView, List<SensorData> sensors) {
        if (tempView == null) {
            return;
        }
        SensorData last = null;
        if (sensors != null) {
            for (SensorData data : sensors) {
                // Keeps the newest temperature reading. A reading with a later or equal time
                // replaces the current pick, and a pick with no time is replaced by the next
                // temperature reading. A new reading with no time never replaces a timed pick, and
                // for equal times the later one in the list wins.
                if (data.getType() == SENSOR_TEMPERATURE && (last == null || last.getAt() == null
                        || (data.getAt() != null && !data.getAt().before(last.getAt())))) {
                    last = data;
                }
            }
        }
        // Values are tenths of a degree, so 235 shows as 23.5℃. With no temperature reading the
        // text is cleared.
        tempView.setText(last == null ? "" : (last.getValue() / 10.0) + "℃");
        if (chartView != null) {
            // The chart view gets the whole list through its tag, not just the shown temperature.
            chartView.setTag(sensors);
        }
    }

    /**
     * The temperature among the pushed readings as a reading of the plug taken now, or null.
     */
    public static SensorData findTempData(WifiPlug plug, List<PlugSensor> plugSensors) {
        if (plugSensors == null) {
            return null;
        }
        for (PlugSensor sensor : plugSensors) {
            if (sensor.getType() == SENSOR_TEMPERATURE) {
                SensorData data = new SensorData();
                data.setDevice_token(plug == null ? null : plug.getToken());
                data.setType(sensor.getType());
                data.setValue(sensor.getValue());
                // The time is the moment of conversion, not a time reported by the plug.
                data.setAt(new Date());
                // Only the first temperature sensor in the push is used; later ones are ignored.
                return data;
            }
        }
        return null;
    }

    /**
     * The readings as SensorData, whatever form the list holds them in.
     */
    public static List<SensorData> toSensorDatas(List sensors) {
        List<SensorData> list = new ArrayList<>();
        if (sensors != null) {
            for (Object o : sensors) {
                // Entries that are not SensorData go through a fastjson round trip: serialised to
                // a JSON string, then parsed as SensorData.
                list.add(o instanceof SensorData ? (SensorData) o : JSON.parseObject(JSON.toJSONString(o), SensorData.class));
            }
        }
        return list;
    }

    /**
     * Tells what a plug command's error code means.
     */
    public static void show(Context context, int errorCode) {
        int res;
        // Timeout and unreachable share the connection-error text; every other code gets the
        // generic control-failure text.
        if (errorCode == WifiPlugApi.ERROR_TIMEOUT || errorCode == WifiPlugApi.ERROR_UNREACHABLE) {
            res = R.string.standard_remote_contect_error;
        } else {
            res = R.string.ixtetro_wifiplug_plugs_control_fail;
        }
        // The numeric code is appended in parentheses after the message, so different failures
        // with the same text can be told apart.
        Toast.makeText(context, context.getString(res) + " (" + errorCode + ")", Toast.LENGTH_SHORT).show();
    }

    static class ViewHolder {
        TextView name;
        TextView state;
        TextView temp;
        TextView ip;
        TextView version;
    }
}
