package com.elnotra.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.helper.RemoteDbHelper;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.util.IrSender;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UserDataManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.widget.AirImageHelper;
import com.elnotra.widget.WidgetSendHelper;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.HorizontalWindState;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.VerticalWindState;
import com.ixtetro.remote.entity.WindAmount;
import com.ixtetro.remote.entity.WindDirection;

import java.util.ArrayList;
import java.util.List;

import pers.medusa.circleindicator.widget.CircleIndicator;

/**
 * Holds the ordered remote list, the pager that shows it, and the connection banner views that the
 * two receivers update. The list, the adapter positions, the page view ids and the index passed to
 * onPageSelected all refer to the same positions, so anything that reorders the list must keep
 * them in step.
 */
public class FloatRemoteControlFragment extends Fragment {
    private static final String fragmentTag = "FltRmtCtrlFragment";

    /**
     * Stored so createRemoteView, which the adapter calls later from instantiateItem, can inflate
     * pages. It is assigned at the top of onCreateView, before setAdapter, so it is set before the
     * first page is built.
     */
    private LayoutInflater inflater;

    private ViewPager viewPager;

    /**
     * Created empty in the constructor and refilled in place by loadRemotes, so the adapter, the
     * page listener and the air-state receiver all read the same list object. Its index is the
     * page position.
     */
    private List<Remote> remotes;

    /**
     * Built in onCreateView and registered with LocalBroadcastManager in onResume, then removed in
     * onPause. onResume always follows onCreateView, so the receiver exists by the time it is
     * registered.
     */
    private BroadcastReceiver airStateReceiver;

    /**
     * These three views stay null until onCreateView runs. lightStateReceiver is registered
     * earlier, in onCreate, so it checks each of them for null before touching it.
     */
    LinearLayout connectDrLayout;

    TextView connectPlugText;

    ImageButton refreshButton;

    /**
     * First page shown and the index used to pick the starting selected remote. It keeps its
     * default of 0 when the fragment has no arguments.
     */
    private int remotePosition;

    private static final String remotePositionKey = "remotePosition";

    /**
     * Twelve custom button ids in display order. bindGenericView gives the m-th usable key to the
     * m-th id, so no more than twelve keys appear and reordering this array reorders the labels.
     */
    private static final int[] customButtonIds = {R.id.custom_one, R.id.custom_two, R.id.custom_three, R.id.custom_four, R.id.custom_five,
            R.id.custom_six, R.id.custom_seven, R.id.custom_eight, R.id.custom_nine, R.id.custom_ten, R.id.custom_eleven, R.id.custom_twelve};

    /**
     * Keeps the position in the arguments bundle rather than in a field, so Android hands it back
     * when it recreates the fragment through the no-argument constructor; onCreate reads it from
     * there.
     */
    public static FloatRemoteControlFragment newInstance(int remotePosition) {
        FloatRemoteControlFragment fragment = new FloatRemoteControlFragment();
        Bundle args = new Bundle();
        args.putInt(remotePositionKey, remotePosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is created here so that loadRemotes can clear it and getCount never meets a null
     * field. Android needs this public no-argument constructor to recreate the fragment.
     */
    public FloatRemoteControlFragment() {
        remotes = new ArrayList<Remote>();
    }

    /**
     * Handles the two connection-result actions registered in onCreate. Both stop the refresh spin
     * started by startRotateAnimation; the green action also hides the connection banner, while
     * the red one keeps the banner and rewrites its status text in dark red.
     */
    private BroadcastReceiver lightStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_action_green_light")) { //绿灯亮
                if (refreshButton != null) {
                    refreshButton.clearAnimation();
                }
                if (connectDrLayout != null) {
                    connectDrLayout.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("intent_action_red_light")) { //红灯亮
                if (refreshButton != null)
                    refreshButton.clearAnimation();

                // The status text is replaced with a fixed literal and kept until the view is
                // rebuilt; a later green action hides the whole banner rather than restoring the
                // text.
                if (connectPlugText != null) {
                    connectPlugText.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
                    connectPlugText.setText("\u7ea2\u5916\u8bbe\u5907\u672a\u8fde\u63a5");
                }
            }
            if (refreshButton != null) {
                refreshButton.clearAnimation();
            }

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Registers the light receiver before any view exists so that connection results can be
     * received for the whole life of the fragment; the matching unregister is in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_green_light");
        intentFilter.addAction("intent_action_red_light");
        // The filter admits only the green and red light actions, which are the two branches
        // lightStateReceiver handles.
        DeviceUtils.registerReceiver(getActivity(), lightStateReceiver, intentFilter, false);
        // getArguments is null when the fragment was made with the bare constructor instead of
        // newInstance; remotePosition then keeps 0.
        if (getArguments() != null) {
            remotePosition = getArguments().getInt(remotePositionKey);
        }
    }

    /**
     * Builds the page in a fixed order: find the views, load the remotes, attach the adapter,
     * create the air-state receiver, set up the indicator and the empty or non-empty state, add
     * the page listener, then move to the starting page and record its remote.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_float_remote_control, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_remotecontrol);
        RelativeLayout rlayoutNoIr = (RelativeLayout) rootView.findViewById(R.id.rlayout_no_ir);
        Button btnAddIr = (Button) rootView.findViewById(R.id.btn_ir_add);
        connectDrLayout = (LinearLayout) rootView.findViewById(R.id.connect_dr);
        connectPlugText = (TextView) rootView.findViewById(R.id.txt_connect_plug);
        refreshButton = (ImageButton) rootView.findViewById(R.id.imgbtn_refresh);
        // The adapter takes its page count from remotes, so the list is filled before the adapter
        // is attached and the pager sees the final count on its first layout.
        loadRemotes();
        viewPager.setAdapter(pagerAdapter);
        // For every list entry whose id matches the broadcast REMOTE_ID, air states are refreshed;
        // a list that holds the same id twice refreshes twice. Example: list [A, B], the broadcast
        // names B and the pager is on page 1, so B is the current remote and, being type 2 with a
        // viewing-screen layout, page 1 is rebound; on page 0 only the refresh happens.
        airStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String remoteId = intent.getStringExtra("REMOTE_ID");
                for (Remote remote : remotes) {
                    if (remoteId.equals(remote.getId())) {
                        RemoteManager.getInstance().refreshAirStates();
                        // The page is found through its id, which instantiateItem sets equal to
                        // its position. The page currently on screen is redrawn with the
                        // viewing-screen binder only when it shows this remote with that layout.
                        if (remote == remotes.get(viewPager.getCurrentItem()) && remote.getType() == 2
                                && RemoteManager.getInstance().isViewingScreenRemote(remote)) {
                            bindViewingScreenView(viewPager.findViewById(viewPager.getCurrentItem()), remote);
                        }
                    }
                }

            }
        };

        // With no remotes there is nothing to page through, so the indicator is hidden; otherwise
        // it is bound to the pager after setAdapter so it works from the adapter's pages.
        if (remotes == null || remotes.size() == 0) {
            rootView.findViewById(R.id.indicator).setVisibility(View.GONE);
        } else {
            ((CircleIndicator) rootView.findViewById(R.id.indicator)).setViewPager(viewPager);
        }

        // Opens machine type selection so the user can add a device; this button sits in the
        // layout shown when there are no remotes.
        btnAddIr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MachineTypeSelectActivity.class);
                // The scene number is added only when RemoteManager has a selected scene, so with
                // none the activity starts without that extra.
                Scene selectedScene = RemoteManager.getInstance().getSelectedScene();
                if (selectedScene != null)
                    intent.putExtra("intent_params_scene_id", selectedScene.getNo());
                // FLAG_ACTIVITY_NEW_TASK starts the activity in a new task instead of the caller's
                // back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // getCount equals the size of remotes here, so this is the same empty test as above: with
        // no pages the placeholder is shown and both the pager and the connection banner are
        // hidden.
        if (pagerAdapter.getCount() == 0) {
            rlayoutNoIr.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            connectDrLayout.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            rlayoutNoIr.setVisibility(View.GONE);
            connectDrLayout.setVisibility(View.VISIBLE);
            // When the device already reports a connection the banner is hidden; otherwise it
            // stays visible and the spin starts, which also opens the device if needed and asks
            // for a connection check.
            if (DeviceManager.getInstance().isConnected()) {
                connectDrLayout.setVisibility(View.GONE);
            } else {
                connectDrLayout.setVisibility(View.VISIBLE);
                startRotateAnimation();
            }
            // The refresh listener is attached only when there are remotes. Each single click
            // restarts the spin and runs a new connection check.
            refreshButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startRotateAnimation();
                }
            });

        }
        // The listener is added before setCurrentItem so the starting move is handled by the same
        // code as user swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The switch is counted before the empty guard, so it is recorded even when there
                // is no remote to select.
                StatisticsUtil.onFloatRemoteSwitched();
                if (remotes == null || remotes.size() <= 0) {
                    return;
                }
                // The page position indexes remotes directly, since the adapter builds page n from
                // remotes.get(n).
                Remote remote = remotes.get(position);
                // The value 0 is stored as the displayed remote type before the remote itself is
                // marked as selected.
                IControlApplication.getInstance().saveDisplayedRemoteType(0);
                RemoteManager.getInstance().setSelectedRemote(remote);
                // The scene id starts as the displayed scene id and is replaced by the number of
                // the first scene whose remote list holds a remote with the same id. Example:
                // scenes numbered 3 with [r1, r2] and 5 with [r3]; selecting r3 saves under 5,
                // while r9, found in neither, saves under the displayed scene id.
                List<Scene> scenes = RemoteManager.getInstance().getScenes();
                boolean isRemoteInScene = false;
                int sceneId = IControlApplication.getInstance().getDisplayedSceneId();
                for (Scene scene : scenes) {
                    for (Remote sceneRemote : scene.getRemotes()) {
                        if (sceneRemote.getId().equals(remote.getId())) {
                            isRemoteInScene = true;
                            sceneId = scene.getNo();
                            // The inner break leaves only the remote loop; the flag checked below
                            // then leaves the scene loop, so the first matching scene wins.
                            break;
                        }
                    }
                    if (isRemoteInScene) {
                        break;
                    }
                }

                // Saves the remote id against the scene found above, so each scene remembers which
                // remote was last shown for it.
                IControlApplication.peekInstance().saveRoomRemoteId(sceneId, remote.getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager clamps the item to its page range. For position 0, already the current page,
        // no page-selected event is reported, so the block below records the starting remote on
        // every open.
        viewPager.setCurrentItem(remotePosition);
        // Repeats the page-selected bookkeeping for the starting page. remotePosition must be a
        // valid index into remotes whenever the list is not empty, because it is read with get.
        if (remotes != null && remotes.size() > 0) {
            Remote remote = remotes.get(remotePosition);
            IControlApplication.getInstance().saveDisplayedRemoteType(0);
            RemoteManager.getInstance().setSelectedRemote(remote);
            List<Scene> scenes = RemoteManager.getInstance().getScenes();
            boolean isRemoteInScene = false;
            int sceneId = IControlApplication.getInstance().getDisplayedSceneId();
            for (Scene scene : scenes) {
                for (Remote sceneRemote : scene.getRemotes()) {
                    if (sceneRemote.getId().equals(remote.getId())) {
                        isRemoteInScene = true;
                        sceneId = scene.getNo();
                        break;
                    }
                }
                if (isRemoteInScene) {
                    break;
                }
            }

            IControlApplication.peekInstance().saveRoomRemoteId(sceneId, remote.getId());
        }
        return rootView;
    }


    /**
     * Pairs with the registration in onCreate, so the light receiver lives as long as the fragment
     * instance rather than its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(lightStateReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Spins the refresh button and starts a connection check; the spin runs until
     * lightStateReceiver clears it on a green or red light action.
     */
    private void startRotateAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        refreshButton.startAnimation(animation);
        // The device is opened only when it is not already open, so repeated refresh taps do not
        // open it again before each check.
        if (!DeviceManager.getInstance().isOpened()) {
            DeviceManager.getInstance().open();
        }
        // The fragment class is passed to checkConnection with the request.
        DeviceManager.getInstance().checkConnection(FloatRemoteControlFragment.class);
    }

    /**
     * Rebuilds remotes in the order of the saved float remote ids, skipping ids that resolve to
     * nothing. Example: ids [a, b, c] where b is found nowhere gives [A, C], so page 1 shows C and
     * the page positions shift.
     */
    private void loadRemotes() {
        // A null id list is treated as empty, which leaves remotes empty and the placeholder
        // shown.
        List<String> remoteIds = UserDataManager.getInstance().getFloatRemoteIds();
        if (remoteIds == null)
            remoteIds = new ArrayList<String>();
        RemoteDbHelper remoteDbHelper = new RemoteDbHelper();
        remotes.clear();
        Remote remote;
        for (String remoteId : remoteIds) {
            // RemoteManager is asked first; the database helper is used only for ids it does not
            // hold.
            remote = RemoteManager.getInstance().findRemote(remoteId);
            if (remote == null) {
                remote = remoteDbHelper.getRemote(remoteId);
            }
            if (remote != null) {
                // Found remotes are appended to the list the fragment already holds, which is
                // cleared first.
                remotes.add(remote);
            }
        }
    }

    /**
     * Stops air-state redraws while the fragment is not in the foreground; the matching
     * registration is in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(IControlApplication.getAppContext()).unregisterReceiver(airStateReceiver);
    }

    /**
     * Registered here rather than in onCreateView so that redraws happen only while the fragment
     * is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // Only this one action is admitted; airStateReceiver expects it to carry a REMOTE_ID
        // string extra.
        intentFilter.addAction("action_air_remote_state_refrash_screen");
        LocalBroadcastManager.getInstance(IControlApplication.getAppContext()).registerReceiver(airStateReceiver, intentFilter);
    }


    /**
     * Picks a layout from the remote's type and binds it. Pages are inflated with no parent
     * because instantiateItem adds them to the pager container afterwards. For type 2 the choice
     * between the viewing-screen and air-conditioner layouts is made again at redraw time by
     * airStateReceiver.
     */
    public View createRemoteView(Remote remote) {
        View rootView = null;
        switch (remote.getType()) {
            case 1:
                rootView = inflater.inflate(R.layout.float_remote_tv, null);
                bindTvView(rootView, remote);
                break;
            case 2:
                // Type 2 remotes that RemoteManager marks as viewing-screen remotes get the layout
                // with air state indicators and keys sent through sendAirKey; others get the plain
                // air-conditioner layout.
                if (RemoteManager.getInstance().isViewingScreenRemote(remote)) {
                    rootView = inflater.inflate(R.layout.float_remote_viewingscreen, null);
                    bindViewingScreenView(rootView, remote);
                } else {
                    rootView = inflater.inflate(R.layout.float_remote_airconditioner, null);
                    bindAirConditionerView(rootView, remote);
                }
                break;
            case 3:
                rootView = inflater.inflate(R.layout.float_remote_fan, null);
                bindFanView(rootView, remote);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.float_remote_projector, null);
                bindProjectorView(rootView, remote);
                break;
            // Types 5 and 10 share the same layout and binder.
            case 5:
            case 10:
                rootView = inflater.inflate(R.layout.float_remote_stb, null);
                bindStbView(rootView, remote);
                break;
            case 6:
                rootView = inflater.inflate(R.layout.float_remote_dv_vc_cd_av, null);
                bindDvView(rootView, remote);
                break;
            case 7:
                // Type 7 is split by WidgetSendHelper: remotes it reports as cam remotes get the
                // multi-key layout, the rest get the single-key layout.
                if (WidgetSendHelper.getInstance().isCamRemote(remote)) {
                    rootView = inflater.inflate(R.layout.float_remote_digital_camera, null);
                    bindDigitalCameraView(rootView, remote);
                } else {
                    rootView = inflater.inflate(R.layout.float_remote_camera, null);
                    bindCameraView(rootView, remote);
                }
                break;
            // Type 8 and any type not listed here both end in bindGenericView on the
            // float_remote_other layout, so they look the same.
            case 8:
                rootView = inflater.inflate(R.layout.float_remote_other, null);
                bindOtherView(rootView, remote);
                break;
            case 9:
                rootView = inflater.inflate(R.layout.float_remote_amplifier, null);
                bindAmplifierView(rootView, remote);
                break;
            case 11:
                rootView = inflater.inflate(R.layout.float_remote_ott, null);
                bindOttView(rootView, remote);
                break;
            case 12:
                rootView = inflater.inflate(R.layout.float_remote_rsq, null);
                bindRsqView(rootView, remote);
                break;
            case 13:
                rootView = inflater.inflate(R.layout.float_remote_jhq, null);
                bindJhqRemoteView(rootView, remote);
                break;
            default:
                rootView = inflater.inflate(R.layout.float_remote_other, null);
                bindGenericView(rootView, remote);
                break;
        }
        return rootView;
    }

    /**
     * Binds the iptv_ ids in the same way as the other fixed binders: a usable key of the given
     * type gives an enabled image, the key as view tag and a sending listener; otherwise a
     * disabled image and no listener. The key types are 800, 828, 829, 806, 817 to 821, 809 and
     * 810.
     */
    public void bindIptvView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        // The listener reads its key from the view tag at click time, so it sends whatever key was
        // tagged last, not a value captured at bind time.
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.iptv_dianyuan)).setImageResource(R.drawable.btn_power);
            rootView.findViewById(R.id.iptv_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.iptv_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showTips comes before the send in every listener, so the vibration happens
                    // before IrSender is called.
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_dianyuan)).setImageResource(R.drawable.power_null);
            rootView.findViewById(R.id.iptv_dianyuan).setOnClickListener(null);
        }
        // Key types 828 and 829 use the same btn_up/up_null and btn_down/down_null pairs as 809
        // and 810 further down, so only the key type tells those buttons apart.
        if (hasKeyOfType(remote, 828)) {
            ((ImageView) rootView.findViewById(R.id.iptv_pagejia)).setImageResource(R.drawable.btn_up);
            rootView.findViewById(R.id.iptv_pagejia).setTag(RemoteNameUtil.getKey(remote, 828));
            rootView.findViewById(R.id.iptv_pagejia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_pagejia)).setImageResource(R.drawable.up_null);
            rootView.findViewById(R.id.iptv_pagejia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 829)) {
            ((ImageView) rootView.findViewById(R.id.iptv_pagejian)).setImageResource(R.drawable.btn_down);
            rootView.findViewById(R.id.iptv_pagejian).setTag(RemoteNameUtil.getKey(remote, 829));
            rootView.findViewById(R.id.iptv_pagejian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_pagejian)).setImageResource(R.drawable.down_null);
            rootView.findViewById(R.id.iptv_pagejian).setOnClickListener(null);
        }
        // Key type 806 goes to iptv_fanhui with btn_fanhui enabled and back_null disabled.
        if (hasKeyOfType(remote, 806)) {
            ((ImageView) rootView.findViewById(R.id.iptv_fanhui)).setImageResource(R.drawable.btn_fanhui);
            rootView.findViewById(R.id.iptv_fanhui).setTag(RemoteNameUtil.getKey(remote, 806));
            rootView.findViewById(R.id.iptv_fanhui).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_fanhui)).setImageResource(R.drawable.back_null);
            rootView.findViewById(R.id.iptv_fanhui).setOnClickListener(null);
        }
        // Key types 817 to 821 make up the five-button group; each is checked on its own, so a
        // remote can have some of them enabled and others disabled.
        if (hasKeyOfType(remote, 817)) {
            ((ImageView) rootView.findViewById(R.id.iptv_ok)).setImageResource(R.drawable.btn_menu_ok_white);
            rootView.findViewById(R.id.iptv_ok).setTag(RemoteNameUtil.getKey(remote, 817));
            rootView.findViewById(R.id.iptv_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_ok)).setImageResource(R.drawable.menu_ok_null);
            rootView.findViewById(R.id.iptv_ok).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 818)) {
            ((ImageView) rootView.findViewById(R.id.iptv_shang)).setImageResource(R.drawable.btn_menu_up_white);
            rootView.findViewById(R.id.iptv_shang).setTag(RemoteNameUtil.getKey(remote, 818));
            rootView.findViewById(R.id.iptv_shang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_shang)).setImageResource(R.drawable.menu_up_null);
            rootView.findViewById(R.id.iptv_shang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 819)) {
            ((ImageView) rootView.findViewById(R.id.iptv_xia)).setImageResource(R.drawable.btn_menu_down_white);
            rootView.findViewById(R.id.iptv_xia).setTag(RemoteNameUtil.getKey(remote, 819));
            rootView.findViewById(R.id.iptv_xia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_xia)).setImageResource(R.drawable.menu_down_white_null);
            rootView.findViewById(R.id.iptv_xia).setOnClickListener(null);
        }
        // The disabled image for 820 is menu_left_white_null, while 821 uses menu_right_null.
        if (hasKeyOfType(remote, 820)) {
            ((ImageView) rootView.findViewById(R.id.iptv_zuo)).setImageResource(R.drawable.btn_menu_left_white);
            rootView.findViewById(R.id.iptv_zuo).setTag(RemoteNameUtil.getKey(remote, 820));
            rootView.findViewById(R.id.iptv_zuo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_zuo)).setImageResource(R.drawable.menu_left_white_null);
            rootView.findViewById(R.id.iptv_zuo).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 821)) {
            ((ImageView) rootView.findViewById(R.id.iptv_you)).setImageResource(R.drawable.btn_menu_right_white);
            rootView.findViewById(R.id.iptv_you).setTag(RemoteNameUtil.getKey(remote, 821));
            rootView.findViewById(R.id.iptv_you).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_you)).setImageResource(R.drawable.menu_right_null);
            rootView.findViewById(R.id.iptv_you).setOnClickListener(null);
        }
        // Key types 809 and 810 form an up/down pair with the same images as the 828/829 pair
        // above.
        if (hasKeyOfType(remote, 809)) {
            ((ImageView) rootView.findViewById(R.id.iptv_yinliangjia)).setImageResource(R.drawable.btn_up);
            rootView.findViewById(R.id.iptv_yinliangjia).setTag(RemoteNameUtil.getKey(remote, 809));
            rootView.findViewById(R.id.iptv_yinliangjia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_yinliangjia)).setImageResource(R.drawable.up_null);
            rootView.findViewById(R.id.iptv_yinliangjia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 810)) {
            ((ImageView) rootView.findViewById(R.id.iptv_yinliangjian)).setImageResource(R.drawable.btn_down);
            rootView.findViewById(R.id.iptv_yinliangjian).setTag(RemoteNameUtil.getKey(remote, 810));
            rootView.findViewById(R.id.iptv_yinliangjian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.iptv_yinliangjian)).setImageResource(R.drawable.down_null);
            rootView.findViewById(R.id.iptv_yinliangjian).setOnClickListener(null);
        }

    }

    /**
     * Draws the current air state of the remote from RemoteManager and binds eight keys that send
     * through sendAirKey rather than send. It also runs again on a page that is already shown,
     * from airStateReceiver, so each indicator is given a visibility every time instead of relying
     * on the layout default.
     */
    public void bindViewingScreenView(View rootView, final Remote remote) {
        // The state is read before any view is touched, so the indicators and the key bindings
        // below come from the same state.
        AirState airState = RemoteManager.getInstance().getAirState(remote);
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));

        // With power off all seven indicators are hidden and the rest of the state is ignored; the
        // key buttons further down are still bound in both cases.
        if (airState.getPower() == PowerState.POWER_OFF) {//关机
            rootView.findViewById(R.id.view_show_wind_amount).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_show_wind_mode).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_show_wind_horizontal).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_show_wind_vertical).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_show_wind_vertical_horizontal).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_show_wind_temp).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_show_wind_temp_symbol).setVisibility(View.GONE);
        } else {//开机
            // These two are hidden first so that a later branch that does not match leaves them
            // hidden; the wind direction AUTO branch and any value matching no branch rely on
            // this.
            rootView.findViewById(R.id.view_show_wind_vertical).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_show_wind_vertical_horizontal).setVisibility(View.GONE);


            if (airState.getWind_hoz() == HorizontalWindState.HOZ_ON) //有水平风时
            {
                rootView.findViewById(R.id.view_show_wind_horizontal).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.view_show_wind_horizontal).setVisibility(View.GONE);
            }


            // VER_ON shows the vertical indicator here, but if the remote has key type 870 the key
            // section below hides it again, since that section runs later.
            if (airState.getWind_ver() == VerticalWindState.VER_ON) //有垂直风时
            {
                rootView.findViewById(R.id.view_show_wind_vertical).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.view_show_wind_vertical).setVisibility(View.GONE);
            }

            // DOWN, UP and MIDDLE each show the shared direction indicator with their own image;
            // AUTO hides it, as does any other value, through the reset above.
            if (airState.getWind_direction() == WindDirection.DOWN) //下出风
            {
                rootView.findViewById(R.id.view_show_wind_vertical_horizontal).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.view_show_wind_vertical_horizontal)).setImageResource(R.drawable.img_air_direction_down);
            } else if (airState.getWind_direction() == WindDirection.UP) //上出风
            {
                rootView.findViewById(R.id.view_show_wind_vertical_horizontal).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.view_show_wind_vertical_horizontal)).setImageResource(R.drawable.img_air_direction_up);
            } else if (airState.getWind_direction() == WindDirection.MIDDLE) //中等风
            {
                rootView.findViewById(R.id.view_show_wind_vertical_horizontal).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.view_show_wind_vertical_horizontal)).setImageResource(R.drawable.img_air_direction_mid);
            } else if (airState.getWind_direction() == WindDirection.AUTO) //自动
            {
                rootView.findViewById(R.id.view_show_wind_vertical_horizontal).setVisibility(View.GONE);
            }

            // Both are made visible before the mode and wind amount checks, so an indicator hidden
            // on an earlier redraw, for example after wind amount AUTO, comes back when the amount
            // changes.
            rootView.findViewById(R.id.view_show_wind_amount).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_show_wind_mode).setVisibility(View.VISIBLE);

            ((ImageView) rootView.findViewById(R.id.view_show_wind_temp)).setImageResource(AirImageHelper.getTempImage(airState.getTemp().value()));
            ((ImageView) rootView.findViewById(R.id.view_show_wind_mode)).setImageResource(AirImageHelper.getModeImage(airState.getMode().value()));

            // The temperature and its symbol are shown only in COOL or HOT mode. The temperature
            // image is set above whatever the mode, so it is already current when the mode
            // switches to one of these two.
            if (airState.getMode() == AirMode.COOL || airState.getMode() == AirMode.HOT) {
                rootView.findViewById(R.id.view_show_wind_temp).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_show_wind_temp_symbol).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.view_show_wind_temp).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_show_wind_temp_symbol).setVisibility(View.GONE);
            }

            // AUTO hides the amount indicator; levels 1 to 3 set their image; any other value
            // keeps it visible with the image it already had.
            if (airState.getWind_amount() == WindAmount.AUTO) {
                rootView.findViewById(R.id.view_show_wind_amount).setVisibility(View.GONE);
            } else if (airState.getWind_amount() == WindAmount.LEVEL_1) {
                ((ImageView) rootView.findViewById(R.id.view_show_wind_amount)).setImageResource(R.drawable.wind_amount_black_one);
            } else if (airState.getWind_amount() == WindAmount.LEVEL_2) {
                ((ImageView) rootView.findViewById(R.id.view_show_wind_amount)).setImageResource(R.drawable.wind_amount_black_two);
            } else if (airState.getWind_amount() == WindAmount.LEVEL_3) {
                ((ImageView) rootView.findViewById(R.id.view_show_wind_amount)).setImageResource(R.drawable.wind_amount_black_three);
            }
        }


        // Key type 800 is sent through sendAirKey, like every key on this page.
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.view_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.view_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.view_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.view_dianyuan).setOnClickListener(null);
        }
        // Key type 832 goes to view_moshi with btn_quick_mode enabled and quick_moshi3 disabled.
        if (hasKeyOfType(remote, 832)) {
            ((ImageView) rootView.findViewById(R.id.view_moshi)).setImageResource(R.drawable.btn_quick_mode);
            rootView.findViewById(R.id.view_moshi).setTag(RemoteNameUtil.getKey(remote, 832));
            rootView.findViewById(R.id.view_moshi).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_moshi)).setImageResource(R.drawable.quick_moshi3);
            rootView.findViewById(R.id.view_moshi).setOnClickListener(null);
        }
        // Key types 811 and 812 use the quick_btn_up/quick_qian3 and quick_btn_down/quick_hou3
        // pairs that other pages use for their up and down keys.
        if (hasKeyOfType(remote, 811)) {
            ((ImageView) rootView.findViewById(R.id.view_wendujia)).setImageResource(R.drawable.quick_btn_up);
            rootView.findViewById(R.id.view_wendujia).setTag(RemoteNameUtil.getKey(remote, 811));
            rootView.findViewById(R.id.view_wendujia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }

            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_wendujia)).setImageResource(R.drawable.quick_qian3);
            rootView.findViewById(R.id.view_wendujia).setOnClickListener(null);
        }

        if (hasKeyOfType(remote, 812)) {
            ((ImageView) rootView.findViewById(R.id.view_wendujian)).setImageResource(R.drawable.quick_btn_down);
            rootView.findViewById(R.id.view_wendujian).setTag(RemoteNameUtil.getKey(remote, 812));
            rootView.findViewById(R.id.view_wendujian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_wendujian)).setImageResource(R.drawable.quick_hou3);
            rootView.findViewById(R.id.view_wendujian).setOnClickListener(null);
        }
        // Key type 833 goes to view_fengliang.
        if (hasKeyOfType(remote, 833)) {
            ((ImageView) rootView.findViewById(R.id.view_fengliang)).setImageResource(R.drawable.btn_quick_wind_amount);
            rootView.findViewById(R.id.view_fengliang).setTag(RemoteNameUtil.getKey(remote, 833));
            rootView.findViewById(R.id.view_fengliang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_fengliang)).setImageResource(R.drawable.quick_fengliang3);
            rootView.findViewById(R.id.view_fengliang).setOnClickListener(null);
        }
        // With key type 835 the vertical button is shown and the combined button hidden. Without
        // it, only the image and listener change and the visibilities keep whatever they already
        // had.
        if (hasKeyOfType(remote, 835)) { //有垂直
            rootView.findViewById(R.id.view_fengxiang_vertical).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_fengxiang_vertical_horizontal).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.view_fengxiang_vertical)).setImageResource(R.drawable.btn_quick_wind_vertical);
            rootView.findViewById(R.id.view_fengxiang_vertical).setTag(RemoteNameUtil.getKey(remote, 835));
            rootView.findViewById(R.id.view_fengxiang_vertical).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_fengxiang_vertical)).setImageResource(R.drawable.quick_wind_vertical3);
            rootView.findViewById(R.id.view_fengxiang_vertical).setOnClickListener(null);
        }


        // With key type 870 the combined button wins over 835 because this block runs later: a
        // remote with both keys ends with the combined button shown and both vertical views
        // hidden.
        if (hasKeyOfType(remote, 870)) { //有上下出风
            rootView.findViewById(R.id.view_fengxiang_vertical_horizontal).setVisibility(View.VISIBLE); //上下出风
            rootView.findViewById(R.id.view_fengxiang_vertical).setVisibility(View.GONE); //上下
            rootView.findViewById(R.id.view_show_wind_vertical).setVisibility(View.GONE); //上下
            ((ImageView) rootView.findViewById(R.id.view_fengxiang_vertical_horizontal)).setImageResource(R.drawable.btn_quick_wind_vertical_horizontal);
            rootView.findViewById(R.id.view_fengxiang_vertical_horizontal).setTag(RemoteNameUtil.getKey(remote, 870));
            rootView.findViewById(R.id.view_fengxiang_vertical_horizontal).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_fengxiang_vertical_horizontal)).setImageResource(R.drawable.quick_shangxia3);
            rootView.findViewById(R.id.view_fengxiang_vertical_horizontal).setOnClickListener(null);
        }

        // Key type 834 changes only the image and listener of the horizontal button, not its
        // visibility.
        if (hasKeyOfType(remote, 834)) {
            ((ImageView) rootView.findViewById(R.id.view_fengxiang_horizontal)).setImageResource(R.drawable.btn_quick_wind_horizontal);
            rootView.findViewById(R.id.view_fengxiang_horizontal).setTag(RemoteNameUtil.getKey(remote, 834));
            rootView.findViewById(R.id.view_fengxiang_horizontal).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().sendAirKey(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.view_fengxiang_horizontal)).setImageResource(R.drawable.quick_wind_horizontal3);
            rootView.findViewById(R.id.view_fengxiang_horizontal).setOnClickListener(null);
        }

    }

    /**
     * Binds the single button of the camera layout, cam_camera, to key type 852.
     */
    public void bindCameraView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        if (hasKeyOfType(remote, 852)) {
            ((ImageView) rootView.findViewById(R.id.cam_camera)).setImageResource(R.drawable.btn_quick_shutter);
            rootView.findViewById(R.id.cam_camera).setTag(RemoteNameUtil.getKey(remote, 852));
            rootView.findViewById(R.id.cam_camera).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.cam_camera)).setImageResource(R.drawable.quick_zhaoxiang3);
            rootView.findViewById(R.id.cam_camera).setOnClickListener(null);
        }

    }

    /**
     * Binds the dcam_ ids to key types 800, 822, 852 and 817 to 821; key type 852 uses the same
     * images as cam_camera in bindCameraView.
     */
    public void bindDigitalCameraView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.dcam_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.dcam_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.dcam_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.dcam_dianyuan).setOnClickListener(null);
        }
        // Key type 822 goes to dcam_menu_button with btn_quick_menu enabled and quick_menu3
        // disabled.
        if (hasKeyOfType(remote, 822)) {
            ((ImageView) rootView.findViewById(R.id.dcam_menu_button)).setImageResource(R.drawable.btn_quick_menu);
            rootView.findViewById(R.id.dcam_menu_button).setTag(RemoteNameUtil.getKey(remote, 822));
            rootView.findViewById(R.id.dcam_menu_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_menu_button)).setImageResource(R.drawable.quick_menu3);
            rootView.findViewById(R.id.dcam_menu_button).setOnClickListener(null);
        }
        // Same key type and images as the single button in bindCameraView, so the two layouts
        // behave alike for this key.
        if (hasKeyOfType(remote, 852)) {
            ((ImageView) rootView.findViewById(R.id.dcam_shutter)).setImageResource(R.drawable.btn_quick_shutter);
            rootView.findViewById(R.id.dcam_shutter).setTag(RemoteNameUtil.getKey(remote, 852));
            rootView.findViewById(R.id.dcam_shutter).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_shutter)).setImageResource(R.drawable.quick_zhaoxiang3);
            rootView.findViewById(R.id.dcam_shutter).setOnClickListener(null);
        }

        // Key types 817 to 821 use the btn_quick_menu_* images when enabled and the quick_menu_*2
        // images when disabled, as on the dv, ott, projector and stb pages.
        if (hasKeyOfType(remote, 817)) {
            ((ImageView) rootView.findViewById(R.id.dcam_ok)).setImageResource(R.drawable.btn_quick_menu_ok);
            rootView.findViewById(R.id.dcam_ok).setTag(RemoteNameUtil.getKey(remote, 817));
            rootView.findViewById(R.id.dcam_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_ok)).setImageResource(R.drawable.quick_menu_ok2);
            rootView.findViewById(R.id.dcam_ok).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 818)) {
            ((ImageView) rootView.findViewById(R.id.dcam_shang)).setImageResource(R.drawable.btn_quick_menu_up);
            rootView.findViewById(R.id.dcam_shang).setTag(RemoteNameUtil.getKey(remote, 818));
            rootView.findViewById(R.id.dcam_shang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_shang)).setImageResource(R.drawable.quick_menu_up2);
            rootView.findViewById(R.id.dcam_shang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 819)) {
            ((ImageView) rootView.findViewById(R.id.dcam_xia)).setImageResource(R.drawable.btn_quick_menu_down);
            rootView.findViewById(R.id.dcam_xia).setTag(RemoteNameUtil.getKey(remote, 819));
            rootView.findViewById(R.id.dcam_xia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_xia)).setImageResource(R.drawable.quick_menu_down2);
            rootView.findViewById(R.id.dcam_xia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 820)) {
            ((ImageView) rootView.findViewById(R.id.dcam_zuo)).setImageResource(R.drawable.btn_quick_menu_left);
            rootView.findViewById(R.id.dcam_zuo).setTag(RemoteNameUtil.getKey(remote, 820));
            rootView.findViewById(R.id.dcam_zuo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_zuo)).setImageResource(R.drawable.quick_menu_left2);
            rootView.findViewById(R.id.dcam_zuo).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 821)) {
            ((ImageView) rootView.findViewById(R.id.dcam_you)).setImageResource(R.drawable.btn_quick_menu_right);
            rootView.findViewById(R.id.dcam_you).setTag(RemoteNameUtil.getKey(remote, 821));
            rootView.findViewById(R.id.dcam_you).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dcam_you)).setImageResource(R.drawable.quick_menu_right2);
            rootView.findViewById(R.id.dcam_you).setOnClickListener(null);
        }

    }

    /**
     * Binds the dv_ ids to key types 826, 827, 800, 839, 825, 824 and 817 to 821. The amplifier
     * page binds 826, 827, 825 and 824 with the same images.
     */
    public void bindDvView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        // Key type 826 goes to dv_bofang, 827 to dv_stop.
        if (hasKeyOfType(remote, 826)) {
            ((ImageView) rootView.findViewById(R.id.dv_bofang)).setImageResource(R.drawable.btn_quick_pause);
            rootView.findViewById(R.id.dv_bofang).setTag(RemoteNameUtil.getKey(remote, 826));
            rootView.findViewById(R.id.dv_bofang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_bofang)).setImageResource(R.drawable.quick_bofang3);
            rootView.findViewById(R.id.dv_bofang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 827)) {
            ((ImageView) rootView.findViewById(R.id.dv_stop)).setImageResource(R.drawable.btn_quick_stop);
            rootView.findViewById(R.id.dv_stop).setTag(RemoteNameUtil.getKey(remote, 827));
            rootView.findViewById(R.id.dv_stop).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_stop)).setImageResource(R.drawable.quick_tingzhi3);
            rootView.findViewById(R.id.dv_stop).setOnClickListener(null);
        }

        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.dv_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.dv_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.dv_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.dv_dianyuan).setOnClickListener(null);
        }
        // Key type 839 goes to dv_kaicang with btn_quick_open enabled and quick_chudie3 disabled.
        if (hasKeyOfType(remote, 839)) {
            ((ImageView) rootView.findViewById(R.id.dv_kaicang)).setImageResource(R.drawable.btn_quick_open);
            rootView.findViewById(R.id.dv_kaicang).setTag(RemoteNameUtil.getKey(remote, 839));
            rootView.findViewById(R.id.dv_kaicang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_kaicang)).setImageResource(R.drawable.quick_chudie3);
            rootView.findViewById(R.id.dv_kaicang).setOnClickListener(null);
        }
        // Key type 825 uses btn_quick_rewind and 824 uses btn_quick_forward when enabled.
        if (hasKeyOfType(remote, 825)) {
            ((ImageView) rootView.findViewById(R.id.dv_syq)).setImageResource(R.drawable.btn_quick_rewind);
            rootView.findViewById(R.id.dv_syq).setTag(RemoteNameUtil.getKey(remote, 825));
            rootView.findViewById(R.id.dv_syq).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_syq)).setImageResource(R.drawable.quick_houtui3);
            rootView.findViewById(R.id.dv_syq).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 824)) {
            ((ImageView) rootView.findViewById(R.id.dv_xyq)).setImageResource(R.drawable.btn_quick_forward);
            rootView.findViewById(R.id.dv_xyq).setTag(RemoteNameUtil.getKey(remote, 824));
            rootView.findViewById(R.id.dv_xyq).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_xyq)).setImageResource(R.drawable.quick_kuaijin3);
            rootView.findViewById(R.id.dv_xyq).setOnClickListener(null);
        }
        // Key types 817 to 821 follow, each checked on its own.
        if (hasKeyOfType(remote, 817)) {
            ((ImageView) rootView.findViewById(R.id.dv_ok)).setImageResource(R.drawable.btn_quick_menu_ok);
            rootView.findViewById(R.id.dv_ok).setTag(RemoteNameUtil.getKey(remote, 817));
            rootView.findViewById(R.id.dv_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_ok)).setImageResource(R.drawable.quick_menu_ok2);
            rootView.findViewById(R.id.dv_ok).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 818)) {
            ((ImageView) rootView.findViewById(R.id.dv_shang)).setImageResource(R.drawable.btn_quick_menu_up);
            rootView.findViewById(R.id.dv_shang).setTag(RemoteNameUtil.getKey(remote, 818));
            rootView.findViewById(R.id.dv_shang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_shang)).setImageResource(R.drawable.quick_menu_up2);
            rootView.findViewById(R.id.dv_shang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 819)) {
            ((ImageView) rootView.findViewById(R.id.dv_xia)).setImageResource(R.drawable.btn_quick_menu_down);
            rootView.findViewById(R.id.dv_xia).setTag(RemoteNameUtil.getKey(remote, 819));
            rootView.findViewById(R.id.dv_xia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_xia)).setImageResource(R.drawable.quick_menu_down2);
            rootView.findViewById(R.id.dv_xia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 820)) {
            ((ImageView) rootView.findViewById(R.id.dv_zuo)).setImageResource(R.drawable.btn_quick_menu_left);
            rootView.findViewById(R.id.dv_zuo).setTag(RemoteNameUtil.getKey(remote, 820));
            rootView.findViewById(R.id.dv_zuo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_zuo)).setImageResource(R.drawable.quick_menu_left2);
            rootView.findViewById(R.id.dv_zuo).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 821)) {
            ((ImageView) rootView.findViewById(R.id.dv_you)).setImageResource(R.drawable.btn_quick_menu_right);
            rootView.findViewById(R.id.dv_you).setTag(RemoteNameUtil.getKey(remote, 821));
            rootView.findViewById(R.id.dv_you).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.dv_you)).setImageResource(R.drawable.quick_menu_right2);
            rootView.findViewById(R.id.dv_you).setOnClickListener(null);
        }
    }

    /**
     * Binds the fan layout's four ids to key types 800, 836, 837 and 838; key type 838 is also
     * used by jhq_speed with the same images.
     */
    public void bindFanView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.fan_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.fan_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.fan_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.fan_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.fan_dianyuan).setOnClickListener(null);
        }
        // Key type 836 goes to fan_yaotou with btn_quick_head_shaking enabled and quick_yaotou3
        // disabled.
        if (hasKeyOfType(remote, 836)) {
            ((ImageView) rootView.findViewById(R.id.fan_yaotou)).setImageResource(R.drawable.btn_quick_head_shaking);
            rootView.findViewById(R.id.fan_yaotou).setTag(RemoteNameUtil.getKey(remote, 836));
            rootView.findViewById(R.id.fan_yaotou).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.fan_yaotou)).setImageResource(R.drawable.quick_yaotou3);
            rootView.findViewById(R.id.fan_yaotou).setOnClickListener(null);
        }
        // Key type 837 goes to fan_fenglei, 838 to fan_fengsu.
        if (hasKeyOfType(remote, 837)) {
            ((ImageView) rootView.findViewById(R.id.fan_fenglei)).setImageResource(R.drawable.btn_quick_wind_class);
            rootView.findViewById(R.id.fan_fenglei).setTag(RemoteNameUtil.getKey(remote, 837));
            rootView.findViewById(R.id.fan_fenglei).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.fan_fenglei)).setImageResource(R.drawable.quick_fenglei3);
            rootView.findViewById(R.id.fan_fenglei).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 838)) {
            ((ImageView) rootView.findViewById(R.id.fan_fengsu)).setImageResource(R.drawable.btn_quick_wind_velocity);
            rootView.findViewById(R.id.fan_fengsu).setTag(RemoteNameUtil.getKey(remote, 838));
            rootView.findViewById(R.id.fan_fengsu).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.fan_fengsu)).setImageResource(R.drawable.quick_fengsu3);
            rootView.findViewById(R.id.fan_fengsu).setOnClickListener(null);
        }
    }

    /**
     * Type 8 remotes are bound exactly as the default case: one button per usable key.
     */
    public void bindOtherView(View rootView, final Remote remote) {
        bindGenericView(rootView, remote);
    }

    /**
     * Uses the same eight key types as bindViewingScreenView but sends through send, not
     * sendAirKey, and shows no air state indicators.
     */
    public void bindAirConditionerView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.air_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.air_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.air_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.air_dianyuan).setOnClickListener(null);
        }

        // Key type 832 goes to air_moshi, 811 and 812 to air_wendujia and air_wendujian.
        if (hasKeyOfType(remote, 832)) {
            ((ImageView) rootView.findViewById(R.id.air_moshi)).setImageResource(R.drawable.btn_quick_mode);
            rootView.findViewById(R.id.air_moshi).setTag(RemoteNameUtil.getKey(remote, 832));
            rootView.findViewById(R.id.air_moshi).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_moshi)).setImageResource(R.drawable.quick_moshi3);
            rootView.findViewById(R.id.air_moshi).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 811)) {
            ((ImageView) rootView.findViewById(R.id.air_wendujia)).setImageResource(R.drawable.quick_btn_up);
            rootView.findViewById(R.id.air_wendujia).setTag(RemoteNameUtil.getKey(remote, 811));
            rootView.findViewById(R.id.air_wendujia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_wendujia)).setImageResource(R.drawable.quick_qian3);
            rootView.findViewById(R.id.air_wendujia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 812)) {
            ((ImageView) rootView.findViewById(R.id.air_wendujian)).setImageResource(R.drawable.quick_btn_down);
            rootView.findViewById(R.id.air_wendujian).setTag(RemoteNameUtil.getKey(remote, 812));
            rootView.findViewById(R.id.air_wendujian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_wendujian)).setImageResource(R.drawable.quick_hou3);
            rootView.findViewById(R.id.air_wendujian).setOnClickListener(null);
        }
        // Key type 833 goes to air_fengliang.
        if (hasKeyOfType(remote, 833)) {
            ((ImageView) rootView.findViewById(R.id.air_fengliang)).setImageResource(R.drawable.btn_quick_wind_amount);
            rootView.findViewById(R.id.air_fengliang).setTag(RemoteNameUtil.getKey(remote, 833));
            rootView.findViewById(R.id.air_fengliang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_fengliang)).setImageResource(R.drawable.quick_fengliang3);
            rootView.findViewById(R.id.air_fengliang).setOnClickListener(null);
        }

        // As on the viewing-screen page, key type 835 shows the vertical button and hides the
        // combined one; without it the visibilities are left as they are.
        if (hasKeyOfType(remote, 835)) { //有垂直
            rootView.findViewById(R.id.air_fengxiang_vertical).setVisibility(View.VISIBLE); //上下
            rootView.findViewById(R.id.air_fengxiang_vertical_horizontal).setVisibility(View.GONE); //上下
            ((ImageView) rootView.findViewById(R.id.air_fengxiang_vertical)).setImageResource(R.drawable.btn_quick_wind_vertical);
            rootView.findViewById(R.id.air_fengxiang_vertical).setTag(RemoteNameUtil.getKey(remote, 835));
            rootView.findViewById(R.id.air_fengxiang_vertical).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_fengxiang_vertical)).setImageResource(R.drawable.quick_wind_vertical3);
            rootView.findViewById(R.id.air_fengxiang_vertical).setOnClickListener(null);
        }

        // Running after the 835 block, key type 870 takes precedence: with both keys only the
        // combined button shows. Unlike the viewing-screen binder there is no status indicator to
        // hide here.
        if (hasKeyOfType(remote, 870)) { //有上下出风
            rootView.findViewById(R.id.air_fengxiang_vertical_horizontal).setVisibility(View.VISIBLE); //上下出风
            rootView.findViewById(R.id.air_fengxiang_vertical).setVisibility(View.GONE); //上下
            ((ImageView) rootView.findViewById(R.id.air_fengxiang_vertical_horizontal)).setImageResource(R.drawable.btn_quick_wind_vertical_horizontal);
            rootView.findViewById(R.id.air_fengxiang_vertical_horizontal).setTag(RemoteNameUtil.getKey(remote, 870));
            rootView.findViewById(R.id.air_fengxiang_vertical_horizontal).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_fengxiang_vertical_horizontal)).setImageResource(R.drawable.quick_shangxia3);
            rootView.findViewById(R.id.air_fengxiang_vertical_horizontal).setOnClickListener(null);
        }

        // Key type 834 sets only the image and listener of air_fengxiang_horizontal.
        if (hasKeyOfType(remote, 834)) {
            ((ImageView) rootView.findViewById(R.id.air_fengxiang_horizontal)).setImageResource(R.drawable.btn_quick_wind_horizontal);
            rootView.findViewById(R.id.air_fengxiang_horizontal).setTag(RemoteNameUtil.getKey(remote, 834));
            rootView.findViewById(R.id.air_fengxiang_horizontal).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.air_fengxiang_horizontal)).setImageResource(R.drawable.quick_wind_horizontal3);
            rootView.findViewById(R.id.air_fengxiang_horizontal).setOnClickListener(null);
        }
    }

    /**
     * Shows one labelled button per usable key instead of a fixed layout. Keys with no infrared
     * codes are left out, so they get no button.
     */
    public void bindGenericView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));

        // Keeps the keys in remote order but only those with at least one infrared code, the same
        // usability rule as hasKeyOfType. Example: fifteen usable keys fill all twelve buttons and
        // the last three are not shown; five usable keys fill buttons 0 to 4 and hide the other
        // seven.
        List<RemoteKey> tmpKeys = new ArrayList<RemoteKey>();
        for (RemoteKey remoteKey : remote.getKeys()) {
            if (remoteKey.getInfrareds() != null && remoteKey.getInfrareds().size() > 0) {
                tmpKeys.add(remoteKey);
            }
        }
        for (int m = 0; m < customButtonIds.length; m++) {
            final Button customBtn = (Button) rootView.findViewById(customButtonIds[m]);
            // Buttons past the number of usable keys are hidden, not disabled.
            if (m < tmpKeys.size()) {
                // A key whose name is null or blank after trimming is labelled with
                // RemoteNameUtil.getKeyName for its type; otherwise its own name is shown.
                customBtn.setText(tmpKeys.get(m).getName() == null || tmpKeys.get(m).getName().trim().equals("") ? RemoteNameUtil.getKeyName(tmpKeys.get(m).getType()) : tmpKeys.get(m).getName());
                customBtn.setTag(tmpKeys.get(m));
                customBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTips(getActivity());
                        IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                    }
                });
                // Switches the text to white on press and back to blue_slight on release or
                // cancel; returning false leaves the event to the button, so the click listener
                // above still fires.
                customBtn.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            customBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                            customBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_slight));
                        }
                        return false;
                    }
                });
            } else {
                customBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the ott_ ids to key types 800, 806, 817 to 821, 809, 810, 1010 and 822.
     */
    public void bindOttView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));

        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.ott_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.ott_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.ott_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.ott_dianyuan).setOnClickListener(null);
        }
        // Key type 806 goes to ott_fanhui with btn_quick_fanhui enabled and quick_back3 disabled,
        // the same pair the projector and stb pages use.
        if (hasKeyOfType(remote, 806)) {
            ((ImageView) rootView.findViewById(R.id.ott_fanhui)).setImageResource(R.drawable.btn_quick_fanhui);
            rootView.findViewById(R.id.ott_fanhui).setTag(RemoteNameUtil.getKey(remote, 806));
            rootView.findViewById(R.id.ott_fanhui).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_fanhui)).setImageResource(R.drawable.quick_back3);
            rootView.findViewById(R.id.ott_fanhui).setOnClickListener(null);
        }
        // Key types 817 to 821 use the btn_quick_menu_* and quick_menu_*2 pairs.
        if (hasKeyOfType(remote, 817)) {
            ((ImageView) rootView.findViewById(R.id.ott_ok)).setImageResource(R.drawable.btn_quick_menu_ok);
            rootView.findViewById(R.id.ott_ok).setTag(RemoteNameUtil.getKey(remote, 817));
            rootView.findViewById(R.id.ott_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_ok)).setImageResource(R.drawable.quick_menu_ok2);
            rootView.findViewById(R.id.ott_ok).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 818)) {
            ((ImageView) rootView.findViewById(R.id.ott_shang)).setImageResource(R.drawable.btn_quick_menu_up);
            rootView.findViewById(R.id.ott_shang).setTag(RemoteNameUtil.getKey(remote, 818));
            rootView.findViewById(R.id.ott_shang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_shang)).setImageResource(R.drawable.quick_menu_up2);
            rootView.findViewById(R.id.ott_shang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 819)) {
            ((ImageView) rootView.findViewById(R.id.ott_xia)).setImageResource(R.drawable.btn_quick_menu_down);
            rootView.findViewById(R.id.ott_xia).setTag(RemoteNameUtil.getKey(remote, 819));
            rootView.findViewById(R.id.ott_xia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_xia)).setImageResource(R.drawable.quick_menu_down2);
            rootView.findViewById(R.id.ott_xia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 820)) {
            ((ImageView) rootView.findViewById(R.id.ott_zuo)).setImageResource(R.drawable.btn_quick_menu_left);
            rootView.findViewById(R.id.ott_zuo).setTag(RemoteNameUtil.getKey(remote, 820));
            rootView.findViewById(R.id.ott_zuo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_zuo)).setImageResource(R.drawable.quick_menu_left2);
            rootView.findViewById(R.id.ott_zuo).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 821)) {
            ((ImageView) rootView.findViewById(R.id.ott_you)).setImageResource(R.drawable.btn_quick_menu_right);
            rootView.findViewById(R.id.ott_you).setTag(RemoteNameUtil.getKey(remote, 821));
            rootView.findViewById(R.id.ott_you).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_you)).setImageResource(R.drawable.quick_menu_right2);
            rootView.findViewById(R.id.ott_you).setOnClickListener(null);
        }
        // Here key types 809 and 810 drive ott_fangda and ott_suofang, while the projector page
        // binds pro_fangda and pro_suofang to key types 813 and 814.
        if (hasKeyOfType(remote, 809)) {
            ((ImageView) rootView.findViewById(R.id.ott_fangda)).setImageResource(R.drawable.btn_quick_add);
            rootView.findViewById(R.id.ott_fangda).setTag(RemoteNameUtil.getKey(remote, 809));
            rootView.findViewById(R.id.ott_fangda).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_fangda)).setImageResource(R.drawable.quick_jia3);
            rootView.findViewById(R.id.ott_fangda).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 810)) {
            ((ImageView) rootView.findViewById(R.id.ott_suofang)).setImageResource(R.drawable.btn_quick_minus);
            rootView.findViewById(R.id.ott_suofang).setTag(RemoteNameUtil.getKey(remote, 810));
            rootView.findViewById(R.id.ott_suofang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_suofang)).setImageResource(R.drawable.quick_jian3);
            rootView.findViewById(R.id.ott_suofang).setOnClickListener(null);
        }
        // Key type 1010 goes to ott_home, 822 to ott_menu.
        if (hasKeyOfType(remote, 1010)) {
            ((ImageView) rootView.findViewById(R.id.ott_home)).setImageResource(R.drawable.btn_quick_home);
            rootView.findViewById(R.id.ott_home).setTag(RemoteNameUtil.getKey(remote, 1010));
            rootView.findViewById(R.id.ott_home).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_home)).setImageResource(R.drawable.quick_zhuye3);
            rootView.findViewById(R.id.ott_home).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 822)) {
            ((ImageView) rootView.findViewById(R.id.ott_menu)).setImageResource(R.drawable.btn_quick_caidan);
            rootView.findViewById(R.id.ott_menu).setTag(RemoteNameUtil.getKey(remote, 822));
            rootView.findViewById(R.id.ott_menu).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.ott_menu)).setImageResource(R.drawable.quick_caidan3);
            rootView.findViewById(R.id.ott_menu).setOnClickListener(null);
        }
    }

    /**
     * Binds the pro_ ids to key types 800, 806, 817 to 821, 813 and 814.
     */
    public void bindProjectorView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));

        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.pro_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.pro_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.pro_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.pro_dianyuan).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 806)) {
            ((ImageView) rootView.findViewById(R.id.pro_fanhui)).setImageResource(R.drawable.btn_quick_fanhui);
            rootView.findViewById(R.id.pro_fanhui).setTag(RemoteNameUtil.getKey(remote, 806));
            rootView.findViewById(R.id.pro_fanhui).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_fanhui)).setImageResource(R.drawable.quick_back3);
            rootView.findViewById(R.id.pro_fanhui).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 817)) {
            ((ImageView) rootView.findViewById(R.id.pro_ok)).setImageResource(R.drawable.btn_quick_menu_ok);
            rootView.findViewById(R.id.pro_ok).setTag(RemoteNameUtil.getKey(remote, 817));
            rootView.findViewById(R.id.pro_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_ok)).setImageResource(R.drawable.quick_menu_ok2);
            rootView.findViewById(R.id.pro_ok).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 818)) {
            ((ImageView) rootView.findViewById(R.id.pro_shang)).setImageResource(R.drawable.btn_quick_menu_up);
            rootView.findViewById(R.id.pro_shang).setTag(RemoteNameUtil.getKey(remote, 818));
            rootView.findViewById(R.id.pro_shang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_shang)).setImageResource(R.drawable.quick_menu_up2);
            rootView.findViewById(R.id.pro_shang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 819)) {
            ((ImageView) rootView.findViewById(R.id.pro_xia)).setImageResource(R.drawable.btn_quick_menu_down);
            rootView.findViewById(R.id.pro_xia).setTag(RemoteNameUtil.getKey(remote, 819));
            rootView.findViewById(R.id.pro_xia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_xia)).setImageResource(R.drawable.quick_menu_down2);
            rootView.findViewById(R.id.pro_xia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 820)) {
            ((ImageView) rootView.findViewById(R.id.pro_zuo)).setImageResource(R.drawable.btn_quick_menu_left);
            rootView.findViewById(R.id.pro_zuo).setTag(RemoteNameUtil.getKey(remote, 820));
            rootView.findViewById(R.id.pro_zuo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_zuo)).setImageResource(R.drawable.quick_menu_left2);
            rootView.findViewById(R.id.pro_zuo).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 821)) {
            ((ImageView) rootView.findViewById(R.id.pro_you)).setImageResource(R.drawable.btn_quick_menu_right);
            rootView.findViewById(R.id.pro_you).setTag(RemoteNameUtil.getKey(remote, 821));
            rootView.findViewById(R.id.pro_you).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_you)).setImageResource(R.drawable.quick_menu_right2);
            rootView.findViewById(R.id.pro_you).setOnClickListener(null);
        }
        // Key types 813 and 814 use the quick_btn_up/quick_qian3 and quick_btn_down/quick_hou3
        // pairs.
        if (hasKeyOfType(remote, 813)) {
            ((ImageView) rootView.findViewById(R.id.pro_fangda)).setImageResource(R.drawable.quick_btn_up);
            rootView.findViewById(R.id.pro_fangda).setTag(RemoteNameUtil.getKey(remote, 813));
            rootView.findViewById(R.id.pro_fangda).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_fangda)).setImageResource(R.drawable.quick_qian3);
            rootView.findViewById(R.id.pro_fangda).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 814)) {
            ((ImageView) rootView.findViewById(R.id.pro_suofang)).setImageResource(R.drawable.quick_btn_down);
            rootView.findViewById(R.id.pro_suofang).setTag(RemoteNameUtil.getKey(remote, 814));
            rootView.findViewById(R.id.pro_suofang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.pro_suofang)).setImageResource(R.drawable.quick_hou3);
            rootView.findViewById(R.id.pro_suofang).setOnClickListener(null);
        }
    }

    /**
     * Binds the stb_ ids to key types 800, 806, 817 to 821, 809, 810, 807 and 808; types 5 and 10
     * both reach this binder.
     */
    public void bindStbView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.stb_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.stb_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.stb_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.stb_dianyuan).setOnClickListener(null);
        }
        // Key type 806 goes to stb_fanhui.
        if (hasKeyOfType(remote, 806)) {
            ((ImageView) rootView.findViewById(R.id.stb_fanhui)).setImageResource(R.drawable.btn_quick_fanhui);
            rootView.findViewById(R.id.stb_fanhui).setTag(RemoteNameUtil.getKey(remote, 806));
            rootView.findViewById(R.id.stb_fanhui).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_fanhui)).setImageResource(R.drawable.quick_back3);
            rootView.findViewById(R.id.stb_fanhui).setOnClickListener(null);
        }
        // Key types 817 to 821 follow, each checked on its own.
        if (hasKeyOfType(remote, 817)) {
            ((ImageView) rootView.findViewById(R.id.stb_ok)).setImageResource(R.drawable.btn_quick_menu_ok);
            rootView.findViewById(R.id.stb_ok).setTag(RemoteNameUtil.getKey(remote, 817));
            rootView.findViewById(R.id.stb_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_ok)).setImageResource(R.drawable.quick_menu_ok2);
            rootView.findViewById(R.id.stb_ok).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 818)) {
            ((ImageView) rootView.findViewById(R.id.stb_shang)).setImageResource(R.drawable.btn_quick_menu_up);
            rootView.findViewById(R.id.stb_shang).setTag(RemoteNameUtil.getKey(remote, 818));
            rootView.findViewById(R.id.stb_shang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_shang)).setImageResource(R.drawable.quick_menu_up2);
            rootView.findViewById(R.id.stb_shang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 819)) {
            ((ImageView) rootView.findViewById(R.id.stb_xia)).setImageResource(R.drawable.btn_quick_menu_down);
            rootView.findViewById(R.id.stb_xia).setTag(RemoteNameUtil.getKey(remote, 819));
            rootView.findViewById(R.id.stb_xia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_xia)).setImageResource(R.drawable.quick_menu_down2);
            rootView.findViewById(R.id.stb_xia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 820)) {
            ((ImageView) rootView.findViewById(R.id.stb_zuo)).setImageResource(R.drawable.btn_quick_menu_left);
            rootView.findViewById(R.id.stb_zuo).setTag(RemoteNameUtil.getKey(remote, 820));
            rootView.findViewById(R.id.stb_zuo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_zuo)).setImageResource(R.drawable.quick_menu_left2);
            rootView.findViewById(R.id.stb_zuo).setOnClickListener(null);
        }


        // The disabled image for key type 821 here is quick_menu_right1.
        if (hasKeyOfType(remote, 821)) {
            ((ImageView) rootView.findViewById(R.id.stb_you)).setImageResource(R.drawable.btn_quick_menu_right);
            rootView.findViewById(R.id.stb_you).setTag(RemoteNameUtil.getKey(remote, 821));
            rootView.findViewById(R.id.stb_you).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_you)).setImageResource(R.drawable.quick_menu_right1);
            rootView.findViewById(R.id.stb_you).setOnClickListener(null);
        }
        // Key types 809 and 810 go to stb_yinliangjia and stb_yinliangjian with btn_quick_add and
        // btn_quick_minus enabled.
        if (hasKeyOfType(remote, 809)) {
            ((ImageView) rootView.findViewById(R.id.stb_yinliangjia)).setImageResource(R.drawable.btn_quick_add);
            rootView.findViewById(R.id.stb_yinliangjia).setTag(RemoteNameUtil.getKey(remote, 809));
            rootView.findViewById(R.id.stb_yinliangjia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_yinliangjia)).setImageResource(R.drawable.quick_jia3);
            rootView.findViewById(R.id.stb_yinliangjia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 810)) {
            ((ImageView) rootView.findViewById(R.id.stb_yinliangjian)).setImageResource(R.drawable.btn_quick_minus);
            rootView.findViewById(R.id.stb_yinliangjian).setTag(RemoteNameUtil.getKey(remote, 810));
            rootView.findViewById(R.id.stb_yinliangjian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_yinliangjian)).setImageResource(R.drawable.quick_jian3);
            rootView.findViewById(R.id.stb_yinliangjian).setOnClickListener(null);
        }
        // Key types 807 and 808 go to stb_pindaojia and stb_pindaojian; the tv page binds the same
        // pair with the same images.
        if (hasKeyOfType(remote, 807)) {
            ((ImageView) rootView.findViewById(R.id.stb_pindaojia)).setImageResource(R.drawable.quick_btn_up);
            rootView.findViewById(R.id.stb_pindaojia).setTag(RemoteNameUtil.getKey(remote, 807));
            rootView.findViewById(R.id.stb_pindaojia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_pindaojia)).setImageResource(R.drawable.quick_qian3);
            rootView.findViewById(R.id.stb_pindaojia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 808)) {
            ((ImageView) rootView.findViewById(R.id.stb_pindaojian)).setImageResource(R.drawable.quick_btn_down);
            rootView.findViewById(R.id.stb_pindaojian).setTag(RemoteNameUtil.getKey(remote, 808));
            rootView.findViewById(R.id.stb_pindaojian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.stb_pindaojian)).setImageResource(R.drawable.quick_hou3);
            rootView.findViewById(R.id.stb_pindaojian).setOnClickListener(null);
        }
    }

    /**
     * Binds the tv_ ids to key types 800, 804, 801, 803, 809, 810, 807 and 808.
     */
    public void bindTvView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.tv_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.tv_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.tv_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.tv_dianyuan).setOnClickListener(null);
        }
        // Key type 804 goes to tv_jingyin with btn_quick_mute enabled; the amplifier page uses the
        // same pair.
        if (hasKeyOfType(remote, 804)) {
            ((ImageView) rootView.findViewById(R.id.tv_jingyin)).setImageResource(R.drawable.btn_quick_mute);
            rootView.findViewById(R.id.tv_jingyin).setTag(RemoteNameUtil.getKey(remote, 804));
            rootView.findViewById(R.id.tv_jingyin).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_jingyin)).setImageResource(R.drawable.quick_jingyin3);
            rootView.findViewById(R.id.tv_jingyin).setOnClickListener(null);
        }
        // Key type 801 goes to tv_av, 803 to tv_huikan.
        if (hasKeyOfType(remote, 801)) {
            ((ImageView) rootView.findViewById(R.id.tv_av)).setImageResource(R.drawable.btn_quick_signal);
            rootView.findViewById(R.id.tv_av).setTag(RemoteNameUtil.getKey(remote, 801));
            rootView.findViewById(R.id.tv_av).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_av)).setImageResource(R.drawable.quick_tv3);
            rootView.findViewById(R.id.tv_av).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 803)) {
            ((ImageView) rootView.findViewById(R.id.tv_huikan)).setImageResource(R.drawable.btn_quick_look_back);
            rootView.findViewById(R.id.tv_huikan).setTag(RemoteNameUtil.getKey(remote, 803));
            rootView.findViewById(R.id.tv_huikan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_huikan)).setImageResource(R.drawable.quick_fanhui3);
            rootView.findViewById(R.id.tv_huikan).setOnClickListener(null);
        }
        // Key types 809 and 810 use btn_quick_add/quick_jia3 and btn_quick_minus/quick_jian3.
        if (hasKeyOfType(remote, 809)) {
            ((ImageView) rootView.findViewById(R.id.tv_yinliangjia)).setImageResource(R.drawable.btn_quick_add);
            rootView.findViewById(R.id.tv_yinliangjia).setTag(RemoteNameUtil.getKey(remote, 809));
            rootView.findViewById(R.id.tv_yinliangjia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_yinliangjia)).setImageResource(R.drawable.quick_jia3);
            rootView.findViewById(R.id.tv_yinliangjia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 810)) {
            ((ImageView) rootView.findViewById(R.id.tv_yinliangjian)).setImageResource(R.drawable.btn_quick_minus);
            rootView.findViewById(R.id.tv_yinliangjian).setTag(RemoteNameUtil.getKey(remote, 810));
            rootView.findViewById(R.id.tv_yinliangjian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_yinliangjian)).setImageResource(R.drawable.quick_jian3);
            rootView.findViewById(R.id.tv_yinliangjian).setOnClickListener(null);
        }
        // Key types 807 and 808 use the quick_btn_up and quick_btn_down images when enabled.
        if (hasKeyOfType(remote, 807)) {
            ((ImageView) rootView.findViewById(R.id.tv_pindaojia)).setImageResource(R.drawable.quick_btn_up);
            rootView.findViewById(R.id.tv_pindaojia).setTag(RemoteNameUtil.getKey(remote, 807));
            rootView.findViewById(R.id.tv_pindaojia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_pindaojia)).setImageResource(R.drawable.quick_qian3);
            rootView.findViewById(R.id.tv_pindaojia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 808)) {
            ((ImageView) rootView.findViewById(R.id.tv_pindaojian)).setImageResource(R.drawable.quick_btn_down);
            rootView.findViewById(R.id.tv_pindaojian).setTag(RemoteNameUtil.getKey(remote, 808));
            rootView.findViewById(R.id.tv_pindaojian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.tv_pindaojian)).setImageResource(R.drawable.quick_hou3);
            rootView.findViewById(R.id.tv_pindaojian).setOnClickListener(null);
        }

    }

    /**
     * Binds the rsq_ ids to key types 800, 832, 811, 812, 1021, 1011, 1020 and 1022.
     */
    public void bindRsqView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));
        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.rsq_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.rsq_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.rsq_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.rsq_dianyuan).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 832)) {
            ((ImageView) rootView.findViewById(R.id.rsq_mode)).setImageResource(R.drawable.btn_quick_mode);
            rootView.findViewById(R.id.rsq_mode).setTag(RemoteNameUtil.getKey(remote, 832));
            rootView.findViewById(R.id.rsq_mode).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_mode)).setImageResource(R.drawable.quick_moshi3);
            rootView.findViewById(R.id.rsq_mode).setOnClickListener(null);
        }
        // Key types 811 and 812 go to rsq_temp_up and rsq_temp_down; the air-conditioner pages
        // bind the same two types.
        if (hasKeyOfType(remote, 811)) {
            ((ImageView) rootView.findViewById(R.id.rsq_temp_up)).setImageResource(R.drawable.quick_btn_up);
            rootView.findViewById(R.id.rsq_temp_up).setTag(RemoteNameUtil.getKey(remote, 811));
            rootView.findViewById(R.id.rsq_temp_up).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_temp_up)).setImageResource(R.drawable.quick_qian3);
            rootView.findViewById(R.id.rsq_temp_up).setOnClickListener(null);
        }

        if (hasKeyOfType(remote, 812)) {
            ((ImageView) rootView.findViewById(R.id.rsq_temp_down)).setImageResource(R.drawable.quick_btn_down);
            rootView.findViewById(R.id.rsq_temp_down).setTag(RemoteNameUtil.getKey(remote, 812));
            rootView.findViewById(R.id.rsq_temp_down).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_temp_down)).setImageResource(R.drawable.quick_hou3);
            rootView.findViewById(R.id.rsq_temp_down).setOnClickListener(null);
        }
        // Key type 1021 goes to rsq_book, 1011 to rsq_setting.
        if (hasKeyOfType(remote, 1021)) {
            ((ImageView) rootView.findViewById(R.id.rsq_book)).setImageResource(R.drawable.btn_quick_book);
            rootView.findViewById(R.id.rsq_book).setTag(RemoteNameUtil.getKey(remote, 1021));
            rootView.findViewById(R.id.rsq_book).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_book)).setImageResource(R.drawable.quick_yuyue3);
            rootView.findViewById(R.id.rsq_book).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 1011)) {
            ((ImageView) rootView.findViewById(R.id.rsq_setting)).setImageResource(R.drawable.btn_quick_setting);
            rootView.findViewById(R.id.rsq_setting).setTag(RemoteNameUtil.getKey(remote, 1011));
            rootView.findViewById(R.id.rsq_setting).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_setting)).setImageResource(R.drawable.quick_shehzi3);
            rootView.findViewById(R.id.rsq_setting).setOnClickListener(null);
        }
        // Key type 1020 goes to rsq_keep_warm, 1022 to rsq_ok.
        if (hasKeyOfType(remote, 1020)) {
            ((ImageView) rootView.findViewById(R.id.rsq_keep_warm)).setImageResource(R.drawable.btn_quick_kw);
            rootView.findViewById(R.id.rsq_keep_warm).setTag(RemoteNameUtil.getKey(remote, 1020));
            rootView.findViewById(R.id.rsq_keep_warm).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_keep_warm)).setImageResource(R.drawable.quick_baowen3);
            rootView.findViewById(R.id.rsq_keep_warm).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 1022)) {
            ((ImageView) rootView.findViewById(R.id.rsq_ok)).setImageResource(R.drawable.btn_quick_ok);
            rootView.findViewById(R.id.rsq_ok).setTag(RemoteNameUtil.getKey(remote, 1022));
            rootView.findViewById(R.id.rsq_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.rsq_ok)).setImageResource(R.drawable.quick_ok3);
            rootView.findViewById(R.id.rsq_ok).setOnClickListener(null);
        }
    }

    /**
     * Binds the jhq_ ids to key types 800, 832, 838, 900 and 876.
     */
    public void bindJhqRemoteView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));

        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.jhq_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.jhq_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.jhq_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.jhq_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.jhq_dianyuan).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 832)) {
            ((ImageView) rootView.findViewById(R.id.jhq_mode)).setImageResource(R.drawable.btn_quick_mode);
            rootView.findViewById(R.id.jhq_mode).setTag(RemoteNameUtil.getKey(remote, 832));
            rootView.findViewById(R.id.jhq_mode).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.jhq_mode)).setImageResource(R.drawable.quick_moshi3);
            rootView.findViewById(R.id.jhq_mode).setOnClickListener(null);
        }
        // Key type 838 goes to jhq_speed with the same images as fan_fengsu.
        if (hasKeyOfType(remote, 838)) {
            ((ImageView) rootView.findViewById(R.id.jhq_speed)).setImageResource(R.drawable.btn_quick_wind_velocity);
            rootView.findViewById(R.id.jhq_speed).setTag(RemoteNameUtil.getKey(remote, 838));
            rootView.findViewById(R.id.jhq_speed).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.jhq_speed)).setImageResource(R.drawable.quick_fengsu3);
            rootView.findViewById(R.id.jhq_speed).setOnClickListener(null);
        }

        // Key type 900 goes to jhq_auto, 876 to jhq_time.
        if (hasKeyOfType(remote, 900)) {
            ((ImageView) rootView.findViewById(R.id.jhq_auto)).setImageResource(R.drawable.btn_quick_auto);
            rootView.findViewById(R.id.jhq_auto).setTag(RemoteNameUtil.getKey(remote, 900));
            rootView.findViewById(R.id.jhq_auto).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.jhq_auto)).setImageResource(R.drawable.quick_auto3);
            rootView.findViewById(R.id.jhq_auto).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 876)) {
            ((ImageView) rootView.findViewById(R.id.jhq_time)).setImageResource(R.drawable.btn_quick_time);
            rootView.findViewById(R.id.jhq_time).setTag(RemoteNameUtil.getKey(remote, 876));
            rootView.findViewById(R.id.jhq_time).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.jhq_time)).setImageResource(R.drawable.quick_time3);
            rootView.findViewById(R.id.jhq_time).setOnClickListener(null);
        }
    }

    /**
     * Binds the amp_ ids to key types 800, 804, 809, 810, 826, 827, 825 and 824, with the same
     * images the tv and dv pages use for those types.
     */
    public void bindAmplifierView(View rootView, final Remote remote) {
        TextView txtRemoteName = rootView.findViewById(R.id.txtview_remote_name);
        txtRemoteName.setText(RemoteNameUtil.getRemoteName(remote));

        if (hasKeyOfType(remote, 800)) {
            ((ImageView) rootView.findViewById(R.id.amp_dianyuan)).setImageResource(R.drawable.btn_quick_power);
            rootView.findViewById(R.id.amp_dianyuan).setTag(RemoteNameUtil.getKey(remote, 800));
            rootView.findViewById(R.id.amp_dianyuan).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_dianyuan)).setImageResource(R.drawable.img_quick_power3);
            rootView.findViewById(R.id.amp_dianyuan).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 804)) {
            ((ImageView) rootView.findViewById(R.id.amp_jingyin)).setImageResource(R.drawable.btn_quick_mute);
            rootView.findViewById(R.id.amp_jingyin).setTag(RemoteNameUtil.getKey(remote, 804));
            rootView.findViewById(R.id.amp_jingyin).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_jingyin)).setImageResource(R.drawable.quick_jingyin3);
            rootView.findViewById(R.id.amp_jingyin).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 809)) {
            ((ImageView) rootView.findViewById(R.id.amp_yinliangjia)).setImageResource(R.drawable.btn_quick_add);
            rootView.findViewById(R.id.amp_yinliangjia).setTag(RemoteNameUtil.getKey(remote, 809));
            rootView.findViewById(R.id.amp_yinliangjia).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_yinliangjia)).setImageResource(R.drawable.quick_jia3);
            rootView.findViewById(R.id.amp_yinliangjia).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 810)) {
            ((ImageView) rootView.findViewById(R.id.amp_yinliangjian)).setImageResource(R.drawable.btn_quick_minus);
            rootView.findViewById(R.id.amp_yinliangjian).setTag(RemoteNameUtil.getKey(remote, 810));
            rootView.findViewById(R.id.amp_yinliangjian).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_yinliangjian)).setImageResource(R.drawable.quick_jian3);
            rootView.findViewById(R.id.amp_yinliangjian).setOnClickListener(null);
        }
        // Key types 826 and 827 go to amp_bofang and amp_stop.
        if (hasKeyOfType(remote, 826)) {
            ((ImageView) rootView.findViewById(R.id.amp_bofang)).setImageResource(R.drawable.btn_quick_pause);
            rootView.findViewById(R.id.amp_bofang).setTag(RemoteNameUtil.getKey(remote, 826));
            rootView.findViewById(R.id.amp_bofang).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_bofang)).setImageResource(R.drawable.quick_bofang3);
            rootView.findViewById(R.id.amp_bofang).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 827)) {
            ((ImageView) rootView.findViewById(R.id.amp_stop)).setImageResource(R.drawable.btn_quick_stop);
            rootView.findViewById(R.id.amp_stop).setTag(RemoteNameUtil.getKey(remote, 827));
            rootView.findViewById(R.id.amp_stop).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_stop)).setImageResource(R.drawable.quick_tingzhi3);
            rootView.findViewById(R.id.amp_stop).setOnClickListener(null);
        }
        // Key types 825 and 824 go to amp_syq and amp_xyq.
        if (hasKeyOfType(remote, 825)) {
            ((ImageView) rootView.findViewById(R.id.amp_syq)).setImageResource(R.drawable.btn_quick_rewind);
            rootView.findViewById(R.id.amp_syq).setTag(RemoteNameUtil.getKey(remote, 825));
            rootView.findViewById(R.id.amp_syq).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_syq)).setImageResource(R.drawable.quick_houtui3);
            rootView.findViewById(R.id.amp_syq).setOnClickListener(null);
        }
        if (hasKeyOfType(remote, 824)) {
            ((ImageView) rootView.findViewById(R.id.amp_xyq)).setImageResource(R.drawable.btn_quick_forward);
            rootView.findViewById(R.id.amp_xyq).setTag(RemoteNameUtil.getKey(remote, 824));
            rootView.findViewById(R.id.amp_xyq).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTips(getActivity());
                    IrSender.getInstance().send(remote, (RemoteKey) v.getTag());
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.amp_xyq)).setImageResource(R.drawable.quick_kuaijin3);
            rootView.findViewById(R.id.amp_xyq).setOnClickListener(null);
        }
    }


    // Only the first key of the given type decides whether it is usable.
    public boolean hasKeyOfType(Remote remote, int type) {
        // A null remote or a null key list counts as having no key. Null entries are skipped.
        // Example: keys [type 809 with no codes, type 809 with codes] give false for 809, because
        // the first match already returns.
        if (remote == null)
            return false;
        if (remote.getKeys() != null) {
            for (RemoteKey remoteKey : remote.getKeys()) {
                if (remoteKey != null && remoteKey.getType() == type) {
                    return remoteKey.getInfrareds() != null && remoteKey.getInfrareds().size() > 0;
                }
            }
        }
        return false;
    }


    /**
     * Builds one page per remote. The page view itself is the key object, so isViewFromObject is
     * an identity check and destroyItem removes that same view.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            // Null-safe count; the list is created in the constructor.
            return remotes == null ? 0 : remotes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built when the pager asks for it, so the binders run again when a page
            // comes back after the pager destroyed it.
            View view = createRemoteView(remotes.get(position));
            // The view id is set to the position so airStateReceiver can find the current page
            // with viewPager.findViewById.
            view.setId(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Vibrates only when the user setting in UserDataManager allows it; every key listener calls
     * this before sending.
     */
    private void showTips(Context context) {
        if (UserDataManager.getInstance().isVibratable())
            SystemUtils.vibrate(context);
    }
}
