/*
 * Stand-in for the Wi-Fi plugs, the U-bang RF gateways and the RF sub-devices they drive (lights,
 * switches, door and motion sensors, smoke and gas detectors): the devices the app's own plug
 * code (WifiPlugApi, WifiPlugConnector, PlugSession, PlugSyncClient, WifiPlugManager...) talks to.
 * A TCP server on a loopback port, reached through the app's "plug_host" setting; each line is a
 * JSON command {cmd, user, token, ...} and gets one JSON answer {code, data}. It keeps each
 * device's state: network, power, temperature, over-heat limit, firmware version, timers, IR keys
 * and the IR signals it was told to send ("ir_send"), RF sub-devices with their power and colour, sensor readings, alarms and security (armed or not). Tests (and the start
 * runner) start it in the same JVM and act on the devices through the methods below (trigger an
 * RF device near a gateway, open a door, change the room temperature).
 */
package stubdevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class PlugDeviceStandIn {

    public static final int OK = 0;
    public static final int REFUSED = 1001;
    public static final int UNREACHABLE = 1003;
    public static final int BAD_REQUEST = 1005;

    /** An RF sub-device: address bytes, type, band and what it is set to. */
    public static class RfDevice {
        public byte[] address;
        public int type;
        public int freq;
        public boolean power;
        public boolean defaultPower;
        public byte mode;
        public byte modeValue;
        public byte red;
        public byte green;
        public byte blue;
        public byte white;
        public byte warm;
        public byte cold;

        RfDevice(byte[] address, int type, int freq) {
            this.address = address;
            this.type = type;
            this.freq = freq;
        }

        boolean answersTo(byte[] controlAddress) {
            return address.length >= controlAddress.length
                    && Arrays.equals(Arrays.copyOf(address, controlAddress.length), controlAddress);
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject();
            o.put("device", address);
            o.put("type", type);
            o.put("freq", freq);
            return o;
        }
    }

    /** One plug or gateway. */
    public static class Device {
        public String token;
        public String mac;
        public String name;
        public int deviceType;
        public int subType;
        public String sn;
        public String ip;
        public String versionPrefix;
        public int version;
        /** The Wi-Fi it is on; null while it waits to be set up. */
        public String network;
        public String password;
        /** Offers its own access point for direct-mode set-up. */
        public boolean accessPoint;
        public boolean online = true;
        public boolean power = true;
        /** Security of a gateway's sensors: 1 armed, 0 disarmed, 2 its custom alarms. */
        public int security;
        public boolean usb;
        public boolean wifi = true;
        /** Room temperature, tenths of a degree. */
        public int temperature;
        public int superheat;
        /** Temperature the plug keeps the room at (tenths), 0 when off. */
        public int constTemp;
        public final List<String> users = new ArrayList<>();
        public final List<JSONObject> timers = new ArrayList<>();
        public final Map<Integer, JSONObject> irKeys = new LinkedHashMap<>();
        /** The IR signals it was told to send, in order: {freq, data}. */
        public final List<JSONObject> irSent = new ArrayList<>();
        public final List<RfDevice> rfDevices = new ArrayList<>();
        /** RF devices just triggered near the gateway, waiting for a catch. */
        final List<RfDevice> nearby = new ArrayList<>();
        public final List<JSONObject> events = new ArrayList<>();
        final List<Socket> subscribers = new CopyOnWriteArrayList<>();
        int nextTimer = 1;

        /** The name of its own access point. */
        public String apSsid() {
            return "TQ_UBANG_" + mac.replace(":", "").substring(6);
        }

        public String version() {
            return versionPrefix + "V" + version + "_TJUB";
        }

        public RfDevice rf(byte[] address) {
            for (RfDevice rf : rfDevices) {
                if (Arrays.equals(rf.address, address)) {
                    return rf;
                }
            }
            return null;
        }

        JSONObject plugInfo() {
            JSONObject o = new JSONObject();
            o.put("token", token);
            o.put("mac", mac);
            o.put("name", name);
            o.put("device_type", deviceType);
            o.put("sub_type", subType);
            return o;
        }

        JSONObject deviceInfo() {
            JSONObject o = new JSONObject();
            o.put("name", name);
            o.put("ip", ip);
            o.put("mac", mac);
            o.put("sn", sn);
            o.put("version", version());
            o.put("sub_type", subType);
            return o;
        }
    }

    private final ServerSocket server;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private volatile boolean running = true;
    private volatile Consumer<JSONObject> eventSink;

    private PlugDeviceStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        seed();
    }

    /** Starts the devices on a loopback port (0 picks a free one). */
    public static PlugDeviceStandIn start(int port) throws IOException {
        final PlugDeviceStandIn standIn = new PlugDeviceStandIn(port);
        Thread accept = new Thread(standIn::acceptLoop, "plug-stand-in");
        accept.setDaemon(true);
        accept.start();
        return standIn;
    }

    /** The value of the app's "plug_host" setting. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
    }

    public synchronized Device device(String token) {
        return devices.get(token);
    }

    /** Where a gateway reports the alarms of its sensors (the app's server, in tests). */
    public void setEventSink(Consumer<JSONObject> sink) {
        eventSink = sink;
    }

    // ---- acting on the devices ----

    /** An RF device near the gateway is switched on or pressed, so a catch can find it. */
    public synchronized void trigger(String gatewayToken, byte[] address, int type, int freq) {
        Device gateway = devices.get(gatewayToken);
        gateway.nearby.add(new RfDevice(address, type, freq));
        notifyAll();
    }

    /** A sensor the gateway knows raises an alarm (a door opens): kept and reported. */
    public synchronized JSONObject alarm(String gatewayToken, byte[] address) {
        Device gateway = devices.get(gatewayToken);
        if (gateway.rf(address) == null) {
            return null;
        }
        JSONObject event = new JSONObject();
        event.put("device", gatewayToken);
        event.put("rf_device", Base64.getEncoder().encodeToString(address));
        event.put("time", System.currentTimeMillis());
        gateway.events.add(event);
        Consumer<JSONObject> sink = eventSink;
        if (sink != null) {
            sink.accept(event);
        }
        return event;
    }

    /** The room temperature the plug measures changes; sessions get the reading. */
    public void setTemperature(String token, int tenths) {
        Device device;
        synchronized (this) {
            device = devices.get(token);
            device.temperature = tenths;
        }
        push(device, "live");
    }

    // ---- seed ----

    private Device add(String token, String mac, String name, int type, int subType, String network, String prefix, int version) {
        Device d = new Device();
        d.token = token;
        d.mac = mac;
        d.name = name;
        d.deviceType = type;
        d.subType = subType;
        d.network = network;
        d.versionPrefix = prefix;
        d.version = version;
        d.sn = "SN" + token.substring(token.length() - 6).toUpperCase();
        d.ip = "192.168.1." + (10 + devices.size());
        d.temperature = 240 + devices.size() * 5;
        devices.put(token, d);
        return d;
    }

    private static byte[] b64(String s) {
        return Base64.getDecoder().decode(s);
    }

    private void seed() {
        add("plug-8c1f2a0001", "8C:1F:2A:00:00:01", "Living room AC plug", 0, 0, "HomeNet-5F", "TQ_WIFIPLG_", 103);
        add("plug-8c1f2a0002", "8C:1F:2A:00:00:02", "Bedroom plug", 1, 0, "HomeNet-5F", "TQ_WIFIPLG_", 103);
        Device hall = add("ubang-4e77b10001", "4E:77:B1:00:00:01", "Hall gateway", 2, 201, "HomeNet-5F", "TQ_UBANGRF_", 12);
        hall.rfDevices.add(new RfDevice(b64("Gis8TQM="), 3, 433));
        hall.rfDevices.add(new RfDevice(b64("Gis8UgM="), 3, 433));
        hall.rfDevices.add(new RfDevice(b64("J5ARBQY="), 6, 433));
        hall.rfDevices.add(new RfDevice(b64("Mwx+IQs="), 11, 433));
        hall.rfDevices.add(new RfDevice(new byte[]{0x40, 0x18, 0x62, (byte) 0x9a, 74, 0, 1}, 74, 1));
        hall.rfDevices.add(new RfDevice(new byte[]{0x11, 0x22, 0x33, 0x44, 4}, 4, 0));
        add("plug-8c1f2a0107", "8C:1F:2A:00:01:07", "Office heater", 1, 200, "Office-2G", "TQ_WIFIPLG_", 101);
        Device flat = add("ubang-4e77b10009", "4E:77:B1:00:00:09", "Flat gateway", 2, 203, "Carol-AP", "TQ_UBANGRF_", 11);
        flat.rfDevices.add(new RfDevice(b64("UW0CPww="), 12, 433));
        // not set up yet: a plug waiting for the Wi-Fi, a gateway offering its access point
        add("plug-8c1f2a0150", "8C:1F:2A:00:01:50", "Wi-Fi plug", 0, 0, null, "TQ_WIFIPLG_", 103);
        Device fresh = add("ubang-4e77b10020", "4E:77:B1:00:00:20", "U-bang", 2, 201, null, "TQ_UBANGRF_", 12);
        fresh.accessPoint = true;
    }

    // ---- serving ----

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "plug-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        boolean keepOpen = false;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            JSONObject request = JSON.parseObject(line);
            if ("subscribe".equals(request.getString("cmd"))) {
                keepOpen = subscribe(socket, request);
                return;
            }
            JSONObject reply;
            try {
                reply = handle(request);
            } catch (RuntimeException e) {
                reply = answer(BAD_REQUEST, String.valueOf(e));
            }
            write(socket, reply);
        } catch (IOException e) {
            // the app went away
        } finally {
            if (!keepOpen) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closed
                }
            }
        }
    }

    private static void write(Socket socket, JSONObject message) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write((message.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static JSONObject answer(int code, Object data) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("data", data);
        return o;
    }

    private boolean subscribe(Socket socket, JSONObject request) throws IOException {
        Device device;
        synchronized (this) {
            device = devices.get(request.getString("token"));
        }
        if (device == null || !device.online || device.network == null) {
            write(socket, answer(UNREACHABLE, null));
            return false;
        }
        write(socket, sensorMessage(device, "stored"));
        device.subscribers.add(socket);
        return true;
    }

    private JSONObject sensorMessage(Device device, String kind) {
        JSONArray sensors = new JSONArray();
        JSONObject temp = new JSONObject();
        temp.put("type", 1);
        synchronized (this) {
            temp.put("value", device.temperature);
        }
        sensors.add(temp);
        JSONObject message = answer(OK, sensors);
        message.put("kind", kind);
        message.put("syncratio", 1);
        return message;
    }

    private void push(Device device, String kind) {
        JSONObject message = sensorMessage(device, kind);
        for (Socket s : device.subscribers) {
            try {
                write(s, message);
            } catch (IOException e) {
                device.subscribers.remove(s);
            }
        }
    }

    private JSONObject handle(JSONObject r) {
        String cmd = r.getString("cmd");
        switch (cmd) {
            case "search":
                return search(r.getString("ssid"));
            case "config":
                return config(r.getString("ssid"), r.getString("password"));
            case "direct_connect":
                return directConnect(r.getString("mac"), r.getString("ssid"));
            case "rf_catch":
                return rfCatch(r);
            default:
                return command(cmd, r);
        }
    }

    private synchronized JSONObject search(String ssid) {
        JSONArray found = new JSONArray();
        for (Device d : devices.values()) {
            if (d.online && d.network != null && (ssid == null || ssid.isEmpty() || ssid.equals(d.network))) {
                found.add(d.plugInfo());
            }
            if (d.online && d.accessPoint) {
                // not set up: category 8, with the name of its own access point
                JSONObject info = d.plugInfo();
                info.put("category", 8);
                info.put("ssid", d.apSsid());
                found.add(info);
            }
        }
        return answer(OK, found);
    }

    /** Smart config: the plugs waiting for a network join this one. */
    private synchronized JSONObject config(String ssid, String password) {
        if (ssid == null || ssid.isEmpty()) {
            return answer(BAD_REQUEST, 0);
        }
        int joined = 0;
        for (Device d : devices.values()) {
            if (d.network == null && !d.accessPoint) {
                d.network = ssid;
                d.password = password;
                joined++;
            }
        }
        return answer(OK, joined);
    }

    private synchronized JSONObject directConnect(String mac, String ssid) {
        for (Device d : devices.values()) {
            if (d.accessPoint && d.mac.equalsIgnoreCase(String.valueOf(mac))) {
                d.accessPoint = false;
                d.network = ssid;
                return answer(OK, d.plugInfo());
            }
        }
        return answer(UNREACHABLE, null);
    }

    private JSONObject rfCatch(JSONObject r) {
        int type = r.getIntValue("type");
        long end = System.currentTimeMillis() + r.getIntValue("seconds") * 1000L;
        synchronized (this) {
            Device gateway = devices.get(r.getString("token"));
            if (gateway == null || !gateway.online || gateway.deviceType != 2) {
                return answer(UNREACHABLE, null);
            }
            while (true) {
                for (RfDevice rf : gateway.nearby) {
                    if (rf.type == type) {
                        gateway.nearby.remove(rf);
                        RfDevice known = gateway.rf(rf.address);
                        if (known == null) {
                            gateway.rfDevices.add(rf);
                        }
                        return answer(OK, rf.toJson());
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return answer(REFUSED, null);
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return answer(REFUSED, null);
                }
            }
        }
    }

    private synchronized JSONObject command(String cmd, JSONObject r) {
        Device d = devices.get(r.getString("token"));
        if (d == null || !d.online || d.network == null) {
            return answer(UNREACHABLE, null);
        }
        switch (cmd) {
            case "bind":
                String user = r.getString("user");
                if (user != null && !d.users.contains(user)) {
                    d.users.add(user);
                }
                return answer(OK, d.deviceInfo());
            case "info":
                return answer(OK, d.deviceInfo());
            case "status":
                JSONObject status = new JSONObject();
                status.put("power", d.power);
                status.put("usb", d.usb);
                status.put("wifi", d.wifi);
                return answer(OK, status);
            case "power":
                d.power = r.getBooleanValue("power");
                return answer(OK, null);
            case "security":
                d.security = r.getIntValue("type");
                return answer(OK, null);
            case "rename":
                String name = r.getString("name");
                if (name == null || name.trim().isEmpty()) {
                    return answer(BAD_REQUEST, null);
                }
                d.name = name;
                return answer(OK, null);
            case "superheat":
                d.superheat = r.getIntValue("temp");
                return answer(OK, null);
            case "const_temp":
                d.constTemp = r.getBooleanValue("enable") ? r.getIntValue("temp") : 0;
                return answer(OK, null);
            case "upgrade":
                if (r.getString("url") == null || r.getString("url").isEmpty()) {
                    return answer(BAD_REQUEST, null);
                }
                d.version = Integer.parseInt(r.getString("version"));
                return answer(OK, null);
            case "ir_keys":
                JSONObject names = new JSONObject();
                for (Map.Entry<Integer, JSONObject> e : d.irKeys.entrySet()) {
                    names.put(String.valueOf(e.getKey()), e.getValue().getString("name"));
                }
                return answer(OK, names);
            case "ir_store":
                JSONArray signals = r.getJSONArray("signals");
                if (signals == null || signals.isEmpty()) {
                    d.irKeys.remove(r.getIntValue("index"));
                    return answer(OK, null);
                }
                JSONObject key = new JSONObject();
                key.put("type", r.getIntValue("type"));
                key.put("name", r.getString("name"));
                key.put("signals", signals);
                d.irKeys.put(r.getIntValue("index"), key);
                return answer(OK, null);
            case "ir_send":
                JSONObject sent = new JSONObject();
                sent.put("freq", r.getIntValue("freq"));
                sent.put("data", r.getString("data"));
                d.irSent.add(sent);
                return answer(OK, null);
            case "timers":
                return answer(OK, new JSONArray(new ArrayList<Object>(d.timers)));
            case "timer_set":
                return setTimer(d, r.getJSONObject("timer"));
            case "timer_delete":
                int id = r.getIntValue("id_seq");
                boolean removed = d.timers.removeIf(t -> t.getIntValue("id_seq") == id);
                return answer(removed ? OK : REFUSED, null);
            case "rf_list":
                JSONArray list = new JSONArray();
                for (RfDevice rf : d.rfDevices) {
                    list.add(rf.toJson());
                }
                return answer(OK, list);
            case "rf_remove":
                RfDevice gone = d.rf(Base64.getDecoder().decode(r.getString("address")));
                if (gone == null) {
                    return answer(REFUSED, null);
                }
                d.rfDevices.remove(gone);
                return answer(OK, null);
            case "rf_send":
                return rfSend(d, Base64.getDecoder().decode(r.getString("packet")));
            default:
                return answer(BAD_REQUEST, "unknown command " + cmd);
        }
    }

    private static JSONObject setTimer(Device d, JSONObject timer) {
        if (timer == null || timer.getJSONObject("action") == null) {
            return answer(BAD_REQUEST, null);
        }
        int id = timer.getIntValue("id_seq");
        if (id == 0) {
            timer.put("id_seq", d.nextTimer++);
            d.timers.add(timer);
        } else {
            d.timers.removeIf(t -> t.getIntValue("id_seq") == id);
            d.timers.add(timer);
        }
        return answer(OK, timer.getIntValue("id_seq"));
    }

    /**
     * A command packet: length of the rest, flag, 5 address bytes, code, arguments. Queries are
     * answered with the same head followed by the state.
     */
    private static JSONObject rfSend(Device gateway, byte[] cmd) {
        if (cmd.length < 8) {
            return answer(BAD_REQUEST, null);
        }
        byte[] address = Arrays.copyOfRange(cmd, 2, 7);
        byte code = cmd[7];
        byte[] args = Arrays.copyOfRange(cmd, 8, cmd.length);
        RfDevice rf = null;
        for (RfDevice candidate : gateway.rfDevices) {
            if (candidate.answersTo(address)) {
                rf = candidate;
            }
        }
        if (rf == null) {
            return answer(REFUSED, null);
        }
        byte[] state = null;
        if (rf.type == 74 || rf.type == 75) {
            switch (code) {
                case 0x52:
                case (byte) 0x89:
                    rf.power = args.length > 0 && args[0] == 0x02;
                    break;
                case (byte) 0x93:
                    rf.defaultPower = args.length > 0 && args[0] == 0x01;
                    break;
                case (byte) 0x88:
                    rf.power = false;
                    rf.defaultPower = false;
                    break;
                case (byte) 0x87:
                case (byte) 0x90:
                    state = new byte[]{0, rf.power ? (byte) 0x79 : (byte) 0x78, rf.defaultPower ? (byte) 1 : 0, 0};
                    break;
                default:
                    break;
            }
        } else if (rf.type == 4 || rf.type == 10) {
            switch (code) {
                case 121:
                    rf.power = true;
                    break;
                case 120:
                    rf.power = false;
                    break;
                case (byte) 0x80:
                    rf.mode = code;
                    rf.red = args[0];
                    rf.green = args[1];
                    rf.blue = args[2];
                    break;
                case (byte) 0x81:
                    rf.mode = code;
                    rf.white = args[0];
                    rf.cold = args[0];
                    rf.warm = (byte) (255 - (args[0] & 0xff));
                    break;
                case (byte) 0x82:
                    rf.mode = code;
                    rf.modeValue = args[0];
                    break;
                case (byte) 0x8b:
                    rf.mode = code;
                    rf.white = args[0];
                    break;
                case (byte) 0xb0:
                    rf.mode = code;
                    rf.warm = args[0];
                    rf.cold = args[1];
                    break;
                case (byte) 0x87:
                    state = new byte[]{rf.power ? (byte) 0x79 : (byte) 0x78, 0, 0, 0};
                    break;
                case (byte) 0x83:
                    state = rf.type == 4
                            ? new byte[]{rf.mode, rf.modeValue, rf.red, rf.green, rf.blue, rf.white}
                            : new byte[]{rf.mode, rf.warm, rf.cold};
                    break;
                default:
                    break;
            }
        } else {
            return answer(REFUSED, null);
        }
        if (state == null) {
            return answer(OK, null);
        }
        byte[] reply = new byte[8 + state.length];
        System.arraycopy(cmd, 0, reply, 0, 8);
        System.arraycopy(state, 0, reply, 8, state.length);
        reply[0] = (byte) (reply.length - 1);
        return answer(OK, Base64.getEncoder().encodeToString(reply));
    }
}
