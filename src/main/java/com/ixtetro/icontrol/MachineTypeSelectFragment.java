/*
 * Shows a grid of appliance-type tiles and turns a tap into an Intent for the next screen. The
 * Intent carries the type code plus launch type, room number, scene id and other extras copied
 * from the host activity's Intent. Most tiles go through openMachineType to launchBrandSelect. The
 * set-top-box tile first runs a coarse-location permission check, which may show dialogs and
 * request a location. The location result, a refusal in the system prompt, an app-op block or a
 * refused rationale all end in fallbackToStb. It reopens type 5 without the check, and stbPending
 * limits this to one screen per check.
 */
package com.ixtetro.icontrol;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.DiyNoIrDialog;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.icontrol.loc.LocationProvider;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.perfect.template.SelectTemplateActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

// 以@NeedPermission注解的方法不能是private,否则权限检查代码无法生成
@RuntimePermissions
public class MachineTypeSelectFragment extends Fragment {

    /**
     * Tag passed to Logger when the DIY tile opens the template screen.
     */
    private static final String TAG = "IrMachineTypeSelectFragment";
    /**
     * Read from the host Intent in initViews and forwarded by launchBrandSelect. A value of 1 also
     * hides the amplifier, fan, slr and light tiles.
     */
    int launchType;
    /**
     * Read from the host Intent in initViews, defaulting to -1, and forwarded to the brand-select
     * screens.
     */
    int roomNumber;
    private RelativeLayout searchBgLayout;
    /**
     * Created on first need and then reused; the isShowing check keeps repeated DIY taps from
     * stacking dialogs.
     */
    DiyNoIrDialog noIrDialog;

    /**
     * Set when fallbackToStb opens the STB screen and cleared only when the STB tile starts a new
     * permission check. If several fallback paths fire for one check, only the first opens a
     * screen.
     */
    private boolean stbPending = false;
    /**
     * Set only by the one-argument constructor; initViews uses it only to make the textStandard
     * label visible.
     */
    private boolean textStandardVisible = false;

    /**
     * 定位结束或无法定位时,打开机顶盒选择界面(只打开一次)
     */
    private void fallbackToStb() {
        // The visibility guard stops a late location callback or dialog button from starting an
        // activity over a hidden fragment.
        if (isVisible() && !stbPending) {
            stbPending = true;
            // This goes through openMachineType with permissionChecked false, so it opens a screen
            // instead of starting another permission check.
            openMachineType(5);
        }
    }

    private void showNoIrDialog() {
        if (noIrDialog == null) {
            noIrDialog = new DiyNoIrDialog(getActivity());
        }
        if (!noIrDialog.isShowing()) {
            noIrDialog.show();
        }
    }

    public MachineTypeSelectFragment() {
    }

    public MachineTypeSelectFragment(boolean textStandardVisible) {
        // Passing false leaves the label at whatever visibility the layout gives it; initViews
        // never hides it.
        this.textStandardVisible = textStandardVisible;
    }

    /**
     * Entry point for tiles that need no location step: always passes permissionChecked as false.
     */
    public void openMachineType(Integer machineType) {
        launchBrandSelect(machineType, false);
    }

    /**
     * Picks the target screen for a type code and starts it. A permissionChecked of true matters
     * only for type 5 with the STB provider enabled: instead of opening a screen, it starts the
     * location check, whose outcome later calls back in with false.
     */
    void launchBrandSelect(Integer machineType, boolean permissionChecked) {
        // A null type opens nothing.
        if (machineType == null) {
            return;
        }

        Intent it = null;
        // The pure type screen only picks a type: its brand list answers the caller (event 402).
        if (getActivity() instanceof PureMachineTypeSelectActivity) {
            it = new Intent(getActivity(), PureBrandSelectActivity.class);
            it.putExtra("intent_params_machine_type", machineType);
            startActivity(it);
            return;
        }
        // Example: the STB tile calls (5, true) with the provider enabled, so
        // checkLocationPermission runs. Once permission is granted, the location callback calls
        // fallbackToStb, which leads to (5, false). If LocationManager now holds a location,
        // StbProviderSelectActivity opens; otherwise BrandSelectActivity opens.
        if (machineType == 5) {
            if (RemoteNameUtil.isStbProviderEnabled()) {
                if (permissionChecked) {
                    // Clearing the flag lets the fallback that follows this check open a screen
                    // again.
                    stbPending = false;
                    checkLocationPermission();
                    return;
                }
                // The choice reads the stored location from LocationManager, not from any callback
                // argument.
                if (LocationManager.getInstance(getActivity()).getLocation() == null) {
                    it = new Intent(getActivity(), BrandSelectActivity.class);
                } else {
                    it = new Intent(getActivity(), StbProviderSelectActivity.class);
                }
            } else {
                it = new Intent(getActivity(), BrandSelectActivity.class);
                // With the provider disabled, the plug flag for type 5 is copied straight from the
                // host Intent.
                it.putExtra("intent_params_add_ac_for_plug", getActivity().getIntent().getBooleanExtra("intent_params_add_ac_for_plug", false));
            }
        } else {
            // Types 2, 8 and 7 (the air conditioner, light and slr tiles) report one app state and
            // the other types report the other. Type 5 reports neither.
            if (machineType == 2 || machineType == 8 || machineType == 7) {
                AppStateUtil.onAcLightSlrTypeSelected(getActivity().getApplicationContext());
            } else {
                AppStateUtil.onOtherTypeSelected(getActivity().getApplicationContext());
            }
            it = new Intent(getActivity(), BrandSelectActivity.class);
        }
        // Shared extras use these defaults: scene id -1 and match way 2, with launchType and
        // roomNumber as read in initViews.
        int sceneId = getActivity().getIntent().getIntExtra("intent_params_scene_id", -1);
        it.putExtra("intent_bundle_key_lounch_type", launchType);
        it.putExtra("intent_params_scene_id", sceneId);
        it.putExtra("intent_params_machine_type", machineType);
        it.putExtra("intent_params_match_way", getActivity().getIntent().getIntExtra("intent_params_match_way", 2));
        it.putExtra("com.ixtetro.icontrol.bundle_data_room_number", roomNumber);
        it.putExtra("select_remote_for_timer", getActivity().getIntent().getBooleanExtra("select_remote_for_timer", false));

        // For type 2, the plug flag comes from the MachineTypeSelectActivity field rather than
        // from the host Intent.
        if (machineType == 2
                && getActivity() instanceof MachineTypeSelectActivity) {
            it.putExtra("intent_params_add_ac_for_plug", ((MachineTypeSelectActivity) getActivity()).addAcForPlug);
        }

        if (getActivity() instanceof MachineTypeSelectActivityForStandard) {
            it.putExtra("intent_params_add_remote_for_standard",
                    ((MachineTypeSelectActivityForStandard) getActivity()).addRemoteForStandard);
        }

        startActivity(it);
    }

    /**
     * Left empty: a never-ask-again result shows nothing and does not fall back to the STB screen.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
    void onLocationPermissionNeverAsk() {
    }

    /**
     * Called by the generated dispatcher with a request, and by checkLocationPermission with null.
     * With null, Allow starts the dispatcher request itself. Deny closes the dialog and falls back
     * to the set-top-box screen.
     */
    @OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationRationale(final PermissionRequest request) {
        // When the fragment is hidden, nothing is shown, so neither button can trigger the
        // fallback.
        if (!isVisible()) {
            return;
        }
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.permission_notice);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.permission_dialog, null);
        ((ImageView) contentView.findViewById(R.id.permissionImg)).setImageResource(R.drawable.popup_icon_location);
        ((TextView) contentView.findViewById(R.id.permissionTxt)).setText(R.string.permission_location_rationale);
        builder.setView(contentView);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is null when checkLocationPermission opened this dialog, so there is
                // nothing to cancel.
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
                fallbackToStb();
            }
        });
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.proceed();
                } else {
                    // With no request, Allow goes through the dispatcher, which checks or requests
                    // the permission before it calls refreshLocation.
                    MachineTypeSelectFragmentPermissionsDispatcher.refreshLocationWithPermissionCheck(MachineTypeSelectFragment.this);
                }
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();
        // Not cancelable: back or an outside tap cannot close the dialog without choosing one of
        // its two paths.
        dialog.setCancelable(false);
        dialog.show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showLocationDeniedDialog() {
        if (!isVisible()) {
            return;
        }
        // This is the same flag that checkLocationPermission sets when it shows the rationale.
        // Once the rationale has appeared, this dialog is skipped.
        if (VariableManager.getInstance().isLocationDenyDialogShown()) {
            return;
        }

        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_location_denied);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system details page so the user can grant location by hand.
                // NEW_TASK is set on the Intent before it is started.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + IControlApplication.getAppPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();
        dialog.show();
    }

    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void refreshLocation() {
        // The request uses the application context, not the activity. The LocationInfo passed to
        // the callback is not read here; launchBrandSelect reads the location back from
        // LocationManager.
        LocationManager.getInstance(IControlApplication.getAppContext()).requestLocation(500, new LocationProvider.LocationCallback() {
            @Override
            public void onLocationResult(final LocationInfo locationInfo) {
                final Activity activity = MachineTypeSelectFragment.this.getActivity();
                // A detached fragment has no activity, so the result is dropped and no screen
                // opens.
                if (activity != null) {
                    // fallbackToStb checks visibility and starts an activity, so it is posted to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fallbackToStb();
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the touch listener below returns true for every event.
        View view = inflater.inflate(R.layout.fragment_ir_machine_type_select, null);
        // 屏蔽了主界面触摸事件，使选择机型遮罩层下的内容无法点击
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        TextView txtStandard = (TextView)view.findViewById(R.id.textStandard);

        if (textStandardVisible) {
            txtStandard.setVisibility(View.VISIBLE);
        }

        // Both values are read before any tile can be tapped, because launchBrandSelect forwards
        // them.
        launchType = getActivity().getIntent().getIntExtra("intent_bundle_key_lounch_type", 0);
        roomNumber = getActivity().getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1);
        /** 电视机*/
        View viewFriends = view.findViewById(R.id.rlayout_tv);
        viewFriends.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                openMachineType(1);
            }
        });

        /** 机顶盒 */
        View viewHistory = view.findViewById(R.id.rlayout_stb);
        viewHistory.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Only the STB tile passes true, so only this tile goes through the location
                // check.
                launchBrandSelect(5, true);
            }
        });

        /** 空调 */
        viewHistory = view.findViewById(R.id.rlayout_air);
        viewHistory.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                openMachineType(2);
            }
        });
        /** 投影机*/
        viewHistory = view.findViewById(R.id.rlayout_projector);
        viewHistory.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                openMachineType(4);
            }
        });
        /** IPTV*/
        viewHistory = view.findViewById(R.id.rlayout_box);
        viewHistory.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                openMachineType(11);
            }
        });
        /** DVD */
        View vDVD  = view.findViewById(R.id.rlayout_dvd);
        vDVD.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                openMachineType(6);
            }
        });

        /** 自定义 */
        View vCustom = view.findViewById(R.id.rlayout_diy);
        vCustom.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The DIY template screen needs an IR emitter that is both present and available;
                // otherwise only the no-IR dialog appears.
                if (!DeviceManager.getInstance().hasIrEmitter() || !DeviceManager.getInstance().isIrAvailable()) {
                    showNoIrDialog();
                } else {

                    Intent it = new Intent(getActivity(), SelectTemplateActivity.class);
                    int intent_params_scene_id = getActivity().getIntent().getIntExtra("intent_params_scene_id", -1);
                    Logger.log(TAG, "rlayout_right_btn..........onClick.............要添加到的场景id = " + intent_params_scene_id);
                    // The scene id goes to the template screen with the same -1 default as the
                    // brand screens.
                    it.putExtra("intent_params_scene_id", intent_params_scene_id);
                    startActivity(it);
                }
            }
        });

        // launchType为1时隐藏功放、风扇、slr、灯
        if (launchType == 1) {
            view.findViewById(R.id.rlayout_amp).setVisibility(View.GONE);
            view.findViewById(R.id.rlayout_fan).setVisibility(View.GONE);
            view.findViewById(R.id.rlayout_slr).setVisibility(View.GONE);
            view.findViewById(R.id.rlayout_light).setVisibility(View.GONE);
        } else {
            /** 功放 */
            view.findViewById(R.id.rlayout_amp).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    openMachineType(9);
                }
            });

            /** 风扇*/
            view.findViewById(R.id.rlayout_fan).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    openMachineType(3);
                }
            });
            /** slr*/
            view.findViewById(R.id.rlayout_slr).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    openMachineType(7);
                }
            });
            /** 灯*/
            view.findViewById(R.id.rlayout_light).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    openMachineType(8);
                }
            });
        }

        /** 空调进化版 */
        view.findViewById(R.id.rlayout_air_evolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(13);
            }
        });

        /** 热水器 */
        view.findViewById(R.id.rlayout_water_heater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(12);
            }
        });

        /** 扫地机器人 */
        view.findViewById(R.id.rlayout_robot_cleaner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(14);
            }
        });

        /** 电取暖器 */
        view.findViewById(R.id.rlayout_electric_heater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(15);
            }
        });

        /** 加湿器*/
        view.findViewById(R.id.rlayout_humidifier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(18);
            }
        });

        /** 窗帘*/
        view.findViewById(R.id.rlayout_curtain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(17);
            }
        });

        /** 干衣架 */
        view.findViewById(R.id.rlayout_drying_rack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(16);
            }
        });

        /** 足浴盆 */
        view.findViewById(R.id.rlayout_foot_bath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(19);
            }
        });

        /** 智能坐便 */
        view.findViewById(R.id.rlayout_smart_toilet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMachineType(20);
            }
        });

        // The search area opens the remote library and forwards only the scene id and plug flag,
        // not the type extras.
        searchBgLayout = (RelativeLayout) view.findViewById(R.id.layout_search_bg);

        searchBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RemotesLibActivity.class);
                intent.putExtra("intent_params_scene_id", getActivity().getIntent().getIntExtra("intent_params_scene_id", -1));
                intent.putExtra("intent_params_add_ac_for_plug", getActivity().getIntent().getBooleanExtra("intent_params_add_ac_for_plug", false));
                startActivity(intent);

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // grantResults[0] is taken as the result for location. A grant starts the location
                // request here; a refusal shows a toast and falls back to the STB screen.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocation();
                } else {
                    Toast.makeText(IControlApplication.getAppContext(), getText(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                    fallbackToStb();
                }
            }
        }
        // The result also goes to the generated dispatcher, which routes it to the annotated
        // handlers above.
        MachineTypeSelectFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Chooses how to reach a location based on the current permission state, so every branch ends
     * in a location request, a dialog or the STB fallback.
     */
    public void checkLocationPermission() {
        int permissionCheckResult = PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // An app-op block skips every prompt and goes straight to the fallback screen.
        if (permissionCheckResult == PermissionChecker.PERMISSION_DENIED_APP_OP) {
            fallbackToStb();
        } else if (!VariableManager.getInstance().isLocationDenyDialogShown() && permissionCheckResult == PermissionChecker.PERMISSION_DENIED){
            showLocationRationale(null);
            VariableManager.getInstance().setLocationDenyDialogShown();
        } else if (permissionCheckResult == PermissionChecker.PERMISSION_GRANTED) {
            refreshLocation();
        } else {
            // Any other state, including later denials, is handed to the dispatcher, which decides
            // between the system prompt, the rationale with a request, and the denied handlers.
            MachineTypeSelectFragmentPermissionsDispatcher.refreshLocationWithPermissionCheck(this);
        }
    }
}
