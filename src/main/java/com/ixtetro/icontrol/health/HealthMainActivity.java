/*
 * Menu screen with a back button and four rows, each starting one activity. In order, the rows
 * start BeginSoftBpMeasureActivity, SoftBpgPrincipleActivity, SoftBpgMainActivity and
 * ScaleUserMainActivity. It keeps no state of its own. Each row starts its screen on top of this
 * one without finishing it, so leaving that screen returns here.
 */
package com.ixtetro.icontrol.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetro.bpg.BeginSoftBpMeasureActivity;
import com.ixtetro.bpg.SoftBpgMainActivity;
import com.ixtetro.bpg.SoftBpgPrincipleActivity;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.scale.user.main.ScaleUserMainActivity;

/**
 * The health entry of the Mine tab: measuring with the camera, how that measurement works, the
 * records of the family and the family members themselves.
 */
public class HealthMainActivity extends BaseActivity {

    /**
     * Package-private view fields found in onCreate; only the back button and title are kept,
     * while the four rows are wired straight from findViewById.
     */
    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_main);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        // The title is set from a string resource here, replacing whatever the layout shows.
        mTxtviewTitle.setText(R.string.measure_bp);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each row sends a plain Intent with no extras, so the target screens start with no
        // arguments from this menu.
        findViewById(R.id.txt_health_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HealthMainActivity.this, BeginSoftBpMeasureActivity.class));
            }
        });
        findViewById(R.id.txt_health_principle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HealthMainActivity.this, SoftBpgPrincipleActivity.class));
            }
        });
        findViewById(R.id.txt_health_records).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HealthMainActivity.this, SoftBpgMainActivity.class));
            }
        });
        findViewById(R.id.txt_health_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HealthMainActivity.this, ScaleUserMainActivity.class));
            }
        });
    }
}
