package com.ixtetro.icontrol.leftmenu;

import androidx.fragment.app.Fragment;

import com.elnotra.rfdevice.RfDevice;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.Scene;

/**
 * Base of the pages that own the Remote tab's left menu; LeftMenuPresenter is what such a page
 * asks of the menu (LeftMenuController).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The left menu as its page drives it: the drawer opening and closing, remotes and scenes
     * picked elsewhere (voice, a new remote), and data that changed under it. The menu reports the
     * user's picks to the page's LeftMenuListener.
     */
    public interface LeftMenuPresenter {

        /**
         * The drawer opened, or the device state changed while it may be open: show the menu
         * again.
         */
        void onOpened();

        /**
         * The drawer closed (true) or not.
         */
        void setClosed(boolean closed);

        boolean isShowing();

        /**
         * Marks the shown remote or device as the picked one again.
         */
        void resetSelection();

        /**
         * Forgets which TV boxes were seen connected.
         */
        void clearStatus();

        /**
         * Shows this remote of this scene, as if the user had picked it.
         */
        void onRemoteSelected(Scene scene, RemoteBase remote);

        void onRfDeviceAdded(RfDevice device);

        /**
         * The remote changed (e.g. its name): show it again.
         */
        void refreshRemote(RemoteBase remote);

        /**
         * The scene changed or became the current one: show its remotes and pick one.
         */
        void refreshScene(Scene scene);

        /**
         * Reads the scenes and remotes again.
         */
        void reloadMenu();

        /**
         * Reads the scenes and remotes again and shows the remote, or another one of the scene
         * when it is gone; info false: the remote was deleted from its page's menu and is deleted
         * first. info is passed on to the listener.
         */
        void updateMenu(boolean info, RemoteBase remote);
    }
}
