/*
 * Shows an online payment screen for one mall order and runs the payment through PayManager.
 * onCreate decodes the order from a JSON extra and shows its id, amount and two discounts. Tapping
 * the confirm button starts an Alipay or WeChat payment, and the outcome arrives later as EventBus
 * events, which onEventMainThread handles by event id. Depending on the extra EXTRA_WHERE_FOR_PAY,
 * a finished payment either hands result code 2110 back to the caller or opens
 * GeneratedOrderInfoActivity with the updated order and clears the activity stack. A single
 * loading dialog is shown while waiting and dismissed by most events.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.UserType;
import com.elnotra.pay.PayManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UserTypeManager;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.mall.entity.MallOrderInfo;
import com.ixtetro.mall.entity.PayParams;
import com.ixtetro.mall.model.UserInfo;

import java.math.BigDecimal;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayInfoActivity extends BaseActivity {

    /**
     * Holds an int read on each event; only the value REQUEST_PAY selects the return-a-result
     * path, and a missing extra reads as -1.
     */
    public static final String EXTRA_WHERE_FOR_PAY = "intent_where_for_pay";
    public static final int REQUEST_PAY = 101;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.txtview_order_name)
    TextView txtviewOrderName;
    @BindView(R.id.txtview_money)
    TextView txtviewMoney;
    @BindView(R.id.txtview_sand)
    TextView txtviewSand;
    @BindView(R.id.txtview_umoney)
    TextView mTxtviewUmoney;
    @BindView(R.id.checkbox_alipay)
    CheckBox checkboxAlipay;
    @BindView(R.id.layout_alipay)
    RelativeLayout layoutAlipay;
    @BindView(R.id.btn_ok)
    Button btnOk;

    MallOrderInfo order;
    int payType = 0; // 0,支付宝支付，1，微信支付
    int isFreeOrder = 0; // 1: 0元送订单
    /**
     * Created lazily by showProgress and reused for the life of the screen.
     */
    LoadingDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_info);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so payment events reach this screen for
        // its whole lifetime.
        EventBus.getDefault().register(this);

        txtviewTitle.setText(getString(R.string.pay_online));
        String status = getIntent().getStringExtra("order_info");
        // A missing isZero extra counts as "0"; any other text must be a plain integer, or
        // Integer.parseInt throws and onCreate fails.
        isFreeOrder = Integer.parseInt(getIntent().getStringExtra("isZero") == null ? "0" : getIntent().getStringExtra("isZero"));
        if (status != null) {
            order = JSON.parseObject(status, MallOrderInfo.class);
            txtviewOrderName.setText(order.getOrder_id() + "");

            txtviewMoney.setText(getResources().getString(R.string.money_symbol) + String.format("%.2f", (float) order.getMoney()));
            mTxtviewUmoney.setText(getString(R.string.decrease_money, String.format("%.2f", (float) order.getUmoney())));

            // Sands are divided by 1000 and rounded half up to two places, so 1250 sands become
            // 1.25 and are shown as a 1.25 reduction.
            double sano = ((double) order.getSands()) / 1000;
            BigDecimal sano2 = new BigDecimal(sano);
            double sanonum = sano2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            txtviewSand.setText(getString(R.string.decrease_money, String.format("%.2f", (float) sanonum)));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.rlayout_left_btn, R.id.layout_alipay, R.id.btn_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.layout_alipay:
                payType = 0;
                checkboxAlipay.setChecked(true);
                break;
            case R.id.btn_ok:
                // confirmPay calls showProgress again, but the isShowing check keeps a single
                // dialog open.
                showProgress();
                confirmPay();
                break;
        }
    }

    /**
     * Only starts the payment; success or failure comes back later as an event handled in
     * onEventMainThread.
     */
    private void confirmPay() {
        showProgress();

        if (isFreeOrder == 1) {
            StatisticsUtil.reportEvent("0元送", "APP内支付", "点击“确认支付”", "N/A");
        }
        if (payType == 0) {

            if (isFreeOrder == 1) {
                StatisticsUtil.reportEvent("0元送", "APP内支付", "支付选择", "支付宝");
            }
            PayManager.getInstance().payByAlipay(order.getOrder_id());
        } else {
            if (isFreeOrder == 1) {
                StatisticsUtil.reportEvent("0元送", "APP内支付", "支付选择", "微信");
            }
            PayManager.getInstance().payByWechat(order.getOrder_id());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Event event) {
        // Read on each event, so the same event ids lead either to returning a result or to the
        // order detail screen.
        int where = getIntent().getIntExtra(EXTRA_WHERE_FOR_PAY, -1);
        switch (event.getId()) {
            // Marks the order paid before it is encoded into the intent below, so the detail
            // screen gets the paid state.
            case 8006:
                dismissProgress();
                order.setPay_status(1);
                VariableManager.getInstance().onPaySuccess();
                ToastUtil.show(this, getString(R.string.order_pay_sucess));
                if (isFreeOrder == 1) {
                    StatisticsUtil.reportEvent("0元送", "APP内支付", "支付成功", payType == 0 ? "支付宝" : "微信");
                }
                if (where == REQUEST_PAY) {
                    // On the result path the user type is set to VIP before result 2110 is
                    // returned.
                    UserTypeManager.INSTANCE.updateUserType(UserType.VIP_USER.getValue());
                    setResult(2110);
                } else {
                    Intent intent = new Intent(this, GeneratedOrderInfoActivity.class);
                    intent.putExtra("order_info", JSON.toJSONString(order));
                    startActivity(intent);
                    // The stack is cleared after startActivity so that the new detail screen stays
                    // as the visible one.
                    IControlApplication.getInstance().clearActivityStack();
                }
                // In both paths the stored user info records the purchase with the current time
                // and a from value of 0 before the screen closes.
                UserInfo userInfo = VariableManager.getInstance().getUserInfo();
                userInfo.setGetBoughtInfoTime((new Date()).getTime());
                userInfo.setUserBought(true);
                userInfo.setFrom(0);
                VariableManager.getInstance().saveUserInfo(userInfo);
                finish();
                break;
            // Without REQUEST_PAY the screen stays open after the failure toast, so the user can
            // try again.
            case 8007:
                dismissProgress();
                if (isFreeOrder == 1) {
                    StatisticsUtil.reportEvent("0元送", "APP内支付", "支付失败", payType == 0 ? "支付宝" : "微信");
                }
                ToastUtil.show(this, getString(R.string.order_pay_fail));
                if (where == REQUEST_PAY) {
                    setResult(2110);
                    finish();
                }
                break;
            // Leaves the loading dialog showing while the status query for this order runs.
            case 8031:
                PayManager.getInstance().queryPayStatus(order.getOrder_id(), 1);
                break;

            case 8024:
                dismissProgress();
                // The event object must be an Integer here; another type makes the cast throw.
                int payStatus = (Integer) event.getObject();
                if (payStatus == 4) {
                    ToastUtil.show(this, getString(R.string.order_status_canceled));
                    if (where == REQUEST_PAY) {
                        setResult(2110);
                        finish();
                    }
                }

                // Only statuses 3 and 1 end this chain; any other status asks PayManager to
                // prepare a new payment for the order's money and id.
                if (payStatus == 3) {
                    ToastUtil.show(this, getString(R.string.order_out_of_date));
                    if (where == REQUEST_PAY) {
                        setResult(2110);
                        finish();
                    }

                } else if (payStatus == 1) {
                    order.setPay_status(1);
                    ToastUtil.show(this, getString(R.string.order_pay_sucess));
                    if (isFreeOrder == 1) {
                        StatisticsUtil.reportEvent("0元送", "APP内支付", "支付成功", "N/A");
                    }

                    Intent intent = new Intent(this, GeneratedOrderInfoActivity.class);
                    intent.putExtra("order_info", JSON.toJSONString(order));
                    startActivity(intent);
                    IControlApplication.getInstance().clearActivityStack();
                    finish();
                } else {
                    PayManager.getInstance().preparePay(this, order.getMoney(), order.getOrder_id(), 0);
                }
                break;
            case 8025:
                dismissProgress();
                ToastUtil.show(this, getString(R.string.order_pay_fail_retry));
                if (where == REQUEST_PAY) {
                    setResult(2110);
                    finish();
                }
                break;
            // The pay parameters carried by the event are handed to PayManager to start the
            // payment.
            case 8026:
                dismissProgress();
                PayParams params = (PayParams) event.getObject();
                PayManager.getInstance().startPay(this, params);
                break;
            case 8027:
                dismissProgress();
                ToastUtil.show(this, getString(R.string.order_pay_fail));
                if (where == REQUEST_PAY) {
                    setResult(2110);
                    finish();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Safe to call before any dialog exists, which lets events arrive without a prior
     * showProgress.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns early when the dialog is already visible, so repeated calls never stack dialogs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }
        if (progressDialog.isShowing()) return;
        progressDialog.show();
    }
}
