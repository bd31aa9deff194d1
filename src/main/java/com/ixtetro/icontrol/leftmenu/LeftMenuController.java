package com.ixtetro.icontrol.leftmenu;

import com.elnotra.db.DbManager;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.icontrol.baseremote.RemoteResolver;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Remote tab's left menu shows and what a pick in it does. The menu lists the scenes
 * (rooms), the remotes of the current scene (its IR remotes, then its TV boxes) and the RF
 * devices. Picking a scene makes it the current scene and shows one of its remotes; picking a
 * remote or an RF device tells the listener (the Remote tab), in control mode 3 for remotes and 4
 * for RF devices. When the menu is first laid out it shows the scene's current remote (or the
 * first RF device in RF mode).
 */
public class LeftMenuController implements BaseFragment.LeftMenuPresenter {

    private final LeftMenuLayout layout;
    private final LeftMenuListener listener;
    private final List<RfDevice> rfDevices = new ArrayList<RfDevice>();
    private Scene scene;
    /** The remote (RemoteBase) or RF device (RfDevice) shown by the tab. */
    private Object selected;
    private boolean showing;

    public LeftMenuController(LeftMenuLayout layout, Scene scene, List<RfDevice> rfDevices, LeftMenuListener listener) {
        this.layout = layout;
        this.scene = scene;
        this.listener = listener;
        if (rfDevices != null) {
            this.rfDevices.addAll(rfDevices);
        }
        layout.setController(this);
    }

    /**
     * The menu is laid out: shows the current remote, or the first RF device in RF mode.
     */
    void onMenuReady() {
        if (ControlModeManager.getInstance().getMode() == 4 && !rfDevices.isEmpty()) {
            selectRfDevice(rfDevices.get(0));
        } else {
            selectScene(scene);
        }
    }

    Scene getScene() {
        return scene;
    }

    Object getSelected() {
        return selected;
    }

    List<Scene> getScenes() {
        List<Scene> scenes = RemoteManager.getInstance().getScenes();
        return scenes == null ? new ArrayList<Scene>() : scenes;
    }

    /**
     * The IR remotes of the scene, then its TV boxes.
     */
    List<RemoteBase> getRemotes() {
        List<RemoteBase> remotes = new ArrayList<RemoteBase>();
        if (scene != null) {
            if (scene.getRemotes() != null) {
                remotes.addAll(scene.getRemotes());
            }
            List<BaseRemote> baseRemotes = BaseRemoteHelper.getBaseRemotes(scene);
            if (baseRemotes != null) {
                remotes.addAll(baseRemotes);
            }
        }
        return remotes;
    }

    List<RfDevice> getRfDevices() {
        return rfDevices;
    }

    /**
     * A scene picked in the menu.
     */
    void selectScene(Scene picked) {
        if (picked == null) {
            refreshOrShowNoneDevices();
            return;
        }
        scene = picked;
        RemoteManager.getInstance().setCurrentScene(picked);
        RemoteBase remote = RemoteResolver.resolve(picked);
        if (remote != null) {
            onRemoteSelected(picked, remote);
        } else {
            refreshOrShowNoneDevices();
        }
    }

    /**
     * Nothing of the scene to show: the first RF device is shown, as in RF mode; else the menu is
     * drawn again, and with no remote in the scene the main screen shows its no-devices page, by
     * the rule of its Remote tab.
     */
    private void refreshOrShowNoneDevices() {
        if (!rfDevices.isEmpty()) {
            selectRfDevice(rfDevices.get(0));
            return;
        }
        layout.refresh();
        if (scene == null || scene.getRemotes() == null || scene.getRemotes().isEmpty()) {
            listener.showNoneDevicesTab();
        }
    }

    /**
     * An RF device picked in the menu.
     */
    void selectRfDevice(RfDevice device) {
        selected = device;
        ControlModeManager.getInstance().setMode(4);
        layout.refresh();
        listener.onRfDeviceSelected(device);
    }

    @Override
    public void onOpened() {
        showing = true;
        layout.refresh();
    }

    @Override
    public void setClosed(boolean closed) {
        showing = !closed;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void resetSelection() {
        layout.refresh();
    }

    @Override
    public void clearStatus() {
        if (scene != null) {
            List<BaseRemote> baseRemotes = BaseRemoteHelper.getBaseRemotes(scene);
            if (baseRemotes != null) {
                for (BaseRemote remote : baseRemotes) {
                    remote.setConnected(false);
                }
            }
        }
        layout.refresh();
    }

    @Override
    public void onRemoteSelected(Scene scene, RemoteBase remote) {
        select(scene, remote, false);
    }

    @Override
    public void onRfDeviceAdded(RfDevice device) {
        if (device != null && !rfDevices.contains(device)) {
            rfDevices.add(device);
        }
        layout.refresh();
    }

    @Override
    public void refreshRemote(RemoteBase remote) {
        layout.refresh();
    }

    @Override
    public void refreshScene(Scene scene) {
        selectScene(scene);
    }

    @Override
    public void reloadMenu() {
        RemoteManager.getInstance().reload();
        scene = RemoteManager.getInstance().getCurrentScene();
        layout.refresh();
    }

    /**
     * The remote page's menu deleted the shown remote (handler message 101, info false): it leaves
     * the database, its scenes and the widget before the menu is read again.
     */
    @Override
    public void updateMenu(boolean info, RemoteBase remote) {
        if (!info && remote instanceof Remote && DbManager.getInstance().deleteRemote((Remote) remote)) {
            VariableManager.getInstance().removeWidgetRemoteId(remote.getId());
            RemoteDataManager.INSTANCE.notifyDataChanged(3);
        }
        RemoteManager.getInstance().reload();
        scene = RemoteManager.getInstance().getCurrentScene();
        if (scene == null) {
            selected = null;
            refreshOrShowNoneDevices();
            return;
        }
        RemoteBase shown = null;
        for (RemoteBase r : getRemotes()) {
            if (remote != null && r.getId() != null && r.getId().equals(remote.getId())) {
                shown = r;
            }
        }
        if (shown == null) {
            shown = RemoteResolver.resolve(scene);
        }
        if (shown == null) {
            selected = null;
            refreshOrShowNoneDevices();
            return;
        }
        select(scene, shown, info);
    }

    private void select(Scene scene, RemoteBase remote, boolean info) {
        if (remote == null) {
            return;
        }
        if (scene != null) {
            this.scene = scene;
        }
        selected = remote;
        ControlModeManager.getInstance().setMode(3);
        if (remote instanceof Remote) {
            RemoteManager.getInstance().setCurrentRemote((Remote) remote);
        }
        layout.refresh();
        listener.onRemoteChanged(this.scene, remote, info);
    }
}
