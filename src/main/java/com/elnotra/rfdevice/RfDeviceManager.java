package com.elnotra.rfdevice;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.DeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The RF devices the phone knows (lights, switches and sensors caught by the user's gateways),
 * kept by type in RfDeviceStore; the device shown now, and the security settings of each
 * gateway.
 */
public class RfDeviceManager {

    /**
     * Shop pages of the RF devices.
     */
    private static final String SWITCH_MALL_URL = "https://h5.mall.example/h5/ads/ad_switch/info.html";
    private static final String UBANG_MALL_URL = "https://h5.mall.example/h5/ads/ad_ubang/index.html";
    private static final String EDA_MALL_URL = "https://h5.mall.example/h5/ads/ad_eda_v2/demo.html";

    private static RfDeviceManager instance;

    private List<RfLightDevice> lights;
    private List<RfSwitchDevice> switches;
    private List<DoorMagDevice> sensors;
    private RfDevice currentDevice;
    private boolean paused;
    private volatile boolean catching;

    private RfDeviceManager() {
    }

    public static synchronized RfDeviceManager getInstance() {
        if (instance == null) {
            instance = new RfDeviceManager();
        }
        return instance;
    }

    public static String getMallUrl(int deviceType) {
        if (deviceType == 74 || deviceType == 75) {
            return SWITCH_MALL_URL;
        }
        if (deviceType == 4 || deviceType == 10) {
            return UBANG_MALL_URL;
        }
        return EDA_MALL_URL;
    }

    private synchronized void load() {
        if (lights == null) {
            RfDeviceStore store = RfDeviceStore.getInstance();
            lights = new ArrayList<>(store.getLights());
            switches = new ArrayList<>(store.getSwitches());
            sensors = new ArrayList<>(store.getDoorMagnets());
        }
    }

    /**
     * Every known device: lights, then switches, then sensors.
     */
    public synchronized List<RfDevice> getDevices() {
        load();
        List<RfDevice> all = new ArrayList<>();
        all.addAll(lights);
        all.addAll(switches);
        all.addAll(sensors);
        return all;
    }

    public List<RfDevice> getRfDevices() {
        return getDevices();
    }

    /**
     * The devices caught by the gateway with this token.
     */
    public synchronized List<RfDevice> getDevices(String ownerId) {
        List<RfDevice> list = new ArrayList<>();
        for (RfDevice device : getDevices()) {
            if (ownerId != null && ownerId.equals(device.getOwnerId())) {
                list.add(device);
            }
        }
        return list;
    }

    public synchronized List<DoorMagDevice> getDevicesByOwner(String ownerId) {
        load();
        List<DoorMagDevice> list = new ArrayList<>();
        for (DoorMagDevice device : sensors) {
            if (ownerId != null && ownerId.equals(device.getOwnerId())) {
                list.add(device);
            }
        }
        return list;
    }

    public synchronized List<RfSwitchDevice> getRfSwitchDevices() {
        load();
        return new ArrayList<>(switches);
    }

    /**
     * The commands the device offers as a scene or timer action: power on and off for switches
     * and lights; sensors offer none.
     */
    public List<RfDevice2> getDevicesFor(RfDevice device) {
        List<RfDevice2> commands = new ArrayList<>();
        if (device == null) {
            return commands;
        }
        if (device instanceof RfSwitchDevice || device.getType() == 74 || device.getType() == 75) {
            byte code = device instanceof RfSwitchDevice && ((RfSwitchDevice) device).isUsedByStrongBoxAddress()
                    ? RfSwitchCommand.CMD_POWER_STRONGBOX : RfSwitchCommand.CMD_POWER_NORMAL;
            commands.add(command(device, R.string.socket_power_on, code, new byte[]{0x02}));
            commands.add(command(device, R.string.socket_power_off, code, new byte[]{0x04}));
        } else if (device.getType() == 4 || device.getType() == 10) {
            commands.add(command(device, R.string.key_power_on, RfCommandCodes.CODE_121, new byte[]{0, 0, 0}));
            commands.add(command(device, R.string.key_power_off, RfCommandCodes.CODE_120, new byte[]{0, 0, 0}));
        }
        return commands;
    }

    private static RfDevice2 command(RfDevice device, int desc, byte code, byte[] args) {
        RfDevice2 command = new RfDevice2();
        command.setDesc(device.getModel() + " " + IControlApplication.getAppContext().getString(desc));
        command.setAddress(device.getControlAddress());
        command.setCode(code);
        command.setArgs(args);
        return command;
    }

    /**
     * The device as the type its kind is kept as.
     */
    private static RfDevice typed(RfDevice device) {
        int type = device.getType();
        Class<? extends RfDevice> kind;
        if (type == 4 || type == 10) {
            kind = RfLightDevice.class;
        } else if (type == 74 || type == 75) {
            kind = RfSwitchDevice.class;
        } else {
            kind = DoorMagDevice.class;
        }
        return kind.isInstance(device) ? device : JSON.parseObject(JSON.toJSONString(device), kind);
    }

    /**
     * Stores the lists as they are now.
     */
    public synchronized void saveDevices() {
        load();
        RfDeviceStore store = RfDeviceStore.getInstance();
        store.saveLights(lights);
        store.saveSwitches(switches);
        store.saveDoorMagnets(sensors);
    }

    /**
     * Replaces every device with these.
     */
    public synchronized void saveDevices(List<RfDevice> devices) {
        lights = new ArrayList<>();
        switches = new ArrayList<>();
        sensors = new ArrayList<>();
        for (RfDevice device : devices) {
            add(typed(device));
        }
        saveDevices();
    }

    private void add(RfDevice device) {
        if (device instanceof RfLightDevice) {
            lights.add((RfLightDevice) device);
        } else if (device instanceof RfSwitchDevice) {
            switches.add((RfSwitchDevice) device);
        } else {
            sensors.add((DoorMagDevice) device);
        }
    }

    /**
     * Replaces the devices of one gateway with these, each set to be owned by it.
     */
    public synchronized void saveDevices(List<RfDevice> devices, int ownerType, String ownerId, String ownerName) {
        List<RfDevice> all = new ArrayList<>();
        for (RfDevice device : getDevices()) {
            if (ownerId == null || !ownerId.equals(device.getOwnerId())) {
                all.add(device);
            }
        }
        for (RfDevice device : devices) {
            device.setOwnerType(ownerType);
            device.setOwnerId(ownerId);
            device.setOwnerName(ownerName);
            all.add(device);
        }
        saveDevices(all);
    }

    public void saveRfDevices(List<RfDevice> devices, int ownerType, String ownerId, String ownerName) {
        saveDevices(devices, ownerType, ownerId, ownerName);
    }

    public synchronized void saveRfSwitchDevices(List<RfSwitchDevice> devices) {
        load();
        switches = new ArrayList<>(devices);
        saveDevices();
    }

    /**
     * Adds the device, or replaces the stored one that is the same device.
     */
    public synchronized void saveDevice(RfDevice device) {
        List<RfDevice> all = getDevices();
        int i = all.indexOf(device);
        if (i < 0) {
            all.add(device);
        } else {
            all.set(i, device);
        }
        saveDevices(all);
    }

    /**
     * Replaces the stored device that is the same device; an unknown one is not added.
     */
    public synchronized void updateDevice(RfDevice device) {
        List<RfDevice> all = getDevices();
        int i = all.indexOf(device);
        if (i >= 0) {
            all.set(i, device);
            saveDevices(all);
        }
        if (currentDevice != null && currentDevice.equals(device)) {
            currentDevice = device;
        }
    }

    public synchronized void removeDevice(RfDevice device) {
        List<RfDevice> all = getDevices();
        if (all.remove(device)) {
            saveDevices(all);
        }
        if (currentDevice != null && currentDevice.equals(device)) {
            currentDevice = null;
        }
    }

    /**
     * The stored copy of the device, or null when it is no longer known.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends RfDevice> T refreshDevice(T device) {
        if (device == null) {
            return null;
        }
        for (RfDevice stored : getDevices()) {
            if (stored.equals(device) && device.getClass().isInstance(stored)) {
                return (T) stored;
            }
        }
        return null;
    }

    public synchronized void clearDevices() {
        lights = new ArrayList<>();
        switches = new ArrayList<>();
        sensors = new ArrayList<>();
        currentDevice = null;
        RfDeviceStore.getInstance().clear2();
    }

    public void clear() {
        clearDevices();
    }

    // ---- the device shown now ----

    public synchronized void setCurrentDevice(RfDevice device) {
        currentDevice = device;
    }

    public synchronized void clearCurrentDevice() {
        currentDevice = null;
    }

    /**
     * While paused (its screen in the background) new alarms are not shown for the current
     * device.
     */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * A catch is running from when a catch screen starts one until it ends or is stopped; an
     * answer that arrives after the stop is dropped.
     */
    public void setCatching(boolean catching) {
        this.catching = catching;
    }

    public boolean isCatching() {
        return catching;
    }

    public void stopCatching() {
        catching = false;
    }

    // ---- security settings of a gateway ----

    public DeviceConfig getSecuritySetting(String familyId) {
        return RfDeviceStore.getInstance().getDeviceConfig(familyId);
    }

    public void updateSecuritySetting(DeviceConfig config) {
        RfDeviceStore.getInstance().saveDeviceConfig(config);
    }

    /**
     * The RF device types a gateway of this sub type can catch: lights and switches on every
     * gateway, the security sensors and the scale on those with a security tab (not 200, 203).
     */
    public List<RfModelItem> getDeviceTypes(int subType) {
        List<RfModelItem> items = new ArrayList<>(Arrays.asList(
                new RfModelItem(RfDeviceFactory.modelName(4), 4, R.drawable.ubang_colorful),
                new RfModelItem(RfDeviceFactory.modelName(74), 74, R.drawable.kaiguan_colorful)));
        if (subType != 200 && subType != 203) {
            items.add(new RfModelItem(RfDeviceFactory.modelName(3), 3, R.drawable.scene_btn_door));
            items.add(new RfModelItem(RfDeviceFactory.modelName(6), 6, R.drawable.scene_btn_body));
            items.add(new RfModelItem(RfDeviceFactory.modelName(11), 11, R.drawable.sample_12));
            items.add(new RfModelItem(RfDeviceFactory.modelName(12), 12, R.drawable.sample_13));
            items.add(new RfModelItem(RfDeviceFactory.modelName(7), 7, R.drawable.sample_11));
            items.add(new RfModelItem(RfDeviceFactory.modelName(9), 9, R.drawable.sample_15));
        }
        return items;
    }
}
