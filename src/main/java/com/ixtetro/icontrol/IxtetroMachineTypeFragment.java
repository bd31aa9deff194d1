/*
 * Shows a chooser of device kinds. Tapping a row asks the host activity, through
 * MachineTypeListener, to change its title, then swaps in the matching setup fragment in this
 * fragment's own container. Each swap adds a back-stack entry, so Back returns to the chooser. The
 * host must implement MachineTypeListener or attaching throws. The listener is cleared on detach,
 * which is why every title update checks it for null first, and the standard-remote row is hidden
 * when DeviceUtils reports no support for it.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.AppFlavor;
import com.elnotra.view.fragment.StandardRemoteProbeFragment;
import com.elnotra.view.fragment.WifiProbeFragment;

/**
 * 遥控设备种类选择
 */
public class IxtetroMachineTypeFragment extends Fragment {

    @BindView(R.id.rlayout_socket)
    RelativeLayout rlayoutSocket;
    @BindView(R.id.rlayout_ir)
    RelativeLayout rlayoutIr;
    @BindView(R.id.rlayout_wifibox)
    RelativeLayout rlayoutWifibox;
    @BindView(R.id.rlayout_yaoyao)
    RelativeLayout rlayoutYaoyao;
    @BindView(R.id.rlayout_manager)
    RelativeLayout rlayoutManager;
    private MachineTypeListener listener;


    public IxtetroMachineTypeFragment() {
    }

    /**
     * Creates the fragment with an empty argument Bundle; nothing in this class reads arguments
     * back.
     */
    public static IxtetroMachineTypeFragment newInstance() {
        IxtetroMachineTypeFragment fragment = new IxtetroMachineTypeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One handler serves four rows. Each case sets the host title first and then pushes the next
     * screen with commitWithBackStack.
     */
    @OnClick({R.id.rlayout_ir, R.id.rlayout_socket, R.id.rlayout_wifibox, R.id.rlayout_yaoyao})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_ir:
                if (listener != null) {
                    listener.setTitle(getString(R.string.control_ir));
                }
                Fragment fragment = new MachineTypeSelectFragment();
                commitWithBackStack(fragment);
                break;
            case R.id.rlayout_socket:
                //wifi智能家居
                if (listener != null) {
                    listener.setTitle(getString(R.string.add_wifi_plug));
                }
                // WifiProbeFragment gets 2 for the plug row and 3 for the box row; the numbers are
                // passed through as given.
                Fragment wifiPlugProbe = WifiProbeFragment.newInstance(2);
                commitWithBackStack(wifiPlugProbe);
                break;
            case R.id.rlayout_wifibox:
                if (listener != null) {
                    listener.setTitle(getString(R.string.no_ir_wifi_box));

                }
                Fragment fragmentWifiBox = WifiProbeFragment.newInstance(3);
                commitWithBackStack(fragmentWifiBox);
                break;
            case R.id.rlayout_yaoyao:
                //摇摇智能标准遥控
                if (listener != null) {
                    listener.setTitle(getString(R.string.standard_remote));
                }
                Fragment yaoyaoProbe = StandardRemoteProbeFragment.newInstance(3);
                commitWithBackStack(yaoyaoProbe);
                break;

            default:
                break;
        }

    }

    /**
     * Replaces whatever sits in this fragment's container (getId()), so the new screen takes this
     * one's place. addToBackStack(null) lets Back restore the chooser. commitAllowingStateLoss
     * commits even after the activity's state is saved, and the change can then be lost if the
     * activity is restored. getActivity() must be non-null, so this only works while the fragment
     * is attached.
     */
    private void commitWithBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getId(), fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ixtetro_machine_type, container, false);
        // Binding has to follow inflation and come before the visibility check below, because
        // rlayoutYaoyao stays null until it is bound.
        ButterKnife.bind(this, view);

        if(!DeviceUtils.isYaoyaoSupported(getActivity()))
            rlayoutYaoyao.setVisibility(View.GONE);
        if (IControlApplication.appOwner == AppFlavor.ABOV) {
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, rather than on the first tap, when the host cannot receive title
        // updates.
        if (activity instanceof MachineTypeListener) {
            listener = (MachineTypeListener) activity;
        }else{
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once detached; the null checks in onClick cover this state.
        listener = null;
    }



    public interface MachineTypeListener {
        void setTitle(String title);
    }

}
