/*
 * Keeps one subscription to a plug's sensor stream open on a background thread. start() opens a
 * socket through WifiPlugApi, sends a subscribe request carrying the plug's token, then reads one
 * JSON line per message and hands its parsed readings to the callback. A message whose kind is
 * "stored" goes to onStoredSensorData, and any other message goes to onSensorData. Each start()
 * creates a fresh session object, and the reader thread checks it against currentSession so that a
 * thread from an earlier start stops touching the shared socket. stop() and close() clear running
 * and close the socket, which ends a blocked read with an IOException.
 */
package com.ixtetro.plug.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.plug.bean.PlugSensor;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * A lasting connection to one plug that receives its sensor readings. After start() the plug
 * first sends the readings it kept (SensorCallback.b), then each new reading as it is taken
 * (SensorCallback.a), until stop() or close().
 */
public class PlugSession {

    private final WifiPlug plug;
    private final Context context;
    private SensorCallback sensorCallback;
    private volatile Socket socket;
    private volatile boolean running;
    private volatile Object currentSession;

    public PlugSession(WifiPlug plug, Context context) {
        this.plug = plug;
        // Prefers the application context, falling back to the given one when that is null.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void setSensorCallback(SensorCallback sensorCallback) {
        this.sensorCallback = sensorCallback;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isConnected() {
        // Reads the volatile field once, so a concurrent close() cannot null it between the
        // checks.
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void start() {
        // A second start() while running is ignored, and after stop() a new start() begins a new
        // session.
        if (running) {
            return;
        }
        running = true;
        final Object session = new Object();
        currentSession = session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = null;
                try {
                    s = WifiPlugApi.openSocket(context, 0);
                    synchronized (PlugSession.this) {
                        // If another start() replaced this session while the socket was opening,
                        // this thread gives up, and finally then closes its own socket.
                        if (currentSession != session) {
                            return;
                        }
                        socket = s;
                    }
                    JSONObject request = new JSONObject();
                    request.put("cmd", "subscribe");
                    request.put("token", plug.getToken());
                    WifiPlugApi.writeLine(s, request);
                    BufferedReader reader = WifiPlugApi.reader(s);
                    String line;
                    while (running && currentSession == session && (line = reader.readLine()) != null) {
                        JSONObject message = JSON.parseObject(line);
                        // Any reply code other than CODE_OK ends the session.
                        if (message.getIntValue("code") != WifiPlugApi.CODE_OK) {
                            break;
                        }
                        List<PlugSensor> sensors = JSON.parseArray(message.getString("data"), PlugSensor.class);
                        // Copied once so that a setSensorCallback(null) during dispatch cannot
                        // lead to a call on null. With no callback, the readings are parsed and
                        // then dropped.
                        SensorCallback callback = sensorCallback;
                        if (callback == null) {
                            continue;
                        }
                        if ("stored".equals(message.getString("kind"))) {
                            callback.onStoredSensorData(message.getIntValue("syncratio"), sensors, message.getString("reserved"));
                        } else {
                            callback.onSensorData(message.getIntValue("syncratio"), sensors, message.getString("reserved"));
                        }
                    }
                } catch (IOException e) {
                    // the plug went away or the session was closed
                } finally {
                    synchronized (PlugSession.this) {
                        // Only the thread of the current session resets the shared state, so an
                        // old thread never closes a newer session's socket.
                        if (currentSession == session) {
                            close();
                        }
                    }
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException e) {
                            // already closed
                        }
                    }
                }
            }
        }).start();
    }

    public void stop() {
        close();
    }

    public void close() {
        running = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * onSensorData: readings taken now; onStoredSensorData: readings the plug kept since the last
     * session.
     */
    public interface SensorCallback {
        void onSensorData(int syncratio, List<PlugSensor> plugSensors, String reserved);

        void onStoredSensorData(int syncratio, List<PlugSensor> plugSensors, String reserved);
    }
}
