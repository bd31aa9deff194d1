/*
 * Shows the RF door devices for one device id in a grid, with a separate panel when there are
 * none. The fragment is the view side of a presenter built in onCreateView from the id given to
 * newInstance. It passes grid clicks, history button taps and main-thread EventBus events to that
 * presenter. The presenter answers through showDevices, refreshDevices or one of the show* methods
 * that start another activity. Devices are requested in onResume and whenever the fragment becomes
 * visible to the user, and EventBus registration follows that visibility.
 */
package com.elnotra.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.presenter.RfDoorDevicesPresenterImpl;
import com.elnotra.rfdevice.view.RfDoorDevicesContract.RfDoorDevicesPresenter;
import com.elnotra.rfdevice.view.RfDoorDevicesContract.RfDoorDevicesView;
import com.elnotra.util.AppLauncher;
import com.elnotra.view.IxtetroEdaRfDevicesAdapter;
import com.elnotra.widget.MyGridView;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.RfSecurityEventActivity;
import com.ixtetro.icontrol.RfSecurityHistoryActivity;
import com.ixtetro.scale.main.ScaleMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxtetroRfDoorDevicesFragment extends Fragment  implements RfDoorDevicesView {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.btn_history)
    Button btnHistory;
    @BindView(R.id.gridview_rfdevices)
    MyGridView gridviewRfdevices;
    @BindView(R.id.rlayout_devices)
    LinearLayout rlayoutDevices;
    @BindView(R.id.rlayout_no_device)
    RelativeLayout rlayoutNoDevice;
    @BindView(R.id.txtview_notify_settings_warning)
    TextView mTxtviewNotifySettingsWarning;

    /**
     * Created in onCreateView, so it is null before the view exists; callers that can run earlier
     * check for null first.
     */
    RfDoorDevicesPresenter presenter;
    IxtetroEdaRfDevicesAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; showDevices passes later lists to the adapter
     * through setDevices rather than through this field.
     */
    List<DoorMagDevice> deviceList;

    /**
     * Read from the fragment arguments in onCreate and passed to the presenter; stays null if the
     * fragment was made without arguments.
     */
    private String deviceId;

    public IxtetroRfDoorDevicesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param rfDeviceId the device id, read back as deviceId in onCreate.
     * @return A new instance of fragment IxtetroRfDoorDevicesFragment.
     */
    public static IxtetroRfDoorDevicesFragment newInstance(String rfDeviceId) {
        // rfDeviceId is stored under ARG_PARAM1 and read back as deviceId in onCreate, so it survives
        // the system re-creating the fragment.
        IxtetroRfDoorDevicesFragment fragment = new IxtetroRfDoorDevicesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, rfDeviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ixtetro_rf_door_devices, container, false);
        // Binding fills the @BindView fields; the grid setup below needs gridviewRfdevices to be
        // set.
        ButterKnife.bind(this, view);
        // The presenter gets this fragment as its view plus the device id, and is rebuilt each
        // time the view is created.
        presenter = new RfDoorDevicesPresenterImpl(this, deviceId);

        deviceList = new ArrayList<>();
        adapter = new IxtetroEdaRfDevicesAdapter(getActivity(), deviceList);

        gridviewRfdevices.setAdapter(adapter);
        gridviewRfdevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment does not look up the tapped device itself; the presenter decides
                // what a tap at this position does.
                presenter.onItemClick(parent, view, position, id);
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Registration comes and goes with setUserVisibleHint, so it is only undone here if the
        // fragment is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visible means subscribe and reload, hidden means unsubscribe, so events reach the
        // presenter only while the user can see this page.
        if (isVisibleToUser) {
            EventBus.getDefault().register(this);

            // The visibility hint can arrive before onCreateView has built the presenter; in that
            // case loading waits for onResume.
            if(presenter != null) {
                presenter.loadDevices();
            }
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event){
        if (presenter != null) {
            presenter.onEventMainThread(event);
        }
    }

    @OnClick(R.id.btn_history)
    public void onClick() {
        // What the history button opens is left to the presenter.
        presenter.onHistoryClick();
    }

    @Override
    public void showDevices(List<DoorMagDevice> deviceList) {
        if (adapter != null) {
            adapter.setDevices(deviceList);
        }

        if (rlayoutDevices == null || rlayoutNoDevice == null) return;
        rlayoutDevices.setVisibility(deviceList.size() != 0? View.VISIBLE : View.GONE);
        rlayoutNoDevice.setVisibility(deviceList.size() == 0? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSecurityEvents(String deviceSerial) {
        Intent intent = new Intent(getActivity(), RfSecurityEventActivity.class);
        // The extra key must match the one RfSecurityEventActivity reads; the same holds for the
        // keys in the two methods below.
        intent.putExtra("intent_param_device", deviceSerial);
        startActivity(intent);
    }

    @Override
    public void showSecurityHistory(String familyId) {
        Intent intent = new Intent(getActivity(), RfSecurityHistoryActivity.class);
        intent.putExtra("INTNET_PARAM_FAMILYID", familyId);
        startActivity(intent);
    }

    @Override
    public void showScaleMain(String deviceSerial) {
        Intent intent = new Intent(getActivity(), ScaleMainActivity.class);
        intent.putExtra("intent_parma_device", deviceSerial);
        startActivity(intent);
    }


    @Override
    public void refreshDevices() {
        // Redraws the grid without handing over a new list, for when devices already held by the
        // adapter have changed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads on every resume, in addition to the load in setUserVisibleHint, so the list is
        // current after coming back from another screen.
        presenter.loadDevices();


        try{
            // When notifications are off for the app, a warning is shown that opens the app's
            // settings page when tapped; otherwise the warning is hidden.
            if(AppLauncher.areNotificationsEnabled(getContext())){
                mTxtviewNotifySettingsWarning.setVisibility(View.GONE);
            }else{
                mTxtviewNotifySettingsWarning.setVisibility(View.VISIBLE);
                mTxtviewNotifySettingsWarning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action opens the system details page for the package named in the
                        // package: URI.
                        Intent lIntent = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:"
                                        + IControlApplication.getPackageNameCached()));
                        lIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getContext().startActivity(lIntent);
                    }
                });
            }
        }catch (Exception e){

        }

    }

}
