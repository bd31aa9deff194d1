/*
 * Builds the Smart tab inside the StatusBarFragment frame. initViews hides the left button and
 * sets the title, and initData puts a SmartSceneMainFragment into the container. The two strings
 * given to newInstance are passed on to it.
 */
package com.ixtetro.icontrol.smart;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.main.StatusBarFragment;
import com.ixtetro.smartscene.main.SmartSceneMainFragment;

/**
 * The Smart tab of the main screen: the smart-scene list (SmartSceneMainFragment) under the tab's
 * title.
 */
public class IxtetroSmartFragment extends StatusBarFragment {

    /**
     * Argument keys; their values go to the smart-scene list unchanged.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static IxtetroSmartFragment newInstance(String param1, String param2) {
        IxtetroSmartFragment fragment = new IxtetroSmartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ixtetro_smart;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        // a tab has no back button
        rootView.findViewById(R.id.rlayout_left_btn).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.txtview_title)).setText(R.string.smart_scene);
    }

    @Override
    public void initData(View rootView, Bundle savedInstanceState) {
        // After recreation the child fragment is restored by the child fragment manager.
        if (getChildFragmentManager().findFragmentById(R.id.layout_container) == null) {
            // With no arguments, both values are empty strings; with arguments but a missing key,
            // getString gives null.
            String param1 = getArguments() == null ? "" : getArguments().getString(ARG_PARAM1);
            String param2 = getArguments() == null ? "" : getArguments().getString(ARG_PARAM2);
            // commitAllowingStateLoss lets the transaction go through even after the state was
            // saved, though it is then lost if the fragment is restored later.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, SmartSceneMainFragment.newInstance(param1, param2))
                    .commitAllowingStateLoss();
        }
    }
}
