/*
 * The orientation row reads the stored orientation through ScreenUtil and finds its index in
 * ORIENTATIONS. It then shows the name at the same index of ORIENTATION_NAMES. Choosing in the
 * dialog stores the value at the chosen index and refreshes the row. The IR driver and custom
 * version rows only start their own screens.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnotra.SingleClickListener;
import com.elnotra.util.ScreenUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;

/**
 * Senior settings, shown from the settings page of the builds that hide some rows there: the
 * remote screen's orientation (the same stored value the settings page switches), the IR driver
 * choice and the custom versions.
 */
public class MoreSeniorSettingsActivity extends IControlBaseActivity {

    /**
     * The orientations offered, with the names shown for them.
     */
    private static final int[] ORIENTATIONS = new int[]{1, 0, 9, 8};
    /**
     * Kept in the same order as ORIENTATIONS: the name at index i belongs to the value at index i,
     * so the two arrays must be edited together.
     */
    private static final int[] ORIENTATION_NAMES = new int[]{
            R.string.ctr_orientation_portrait,
            R.string.ctr_orientation_landspace,
            R.string.ctr_orientation_reverse_portrait,
            R.string.ctr_orientation_reverse_landspace
    };

    private TextView orientationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_senior_settings);
        StatusBarUtil.setStatusBar(this);
        // The views are looked up in initContentView, so it has to run after setContentView.
        initContentView();
    }

    @Override
    protected void initContentView() {
        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.senior_settings_title);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        // showOrientation writes to this field, so it is set before the first call and before any
        // tap can open the dialog.
        orientationText = (TextView) findViewById(R.id.txtview_senior_orientation_value);
        showOrientation();
        findViewById(R.id.llayout_senior_orientation).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                chooseOrientation();
            }
        });
        findViewById(R.id.llayout_senior_ir_drive).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(MoreSeniorSettingsActivity.this, IrDriveSettingActivity.class));
            }
        });
        findViewById(R.id.llayout_senior_custom_versions).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(MoreSeniorSettingsActivity.this, MoreCustomVersionsActivity.class));
            }
        });
    }

    /**
     * A linear search of ORIENTATIONS. A stored value not in the list, e.g. -1, falls back to
     * index 0, so the row and the dialog show the portrait entry.
     */
    private int getOrientationIndex() {
        int orientation = ScreenUtil.getOrientation();
        for (int i = 0; i < ORIENTATIONS.length; i++) {
            if (ORIENTATIONS[i] == orientation) {
                return i;
            }
        }
        return 0;
    }

    private void showOrientation() {
        orientationText.setText(ORIENTATION_NAMES[getOrientationIndex()]);
    }

    private void chooseOrientation() {
        // setSingleChoiceItems takes texts, so the ids are resolved here in ORIENTATIONS order;
        // the "which" index then picks from both arrays.
        String[] names = new String[ORIENTATION_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(ORIENTATION_NAMES[i]);
        }
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.senior_settings_orientation)
                .setSingleChoiceItems(names, getOrientationIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored as the settings page stores it; the remote screen applies it.
                        ScreenUtil.setOrientation(ORIENTATIONS[which]);
                        ScreenUtil.setLastOrientation(ORIENTATIONS[which]);
                        // Read back from ScreenUtil rather than from "which", so the row shows
                        // what is now stored.
                        showOrientation();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.public_cancel, null)
                .show();
    }
}
