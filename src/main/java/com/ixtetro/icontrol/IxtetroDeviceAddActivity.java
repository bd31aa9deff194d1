/*
 * Titles the screen from the kind, adds a mode switch for the U-bang, then asks for the location
 * permission through IxtetroDevicePermissions. Each location outcome (granted, denied, never ask
 * again) ends in showAddFragment, which puts one page into framelayout_device_add. With no
 * "tiqiaatype" extra that page is the kind list; 3 or 6 gives the Bluetooth search, and anything
 * else the Wi-Fi search. The fragmentShown flag keeps the page from being added twice, and the
 * mode field is the state the U-bang switch shares with the page on screen.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnotra.FragmentCallback;
import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.fragment.StandardRemoteProbeFragment;
import com.elnotra.view.fragment.WifiProbeFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;

import permissions.dispatcher.PermissionRequest;

/**
 * Adds one kind of accessory, given by the "tiqiaatype" extra of the device catalogue: 2 Wi-Fi
 * plug, 4 hotel board and 5 U-bang gateway are searched on the Wi-Fi (WifiProbeFragment), 3 the
 * standard remote and 6 the BLE remote over Bluetooth (StandardRemoteProbeFragment). Both searches
 * need the location permission, asked for first; the search page shows either way and tells
 * about a missing permission itself. Without a type the kinds are listed first
 * (IxtetroMachineTypeFragment), each row titling this screen.
 */
public class IxtetroDeviceAddActivity extends BaseFragmentActivity implements WifiProbeFragment.ProbeListener,
        IxtetroMachineTypeFragment.MachineTypeListener {

    /**
     * Read from "tiqiaatype" with 2 as fallback, so a missing extra titles the screen as a Wi-Fi
     * plug; showAddFragment checks the extra itself to show the kind list instead.
     */
    private int deviceType;
    /**
     * Set by the first showAddFragment call, so later outcomes, such as storage granted after a
     * location result, add no second page.
     */
    private boolean fragmentShown = false;
    /** The U-bang's working mode the search page is told of: 0 through the home Wi-Fi, 1 direct. */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixtetro_device_add);
        StatusBarUtil.setStatusBar(this);

        deviceType = getIntent().getIntExtra("tiqiaatype", 2);
        ((TextView) findViewById(R.id.txtview_title)).setText(getTitleRes(deviceType));
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        // Only the U-bang kind gets the right-hand button; for other kinds it stays as the layout
        // has it.
        if (deviceType == 5) {
            final TextView modeButton = (TextView) findViewById(R.id.txtbtn_right);
            modeButton.setVisibility(View.VISIBLE);
            // The button names the mode a tap switches to, not the current one: with mode 0 it
            // shows the direct-mode text, and a tap sets mode 1 and shows the normal-mode text.
            modeButton.setText(R.string.ubang_direct_mode);
            modeButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mode = mode == 0 ? 1 : 0;
                    modeButton.setText(mode == 0 ? R.string.ubang_direct_mode : R.string.ubang_normal_mode);
                    // Only the page now in the container hears of the change, and only if it
                    // implements FragmentCallback; any other page is not told.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayout_device_add);
                    if (fragment instanceof FragmentCallback) {
                        ((FragmentCallback) fragment).onModeChanged(mode);
                    }
                }
            });
        }

        // The container stays empty until one of the permission outcomes below calls
        // showAddFragment.
        IxtetroDevicePermissions.requestLocationPermission(this);
    }

    /**
     * Maps a kind to its title; 2 and any unlisted value, e.g. 7, fall to the Wi-Fi plug title.
     */
    private static int getTitleRes(int type) {
        switch (type) {
            case 3:
                return R.string.standard_remote;
            case 4:
                return R.string.hotel_board;
            case 5:
                return R.string.ubang_menu;
            case 6:
                return R.string.add_ble;
            default:
                return R.string.add_wifi_plug;
        }
    }

    private void showAddFragment() {
        // isFinishing keeps a late permission result from adding a page to a screen that is
        // closing.
        if (fragmentShown || isFinishing()) {
            return;
        }
        fragmentShown = true;
        Fragment fragment;
        // Checked on the extra rather than on deviceType, since deviceType is already 2 when the
        // extra is absent.
        if (!getIntent().hasExtra("tiqiaatype")) {
            fragment = IxtetroMachineTypeFragment.newInstance();
        } else if (deviceType == 3 || deviceType == 6) {
            fragment = StandardRemoteProbeFragment.newInstance(deviceType);
        } else {
            fragment = WifiProbeFragment.newInstance(deviceType);
        }
        // A permission result can arrive after the activity's state was saved, when a plain commit
        // would throw IllegalStateException; commitAllowingStateLoss does not.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout_device_add, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the request code and grant results on, which end in one of the package-private
        // callbacks below.
        IxtetroDevicePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    void onLocationPermissionGranted() {
        showAddFragment();
    }

    /**
     * The toast explains the refusal, and the search page still opens.
     */
    void onLocationDenied() {
        ToastUtil.show(this, getString(R.string.permission_location_denied));
        showAddFragment();
    }

    /**
     * Offers the settings page and opens the search page at once, without waiting for the dialog's
     * answer.
     */
    void onLocationNeverAskAgain() {
        showSettingsDialog(R.string.permission_location_denied);
        showAddFragment();
    }

    /**
     * OK lets the pending request go on to the system prompt; Cancel abandons it through
     * request.cancel.
     */
    void showLocationRationale(final PermissionRequest request) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.permission_notice);
        builder.setMessage(R.string.permission_location_rationale_for_wifi_search);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                request.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The storage outcomes arrive only when IxtetroDevicePermissions.requestStoragePermission was
     * asked; the search page does not wait on them.
     */
    void onStoragePermissionGranted() {
        showAddFragment();
    }

    /**
     * Unlike the location outcomes, neither storage refusal calls showAddFragment, so no page is
     * added by them.
     */
    void onStorageDenied() {
        ToastUtil.show(this, getString(R.string.permission_extenal_storage_never_askagain));
    }

    void onStorageNeverAskAgain() {
        showSettingsDialog(R.string.permission_extenal_storage_never_askagain);
    }

    /**
     * A permission the system no longer asks for can only be given in the app's settings page.
     */
    private void showSettingsDialog(int messageId) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.permission_notice);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The "package:" URI with this app's package name opens this app's own detail page
                // in the system settings.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.txtview_title)).setText(title);
    }

    @Override
    public void onUriSelected(Uri uri) {
        // The search list gave way to a device's setup page: the title follows the device kind.
        ((TextView) findViewById(R.id.txtview_title)).setText(getTitleRes(deviceType));
    }
}
