/*
 * Shows the result of a camera-based blood oxygen and heart rate measurement. onCreate reads the
 * result and the measured member as JSON strings from the launching intent, fills the beats and
 * SpO2 views, and hands the member to a presenter built over this activity. The presenter handles
 * changing users and receives every activity result, calling back into startScaleNewUser,
 * gotoFamilyMember, gotoLogin or startMeasure; startMeasure relaunches measuring and closes this
 * screen. Sharing renders a dialog card to a bitmap for a share helper, while onResume recomputes
 * the hideMemberInfo flag and the login button visibility.
 */
package com.ixtetro.bpg;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.UserType;
import com.elnotra.util.UsageRecorder;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.elnotra.Shareipl.OnShareListener;
import com.elnotra.Shareipl.ShareHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.bp.bean.BpMeasureResult;
import com.ixtetro.bpg.result.BpResultContract;
import com.ixtetro.bpg.result.BpResultPresenterImpl;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaCloudSuggestActivity;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.mall.entity.MallProduct;
import com.ixtetro.scale.user.newuser.ScaleNewUserActivity;

import app.callback.DeviceCallback;
import health.BpUtils;

import java.util.Date;
import java.util.List;

/**
 * Acts as the view side of BpResultContract; ButterKnife binds the fields below in onCreate and
 * routes the listed button clicks into onViewClicked.
 */
public class SoftBpResultActivity extends BaseActivity implements BpResultContract.BpResultView {

    /**
     * Bound views stay null until ButterKnife.bind runs in onCreate, so nothing may touch them
     * before that call.
     */
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.beatImgView)
    ImageView mBeatImgView;
    @BindView(R.id.txtviewBeatsStr)
    TextView mTxtviewBeatsStr;
    @BindView(R.id.txtviewBeatsResult)
    TextView mTxtviewBeatsResult;
    @BindView(R.id.spo2ImgView)
    ImageView mSpo2ImgView;
    @BindView(R.id.txtviewSpo2Result)
    TextView mTxtviewSpo2Result;
    @BindView(R.id.txtviewSpo2Str)
    TextView mTxtviewSpo2Str;
    /**
     * These three tip views receive HTML-formatted text in onCreate, with key phrases coloured red
     * via font tags.
     */
    @BindView(R.id.o2measuretipsView2)
    TextView o2measuretipsView2;
    @BindView(R.id.o2measuretipsView3)
    TextView o2measuretipsView3;
    @BindView(R.id.o2measuretipsView4)
    TextView o2measuretipsView4;

    @BindView(R.id.changeUsrTxt)
    TextView mChangeUsrTxt;
    @BindView(R.id.changeUsrBtn)
    Button mChangeUsrBtn;
    @BindView(R.id.llayout_share)
    LinearLayout llayoutShare;
    @BindView(R.id.imgShareTips)
    ImageView mImgShareTips;
    @BindView(R.id.shareBtn)
    Button mShareBtn;
    @BindView(R.id.rlayoutChangeUsr)
    RelativeLayout mRlayoutChangeUsr;

    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.rlayout_sec_right_btn)
    RelativeLayout mRlayoutSecRightBtn;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.imgbtn_sec_right)
    ImageButton mImgbtnSecRight;

    @BindView(R.id.shareToFriendsBtn)
    Button shareToFriendsBtn;
    @BindView(R.id.loginBtn)
    Button loginBtn;

    /**
     * Created lazily on the first showProgress call and reused after that.
     */
    private LoadingDialog progressDialog;
    /**
     * Set in onResume and read by loadMallProducts, which passes its negation to both the product
     * request and showMallProducts.
     */
    boolean hideMemberInfo;

    /**
     * While this is null, shareResult only requests storage permission; shareSavedImage is reached
     * only once it holds a path.
     */
    String shareFilePath;
    /**
     * Parsed from the "softBpResult" extra; onCreate and the share dialog read its SpO2, beats and
     * health values directly.
     */
    BpMeasureResult measureResult;
    BalanceMember member;
    /**
     * Built in onCreate with this activity as its view, and given every activity result.
     */
    BpResultContract.BpResultPresenter presenter;
    int healthLevel;
    /**
     * Created lazily by shareResult the first time sharing is requested.
     */
    RxPermissions permissions;

    private static final int MEASURE_REQUEST_CODE = 75;
    /**
     * Holds the list from the first fetch, so later calls can show it again without a new request.
     */
    List<MallProduct> mallProducts = null;
    /**
     * Lets loadMallProducts issue its network request only once per activity instance.
     */
    boolean firstLoad = true;


    /**
     * Runs only under simplified Chinese. The first call starts an asynchronous fetch; later calls
     * re-show the cached list, which is still null if the first request has not answered yet.
     */
    private void loadMallProducts() {

        if (Language.getCurrent() != Language.SIMPLIFIED_CHINESE)
            return;

        if (firstLoad) {
            DeviceCallback deviceCallback = new OrderClient(IControlApplication.getInstance());
            // Stays 0 unless a login user exists and the session reports logged in.
            long fmId = 0;
            if (VariableManager.getInstance().getLoginUser() != null && VariableManager.getInstance().isUserLoggedIn()) {
                fmId = VariableManager.getInstance().getLoginUser().getId();
            }
            deviceCallback.getMallProducts(!hideMemberInfo, fmId, new DeviceCallback.MallProductsCallback() {
                @Override
                public void onMallProducts(int result, List<MallProduct> mallProducts) {

                    // Stored before the result code is checked, so a failed request also replaces
                    // the cache with whatever list it returned.
                    SoftBpResultActivity.this.mallProducts = mallProducts;
                    // Every branch passes the same list to showMallProducts; neither the result
                    // code nor emptiness changes what is shown.
                    if (result == 0) {
                        if (mallProducts != null && !mallProducts.isEmpty()) {
                            showMallProducts(SoftBpResultActivity.this.mallProducts, !hideMemberInfo);
                        } else {
                            showMallProducts(SoftBpResultActivity.this.mallProducts, !hideMemberInfo);
                        }
                    } else {
                        showMallProducts(mallProducts, !hideMemberInfo);
                    }
                }
            });
            // Cleared as soon as the request is issued, not when its callback arrives.
            firstLoad = false;
        } else {
            showMallProducts(mallProducts, !hideMemberInfo);
        }

    }

    /**
     * Builds a shareable card dialog showing today's date and the SpO2 and heart-rate values. Its
     * button snapshots the card layout into a bitmap and hands it to ShareHelper.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_No_Bg);
        dialog.setContentView(R.layout.dialog_spo2_share);
        Button shareBtn = (Button) dialog.findViewById(R.id.shareBtn);
        TextView dateTxtView = (TextView) dialog.findViewById(R.id.dateTxtView);
        TextView valueTxtView = (TextView) dialog.findViewById(R.id.valueTxtView);
        LinearLayout mainLayout = (LinearLayout)dialog.findViewById(R.id.mainLayout);

        // android.icu.text.SimpleDateFormat needs API level 24 or higher.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = formatter.format(new Date());
        dateTxtView.setText(dateStr + " 我测试了血氧");

        // The doubled percent sign prints a literal %, so SpO2 97 and beats 72 give "97%" and "72"
        // inside the caption.
        String desc = String.format("血氧：%d%%；心率：%d", measureResult.getSpo2(), measureResult.getBeats());
        valueTxtView.setText(desc);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The drawing cache must be enabled and built first, or getDrawingCache has no
                    // rendered image to copy from.
                    mainLayout.setDrawingCacheEnabled(true);
                    mainLayout.buildDrawingCache();
                    Bitmap b=Bitmap.createBitmap(mainLayout.getDrawingCache());

                    ShareHelper shareHelper = new ShareHelper(SoftBpResultActivity.this);
                    shareHelper.share(SoftBpResultActivity.this, 2, b, new OnShareListener() {
                        @Override
                        public void onShareSuccess(Context context) {
                            ToastUtil.show(SoftBpResultActivity.this, "分享成功");
                        }
                    });
                    // Reached only if nothing above threw; any exception skips it and leaves the
                    // dialog open.
                    dialog.dismiss();
                } catch (Exception e) {

                }

            }
        });
        dialog.show();

    }

    /**
     * Shown from onCreate when SpO2 is below 93; only its button dismisses it.
     */
    private void showSpo2WarningDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_No_Bg);
        dialog.setContentView(R.layout.dialog_spo2_warning);
        Button iknowBtn = (Button) dialog.findViewById(R.id.iknowBtn);

        iknowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void showMallProducts(List<MallProduct> mallProducts, boolean totalDiscount) {

    }

    @Override
    public void startScaleNewUser() {
        Intent intent = new Intent(this, ScaleNewUserActivity.class);
        startActivityForResult(intent, 1024);
    }

    @Override
    public void startMeasure(BalanceMember member) {
        Intent intent = new Intent(this, SoftBpMeasureActivity.class);
        intent.putExtra("intentMember", JSON.toJSONString(member));
        startActivity(intent);

        StatisticsUtil.onEvent("健康", "开始测量");

        UsageRecorder.INSTANCE.record(UserType.BP_MEASURE.getValue());

        finish();
    }

    /**
     * The second null check always passes, because the first block has just created the dialog.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setLoadingText(R.string.ott_loading);
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void gotoLogin() {
        Intent intent = new Intent(this, TiQiaLoginActivity.class);
        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_B);
        this.startActivityForResult(intent, 10009);

    }

    @Override
    public void gotoFamilyMember() {
        Intent intent = new Intent(this, FamilyMemberSelectActivity.class);
        startActivityForResult(intent, 1024);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the presenter receives every request code
        // unfiltered.
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_bp_result);

        StatusBarUtil.setColor(this, ContextCompat.getColor(IControlApplication.getAppContext(),R.color.white));

        ButterKnife.bind(this);
        presenter = new BpResultPresenterImpl(this);

        // The key matches the one the launcher of this screen writes; a missing extra leaves
        // measureResult null.
        String result = getIntent().getStringExtra("softBpResult");
        if (result != null) {
            measureResult = JSON.parseObject(result, BpMeasureResult.class);
        }

        String strMember = getIntent().getStringExtra("intentMember");
        if (strMember != null)
            member = JSON.parseObject(strMember, BalanceMember.class);

        mTxtviewTitle.setText(R.string.measure_result);

        mTxtbtnRight.setVisibility(View.GONE);

        o2measuretipsView2.setText(Html.fromHtml("<font color='#e43a3d'>测量原理</font>：血液含氧量变化时，对于白光中各波段的吸收和反射能力不同。"));
        o2measuretipsView3.setText(Html.fromHtml("由于每个手机摄像头的感光能力不同，每一个手指头的角质层厚度不同，所以请<font color='#e43a3d'>每人固定用自己的手机测量，每次使用同一个手指测量，这样测量数据的相对变化才有对比价值。</font>"));
        o2measuretipsView4.setText(Html.fromHtml("即使体温正常，如果您的血氧几天内持续降低到<font color='#e43a3d'>93%以下</font>，请立即警惕，换手机再次确认测量，这时，我们建议您寻求其他医学手段进一步进行健康检测。"));

        // A nonzero id is a saved member and gets the right navbar button plus a change-user
        // label; id 0 is a guest, who is offered to create a user and measure again.
        if (member.getId() != 0) {
            mImgbtnRight.setVisibility(View.VISIBLE);
            mImgbtnRight.setBackgroundResource(R.drawable.navbar_trend);
            mRlayoutRightBtn.setVisibility(View.VISIBLE);
            mChangeUsrBtn.setText(R.string.change_measure_user);
        } else {
            mChangeUsrBtn.setText(R.string.create_user_and_measure_again);
            mRlayoutRightBtn.setVisibility(View.GONE);
        }

        mImgbtnSecRight.setBackgroundResource(R.drawable.navbar_share);
        // The share button shows only under simplified Chinese.
        mRlayoutSecRightBtn.setVisibility(Language.getCurrent() == Language.SIMPLIFIED_CHINESE?View.VISIBLE:View.GONE);
        mRlayoutSecRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });


        // Beats print as a bare integer, while SpO2 gets a percent sign, e.g. 96 becomes "96%".
        mTxtviewBeatsResult.setText(String.format("%d", measureResult.getBeats()));
        mTxtviewBeatsStr.setText(BpUtils.getBeatsDesc(measureResult.getBeats()));
        mTxtviewSpo2Result.setText(String.format("%d%%", measureResult.getSpo2()));
        mTxtviewSpo2Str.setText(BpUtils.getSpo2Desc(measureResult.getSpo2()));


        if (member.getId() == 0) {
            mChangeUsrTxt.setText(getString(R.string.measure_change_user_tips_guest));
        } else {
            mChangeUsrTxt.setText(getString(R.string.measure_change_user_tips, member.getName()));
        }


        // BpUtils maps the result's health value to a level stored on this activity.
        healthLevel = BpUtils.getHealthLevel(measureResult.getHealth());

        // The presenter needs the member before changeUser or any activity result can use it.
        presenter.setMember(member);

        // The cutoff of 93 matches the figure highlighted in the third tip text.
        if (measureResult.getSpo2() < 93) {
            showSpo2WarningDialog();
        }

        // Stores the current time in milliseconds as the latest SpO2 measurement time.
        VariableManager.getInstance().setSpo2MeasureTime(new Date().getTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        getIntent().getDoubleExtra("softBpFreq", 20.0);
        getIntent().getFloatArrayExtra("softBpWave");

        // Recomputed on every resume so setting or language changes apply when returning to this
        // screen.
        hideMemberInfo = VariableManager.getInstance().isBpAgeShow() || Language.getCurrent() != Language.SIMPLIFIED_CHINESE;

        // The login button shows only while no login user is stored.
        if (VariableManager.getInstance().getLoginUser() == null) {
            loginBtn.setVisibility(View.VISIBLE);
        } else {
            loginBtn.setVisibility(View.GONE);
        }

    }

    public void shareSavedImage() {
    }

    public void clearResult() {
    }

    /**
     * The share dialog opens first, whatever the permission outcome. While no file path exists,
     * this only requests storage permission, shows a toast on denial and returns.
     */
    public void shareResult() {
        showShareDialog();

        if (permissions == null) {
            permissions = new RxPermissions(this);
        }
        if (shareFilePath == null) {

            final Activity activity = this;


            permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (!granted) {
                            Toast.makeText(activity, "获取权限失败!", Toast.LENGTH_SHORT).show();
                        }
                    });

            return;
        }

        shareSavedImage();
    }

    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_right_btn, R.id.shareBtn, R.id.changeUsrBtn, R.id.wrongBtn, R.id.shareToFriendsBtn, R.id.loginBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.rlayout_right_btn:
                // Copies every extra from this intent, so the new instance shows the same result
                // and member.
                Intent intent = new Intent(this, SoftBpResultActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                break;
            case R.id.shareBtn:
            case R.id.shareToFriendsBtn:
                shareResult();
                break;
            case R.id.changeUsrBtn:
                presenter.changeUser();
                break;
            case R.id.wrongBtn:
                startActivity(new Intent(this, TiQiaCloudSuggestActivity.class));
                break;
            case R.id.loginBtn:
                gotoLogin();
                break;
        }
    }

}
