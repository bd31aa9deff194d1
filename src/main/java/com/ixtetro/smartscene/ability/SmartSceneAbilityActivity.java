package com.ixtetro.smartscene.ability;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnotra.util.StatisticsUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.addscene.SmartSceneAddActivity;

/**
 * Tells what a smart scene can do (send remote keys, switch RF devices, arm the gateway, started
 * by hand, at a time or by a detector) before the first scene is made; its button opens a new
 * scene.
 */
public class SmartSceneAbilityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_scene_ability);
        StatusBarUtil.applyStatusBar(this);

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.smart_scene);
        findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_ability)).setText(R.string.smart_scene_ability);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button newButton = (Button) findViewById(R.id.btn_ability_new_scene);
        newButton.setText(R.string.scene_new_add);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onSmartScenePageEvent("新建智能场景");
                startActivity(new Intent(SmartSceneAbilityActivity.this, SmartSceneAddActivity.class));
                finish();
            }
        });
    }
}
