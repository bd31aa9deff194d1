/*
 * Shows one of three guide images as a page. newInstance stores the page index under "position" in
 * the argument bundle. onCreateView reads that index back and uses it to pick the drawable from
 * the static array; the index falls back to 0 when the fragment has no arguments.
 */
package com.elnotra.view.fragment;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixtetro.icontrol.R;

public class GuideFragment extends Fragment {
    private static final int[] guideImages = {R.drawable.eda_guide_1, R.drawable.eda_guide_2, R.drawable.eda_guide_3};

    public GuideFragment() {
    }

    public static Fragment newInstance(int position) {
        Fragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pos = 0;
        final BaseBundle arguments = getArguments();
        if (arguments != null) {
            pos = arguments.getInt("position");
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.eda_guide, null);
        ImageView imageView = view.findViewById(R.id.image);
        // pos must be 0, 1 or 2. Any other index passed to newInstance throws
        // ArrayIndexOutOfBoundsException here when the view is built.
        imageView.setImageResource(guideImages[pos]);
        return view;
    }
}
