package com.elnotra.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.elnotra.util.UrlNavigator;

/**
 * A personal ad. Its link is a web address, opened as the app opens addresses, or an address of
 * another app, handed to the system.
 */
public class PersonalAdFragment extends Fragment {

    public static void openLink(Activity activity, String link) {
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        if (UrlNavigator.isHttpUrl(link)) {
            UrlNavigator.openUrl(activity, link);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // No app takes the address.
        }
    }
}
