/*
 * Serves a view built by the caller instead of inflating one. The no-argument constructor leaves
 * the view null, so onCreateView then returns null and the fragment shows no UI of its own.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class StaticViewFragment extends Fragment {

    private View view;

    public StaticViewFragment(View v) {
        this.view = v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    public StaticViewFragment() {
    }
}
