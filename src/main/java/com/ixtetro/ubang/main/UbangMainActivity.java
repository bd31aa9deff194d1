/*
 * Shows one plug's page and hands every menu choice and bus event to a presenter, which answers
 * through the View methods. onCreate first makes the intent's plug current when it differs from
 * the current one. It then builds the views and closes the page if no plug is current. Otherwise
 * it shows the name, creates the presenter, registers on the event bus, and asks for the tabs and
 * a firmware check, in that order. A firmware offer is kept in offeredFirmware so both the menu
 * and startFirmwareUpdate can act on it.
 */
package com.ixtetro.ubang.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.app.Event;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.IxtetroSocketSuperheatSettingActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.UbangFwUpateActivity;
import com.ixtetro.plug.bean.PlugFirmwareInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The page of one Wi-Fi plug or U-bang: its tabs (controls, and the sensors of a U-bang) and a menu
 * to rename or delete it, update its firmware, read its RF devices again, and open its details
 * and settings. The plug is the current one, or the one whose token comes as intent_param_token.
 */
public class UbangMainActivity extends IControlBaseActivity implements BaseFragment.View {

    /**
     * Stays null when onCreate ends early. onDestroy tests it to know whether the page was
     * registered on the bus.
     */
    private BaseFragment.Presenter presenter;
    private LoadingDialog loadingDialog;
    private TextView txtviewTitle;
    private ViewPager viewPager;
    /**
     * Null until showFirmwareUpdate receives an offer. It decides which presenter call the menu's
     * firmware item makes.
     */
    private PlugFirmwareInfo offeredFirmware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_main);
        String token = getIntent().getStringExtra("intent_param_token");
        WifiPlug current = WifiPlugManager.getInstance().getPlugHolder().getWifiPlug();
        // Switches only when a token is given and either no plug is current or the current one has
        // another token. Example: token "A" while plug "B" is current, and "A" is found, so "A"
        // becomes current. If the token isn't found, the current plug stays.
        if (token != null && (current == null || !token.equals(current.getToken()))) {
            WifiPlug plug = WifiPlugManager.getInstance().findWifiPlug(token);
            if (plug != null) {
                WifiPlugManager.getInstance().setCurrentPlug(plug, true);
            }
        }
        txtviewTitle = (TextView) findViewById(R.id.txtview_title);
        viewPager = (ViewPager) findViewById(R.id.viewpager_ubang);
        // Created before the early return below, so onDestroy can dismiss it even when the page
        // closes at once.
        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.rlayout_right_btn).setOnClickListener(v -> showMenu());
        // Reads the current plug again after any switch. With none, the page closes before the
        // presenter or bus registration exist.
        if (WifiPlugManager.getInstance().getPlugHolder().getWifiPlug() == null) {
            finish();
            return;
        }
        updatePlugView(WifiPlugManager.getInstance().getPlugHolder().getWifiPlug());
        // new Handler() here takes the main thread's looper, since onCreate runs on the main
        // thread.
        presenter = new WifiPlugPresenter(this, new Handler());
        // Registered only after the presenter is set, because onEventMainThread passes each event
        // straight to it.
        EventBus.getDefault().register(this);
        presenter.showPlugTabs();
        presenter.checkFirmwareUpgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registration happened, which a non-null presenter marks.
        if (presenter != null) {
            EventBus.getDefault().unregister(this);
        }
        loadingDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // For these six event ids the loading dialog closes first. Every event, these included,
        // then goes on to the presenter.
        if (event.getId() == 32001 || event.getId() == 32002 || event.getId() == 32003 || event.getId() == 32004
                || event.getId() == 32005 || event.getId() == 32006) {
            loadingDialog.dismiss();
        }
        presenter.onEventMainThread(event);
    }

    /**
     * The item order fixes the index that the switch below reads, so reordering items means
     * changing the cases too.
     */
    private void showMenu() {
        String[] items = {getString(R.string.public_rename), getString(R.string.confirm_delete), getString(R.string.firmware_update),
                getString(R.string.public_sync), getString(R.string.get_firmware_info), getString(R.string.ixtetro_wifiplug_superheat_setting)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showRenameDialog();
                        break;
                    case 1:
                        presenter.deletePlug();
                        break;
                    case 2:
                        // With no kept offer this item runs a fresh check. With an offer it goes
                        // to the connection check.
                        if (offeredFirmware == null) {
                            presenter.checkFirmwareUpgrade();
                        } else {
                            presenter.checkConnectionBeforeUpdate();
                        }
                        break;
                    case 3:
                        presenter.syncRfDevices();
                        break;
                    case 4:
                        presenter.openPlugInfo();
                        break;
                    // Catches index 5, the last item, which opens the plug settings.
                    default:
                        presenter.openPlugSettings();
                        break;
                }
            }
        }).show();
    }

    private void showRenameDialog() {
        final EditText edit = new EditText(this);
        edit.setText(WifiPlugManager.getInstance().getPlugHolder().getWifiPlug().getName());
        new AlertDialog.Builder(this).setTitle(R.string.public_rename).setView(edit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first, so a name of only spaces counts as empty. A
                        // toast is shown and no rename is sent, while the dialog still closes as
                        // the button dismisses it.
                        String name = edit.getText().toString().trim();
                        if (name.length() == 0) {
                            Toast.makeText(UbangMainActivity.this, R.string.name_not_null, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        presenter.renamePlug(name);
                    }
                }).setNegativeButton(R.string.public_cancel, null).show();
    }

    @Override
    public void showLoading(final int messageRes) {
        // runOnUiThread runs the block at once on the main thread, or posts it there from any
        // other thread.
        runOnUiThread(() -> {
            loadingDialog.setMessage(messageRes);
            loadingDialog.show();
        });
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(() -> {
            // Each message first closes the loading dialog, so any result ends a shown wait.
            loadingDialog.dismiss();
            Toast.makeText(UbangMainActivity.this, message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void showError(String message) {
        // Errors and plain messages reach the user the same way, as a toast.
        showMessage(message);
    }

    @Override
    public void showErrorRes(int messageRes) {
        showMessage(getString(messageRes));
    }

    /**
     * Keeps the offer; the menu's firmware item then puts it on the plug.
     */
    @Override
    public void showFirmwareUpdate(final PlugFirmwareInfo firmware) {
        // Kept before the dialog is posted, so cancelling still leaves the offer for the menu
        // item. Example message: version "1.2" with a null log gives "V1.2"; with log "fixes" it
        // gives "V1.2\nfixes".
        offeredFirmware = firmware;
        runOnUiThread(() -> new AlertDialog.Builder(UbangMainActivity.this).setTitle(R.string.firmware_update)
                .setMessage("V" + firmware.getVersion() + (firmware.getLog() == null ? "" : "\n" + firmware.getLog()))
                .setPositiveButton(R.string.confirm, (dialog, which) -> presenter.checkConnectionBeforeUpdate())
                .setNegativeButton(R.string.public_cancel, null).show());
    }

    @Override
    public void startFirmwareUpdate() {
        // Does nothing until an offer has been kept.
        if (offeredFirmware != null) {
            presenter.updateFirmware(offeredFirmware);
        }
    }

    @Override
    public void openPlugInfoPage(String token) {
        startActivity(new Intent(this, UbangFwUpateActivity.class));
    }

    @Override
    public void openPlugSettings(WifiPlug plug) {
        startActivity(new Intent(this, IxtetroSocketSuperheatSettingActivity.class));
    }

    @Override
    public void showPlugTabs(final List<Fragment> fragments) {
        // With this behaviour only the shown tab is resumed. The adapter reads the given list
        // directly, so its size sets the tab count.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    @Override
    public void updatePlugView(WifiPlug plug) {
        txtviewTitle.setText(plug.getName());
    }

    @Override
    public void onPlugDeleted() {
        finish();
    }
}
