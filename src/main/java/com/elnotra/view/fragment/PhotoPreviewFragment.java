package com.elnotra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnotra.util.AppLauncher;
import com.elnotra.util.ImageLoader;
import com.ixtetro.icontrol.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewFragment extends Fragment {

    private File imageFile;

    public PhotoPreviewFragment() {

    }

    /**
     * Stores the image reference under "URI" and the network flag under "NET"; onCreateView reads
     * both back.
     */
    public static Fragment newInstance(String uri, boolean net) {
        Fragment fragment = new PhotoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URI", uri);
        bundle.putBoolean("NET", net);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_preview, null);

        String uri = getArguments().getString("URI");
        boolean net = getArguments().getBoolean("NET");

        PhotoView photoView = (PhotoView) view.findViewById(R.id.imgView);

        if (!AppLauncher.isEmpty(uri)) {
            if (!net) {
                ImageLoader.getInstance(getActivity()).display(photoView, "file://" + uri);
            } else {
                ImageLoader.getInstance(getActivity()).display(photoView, uri);
            }
        }

        return view;
    }

}
