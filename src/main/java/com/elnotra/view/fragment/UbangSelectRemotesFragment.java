/*
 * Shows the infrared remotes and RF devices that can be picked. onCreateView binds the views,
 * builds a presenter with this fragment as its callback, attaches two empty adapters and asks the
 * presenter to load. The presenter reports back through updateRemotes, updateRfDevices and
 * updateViewState. Tapping a list row sends an event carrying the tapped item. The two add buttons
 * open screens for choosing a machine type or adding an RF device.
 */
package com.elnotra.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.ItemClickListener;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.presenter.RfRemoteSelectPresenterImpl;
import com.elnotra.rfdevice.view.RfRemoteSelectView;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.RemoteListAdapter4;
import com.elnotra.view.RfDeviceAdapter2;
import com.elnotra.widget.MyListView;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.UbangAddRfDeviceActivity;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示可选择的红外遥控器和射频设备列表
 */
public class UbangSelectRemotesFragment extends Fragment implements RfRemoteSelectView.RfRemoteSelectViewCallback {

    /**
     * The four view states that updateViewState receives from the presenter, ordered so the method
     * can compare against them with < and ==.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_SINGLE = 1;
    public static final int STATE_MULTIPLE = 2;
    public static final int STATE_FULL = 3;

    /**
     * Intent extra set to true when openMachineTypeSelect starts the type picker.
     */
    public static final String SELECT_REMOTE_FOR_TIMER_KEY = "select_remote_for_timer";

    RemoteListAdapter4 remoteAdapter;
    RfDeviceAdapter2 rfDeviceAdapter;

    /**
     * Created in onCreateView with this fragment as its view callback.
     */
    RfRemoteSelectView.RfRemoteSelectPresenter presenter;

    @BindView(R.id.list_remotes)
    MyListView listRemotes;
    @BindView(R.id.list_rf_devices)
    MyListView listRfDevices;
    @BindView(R.id.btn_remote)
    Button btnRemote;
    @BindView(R.id.img_no_remote)
    ImageView imgNoRemote;
    @BindView(R.id.text_ir_remote)
    TextView textIrRemote;
    @BindView(R.id.rlayout_list)
    RelativeLayout rlayoutList;
    @BindView(R.id.btn_rf_remote)
    Button btnRfRemote;
    @BindView(R.id.rlayout_add)
    RelativeLayout rlayoutAdd;
    @BindView(R.id.text_rf_remote)
    TextView textRfRemote;

    public static UbangSelectRemotesFragment newInstance(){
        return new UbangSelectRemotesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ubang_select_remotes, container, false);

        ButterKnife.bind(this, view);

        // The presenter is created before the adapters, but loadData is only called after both
        // adapters exist, because its callbacks write into them.
        presenter = new RfRemoteSelectPresenterImpl(this);

        remoteAdapter = new RemoteListAdapter4(getActivity(), new ArrayList<Remote>());
        listRemotes.setAdapter(remoteAdapter);

        listRemotes.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Event 12006 carries the Remote at the tapped position, as returned by the
                // adapter.
                new Event(12006, parent.getItemAtPosition(position)).send();
            }
        });

        rfDeviceAdapter = new RfDeviceAdapter2(getActivity(), new ArrayList<RfDevice>());
        listRfDevices.setAdapter(rfDeviceAdapter);

        listRfDevices.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Event 12009 carries the RfDevice at the tapped position.
                new Event(12009, parent.getItemAtPosition(position)).send();
            }
        });

        presenter.loadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so items added in the screens this fragment opens show up on
        // return. On first display loadData therefore runs twice: once here and once in
        // onCreateView.
        presenter.loadData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @OnClick({R.id.btn_remote, R.id.btn_rf_remote, R.id.textview_already_possess_remote})
    public void onClick(View view) {
        // Only btn_remote and btn_rf_remote lead to another screen. The RF case reaches default,
        // which just breaks.
        switch (view.getId()) {
            case R.id.btn_remote:
                openMachineTypeSelect();
                break;
            case R.id.btn_rf_remote:
                openAddRfDevice();
            default:
                break;
        }
    }

    private void openMachineTypeSelect() {
        Intent intent = new Intent(getActivity(), MachineTypeSelectActivity.class);
        Scene scene = RemoteManager.getInstance().getCurrentScene();
        // The scene number is added only when a current scene exists. The timer-selection flag is
        // always set to true.
        if (scene != null)
            intent.putExtra("intent_params_scene_id", scene.getNo());
        intent.putExtra(SELECT_REMOTE_FOR_TIMER_KEY, true);
        getActivity().startActivity(intent);
    }

    private void openAddRfDevice() {
        Intent intent = new Intent(getActivity(), UbangAddRfDeviceActivity.class);
        startActivity(intent);
    }

    @Override
    public void updateRemotes(List<Remote> remotes) {
        remoteAdapter.setRemotes(remotes);

    }

    @Override
    public void updateRfDevices(List<RfDevice> list) {
        rfDeviceAdapter.updateModels(list);
    }

    @Override
    public void updateViewState(int state) {
        // STATE_EMPTY (0) and STATE_SINGLE (1) hide the RF heading; STATE_MULTIPLE and STATE_FULL
        // show it. STATE_EMPTY also shows the add layout in place of the list. For example, state
        // 1 shows the list and hides both the add layout and the heading.
        textRfRemote.setVisibility(state < STATE_MULTIPLE ? View.GONE : View.VISIBLE);

        rlayoutAdd.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        rlayoutList.setVisibility(state == STATE_EMPTY ? View.GONE : View.VISIBLE);
    }
}
