/*
 * A machine-type picker screen that shows a ViewPager of tab fragments and keeps the tab headers,
 * underlines and header right button in step with the selected page. initContentView builds the
 * pages once, and which pages exist depends on the app flavor and the current language. The
 * tabTypes list lets clicks, page changes and intent extras translate between page positions and
 * tab kinds. Back navigation chooses between finishing and opening BaseRemoteActivity, depending
 * on the stored scenes and base remotes. Location permission is handled through
 * PermissionsDispatcher's annotated callbacks, and onCreate registers the screen, reads the intent
 * extras, builds the views and starts a device connection if needed.
 */
package com.ixtetro.icontrol;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.AppFlavor;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.ControllerModeUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.fragment.WifiProbeFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.icontrol.baseremote.RemoteResolver;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionsDispatcher generates MachineTypeSelectActivityPermissionsDispatcher from the
 * annotated methods below, and every call into that class in this file depends on it.
 */
@permissions.dispatcher.RuntimePermissions
public class MachineTypeSelectActivity extends IControlBaseActivity {

    /**
     * Set in onCreate and set back to null in onDestroy. If two instances overlap, destroying the
     * older one also clears the reference to the newer one.
     */
    public static MachineTypeSelectActivity instance;
    private RelativeLayout backButton;

    private MyViewPager viewPager;
    private TextView irControlTab, irControlLine;
    private TextView wifiControlTab, wifiControlLine;
    private TextView standardRemoteTab;
    private TextView standardLine;

    private MachineTypeSelectFragment defaultFragment;
    /**
     * Holds the tab constant from the intent until a page is selected, then holds the ViewPager
     * page index written by onPageSelected. The right button compares it with 0, the first page,
     * which is always TAB_MAIN.
     */
    private int currentTab = TAB_MAIN;
    public View titleView;
    public RelativeLayout headerLayout;
    public static final String TAB_EXTRA_KEY = "intent_param_tab";
    public static final int TAB_MAIN = 0;
    private ImageView redDotImage;
    private RelativeLayout guideLayout;
    /**
     * Read in onCreate from intent_params_add_ac_for_plug. When it is true, or when
     * select_remote_for_timer is set, this activity is added to resumedActivities.
     */
    public boolean addAcForPlug = false;
    /**
     * TAB_MAIN, TAB_DEVICES and TAB_STANDARD are tab kinds, not page positions, and tabTypes
     * converts between the two.
     */
    public static final int TAB_DEVICES = 1;
    public static final int TAB_STANDARD = 2;

    /**
     * Serves the fixed list built in initContentView. getItem hands back the same instance for a
     * position, so the list must stay parallel to tabTypes.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Maps each ViewPager page index to its tab constant. It must stay parallel to fragmentList,
     * because which pages exist depends on flavor and language. For example, a non-IXTETRO build in
     * Chinese gives [TAB_MAIN, TAB_STANDARD], so TAB_STANDARD sits at page 1, not 2.
     */
    private List<Integer> tabTypes = new ArrayList<>();//描述viewpage的index对应的实际tab类型值

    /**
     * The dispatcher calls this after a denial. Nothing is shown once the activity is destroyed or
     * once VariableManager records that the deny dialog has already appeared. OK opens this app's
     * system settings page in a new task.
     */
    @permissions.dispatcher.OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationDeniedDialog() {
        if (isDestroyed() || VariableManager.getInstance().isLocationDenyDialogShown()) {
            return;
        }

        final CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.public_dialog_tittle_notice);
        dialogBuilder.setMessage(R.string.permission_location_denied);
        dialogBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    protected void initContentView() {
        // Read once here; only simplified or traditional Chinese adds the standard-remote page
        // further down.
        Language language = Language.current();
        redDotImage = findViewById(R.id.image_red_dot);
        // The red dot reflects controller mode as it stands when the views are built; selecting
        // the standard tab hides it later.
        if (ControllerModeUtil.isControllerModeOn()) {
            redDotImage.setVisibility(View.VISIBLE);
        } else {
            redDotImage.setVisibility(View.GONE);
        }
        findViewById(R.id.txtbtn_right).setVisibility(View.GONE);
        findViewById(R.id.imgbtn_right).setVisibility(View.VISIBLE);
        findViewById(R.id.imgbtn_right).setBackgroundResource(R.drawable.navbar_faq);
        findViewById(R.id.rlayout_right_btn).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.header_macchine_control);
        backButton = findViewById(R.id.rlayout_left_btn);
        // Three exits, checked in order: finish back to a scene that already has remotes, open
        // BaseRemoteActivity when base remotes exist, otherwise pick a displayable scene and then
        // open BaseRemoteActivity.
        backButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                setResult(RESULT_OK);
                // A missing extra gives -1, which skips this branch. A scene with at least one
                // remote just finishes, returning the RESULT_OK set above.
                int sceneId = getIntent().getIntExtra("intent_params_scene_id", -1);
                if (sceneId >= 0) {
                    Scene scene = RemoteManager.getInstance().getScene(sceneId);
                    if (scene != null && scene.getRemotes() != null && scene.getRemotes().size() > 0) {
                        finish();
                        return;
                    }
                }
                // When base remotes exist but none is current, the first one becomes current for
                // the displayed scene, so BaseRemoteActivity has something to show. CLEAR_TOP
                // removes any activities stacked above an existing BaseRemoteActivity.
                List<BaseRemote> baseRemotes = BaseRemoteHelper.getBaseRemotes();
                if (baseRemotes != null && baseRemotes.size() > 0) {
                    if (BaseRemoteHelper.getCurrentBaseRemote() == null) {
                        BaseRemote tmp = baseRemotes.get(0);
                        BaseRemoteHelper.setCurrentBaseRemote(IControlApplication.peekInstance().getDisplayedSceneId(), tmp);
                    }
                    Intent intent = new Intent(MachineTypeSelectActivity.this, BaseRemoteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }

                // Makes the first scene that RemoteResolver turns into a non-null remote the
                // displayed scene and saves it. If no scene resolves, BaseRemoteActivity still
                // opens and the displayed scene is left unchanged.
                for (Scene scene : RemoteManager.getInstance().getScenes()) {
                    com.ixtetro.remote.entity.RemoteBase tmp = RemoteResolver.resolve(scene);
                    if (tmp != null) {
                        application.saveDisplayedSceneId(scene.getNo());
                        RemoteManager.getInstance().saveScene(scene);
                        break;
                    }

                }

                Intent intent = new Intent(MachineTypeSelectActivity.this, BaseRemoteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        headerLayout = findViewById(R.id.layout_header);
        titleView = findViewById(R.id.title);
        viewPager = findViewById(R.id.vp_container);
        irControlTab = findViewById(R.id.txt_ir_control);
        irControlLine = findViewById(R.id.txt_ir_control_line);
        wifiControlTab = findViewById(R.id.txt_wifi_control);
        wifiControlLine = findViewById(R.id.txt_wifi_control_line);
        RelativeLayout secendTab = findViewById(R.id.rlayout_secend_tab);
        standardRemoteTab = findViewById(R.id.txt_standard_remote);
        standardLine = findViewById(R.id.txt_standard_line);
        RelativeLayout standardRemoteLayout = findViewById(R.id.llayout_standard_remote);
        guideLayout = findViewById(R.id.layout_guide);

        // An existing defaultFragment is reused rather than replaced.
        if (defaultFragment == null)
            defaultFragment = new MachineTypeSelectFragment();

        // Page 0 is always the main fragment. Each add to fragmentList below is paired with an add
        // to tabTypes, which keeps the two lists aligned.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(defaultFragment);
        tabTypes.add(TAB_MAIN);

        // Only the IXTETRO flavor gets the devices page. Other flavors hide the second tab header,
        // and ABOV also locks swiping and hides the title.
        if (IControlApplication.appOwner == AppFlavor.IXTETRO) {
            fragmentList.add(IxtetroDevicesFragment.newInstance());
            tabTypes.add(TAB_DEVICES);
        } else {
            secendTab.setVisibility(View.GONE);
            if (IControlApplication.appOwner == AppFlavor.ABOV) {
                viewPager.setCurrentItem(0);
                viewPager.setCanMove(false);
                titleView.setVisibility(View.GONE);
            }
        }

        // The standard page uses WifiProbeFragment, and its tab header is shown only when that
        // page is added.
        if (language == Language.SIMPLIFIED_CHINESE || language == Language.TRADITIONAL_CHINESE) {
            fragmentList.add(WifiProbeFragment.newInstance(3));
            standardRemoteLayout.setVisibility(View.VISIBLE);
            tabTypes.add(TAB_STANDARD);
        } else {
            standardRemoteLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList));
        // The intent's tab constant is used directly as a page position. For example, TAB_DEVICES
        // (1) lands on the devices page in an IXTETRO build, where that page sits at position 1.
        viewPager.setCurrentItem(currentTab);
        viewPager.setCanMove(IControlApplication.appOwner != AppFlavor.ABOV);
        // Each selection stores the page index, looks up its tab kind, and shows only that tab's
        // underline.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
                if (tabTypes.get(i) == TAB_DEVICES) {
                    irControlLine.setVisibility(View.GONE);
                    standardLine.setVisibility(View.GONE);
                    wifiControlLine.setVisibility(View.VISIBLE);
                    // On the devices tab the right button switches to the scan icon only under a
                    // Chinese locale; otherwise it keeps whatever state the previous tab left.
                    if (IControlApplication.isChineseLocale) {
                        findViewById(R.id.rlayout_right_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.imgbtn_right).setBackgroundResource(R.drawable.navbar_scan_2);
                    }
                }
                if (tabTypes.get(i) == TAB_MAIN) {
                    wifiControlLine.setVisibility(View.GONE);
                    standardLine.setVisibility(View.GONE);
                    irControlLine.setVisibility(View.VISIBLE);
                    findViewById(R.id.imgbtn_right).setBackgroundResource(R.drawable.navbar_faq);
                    findViewById(R.id.rlayout_right_btn).setVisibility(View.VISIBLE);
                }
                // Selecting the standard tab refreshes controller mode, hides the red dot and
                // hides the right button, so the help and scan actions are not reachable from it.
                if (tabTypes.get(i) == TAB_STANDARD) {
                    ControllerModeUtil.refreshControllerMode();
                    redDotImage.setVisibility(View.GONE);
                    irControlLine.setVisibility(View.GONE);
                    wifiControlLine.setVisibility(View.GONE);
                    standardLine.setVisibility(View.VISIBLE);
                    findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
                }
                // Forces the three tab labels to redraw after the underline changes.
                irControlTab.invalidate();
                wifiControlTab.invalidate();
                standardRemoteTab.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // On page 0 this opens help. On any other page it opens the QR scanner, but only when the
        // app is ready and a user with a token is logged in; otherwise it opens login with a
        // marker to return to this screen.
        findViewById(R.id.rlayout_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentTab == 0) {
                    Intent i = new Intent(MachineTypeSelectActivity.this, HelpActivity.class);
                    startActivity(i);
                } else {
                    if (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null || VariableManager.getInstance().getCurrentUser().getToken() == null) {
                        Intent intent = new Intent(MachineTypeSelectActivity.this, TiQiaLoginActivity.class);
                        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_MACHINE_TYPE_SELECT);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MachineTypeSelectActivity.this, IxtetroQrCodeScanActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // indexOf gives -1 for a tab kind that was not added, and ViewPager clamps a negative
        // position to page 0.
        irControlTab.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewPager.setCurrentItem(tabTypes.indexOf(TAB_MAIN));
            }
        });

        wifiControlTab.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewPager.setCurrentItem(tabTypes.indexOf(TAB_DEVICES));
            }
        });

        standardRemoteTab.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewPager.setCurrentItem(tabTypes.indexOf(TAB_STANDARD));
            }
        });

        // A linear search for the standard page. If it is absent, index ends equal to the page
        // count, for example 2 with two pages, and ViewPager clamps that to the last page.
        if (getIntent().getBooleanExtra("WIFI_DEVICE", false)) {
            int index = 0;
            while (index < tabTypes.size() && tabTypes.get(index) != TAB_STANDARD) {
                index++;
            }
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Asks only once per VariableManager flag. An app-op denial returns silently. A plain denial,
     * when the deny dialog has not been shown yet, shows the rationale with a null request and
     * sets the flag. Every other case goes through the generated dispatcher check.
     */
    private void checkLocationPermission() {
        int result = PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result == PermissionChecker.PERMISSION_DENIED_APP_OP) {
            return;
        } else if (!VariableManager.getInstance().isLocationDenyDialogShown() && result == PermissionChecker.PERMISSION_DENIED) {
            //直接弹对话框
            showLocationRationale(null);
            VariableManager.getInstance().setLocationDenyDialogShown();
            return;
        }
        MachineTypeSelectActivityPermissionsDispatcher.startLocatingWithPermissionCheck(this);
    }

    /**
     * Sends the hardware back key through the header back button, so both follow the same
     * navigation rules.
     */
    @Override
    public void onBackPressed() {

        backButton.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered with the application here and removed again in onDestroy.
        IControlApplication.getInstance().addStoppedActivity(this);
        AppLauncher.registerActivity(this);

        instance = this;
        Logger.debug("BaseActivity", "onCreate.........MachineTypeSelectActivity");
        // When the base class reports loading, onCreate stops before the layout exists, so
        // initContentView, the device check and launch statistics are all skipped.
        if (isLoading)
            return;
        setContentView(R.layout.layout_machine_type_select);
        StatusBarUtil.setStatusBar(this);

        addAcForPlug = getIntent().getBooleanExtra("intent_params_add_ac_for_plug", false);
        if (getIntent().getBooleanExtra("select_remote_for_timer", false) || addAcForPlug)
            IControlApplication.resumedActivities.add(this);

        // Must be read before initContentView, which uses currentTab as the first page to show.
        currentTab = getIntent().getIntExtra(TAB_EXTRA_KEY, TAB_MAIN);

        registerAddSceneReceiver();
        initContentView();

        // If the device manager is not ready, this starts a connection unless one is already in
        // progress, and records this class as the pending activity.
        if (!com.elnotra.dev.DeviceManager.getInstance().isReady()) {
            Logger.warn("BaseActivity", "设备未就绪！！");

            if (!com.elnotra.dev.DeviceManager.getInstance().isConnecting())
                com.elnotra.dev.DeviceManager.getInstance().connect();
            com.elnotra.dev.DeviceManager.getInstance().setPendingActivity(MachineTypeSelectActivity.class);
        }

        StatisticsUtil.recordLaunch();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        IControlApplication.getInstance().removeStoppedActivity(this);
        instance = null;
    }

    /**
     * Called by the dispatcher with a request, or from checkLocationPermission with null. With
     * null, Allow starts the dispatcher check and Deny only closes the dialog. The dialog cannot
     * be cancelled, so the user has to pick a button.
     */
    @permissions.dispatcher.OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationRationale(final permissions.dispatcher.PermissionRequest request) {
        if (isDestroyed()) {
            return;
        }

        final CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.permission_notice);

        View view = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
        ((ImageView) view.findViewById(R.id.permissionImg)).setImageResource(R.drawable.popup_icon_location);
        ((TextView) view.findViewById(R.id.permissionTxt)).setText(R.string.permission_location_rationale);

        dialogBuilder.setView(view);
        dialogBuilder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.proceed();
                } else {
                    MachineTypeSelectActivityPermissionsDispatcher.startLocatingWithPermissionCheck(MachineTypeSelectActivity.this);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 有位置权限时会调用这里
     */
    @permissions.dispatcher.NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void startLocating() {
        // Passes the application context, not the activity, to the LocationManager singleton.
        LocationManager.getInstance(getApplicationContext()).locate();
    }

    /**
     * The dispatcher calls this when the user has chosen never to be asked again; the body is
     * empty, so nothing is shown.
     */
    @permissions.dispatcher.OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void onLocationPermissionGranted() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to the generated dispatcher, which then calls startLocating,
        // showLocationDeniedDialog or onLocationPermissionGranted.
        MachineTypeSelectActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
