/*
 * Lets the user pick the notification background: auto, white or black, stored as 0, 1 or 2
 * through VariableManager. The saved value checks the matching radio button on start. Tapping a
 * row calls applyBackground with that row's index, which stores the choice. When notification
 * control is enabled, it then starts NotificationRemoteService, or asks for notification access if
 * the app lacks it.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.util.AppLauncher;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.NotificationRemoteService;
import com.elnotra.widget.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class StatusBarBgSelectActivity extends BaseActivity {
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rb_auto)
    RadioButton mRbAuto;
    @BindView(R.id.layout_bg_auto)
    RelativeLayout mLayoutBgAuto;
    @BindView(R.id.rb_white)
    RadioButton mRbWhite;
    @BindView(R.id.layout_bg_white)
    RelativeLayout mLayoutBgWhite;
    @BindView(R.id.rb_black)
    RadioButton mRbBlack;
    @BindView(R.id.layout_bg_black)
    RelativeLayout mLayoutBgBlack;

    /**
     * Order must be auto, white, black, because the list position is the stored background type.
     */
    List<RadioButton> radioButtons;

    /**
     * Checks only the button at index type and stores type only when it matches a button; an
     * out-of-range value unchecks all three and stores nothing.
     */
    private void applyBackground(int type) {
        for (int i = 0; i < radioButtons.size(); i++) {
            if (i == type) {
                radioButtons.get(i).setChecked(true);
                VariableManager.getInstance().setNoticeBg(type);
            } else {
                radioButtons.get(i).setChecked(false);
            }
        }

        // Without notification access, the access request is opened and a flag is set recording
        // that the notice was shown. Any exception from these calls is caught, so the choice still
        // stays saved.
        if (VariableManager.getInstance().isOpenNotiControl()) {
            try {
                if (AppLauncher.hasNotificationAccess(StatusBarBgSelectActivity.this)) {
                    Intent intent = new Intent(StatusBarBgSelectActivity.this, NotificationRemoteService.class);
                    startService(intent);
                } else {
                    AppLauncher.requestNotificationAccess(StatusBarBgSelectActivity.this);
                    VariableManager.getInstance().setNotifyDisableDialogShown(true);
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_bar_bg_select);
        StatusBarUtil.applyStatusBar(this);
        ButterKnife.bind(this);

        radioButtons = new ArrayList<>();
        radioButtons.add(mRbAuto);
        radioButtons.add(mRbWhite);
        radioButtons.add(mRbBlack);


        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTxtviewTitle.setText(R.string.notice_bg);

        // Applied before the click listeners are attached, so the stored value is shown and the
        // service or access step also runs on opening.
        applyBackground(VariableManager.getInstance().getNoticeBg());

        mLayoutBgAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBackground(0);
            }
        });

        mLayoutBgWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBackground(1);
            }
        });

        mLayoutBgBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBackground(2);
            }
        });


    }
}
