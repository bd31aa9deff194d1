package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows a single text description passed in at construction.
 */
public class DescriptionFragment extends Fragment {

    private String description;

    public DescriptionFragment(String desc) {
        this.description = desc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_desc, null);
        TextView txtDesc = (TextView) view.findViewById(R.id.txt_fragment_desc);
        // A null or empty description shows "..." so the text view is never blank.
        if (description == null || description.equals("")) {
            txtDesc.setText("...");
        } else {
            txtDesc.setText(this.description);
        }
        return view;
    }
}
