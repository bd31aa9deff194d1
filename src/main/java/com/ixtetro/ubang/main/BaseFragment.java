/*
 * Groups the two sides of one plug page into a single class that can't be instantiated. The View
 * side is what the page shows. The Presenter side is what the page asks for. The page forwards
 * menu choices and bus events to the presenter, and the presenter answers through the View calls.
 */
package com.ixtetro.ubang.main;

import androidx.fragment.app.Fragment;

import com.elnotra.app.Event;
import com.ixtetro.plug.bean.PlugFirmwareInfo;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.List;

/**
 * The page of one Wi-Fi plug or U-bang (its tabs, name, firmware and RF devices): what the page
 * shows and what its presenter does.
 */
public final class BaseFragment {

    /**
     * A private constructor, so the class only serves as the container of the two interfaces.
     */
    private BaseFragment() {
    }

    public interface View {
        void showLoading(int messageRes);

        void showMessage(String message);

        void showError(String message);

        void showErrorRes(int messageRes);

        /**
         * Hands the presenter's offer to the page. The page later gets startFirmwareUpdate and
         * sends that offer back through updateFirmware.
         */
        void showFirmwareUpdate(PlugFirmwareInfo firmware);

        void startFirmwareUpdate();

        void openPlugInfoPage(String token);

        void openPlugSettings(WifiPlug plug);

        void showPlugTabs(List<Fragment> fragments);

        void updatePlugView(WifiPlug plug);

        void onPlugDeleted();
    }

    public interface Presenter {
        void deletePlug();

        void renamePlug(String name);

        void updateFirmware(PlugFirmwareInfo firmware);

        void checkFirmwareUpgrade();

        void checkConnectionBeforeUpdate();

        void openPlugInfo();

        void openPlugSettings();

        void showPlugTabs();

        void syncRfDevices();

        /**
         * The page calls this for each bus event after its own handling.
         */
        void onEventMainThread(Event event);
    }
}
