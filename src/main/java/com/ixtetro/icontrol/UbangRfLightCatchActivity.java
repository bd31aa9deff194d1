/*
 * Pairing screen shell for an RF light. It inflates the layout, binds the views, makes the status
 * bar translucent, hides the right title button, sets the title, and registers with EventBus from
 * onCreate until onDestroy. Only the back button has click behaviour.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.widget.statusbar.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public class UbangRfLightCatchActivity extends BaseActivity {
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;

    @BindView(R.id.llayout_catching)
    LinearLayout llayoutCatching;
    @BindView(R.id.llayout_error)
    LinearLayout llayoutError;


    @BindView(R.id.btn_retry)
    Button btnRetry;

    /**
     * Retry is bound to this handler, but only the back button has a case, so a Retry tap leaves
     * the switch without effect.
     */
    @OnClick({R.id.rlayout_left_btn,R.id.btn_retry})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_rf_light_catch);
		StatusBarUtil.setTranslucent(this);
        ButterKnife.bind(this);
        // Registered for the activity's lifetime; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        rlayoutRightBtn.setVisibility(View.GONE);
        txtviewTitle.setText(getString(R.string.paired_rf_device));
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @BindView(R.id.img_light)
    ImageView imgLight;
    @BindView(R.id.pb_catching)
    ProgressBar pbCatching;


}
