/*
 * Shows three radio buttons for the security state, checks the one from the task being edited, and
 * on save turns the checked button back into a number and sends it in an event. The page adds
 * itself to IControlApplication.flowActivities on create and removes itself on destroy. save calls
 * the app's finishActivities and then finish.
 */
package com.ixtetro.smartscene.securitykey;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.addscene.SmartSceneAddPresenter;
import com.ixtetro.smartscene.bean.SecurityStatus;
import com.ixtetro.smartscene.bean.SmartSceneTask;

/**
 * Picks the security state a scene sets: armed (1), disarmed (0) or custom (2). A task being
 * edited comes as JSON under "intent_param_security_task" and its state is checked. Saving posts
 * the state as event 32220 and closes the task pages.
 */
public class SecurityTaskConfigActivity extends BaseActivity {

    RadioGroup securityGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_task_config);
        StatusBarUtil.applyStatusBar(this);
        IControlApplication.flowActivities.add(this);

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.smartscene_security_response);
        ((TextView) findViewById(R.id.txtbtn_right)).setText(R.string.public_save);
        findViewById(R.id.imgbtn_right).setVisibility(View.GONE);
        ((RadioButton) findViewById(R.id.radio_security_on)).setText(R.string.smartscene_security_on);
        ((RadioButton) findViewById(R.id.radio_security_off)).setText(R.string.smartscene_security_off);
        ((RadioButton) findViewById(R.id.radio_security_custom)).setText(R.string.smartscene_security_custom);
        securityGroup = (RadioGroup) findViewById(R.id.radiogroup_security);

        // Armed (1) is used when there is no task, no task data, or nothing could be parsed.
        int type = 1;
        String json = getIntent().getStringExtra("intent_param_security_task");
        if (json != null) {
            SmartSceneTask task = JSON.parseObject(json, SmartSceneTask.class);
            if (task != null && task.getData() != null) {
                // task.getData() is an untyped object, so it is written to JSON and read back as
                // SecurityStatus.
                SecurityStatus status = JSON.parseObject(JSON.toJSONString(task.getData()), SecurityStatus.class);
                type = status.getType();
            }
        }
        // Any type other than 0 or 2 checks the armed button, e.g. 5 shows as armed.
        securityGroup.check(type == 0 ? R.id.radio_security_off : type == 2 ? R.id.radio_security_custom : R.id.radio_security_on);

        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.rlayout_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal keeps the shared list from holding this page after it is destroyed.
        IControlApplication.flowActivities.remove(this);
    }

    private void save() {
        int checked = securityGroup.getCheckedRadioButtonId();
        SecurityStatus status = new SecurityStatus();
        // Mirrors the mapping in onCreate; with no button checked the id is -1, so the type is 1.
        status.setType(checked == R.id.radio_security_off ? 0 : checked == R.id.radio_security_custom ? 2 : 1);
        new Event(SmartSceneAddPresenter.EVENT_SECURITY, status).send();
        // The app's finishActivities runs first, then finish closes this page too.
        IControlApplication.getApp().finishActivities();
        finish();
    }
}
