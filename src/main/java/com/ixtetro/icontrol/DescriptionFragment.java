package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows a single text description passed in at construction and kept in the arguments.
 */
public class DescriptionFragment extends Fragment {

    private String description;

    /**
     * Used when the fragment manager recreates the fragment; the description comes back from the
     * arguments.
     */
    public DescriptionFragment() {
    }

    public DescriptionFragment(String desc) {
        this.description = desc;
        Bundle args = new Bundle();
        args.putString("description", desc);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (description == null && getArguments() != null) {
            description = getArguments().getString("description");
        }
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
