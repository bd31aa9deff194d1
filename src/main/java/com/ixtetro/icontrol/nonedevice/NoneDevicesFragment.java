package com.ixtetro.icontrol.nonedevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.RemoteManager;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.main.StatusBarFragment;

import interact.OnInteractBaseRemoteActListener;

/**
 * The remote tab while the current room has no remote and no RF device: a hint and a button that
 * adds a remote (appliance type selection). Once a remote, TV box or RF device exists on return or
 * when the page is shown again, the main screen is asked to show the remote tab.
 */
public class NoneDevicesFragment extends StatusBarFragment {

    private OnInteractBaseRemoteActListener listener;

    public static NoneDevicesFragment newInstance() {
        NoneDevicesFragment fragment = new NoneDevicesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setOnInteractListener(OnInteractBaseRemoteActListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_none_devices;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.btn_none_devices_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MachineTypeSelectActivity.class);
                // The scene number is passed only when a current scene exists.
                if (RemoteManager.getInstance().getCurrentScene() != null) {
                    intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            requestRemoteTabIfAny();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestRemoteTabIfAny();
        }
    }

    private void requestRemoteTabIfAny() {
        if (listener != null && hasRemotes()) {
            listener.onTabRemoteRequested();
        }
    }

    private static boolean hasRemotes() {
        return RemoteManager.getInstance().getCurrentScene() != null
                && RemoteManager.getInstance().getCurrentScene().getRemotes() != null
                && !RemoteManager.getInstance().getCurrentScene().getRemotes().isEmpty()
                || !BaseRemoteHelper.getBaseRemotes(RemoteManager.getInstance().getCurrentScene()).isEmpty()
                || !RfDeviceManager.getInstance().getDevices().isEmpty();
    }
}
