package com.elnotra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

/**
 * The actions of a remote's menu that lead away from the remote: its key skin, editing its IR
 * codes by learning, and rating it.
 */
public class ActivityUtil {

    private static final String TAG = "ActivityUtil";

    private final Activity activity;

    public ActivityUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets the user pick white or black keys for the remote layout; the choice is broadcast as
     * "action_remote_layout_skin_changed" with "action_param_new_sckstyle" 0 (white) or 1
     * (black), which the remote's screen applies to its layout.
     */
    public void applySkin(Scene scene, View remoteLayout) {
        String[] items = {activity.getString(R.string.notice_bg_white), activity.getString(R.string.notice_bg_black)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("action_remote_layout_skin_changed");
                        intent.setPackage(activity.getPackageName());
                        intent.putExtra("action_param_new_sckstyle", which);
                        activity.sendBroadcast(intent);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Opens the learning screen on the shown remote (the current one), to learn its keys again.
     */
    public void editIrCodes(Remote remote, int sceneNo) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.ixtetro.icontrol.DiyStepTwoActivity");
        intent.putExtra("ISNEWDIY", false);
        intent.putExtra("intent_params_scene_id", sceneNo);
        intent.putExtra("machineType", remote.getType());
        activity.startActivity(intent);
    }

    /**
     * Opens the app's page in the store, where the user rates it.
     */
    public void showComment(Remote remote) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no store app to rate remote " + remote.getId());
        }
    }
}
