package com.ixtetro.view.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtetro.remote.entity.Scene;

/**
 * Base of the main screen's tab pages: the page's layout (getLayoutId, 0 for a page that builds
 * its own view) is inflated, then initViews and initData run on it, in that order.
 */
public abstract class BaseTabFragment extends Fragment {

    /** The scene (room) whose remote the page shows; pages set it when they resolve their remote. */
    protected Scene scene;

    public abstract int getLayoutId();

    public abstract void initViews(View rootView, Bundle savedInstanceState);

    public abstract void initData(View rootView, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView, savedInstanceState);
        initData(rootView, savedInstanceState);
        return rootView;
    }
}
