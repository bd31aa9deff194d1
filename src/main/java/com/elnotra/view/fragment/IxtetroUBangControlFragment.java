/*
 * Shows the control grid for the current Wi-Fi plug and acts as the view side of a plug presenter,
 * which drives connection and navigation through the callbacks below. onCreate makes the
 * presenter. onCreateView then binds the views, registers with EventBus, builds the grid adapter
 * with a starting state and asks the presenter to connect. Connection results come back through
 * onConnectStateChanged, which switches the status panels and updates the adapter. Grid taps and
 * EventBus events are passed to the presenter. Dialogs let the user pick a remote to attach to the
 * plug, or send them off to add one.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.rfdevice.presenter.WifiPlugPresenterImpl;
import com.elnotra.rfdevice.view.contract.WifiPlugPresenter;
import com.elnotra.rfdevice.view.contract.WifiPlugView;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.RemoteSelectAdapter;
import com.elnotra.view.UbangControlAdapter;
import com.elnotra.voice.util.VoiceHelper;
import com.ixtetro.icontrol.BrandSelectActivity;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SyncStatusBaseFragment;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.IxtetroSocketSleepActivity;
import com.ixtetro.icontrol.UbangAddRfDeviceActivity;
import com.ixtetro.icontrol.UbangTimerTaskActivity;
import com.ixtetro.icontrol.WifiPlugShareActivity;
import com.ixtetro.icontrol.WifiPlugTempActivity;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxtetroUBangControlFragment extends SyncStatusBaseFragment implements WifiPlugView {

    private static final String TAG = "IxtetroUBangControlFragment";
    private static final String ARG_PARAM1 = "param1";
    @BindView(R.id.rlayout_connect_ing)
    RelativeLayout mRlayoutConnectIng;
    @BindView(R.id.rlayout_disconnect)
    RelativeLayout mRlayoutDisconnect;
    @BindView(R.id.rlayout_no_permission)
    RelativeLayout mRlayoutNoPermission;
    /**
     * Container for every panel that is not the grid itself; onConnectStateChanged shows it for
     * any state except CONNECTSUCCESS.
     */
    @BindView(R.id.llayout_connect_state)
    LinearLayout mLlayoutConnectState;
    @BindView(R.id.grdview_control)
    GridView mGrdviewControl;

    @BindView(R.id.text_permission)
    TextView mTextPermission;

    String mParam;

    LoadingDialog mUbangHelper;

    /**
     * Created in onCreate, so it exists before onCreateView calls connect() and before any grid
     * tap or event is forwarded.
     */
    WifiPlugPresenter mPresenter;
    /**
     * Filled each time showAirRemoteDialog runs; the confirm handler indexes it with the adapter's
     * selected position, so it must stay the list the adapter was built from.
     */
    List<Remote> mAirRemotes;

    RemoteSelectAdapter mRemoteAdapter;

    /**
     * Built in onCreateView before connect() is called; onConnectStateChanged and grid clicks both
     * read it.
     */
    UbangControlAdapter mControlAdapter;

    public IxtetroUBangControlFragment() {

    }

    /**
     * Puts the value in the argument bundle rather than a field, so it is kept when the system
     * recreates the fragment.
     */
    public static IxtetroUBangControlFragment newInstance(String param1) {
        IxtetroUBangControlFragment fragment = new IxtetroUBangControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void openWifiPlugTemp(String token) {
        startActivity(new Intent(getActivity(), WifiPlugTempActivity.class));
    }

    @Override
    public void showAirRemoteDialog(final WifiPlug wifiPlug, final Class targetClass) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder
                (getActivity());

        mAirRemotes = RemoteManager.getInstance().getAirRemotes();

        // Only used to tell "no remotes at all" apart from "remotes exist but none are air
        // remotes"; the list shown always comes from mAirRemotes.
        List<Remote> airRemotes = RemoteManager.getInstance().getRemotes();

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_wifiplug_list_remote, null);
        builder.setTitle(R.string.ixtetro_wifiplug_select_air);
        builder.setView(layout);

        ListView lstviewAirremote = (ListView) layout.findViewById(R.id.listview_airemote);
        RelativeLayout rlayoutAirList = (RelativeLayout) layout.findViewById(R.id.rlayout_airemotelist);
        RelativeLayout rlayoutNoAirRemote = (RelativeLayout) layout.findViewById(R.id.rlayout_no_airemote);
        TextView txtviewNoRemote = (TextView) layout.findViewById(R.id.txtview_no_airemote);

        // No remotes at all. The text and the button target depend on targetClass: null leads to
        // machine type selection for the current scene, non-null leads to brand selection with
        // machine type 2.
        if (airRemotes.size() == 0) {
            rlayoutNoAirRemote.setVisibility(View.VISIBLE);
            rlayoutAirList.setVisibility(View.GONE);
            String tip = "";
            if (targetClass == null) {
                txtviewNoRemote.setText(getActivity().getResources().getString(R.string.wifiplug_no_remotes));
                tip = getActivity().getResources().getString(R.string.remote_add_wifiplug);
            } else {
                txtviewNoRemote.setText(getActivity().getResources().getString(R.string.wifiplug_no_airremotes));
                tip = getActivity().getResources().getString(R.string.airremote_add_wifiplut);
            }
            builder.setNegativeButton(tip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (targetClass != null) {
                        openBrandSelect(2, getActivity());
                    } else {
                        Intent intent = new Intent(getActivity(), MachineTypeSelectActivity.class);
                        intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Remotes exist but none are in the air list; the UI and button behave exactly as in
            // the empty branch above.
            if (mAirRemotes.size() == 0) {
                rlayoutNoAirRemote.setVisibility(View.VISIBLE);
                rlayoutAirList.setVisibility(View.GONE);
                String tip = "";
                if (targetClass == null) {
                    txtviewNoRemote.setText(getActivity().getResources().getString(R.string.wifiplug_no_remotes));
                    tip = getActivity().getResources().getString(R.string.remote_add_wifiplug);
                } else {
                    txtviewNoRemote.setText(getActivity().getResources().getString(R.string.wifiplug_no_airremotes));
                    tip = getActivity().getResources().getString(R.string.airremote_add_wifiplut);
                }
                builder.setNegativeButton(tip, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (targetClass != null) {
                            openBrandSelect(2, getActivity());
                        } else {
                            Intent intent = new Intent(getActivity(), MachineTypeSelectActivity.class);
                            intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // At least one air remote, so the list replaces the empty panel and both buttons
                // are offered.
                rlayoutNoAirRemote.setVisibility(View.GONE);
                rlayoutAirList.setVisibility(View.VISIBLE);

                mRemoteAdapter = new RemoteSelectAdapter(mAirRemotes, getActivity());

                lstviewAirremote.setAdapter(mRemoteAdapter);

                ViewGroup.LayoutParams layoutParams = rlayoutAirList.getLayoutParams();

                // Each row is sized at 60dp. With four or more remotes the list is capped at five
                // rows (e.g. 7 remotes gives 300dp and the list scrolls). With fewer, Chinese
                // languages get one row per remote and others get one extra row, so 2 remotes
                // gives 120dp or 180dp.
                if (mAirRemotes.size() >= 4) {
                    layoutParams.height = VoiceHelper.dip2px(getActivity(), 60) * 5;
                } else {
                    Language language = Language.getLanguage();
                    if (language == Language.SIMPLIFIED_CHINESE || language == Language.TRADITIONAL_CHINESE) {
                        layoutParams.height = VoiceHelper.dip2px(getActivity(), 60) * mAirRemotes.size();
                    } else {
                        layoutParams.height = VoiceHelper.dip2px(getActivity(), 60) * (mAirRemotes.size() + 1);
                    }

                }
                // The list container's height only takes effect once the changed params are set
                // back on it.
                rlayoutAirList.setLayoutParams(layoutParams);

                // In the list case this button always goes to brand selection, whatever
                // targetClass is.
                builder.setNegativeButton(getActivity().getString(R.string.airremote_add_wifiplut), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openBrandSelect(2, getActivity());
                    }
                });

                // If nothing is selected (index -1) the dialog just closes. Otherwise the chosen
                // remote's id is written onto the passed plug, and a copy made with
                // fromOtherWifiPlug is saved through WifiPlugManager.
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mRemoteAdapter.getSelectedIndex() != -1) {
                            Remote remote = mAirRemotes.get(mRemoteAdapter.getSelectedIndex());
                            wifiPlug.setRemote_id(remote.getId());
                            WifiPlug newWifiPlug = WifiPlug.fromOtherWifiPlug(wifiPlug);
                            WifiPlugManager.getInstance().saveWifiPlug(newWifiPlug);

                            // Only callers that pass a target activity also push the binding to
                            // the network service and navigate; with null, the local save is the
                            // whole effect.
                            if (targetClass != null) {
                                // The bind request runs on its own thread so the UI-thread click
                                // handler doesn't wait for it. Its result code is not acted on
                                // here.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PlugNetworkService(IControlApplication.getAppContext())
                                                .bindRemote(wifiPlug.getToken(), wifiPlug.getRemote_id(), new PlugNetworkCallbacks.BindCallback() {
                                                    @Override
                                                    public void onResult(int resultCode) {

                                                    }
                                                });
                                    }
                                }).start();

                                // The activity starts right away without waiting for the bind; the
                                // original plug object, not the saved copy, becomes the manager's
                                // current plug.
                                Intent intent = new Intent(getActivity(), targetClass);
                                WifiPlugManager.getInstance().getCurrent().setWifiPlug(wifiPlug);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
        builder.create();

        builder.show();
    }


    @Override
    public void onConnectStateChanged(ConnectState state, WifiPlug wifiPlug) {
        mRlayoutNoPermission.setVisibility(state == ConnectState.NO_PERMISSION ? View.VISIBLE : View.GONE);
        mLlayoutConnectState.setVisibility(state != ConnectState.CONNECTSUCCESS ? View.VISIBLE : View.GONE);
        mRlayoutDisconnect.setVisibility(state == ConnectState.CONNECTERROR ? View.VISIBLE : View.GONE);
        mRlayoutConnectIng.setVisibility(state == ConnectState.CONNECTTING ? View.VISIBLE : View.GONE);

        // RF devices are loaded only for plugs whose group is 1, and only once the connection
        // succeeds.
        if (wifiPlug.getGroup() == 1) {
            if (state == ConnectState.CONNECTSUCCESS) {
                mPresenter.loadRfDevices();
            }
        }

        // The grid adapter is updated with every state, including failures, so it can reflect the
        // connection in its items.
        mControlAdapter.setConnectState(state);
    }

    @Override
    public void initContentView(View contentView) {

    }

    @Override
    public void openAddRfDevice(String token) {
        startActivity(new Intent(getActivity(), UbangAddRfDeviceActivity.class));
    }

    @Override
    public void openTimerTask(String token) {
        startActivity(new Intent(getActivity(), UbangTimerTaskActivity.class));
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void openShareOrLogin(String token) {
        // Sharing needs the app to be ready and a current user with a token; otherwise login opens
        // with an extra telling it to continue to plug sharing afterwards.
        Intent intent;
        if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null
                && VariableManager.getInstance().getCurrentUser().getToken() != null) {
            intent = new Intent(getActivity(), WifiPlugShareActivity.class);
        } else {
            intent = new Intent(getActivity(), TiQiaLoginActivity.class);
            intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_WIFI_PLUG_SHARE);
        }
        startActivity(intent);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
        }
        // The presenter gets this fragment as its view, so its callbacks land in the methods
        // above.
        mPresenter = new WifiPlugPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ixtetro_ubang_control, container, false);

        // Binding must happen first, since every @BindView field used below stays unset until
        // then. The EventBus registration is paired with the unregister in onDestroyView, so each
        // view creation registers once.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        WifiPlug wifiPlug = WifiPlugManager.getInstance().getCurrent().getWifiPlug();
        ConnectState state;
        // The starting state comes from whether the current plug still needs a connection, so the
        // grid is drawn right before the presenter reports.
        if (WifiPlugManager.needConnect(wifiPlug, IControlApplication.getAppContext())) {
            state = ConnectState.CONNECTTING;
        } else {
            state = ConnectState.CONNECTSUCCESS;
        }
        mControlAdapter = new UbangControlAdapter(getContext(), wifiPlug, state);
        mGrdviewControl.setAdapter(mControlAdapter);

        // Called only after mControlAdapter is set, because the presenter's state callback writes
        // to it.
        mPresenter.connect();

        mTextPermission.setText(getText(R.string.ubang_connect_no_permission));

        // Tapping the disconnected panel runs the same connect() again as a retry.
        mRlayoutDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.connect();
            }
        });

        mGrdviewControl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is turned into a control id by the adapter, so the presenter
                // never deals with positions.
                onControlSelected(mControlAdapter.getControlId(position));
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register in onCreateView; leaving it registered would keep delivering
        // events to this fragment after its views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * EventBus calls this on the main thread, and the presenter decides what each event means.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        mPresenter.onEventMainThread(event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showNoRemoteDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder
                (getActivity());

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_wifiplug_list_remote, null);
        builder.setTitle(R.string.standard_select_remote);
        builder.setView(layout);

        RelativeLayout rlayoutAirList = (RelativeLayout) layout.findViewById(R.id.rlayout_airemotelist);
        RelativeLayout rlayoutNoAirRemote = (RelativeLayout) layout.findViewById(R.id.rlayout_no_airemote);
        TextView txtviewNoRemote = (TextView) layout.findViewById(R.id.txtview_no_airemote);

        rlayoutNoAirRemote.setVisibility(View.VISIBLE);
        rlayoutAirList.setVisibility(View.GONE);
        String tip = getResources().getString(R.string.remote_add_wifiplug);
        txtviewNoRemote.setText(getResources().getString(R.string.wifiplug_no_remotes));
        builder.setNegativeButton(tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), MachineTypeSelectActivity.class);
                intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
                startActivity(intent);
            }
        });
        builder.create();

        builder.show();
    }

    /**
     * Starts from the given context, not the fragment. It passes the current scene number, the
     * machine type, match way 2 and a flag marking the remote as being added for a plug.
     */
    void openBrandSelect(int machineType, Context context) {
        Intent intent = new Intent(context, BrandSelectActivity.class);
        intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
        intent.putExtra("intent_params_machine_type", machineType);
        intent.putExtra("intent_params_match_way", 2);
        intent.putExtra("intent_params_add_ac_for_plug", true);
        context.startActivity(intent);
    }

    @Override
    public void openSocketSleep(String token) {
        startActivity(new Intent(getActivity(), IxtetroSocketSleepActivity.class));
    }

    /**
     * Public entry point for control actions; grid item clicks also come through here and are
     * handed to the presenter unchanged.
     */
    public void onControlSelected(int controlId) {
        mPresenter.onControlClick(controlId);
    }


    /**
     * Connection states the presenter reports. onConnectStateChanged gives visible panels to
     * CONNECTERROR, CONNECTTING and NO_PERMISSION. NONE shows only the bare state container.
     */
    public enum ConnectState {
        CONNECTSUCCESS,
        CONNECTERROR,
        CONNECTTING,
        NONE,
        NO_PERMISSION,
    }

}
