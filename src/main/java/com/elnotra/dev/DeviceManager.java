package com.elnotra.dev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.ConsumerIrManager;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugListeners;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the current IR output device and the mode it works in.
 * <p>
 * The devices: the phone's own emitter (Android's ConsumerIrManager, type GOOGLE), a Wi-Fi socket
 * (SocketDevice) and the accessories (USB dongle, Bluetooth remotes, audio-jack zaza devices)
 * whose own classes connect them and then announce them with the broadcast
 * "intent_action_check_devices_user_select" carrying the type's value in
 * "intent_action_params_user_select_dev". The choice: a driver bound to the remote or the room
 * (DriveSettings), else the type the user chose last, else the first of: an attached accessory,
 * the phone's emitter (unless IR drive is off in DriveSettings), the socket set up as the drive.
 * <p>
 * After each check the manager broadcasts "intent_action_green_light" when a usable device is
 * current and "intent_action_red_light" when there is none. A check is asked for with the
 * broadcast "intent_action_check_devices_request" (the requester's class name in
 * "intent_params_device_check_requeter"), which this manager answers itself: when the current
 * device is gone, with the drivers bound to the room and remote it checked last.
 */
public class DeviceManager {

    private static final String TAG = "DeviceManager";

    private static final String ACTION_CHECK_DEVICES_REQUEST = "intent_action_check_devices_request";
    private static final String ACTION_USER_SELECT = "intent_action_check_devices_user_select";
    private static final String EXTRA_USER_SELECT_DEV = "intent_action_params_user_select_dev";
    private static final String EXTRA_REQUESTER = "intent_params_device_check_requeter";
    private static final String ACTION_GREEN_LIGHT = "intent_action_green_light";
    private static final String ACTION_RED_LIGHT = "intent_action_red_light";

    private static final String PREFS_NAME = "device_manager";
    private static final String PREF_SELECTED_TYPE = "user_selected_device_type";
    private static final String PREF_BLUETOOTH_TYPE = "last_bluetooth_type";

    private static DeviceManager instance;

    private final Context context;
    private final BuiltInIrDevice builtInDevice;
    private Device currentDevice;
    private DeviceMode mode;
    private boolean opened;
    private boolean connecting;
    private String requester;
    /** The room and remote of the last check; null before any. */
    private Integer checkedScene;
    private String checkedRemote;
    private BroadcastReceiver receiver;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager(IControlApplication.getAppContext());
        }
        return instance;
    }

    private DeviceManager(Context context) {
        this.context = context;
        this.builtInDevice = new BuiltInIrDevice(context);
        setCurrent(preferredDevice());
    }

    /**
     * Bluetooth remotes: BLUE_STD and BLUE_LITE.
     */
    public static boolean isBluetoothType(DeviceType type) {
        return type == DeviceType.BLUE_STD || type == DeviceType.BLUE_LITE;
    }

    public static boolean isBluetoothDevice(Device device) {
        return device != null && isBluetoothType(device.getDeviceType());
    }

    /**
     * Whether a connection of this type works without the Bluetooth helper: any known type but
     * the Bluetooth remotes.
     */
    public static boolean isSupported(DeviceType type) {
        return type != null && !isBluetoothType(type);
    }

    // ---- the current device

    public Device getCurrentDevice() {
        return currentDevice;
    }

    public Device getDevice() {
        return currentDevice;
    }

    /**
     * The current device while it is usable, else null.
     */
    public Device getConnectedDevice() {
        return isConnected() ? currentDevice : null;
    }

    /**
     * The type of the current device, null when there is none.
     */
    public DeviceType getDeviceType() {
        return currentDevice == null ? null : currentDevice.getDeviceType();
    }

    public DeviceType getCurrentType() {
        return getDeviceType();
    }

    public DeviceType getCurrentDeviceType() {
        return getDeviceType();
    }

    public DeviceType getConnectType() {
        return getDeviceType();
    }

    /**
     * The type of the current Bluetooth remote, else of the last one used (BLUE_STD at first).
     */
    public DeviceType getBluetoothType() {
        if (isBluetoothDevice(currentDevice)) {
            return currentDevice.getDeviceType();
        }
        DeviceType type = DeviceType.fromValue(prefs().getInt(PREF_BLUETOOTH_TYPE, DeviceType.BLUE_STD.getValue()));
        return type == null ? DeviceType.BLUE_STD : type;
    }

    public boolean hasCurrentDevice() {
        return currentDevice != null;
    }

    /**
     * True while there is a current device and it is usable.
     */
    public boolean isConnected() {
        return currentDevice != null && currentDevice.isAvailable();
    }

    public boolean isDeviceConnected() {
        return isConnected();
    }

    public boolean isDeviceReady() {
        return isConnected();
    }

    public boolean isReady() {
        return isConnected();
    }

    /**
     * Whether the app has an IR output to send through now.
     */
    public boolean hasIrDevice() {
        return isConnected();
    }

    public boolean isIrAvailable() {
        return isConnected();
    }

    /**
     * Whether the phone itself has an IR emitter.
     */
    public boolean hasIrEmitter() {
        return builtInDevice.isAvailable();
    }

    /**
     * Whether the remotes the server offers may include those for a device with IR: true while
     * one is connected.
     */
    public boolean isSyncEnabled() {
        return isConnected();
    }

    /**
     * Whether the current device can learn IR codes.
     */
    public boolean supportsLearning() {
        return currentDevice != null && currentDevice.supportsDiy();
    }

    /**
     * The learning assistant is offered while the current device can learn.
     */
    public boolean needShowSerialDialog() {
        return isConnected() && supportsLearning();
    }

    /**
     * A USB dongle is current and usable.
     */
    public boolean isOtgConnected() {
        return isConnected() && currentDevice.getDeviceType() == DeviceType.USB_IXTETRO;
    }

    /**
     * The current device is one of the UART learning chips, whose learned remotes are marked.
     */
    public boolean isUei() {
        DeviceType type = getDeviceType();
        return type == DeviceType.IE_UART || type == DeviceType.IE_UART2;
    }

    /**
     * The audio-jack devices stop when the screen goes off, so the screen is kept on for them.
     */
    public boolean isKeepScreenOn() {
        DeviceType type = getDeviceType();
        return type == DeviceType.SMART_ZAZA || type == DeviceType.POWER_ZAZA || type == DeviceType.SUPER_ZAZA;
    }

    /**
     * The standard Bluetooth remote has a microphone; it is returned while it is current.
     */
    public Device getVoiceDevice() {
        return isConnected() && currentDevice.getDeviceType() == DeviceType.BLUE_STD ? currentDevice : null;
    }

    public boolean hasSocketDevice() {
        return currentDevice instanceof SocketDevice;
    }

    /**
     * The socket with this token: the one set up as the drive, else one of the account's plugs.
     */
    public PlugInfo getPlugInfo(String token) {
        return findPlug(token);
    }

    // ---- modes

    /**
     * Puts the current device into mode. Learning (diy) is only set on a device that can learn.
     * sync is accepted for the callers' sake: the mode is set at once either way.
     */
    public void setMode(DeviceMode mode, boolean sync) {
        if (currentDevice == null || !currentDevice.isAvailable()) {
            return;
        }
        if (mode == DeviceMode.diy && !currentDevice.supportsDiy()) {
            return;
        }
        this.mode = mode;
    }

    public void setDeviceMode(DeviceMode mode, boolean sync) {
        setMode(mode, sync);
    }

    /**
     * -1 no device, 0 the device is not usable or in another mode, -2 the device cannot learn
     * (asked for diy), 1 the device is in mode.
     */
    public int checkDeviceStatus(DeviceMode mode) {
        if (currentDevice == null) {
            return -1;
        }
        if (!currentDevice.isAvailable()) {
            return 0;
        }
        if (mode == DeviceMode.diy && !currentDevice.supportsDiy()) {
            return -2;
        }
        return this.mode == mode ? 1 : 0;
    }

    public int getModeState(DeviceMode mode) {
        return checkDeviceStatus(mode);
    }

    public int getModeResult(DeviceMode mode) {
        return checkDeviceStatus(mode);
    }

    public int getDeviceModeStatus(DeviceMode mode) {
        return checkDeviceStatus(mode);
    }

    public int checkMode(DeviceMode mode) {
        return checkDeviceStatus(mode);
    }

    /**
     * Sets mode and returns the status afterwards, as checkDeviceStatus.
     */
    public int switchMode(DeviceMode mode) {
        setMode(mode, false);
        return checkDeviceStatus(mode);
    }

    /**
     * Ends learning: receiving stops and the device goes back to control.
     */
    public void clearDiyState() {
        IrDeviceHelper.getInstance().stopReceiving();
        if (mode == DeviceMode.diy) {
            mode = DeviceMode.control;
        }
    }

    /**
     * After a failed receive: the learning buffer is dropped and the device goes back to control.
     */
    public void resetDevice() {
        IrDeviceHelper.getInstance().reset();
        if (currentDevice != null) {
            mode = DeviceMode.control;
        }
    }

    // ---- opening and checks

    /**
     * Starts listening for check requests and choices, and checks the devices once.
     */
    public void open() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_USER_SELECT.equals(intent.getAction())) {
                        int value = intent.getIntExtra(EXTRA_USER_SELECT_DEV, -1);
                        selectType(DeviceType.fromValue(value));
                    } else if (ACTION_CHECK_DEVICES_REQUEST.equals(intent.getAction())) {
                        requester = intent.getStringExtra(EXTRA_REQUESTER);
                        if (checkedScene != null && (currentDevice == null || !currentDevice.isAvailable())) {
                            checkDevices(checkedScene, checkedRemote, true);
                        } else {
                            checkAndNotify();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USER_SELECT);
            filter.addAction(ACTION_CHECK_DEVICES_REQUEST);
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        opened = true;
        checkAndNotify();
    }

    public boolean isOpened() {
        return opened;
    }

    public void start() {
        open();
    }

    public boolean isStarted() {
        return opened;
    }

    /**
     * Checks the devices now; isConnecting is true while it runs.
     */
    public void connect() {
        connecting = true;
        try {
            if (!opened) {
                open();
            } else {
                checkAndNotify();
            }
        } finally {
            connecting = false;
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Opens the manager for the given screen, which is named as the requester of the checks.
     */
    public void registerActivity(Class<?> cls) {
        requester = cls.getName();
        if (!opened) {
            open();
        }
    }

    public void register(Class<?> cls) {
        registerActivity(cls);
    }

    public void openDevice(Class<?> cls) {
        registerActivity(cls);
    }

    public void setPendingActivity(Class<?> cls) {
        requester = cls.getName();
    }

    /**
     * Asks for a device check by broadcast; the answer is the green or red light.
     */
    public void sendCheckDevicesRequest(Class<?> cls) {
        if (!opened) {
            open();
        }
        Intent intent = new Intent(ACTION_CHECK_DEVICES_REQUEST);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REQUESTER, cls.getName());
        context.sendBroadcast(intent);
    }

    public void checkConnection(Class<?> cls) {
        sendCheckDevicesRequest(cls);
    }

    public void requestConnect(Class<?> cls) {
        sendCheckDevicesRequest(cls);
    }

    /**
     * Forgets the user's choice and picks a device automatically.
     */
    public void reselectDevice(Class<?> cls) {
        prefs().edit().putInt(PREF_SELECTED_TYPE, -1).apply();
        sendCheckDevicesRequest(cls);
    }

    public void startAutoCheck(Class<?> cls) {
        reselectDevice(cls);
    }

    /**
     * The current device was closed (a socket on logout): it is dropped and another one chosen.
     */
    public void releaseDevice(Class<?> cls) {
        if (currentDevice != null && currentDevice.getDeviceType().getValue() == prefs().getInt(PREF_SELECTED_TYPE, -1)) {
            prefs().edit().putInt(PREF_SELECTED_TYPE, -1).apply();
        }
        currentDevice = null;
        mode = null;
        requester = cls.getName();
        checkAndNotify();
    }

    public void restoreActivity(Class<?> cls) {
        releaseDevice(cls);
    }

    /**
     * A USB device was plugged in: the dongle becomes the current device.
     */
    public void onUsbInserted() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null && usbManager.getDeviceList().isEmpty()) {
            return;
        }
        selectType(DeviceType.USB_IXTETRO);
    }

    // ---- drivers bound to rooms and remotes

    /**
     * Chooses the device for the remote shown in the room: the driver bound to the remote, else
     * (none, missing or not available) the one bound to the room, else the preferred device. When
     * no bound driver answers, the last one tried is posted (event 40001, sticky until the Remote
     * page takes it) so that the user picks another. notify sends the green or red light.
     */
    public void checkDevices(int sceneNo, String remoteId, boolean notify) {
        checkedScene = sceneNo;
        checkedRemote = remoteId;
        ConfigDevice bound = DriveSettings.getRemoteDriveSetting(sceneNo, remoteId);
        Device device = bound == null ? null : deviceFor(bound);
        if (connectFirst(device, sceneNo, remoteId, notify)) {
            return;
        }
        ConfigDevice room = DriveSettings.getRoomDriveSetting(sceneNo);
        if ((device == null || !device.isAvailable()) && room != null) {
            bound = room;
            device = deviceFor(room);
            if (connectFirst(device, sceneNo, remoteId, notify)) {
                return;
            }
        }
        boolean failed = device == null || !device.isAvailable();
        if (failed) {
            device = preferredDevice();
        }
        // the fallback is current before the room is asked, so the dialog marks the device in use
        setCurrent(device);
        if (failed && bound != null) {
            EventBus.getDefault().postSticky(new Event(40001, context.getString(R.string.default_driver_failed), bound));
        }
        if (notify) {
            sendLight();
        }
    }

    /**
     * A bound plug read back from storage (state 2) is not judged yet: it is connected, and the
     * check runs again when it answered (state 1) or did not (state 0).
     */
    private boolean connectFirst(Device device, final int sceneNo, final String remoteId, final boolean notify) {
        if (!(device instanceof SocketDevice) || ((SocketDevice) device).getPlug().getState() != 2) {
            return false;
        }
        WifiPlugManager.getInstance().connect(((SocketDevice) device).getPlug(), new WifiPlugListeners.ConnectListener() {
            @Override
            public void onConnect(boolean ok) {
                checkDevices(sceneNo, remoteId, notify);
            }
        });
        return true;
    }

    public void updateDevice(int sceneNo, String remoteId, boolean notify) {
        checkDevices(sceneNo, remoteId, notify);
    }

    public void updateRoomRemote(int sceneNo, String remoteId, boolean notify) {
        checkDevices(sceneNo, remoteId, notify);
    }

    public void updateScene(int sceneNo, String remoteId, boolean notify) {
        checkDevices(sceneNo, remoteId, notify);
    }

    public void bindDriver(int sceneNo, String remoteId, boolean notify) {
        checkDevices(sceneNo, remoteId, notify);
    }

    /**
     * Binds the driver as the default of the room.
     */
    public void bindDefaultDevice(int sceneNo, ConfigDevice device) {
        DriveSettings.setRoomDriveSetting(sceneNo, device);
    }

    /**
     * Binds the driver to the room and makes it current.
     */
    public void selectDevice(int sceneNo, ConfigDevice device) {
        bindDefaultDevice(sceneNo, device);
        selectDevice(device, true);
    }

    /**
     * Makes the driver current even when it does not answer yet, and remembers the choice.
     */
    public void selectDevice(ConfigDevice config, boolean notify) {
        Device device = config == null ? null : deviceFor(config);
        if (device != null) {
            prefs().edit().putInt(PREF_SELECTED_TYPE, device.getDeviceType().getValue()).apply();
            setCurrent(device);
        }
        if (!connectChosen(notify) && notify) {
            sendLight();
        }
    }

    // ---- inner workings

    private void selectType(DeviceType type) {
        if (type == null) {
            checkAndNotify();
            return;
        }
        Device device = deviceForType(type, true);
        if (device != null) {
            prefs().edit().putInt(PREF_SELECTED_TYPE, type.getValue()).apply();
            if (isBluetoothType(type)) {
                prefs().edit().putInt(PREF_BLUETOOTH_TYPE, type.getValue()).apply();
            }
            setCurrent(device);
        }
        if (!connectChosen(true)) {
            sendLight();
        }
    }

    /**
     * A plug made current that has not answered yet is connected; the light follows its answer.
     */
    private boolean connectChosen(final boolean notify) {
        if (!(currentDevice instanceof SocketDevice) || currentDevice.isAvailable()) {
            return false;
        }
        WifiPlugManager.getInstance().connect(((SocketDevice) currentDevice).getPlug(), new WifiPlugListeners.ConnectListener() {
            @Override
            public void onConnect(boolean ok) {
                if (notify) {
                    sendLight();
                }
            }
        });
        return true;
    }

    private void checkAndNotify() {
        if (currentDevice == null || !currentDevice.isAvailable()) {
            setCurrent(preferredDevice());
            if (connectChosen(true)) {
                return;
            }
        }
        sendLight();
    }

    private void setCurrent(Device device) {
        if (device instanceof SocketDevice && !inAccount(((SocketDevice) device).getPlug())) {
            device = null;
        }
        if (device != currentDevice) {
            currentDevice = device;
            mode = device == null ? null : DeviceMode.control;
        }
        Log.d(TAG, "current device: " + (device == null ? "none" : device.getDeviceType()));
    }

    /**
     * The type the user chose last when it is at hand, else the automatic choice.
     */
    private Device preferredDevice() {
        DeviceType selected = DeviceType.fromValue(prefs().getInt(PREF_SELECTED_TYPE, -1));
        if (selected != null) {
            Device device = deviceForType(selected, false);
            if (device != null && device.isAvailable()) {
                return device;
            }
        }
        if (currentDevice instanceof AttachedDevice && currentDevice.isAvailable()) {
            return currentDevice;
        }
        SocketDevice socket = socketDevice(null);
        if (!DriveSettings.isIrDriveEnabled() && socket != null) {
            return socket;
        }
        if (builtInDevice.isAvailable()) {
            return builtInDevice;
        }
        return socket;
    }

    /**
     * The device of a type. Accessories are only made when announced (announced true); at other
     * times only the one that is current counts.
     */
    private Device deviceForType(DeviceType type, boolean announced) {
        if (type == DeviceType.GOOGLE) {
            return builtInDevice;
        }
        if (type == DeviceType.TQ_IR_SOCKET_OUTLET) {
            return socketDevice(null);
        }
        if (currentDevice != null && currentDevice.getDeviceType() == type && currentDevice.isAvailable()) {
            return currentDevice;
        }
        return announced ? new AttachedDevice(type) : null;
    }

    private Device deviceFor(ConfigDevice config) {
        if (config.getDeviceType() == DeviceType.TQ_IR_SOCKET_OUTLET) {
            return socketDevice(config.getDevice_Token());
        }
        if (config.getDeviceType() == null) {
            return null;
        }
        return deviceForType(config.getDeviceType(), false);
    }

    /**
     * The socket with this token (null: the current socket, else the one set up as the drive), as
     * a device. The current one is kept while it holds the account's own plug.
     */
    private SocketDevice socketDevice(String token) {
        if (currentDevice instanceof SocketDevice) {
            SocketDevice current = (SocketDevice) currentDevice;
            if ((token == null || token.equals(current.getPlug().getToken())) && inAccount(current.getPlug())) {
                return current;
            }
        }
        WifiPlug drive = DriveSettings.getSocketDriveSetting();
        WifiPlug plug = findPlug(token != null ? token : drive == null ? null : drive.getToken());
        return plug == null ? null : new SocketDevice(plug);
    }

    /**
     * The account's plug with this token; the copy saved as the drive only when the account has none.
     */
    private WifiPlug findPlug(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        WifiPlug plug = WifiPlugManager.getInstance().findWifiPlug(token);
        WifiPlug drive = DriveSettings.getSocketDriveSetting();
        if (plug == null && drive != null && token.equals(drive.getToken())) {
            return drive;
        }
        return plug;
    }

    private static boolean inAccount(WifiPlug plug) {
        return WifiPlugManager.getInstance().findWifiPlug(plug.getToken()) == plug;
    }

    private void sendLight() {
        Intent intent = new Intent(isConnected() ? ACTION_GREEN_LIGHT : ACTION_RED_LIGHT);
        intent.setPackage(context.getPackageName());
        if (requester != null) {
            intent.putExtra(EXTRA_REQUESTER, requester);
        }
        context.sendBroadcast(intent);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The phone's own IR emitter, reached through ConsumerIrManager. It sends but cannot learn.
     */
    static class BuiltInIrDevice extends Device {

        private final Context context;

        BuiltInIrDevice(Context context) {
            this.context = context;
        }

        ConsumerIrManager getIrManager() {
            return (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        }

        @Override
        public DeviceType getDeviceType() {
            return DeviceType.GOOGLE;
        }

        @Override
        public String getDeviceName() {
            return context.getString(R.string.inner_ir);
        }

        @Override
        public boolean isAvailable() {
            ConsumerIrManager irManager = getIrManager();
            return irManager != null && irManager.hasIrEmitter();
        }

        @Override
        public boolean supportsDiy() {
            return false;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void close() {
        }
    }

    /**
     * An accessory that its own class connected and announced (USB dongle, Bluetooth remote,
     * audio-jack device...). It is usable until it is disconnected or closed.
     */
    static class AttachedDevice extends Device {

        private final DeviceType type;
        private boolean available = true;

        AttachedDevice(DeviceType type) {
            this.type = type;
        }

        @Override
        public DeviceType getDeviceType() {
            return type;
        }

        @Override
        public String getDeviceName() {
            return DeviceCheck.getDeviceName(type);
        }

        @Override
        public boolean isAvailable() {
            return available;
        }

        /**
         * The USB dongle, the standard Bluetooth remote and the super zaza can learn.
         */
        @Override
        public boolean supportsDiy() {
            return type == DeviceType.USB_IXTETRO || type == DeviceType.BLUE_STD
                    || type == DeviceType.SUPER_ZAZA || type == DeviceType.TQ_SUPER;
        }

        @Override
        public void disconnect() {
            available = false;
        }

        @Override
        public void close() {
            available = false;
        }
    }
}
