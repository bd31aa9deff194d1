/*
 * Shows the start screen for a blood-pressure measurement, with the current family member and
 * buttons to measure, switch member, read how the method works and share. BpgPresenterImpl,
 * created in onCreate, drives the screen through the BpgView callbacks here: it decides whether to
 * show a member, ask for login, open the member picker or the add-member screen, or start a
 * measurement. Picker, add-member and login screens report back through onActivityResult, which
 * passes the chosen member or a reload request to the presenter. onResume asks the presenter to
 * load users every time the screen comes back into view.
 */
package com.ixtetro.bpg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.Shareipl.OnShareListener;
import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.entity.UserType;
import com.elnotra.util.EventBus;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.CircleImageView;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;
import com.ixtetro.scale.user.newuser.ScaleNewUserActivity;

public class BeginSoftBpMeasureActivity extends BaseActivity implements BpgContract.BpgView {
    @BindView(R.id.changeUserBtn)
    ImageView mChangeUserBtn;
    @BindView(R.id.testBtn)
    ImageView mTestBtn;

    @BindView(R.id.imgViewUser)
    CircleImageView mImgViewUser;
    @BindView(R.id.txtViewUserName)
    TextView mTxtViewUserName;
    @BindView(R.id.llayout_user)
    LinearLayout mLlayoutUser;

    @BindView(R.id.llayoutTips)
    LinearLayout mLlayoutTips;

    //新标题栏控件
    @BindView(R.id.left_divider)
    View mLeftDivider;

    /**
     * Opens the add-member screen with request code 1024, the same code as the member picker, so
     * onActivityResult handles both results the same way.
     */
    @Override
    public void openAddUser() {
        Intent intent = new Intent(this, ScaleNewUserActivity.class);
        this.startActivityForResult(intent, 1024);
    }

    /**
     * Passes the member to the measuring screen as a fastjson string under "intentMember", the
     * same key the picker uses for its result, then records an analytics event and a measurement
     * report.
     */
    @Override
    public void startMeasure(BalanceMember member) {
        Intent intent = new Intent(this, SoftBpMeasureActivity.class);
        intent.putExtra("intentMember", JSON.toJSONString(member));
        startActivity(intent);
        StatisticsUtil.trackEvent("健康", "开始测量");

        //添加打点测量
        EventBus.INSTANCE.report(UserType.BP_MEASURE.getValue());

    }

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.rlayout_sec_right_btn)
    RelativeLayout mRlayoutSecRightBtn;
    @BindView(R.id.imgbtn_sec_right)
    ImageButton mImgbtnSecRight;
    @BindView(R.id.txtbtn_sec_right)
    TextView mTxtbtnSecRight;
    private LoadingDialog loadingDialog;

    /**
     * Creates the dialog once and reuses it on later calls; the second null check always passes
     * once the dialog exists.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            loadingDialog.setMessage(R.string.ott_loading);
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling this before any showLoading
     * does nothing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A null member hides both the member row and the switch button, which leaves only the test
     * button for the presenter's flow.
     */
    @Override
    public void showUser(BalanceMember member) {
        if (member == null) {
            mLlayoutUser.setVisibility(View.GONE);
            mChangeUserBtn.setVisibility(View.GONE);
            return;
        }
        mChangeUserBtn.setVisibility(View.VISIBLE);

        mLlayoutUser.setVisibility(View.VISIBLE);
        mTxtViewUserName.setText(member.getName());

        String icon = member.getPortrait();
        if (icon.contains("assets://")) {
            String path = "file:///android_asset/pics/scale/" + icon.substring(icon.lastIndexOf("/"));
            icon = path;
        }
        // The placeholder drawable is chosen by sex: 0 gets portrait_31 and any other value gets
        // portrait_32.
        if (member.getSex() == 0)
            ImageLoader.getInstance(getApplicationContext()).loadImage(mImgViewUser, icon, R.drawable.weighing_icon_portrait_31);
        else
            ImageLoader.getInstance(getApplicationContext()).loadImage(mImgViewUser, icon, R.drawable.weighing_icon_portrait_32);
    }

    @Override
    public void openLogin() {
        Intent intent = new Intent(this, TiQiaLoginActivity.class);
        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_A);
        startActivityForResult(intent, 10007);
    }

    /**
     * Only RESULT_OK results count, so a cancelled picker, add-member or login screen leaves the
     * current state alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String strMember;
            // Code 1024 covers both the picker and the add-member screen; an empty or missing
            // "intentMember" extra is ignored instead of being parsed.
            if (requestCode == 1024) {
                strMember = data.getStringExtra("intentMember");
                if (strMember != null && strMember.length() > 0) {
                    presenter.selectUser(JSON.parseObject(strMember, BalanceMember.class));
                }
            } else if (requestCode == 10007) {
                presenter.loadUsers();
            }
        }
    }

    /**
     * Set in onCreate; every click handler and callback here assumes onCreate has already run.
     */
    BpgContract.BpgPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_soft_bp_test);
        // Views must be bound before the presenter is created and before any listener below
        // touches a field.
        ButterKnife.bind(this);
        presenter = new BpgPresenterImpl(this);
        mTxtviewTitle.setText(R.string.measure_bp);

        //新标题栏
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The right slot shows an image button instead of text; the second right slot only gets a
        // share icon and a click handler here.
        mTxtbtnRight.setVisibility(View.GONE);
        mImgbtnRight.setVisibility(View.VISIBLE);
        mImgbtnRight.setBackgroundResource(R.drawable.mavbar_theory);
        mImgbtnSecRight.setBackgroundResource(R.drawable.navbar_share);
        mRlayoutRightBtn.setVisibility(View.VISIBLE);
        //原理
        mRlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeginSoftBpMeasureActivity.this, CoolPlayWebBrowserActivity.class);
                intent.putExtra("intent_param_url", "https://h5.shop.example/h5/soft_bp_principle/index.html");
                startActivity(intent);
            }
        });
        // Logs a share click, then shares a link with title, text, image URL and a fallback
        // drawable.
        mRlayoutSecRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.trackLabeledEvent("健康", "点击分享", "开始测量页");
                ShareHelper shareHelper = new ShareHelper(BeginSoftBpMeasureActivity.this);

                shareHelper.share(BeginSoftBpMeasureActivity.this, getString(R.string.share_bp_title), getString(R.string.share_bp_content),
                        "https://h5.shop.example/h5/soft_bp/index.html?from=beginbp",
                        "https://imgs.cdn.example/app/android/logo_health.png",
                        R.drawable.logo_135,
                        new OnShareListener() {
                            @Override
                            public void onShareSuccess(Context context) {
                                ToastUtil.show(context, context.getString(R.string.share_success));
                                VariableManager.getInstance().setBpAgeShow(true);
                                StatisticsUtil.trackLabeledEvent("健康", "分享成功", "开始测量页");
                            }
                        });

            }
        });
        mTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTestClick();
            }
        });
        mChangeUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onChangeUserClick();
            }
        });

    }
/**
 * Android delivers onActivityResult before onResume, so after a picker or login result the
 * presenter also gets this loadUsers call.
 */
@Override
public void onResume() {
    super.onResume();
    presenter.loadUsers();
}

    /**
     * Uses the same request code 1024 as openAddUser; the picker sends back the chosen member as
     * JSON.
     */
    @Override
    public void openMemberSelect() {
        Intent intent = new Intent(this, FamilyMemberSelectActivity.class);
        this.startActivityForResult(intent, 1024);
    }
}
