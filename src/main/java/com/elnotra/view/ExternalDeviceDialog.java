/*
 * Shows a dialog when an external device is detected, asking whether to rotate the screen, with a
 * checkbox that turns off later prompts. The constructor builds the whole dialog once. Both
 * buttons save the checkbox state to VariableManager before dismissing. Only the rotate button
 * then calls the static startRemoteActivityWithRotation, which picks the next orientation, stores
 * it through ScreenUtil, applies it to the activity and opens BaseRemoteActivity. The remaining
 * methods show, dismiss and query the dialog, and change the builder's title.
 */
package com.elnotra.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;

import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceCheck;
import com.elnotra.dev.DeviceType;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;

public class ExternalDeviceDialog {

    CommonDialog.DialogBuilder dialogBuilder;
    CommonDialog dialog;
    CheckBox noMoreNoticeBox;

    IControlBaseActivity activity;

    /**
     * A null deviceType leaves the title unset. Every builder setting must come before create() at
     * the end, because the dialog is made from the builder's state at that moment.
     */
    public ExternalDeviceDialog(final IControlBaseActivity activity, DeviceType deviceType) {
        this.activity = activity;
        dialogBuilder = new CommonDialog.DialogBuilder(activity);
        if (deviceType != null) {
            dialogBuilder.setTitle(activity.getString(R.string.dialog_title_device_insert, DeviceCheck.getDeviceName(deviceType)));
        }
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_external_device_insert, null);
        noMoreNoticeBox = (CheckBox) layout.findViewById(R.id.checkbox_no_more_notice);
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton(R.string.public_rotate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox is read when the button is clicked, not when the dialog is built,
                // so the user's last tick decides. Both buttons write the same flag.
                if (noMoreNoticeBox.isChecked()) {
                    VariableManager.getInstance().setRotateNoMoreNotify(true);
                }
                // The rotation and the activity start run before dismiss, while the dialog is
                // still attached to the activity.
                startRemoteActivityWithRotation(activity);
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton(R.string.public_not_rotate,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (noMoreNoticeBox.isChecked()) {
                    VariableManager.getInstance().setRotateNoMoreNotify(true);
                }
                dialog.dismiss();
            }
        });
        dialog = dialogBuilder.create();
    }

    /**
     * This method is static, so it can rotate and open the remote screen without any dialog
     * instance.
     */
    public static void startRemoteActivityWithRotation(IControlBaseActivity activity) {

        // The new orientation depends on the current landscape state and on the last orientation
        // stored by an earlier call. For example, landscape with a last value of PORTRAIT gives
        // LANDSCAPE, and portrait with PORTRAIT gives REVERSE_PORTRAIT.
        int lastOrient = ScreenUtil.getLastOrientation();
        int rotate;

        boolean isLand = ScreenUtil.from(IControlApplication.getAppContext()).isLandscape();

        // pick the orientation to switch to from the last one
        if (isLand) {

            switch (lastOrient) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    rotate = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    rotate = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    rotate = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    rotate = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }

        } else {

            // In portrait, only PORTRAIT maps to REVERSE_PORTRAIT. Any other last value, including
            // one never set, gives PORTRAIT.
            switch (lastOrient) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    rotate = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    rotate = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }

        // The stored value becomes lastOrient for the next call, so repeated calls in portrait
        // alternate between PORTRAIT and REVERSE_PORTRAIT.
        ScreenUtil.setLastOrientation(rotate);

        activity.applyOrientation(rotate);


        Intent it = new Intent(activity, BaseRemoteActivity.class);
        // With CLEAR_TOP, if BaseRemoteActivity is already in the task, the activities above it
        // are finished rather than a second copy being stacked.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);

    }


    public void dismissDialog() {
        // The dialog is dismissed only while it is showing, so calling this when it is hidden does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void updateTitle(DeviceType deviceType) {
        if (deviceType != null) {
            dialogBuilder.setTitle(activity.getString(R.string.dialog_title_device_insert, DeviceCheck.getDeviceName(deviceType)));
        }
    }

    public void showDialog() {
        // The dialog is not shown while VariableManager reports isNotSupported, even if it was
        // built.
        if (dialog != null && !VariableManager.getInstance().isNotSupported()) {
            dialog.show();
        }
    }
}
