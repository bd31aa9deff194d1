/*
 * Shows one mall order and lets the user act on it: pay, cancel, remind, confirm receipt, change
 * the address, comment, delete it or contact support. onCreate gets the order in one of three
 * ways: as order JSON, inside an un-order wrapper, or as a bare id. Bare ids and orders of type 6
 * or 9 are queried again from the server. PayManager and the clients report results as numbered
 * EventBus events, and onEventMainThread turns those into dialog dismissals, toasts, refreshes or
 * finish(). The shared order field drives the whole UI through refreshOrder, which calls
 * updateStatusAndPrice and then updateButtons, so a change to order only appears after
 * refreshOrder runs.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.UnOrderInfo;
import com.elnotra.entity.UserType;
import com.elnotra.util.RefreshManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.pay.PayManager;
import com.elnotra.widget.FullyLinearLayoutManager;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.freeblocks.FreeBlockManager;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.ixtetro.task.entity.ReceiptAddress;

import app.callback.DeviceCallback;
import app.callback.DeviceListener;
import app.callback.TaskCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneratedOrderInfoActivity extends BaseActivity {

    /**
     * Prefix for the btn_check_express handler, which appends the order's tracking number and
     * opens the result with ACTION_VIEW.
     */
    public static final String BAIDU_SEARCH_URL = "https://www.baidu.com/s?wd=";

    /**
     * Intent extra keys read in onCreate; ORDER_INFO_KEY is also used to pass the order JSON on to
     * PayInfoActivity.
     */
    public static final String ORDER_INFO_KEY = "order_info";
    public static final String UN_ORDER_INFO_KEY = "un_order_info";
    public static final String ORDER_ID_KEY = "order_id";
    public static final String FROM_KEY = "from";
    @BindView(R.id.btn_buy_again)
    Button btnBuyAgain;
    @BindView(R.id.btn_modify_address)
    Button btnModifyAddress;
    @BindView(R.id.btn_contact_custom)
    ImageView btnContactCustom;
    @BindView(R.id.btn_remark)
    Button btnRemark;
    /**
     * The current order. It is null only after an id-only start until 8014 arrives. updateButtons,
     * updateStatusAndPrice and most click handlers read it without a null check, so they must run
     * after it is set.
     */
    MallOrder order;
    /**
     * Taken from the order or from ORDER_ID_KEY. A value of 0 means there is no id, so no fetch
     * starts. fetchOrderDetail, the 8022 re-query and the comment screen intent all use it.
     */
    long orderId;
    LoadingDialog loadingDialog;
    InputMethodManager inputMethodManager;
    /**
     * Non-null only when the screen was opened with UN_ORDER_INFO_KEY. In that mode a back press
     * cancels the order instead of leaving, and a successful cancel (8018) may open
     * OrderInfoActivity before finishing.
     */
    UnOrderInfo unOrderInfo;
    @BindView(R.id.img_banner_card)
    ImageView img_banner_card;
    @BindView(R.id.imgview_order_status)
    ImageView imgviewOrderStatus;
    OrderDetailGoodsAdapter goodsAdapter;
    RecyclerView.LayoutManager layoutManager;
    SimpleDateFormat dateFormat;
    @BindView(R.id.layout_order_info)
    LinearLayout layoutOrderInfo;
    @BindView(R.id.layout_order_title)
    RelativeLayout layoutOrderTitle;
    /**
     * Value of FROM_KEY. After a cancel in wrapper mode, any value other than "MALL", null
     * included, opens OrderInfoActivity before finish().
     */
    String from;
    @BindView(R.id.order_address_layout)
    LinearLayout mOrderAddressLayout;
    @BindView(R.id.txtviewSaveUmoney)
    TextView mTxtviewSaveUmoney;
    private Dialog invalidDialog;
    @BindView(R.id.recycler_goods)
    RecyclerView recyclerGoods;
    @BindView(R.id.rlayout_fare)
    RelativeLayout rlayoutFare;
    @BindView(R.id.rlayout_money)
    RelativeLayout rlayoutMoney;
    @BindView(R.id.text_orderid)
    TextView textOrderid;
    @BindView(R.id.txtview_address_username)
    TextView txtviewAddressUsername;
    @BindView(R.id.txtview_address_phone)
    TextView txtviewAddressPhone;
    @BindView(R.id.txtview_address)
    TextView txtviewAddress;
    @BindView(R.id.txtview_order_date)
    TextView txtviewOrderDate;
    @BindView(R.id.txtview_fare)
    TextView txtviewFare;
    @BindView(R.id.txtview_pay)
    TextView txtviewPay;
    @BindView(R.id.btn_go_pay)
    Button btnGoPay;
    @BindView(R.id.btn_order_status_cancel)
    Button btnOrderStatusCancel;
    @BindView(R.id.btn_order_status_remind)
    Button btnOrderStatusRemind;
    @BindView(R.id.txtview_remind_done)
    TextView txtviewRemindDone;
    @BindView(R.id.btn_check_express)
    Button btnCheckExpress;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.txtview_order_done)
    TextView txtviewOrderDone;
    @BindView(R.id.txtview_bottom_tip)
    TextView txtviewBottomTip;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.btn_invalid)
    Button btnInvalid;
    @BindView(R.id.btn_help)
    Button btnHelp;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.address_tip)
    ImageView address_tip;
    @BindView(R.id.txtview_order_status)
    TextView txtviewOrderStatus;
    @BindView(R.id.txtview_status_desc)
    TextView txtviewStatusDesc;

    /**
     * Handles results the same way as the lambda in fetchOrderDetail: on code 0 it stores the
     * order and posts 8014, otherwise it posts 8015. Only the 8022 re-query after a confirmed
     * receipt uses it, and that path shows no loading dialog, so the dismiss in those handlers has
     * nothing to close.
     */
    private DeviceCallback.OrderCallback orderCallback = new DeviceCallback.OrderCallback() {
        @Override
        public void onOrderLoaded(int errorCode, MallOrder order) {
            if (errorCode == 0) {
                GeneratedOrderInfoActivity.this.order = order;
                EventBus.getDefault().post(new Event(8014));
            } else {
                EventBus.getDefault().post(new Event(8015));
            }
        }
    };
    /**
     * Null until contactCustomer's first load completes. After that it is never null and is reused
     * for the rest of the activity's life.
     */
    private List<String> customerQqs = null;

    /**
     * Picks one support account at random and opens a chat with it when the chat app is installed.
     * It then reports the chosen account and the user id whether or not the chat opened. With a
     * null or empty list it does nothing at all.
     */
    private void openRandomQqChat() {
        int count = customerQqs == null ? 0 : customerQqs.size();

        if (count == 0)
            return;

        double dh = Math.random();
        // dh is in [0, 1), so dh * count truncates to 0..count-1. With 3 numbers and dh = 0.75,
        // 2.25 truncates to 2 and picks the third entry.
        int iRandom = (int) (dh * count);

        String qq = customerQqs.get(iRandom);
        try {
            boolean bIsInstallQQ = ShareHelper.isQQInstalled(this);
            if (bIsInstallQQ) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            // 打开QQ失败时忽略，继续上报
        }

        // Reports user id 0 when no user is signed in.
        long user_id = VariableManager.getInstance().getCurrentUser() == null ? 0 : VariableManager.getInstance().getCurrentUser().getId();
        AreaClient areaClient = new AreaClient(getApplicationContext());
        areaClient.reportCustomerQq(user_id, qq, new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int retCode) {
            }
        });
    }

    /**
     * Only delegates to refreshOrder. After an id-only start the order is still null, so this does
     * nothing, and the view is filled when 8014 arrives.
     */
    private void setupOrderView() {
        refreshOrder();
    }

    /**
     * Joins province, city, area and street with no separators; "A", "B", "C", "D" becomes "ABCD".
     * It also calls loadExpressTip, so every address display, including the one after an address
     * change, rechecks the bottom tip. A null express skips everything and leaves the previous
     * text in place.
     */
    private void showExpressInfo() {

        if (order.getExpress() != null) {
            txtviewAddressUsername.setText(getString(R.string.address_detail_username, order.getExpress().getName()));
            txtviewAddressPhone.setText(order.getExpress().getPhone());
            txtviewAddress.setText(getString(R.string.address_detail_address_info, order.getExpress().getProvince() + order.getExpress().getCity() + order.getExpress().getArea() + order.getExpress().getAddress()));
            loadExpressTip();
        }
    }

    /**
     * 界面底部按钮栏的刷新
     */
    private void updateButtons() {

        // Hides every action, then shows the ones that fit the order's state. A non-zero comment
        // id or a discarded flag overrides pay and express status. Example: pay_status 1 with
        // express_status 1 shows confirm, help and check express. The listeners below are set
        // again on each call, so the address listener keeps the express_status read in that call.
        int pay_status = order.getPay_status();
        int express_status = order.getExpress_status();
        boolean isDone = false;

        // A non-zero comment id means the user has commented on the order.
        if (order.getComment_id() != 0) {
            isDone = true;
        }

        //每个状态下的可操作按钮，先全部隐藏
        btnOrderStatusRemind.setVisibility(View.GONE);//提醒发货
        btnModifyAddress.setVisibility(View.GONE);
        btnBuyAgain.setVisibility(View.GONE);//再次购买
        btnDelete.setVisibility(View.GONE);//删除订单
        btnCheckExpress.setVisibility(View.GONE);//查看物流
        btnConfirm.setVisibility(View.GONE);//确认收货
        btnGoPay.setVisibility(View.GONE);//立即付款
        btnOrderStatusCancel.setVisibility(View.GONE);//取消订单
        btnRemark.setVisibility(View.GONE);//蓝色评论按钮
        btnInvalid.setVisibility(View.GONE);//查看无效原因按钮
        btnHelp.setVisibility(View.GONE);//需要帮助
        txtviewOrderDone.setVisibility(View.GONE);
        txtviewRemindDone.setVisibility(View.GONE);
        btnContactCustom.setVisibility(View.VISIBLE);//联系客服

        //走所有状态的第一次唯一标识，如果1、已评论;2、已作废;走以下分支
        if (isDone == true || order.isDiscard() == true) {
            if (isDone == true) {
                txtviewOrderDone.setVisibility(View.VISIBLE);
                btnHelp.setVisibility(View.VISIBLE);
            }

            if (order.isDiscard() == true) {
                btnDelete.setVisibility(View.VISIBLE);
                btnInvalid.setVisibility(View.VISIBLE);
                btnInvalid.setBackgroundResource(R.drawable.bg_white_100_corner);
                btnInvalid.setTextColor(ContextCompat.getColor(this, R.color.color_038eff));
            }
            //已评论和已作废状态的逻辑结束

            //走每个状态的第二次判断，待付款，已付款，发货中、待收货、已收货等信息
        } else {
            // Pay status 0 and 2 share the pending-payment buttons, and 3 and 4 share delete and
            // buy again. Status 6, or any other value, leaves only the contact button visible.
            switch (pay_status) {
                case 0:
                case 2:
                    btnHelp.setVisibility(View.VISIBLE);
                    btnOrderStatusCancel.setVisibility(View.VISIBLE);
                    btnGoPay.setVisibility(View.VISIBLE);
                    btnGoPay.setBackgroundResource(R.drawable.bg_white_100_corner);
                    btnGoPay.setTextColor(ContextCompat.getColor(this, R.color.color_038eff));
                    break;
                case 1:

                    // For express status 0 the remind button is swapped for the "reminded" label
                    // once VariableManager reports a reminder today for this order id. The
                    // btn_order_status_remind handler records that reminder.
                    if (express_status == 0) {
                        btnModifyAddress.setVisibility(View.VISIBLE);  //修改地址
                        //判断app端是否需要显示对勾
                        if (VariableManager.getInstance().isAddressImgTipNeeded()) {
                            address_tip.setVisibility(View.VISIBLE);
                            // The address tick shows for five seconds, then hides and calls
                            // setOrderAddressImgTip. isAddressImgTipNeeded decides whether it
                            // appears on later refreshes.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    address_tip.setVisibility(View.GONE);
                                    VariableManager.getInstance().setOrderAddressImgTip();
                                }
                            }, 5000);
                        } else {
                            address_tip.setVisibility(View.GONE);  //修改地址对勾
                        }
                        if (VariableManager.getInstance().isOrderRemindToday(order.getOrder_id())) {
                            txtviewRemindDone.setVisibility(View.VISIBLE);//提醒发货状态
                        } else {
                            btnOrderStatusRemind.setVisibility(View.VISIBLE);//提醒发货按钮
                        }

                        btnHelp.setVisibility(View.VISIBLE);
                        btnHelp.setBackgroundResource(R.drawable.bg_white_100_corner);
                        btnHelp.setTextColor(ContextCompat.getColor(this, R.color.color_038eff));

                    } else if (express_status == 1 || express_status == 3) {
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnHelp.setVisibility(View.VISIBLE);
                        btnCheckExpress.setVisibility(View.VISIBLE);
                        btnConfirm.setBackgroundResource(R.drawable.bg_white_100_corner);
                        btnConfirm.setTextColor(ContextCompat.getColor(this, R.color.color_038eff));

                    } else if (express_status == 2) {
                        btnCheckExpress.setVisibility(View.VISIBLE);
                        btnHelp.setVisibility(View.VISIBLE);
                        btnRemark.setVisibility(View.VISIBLE);

                        btnRemark.setBackgroundResource(R.drawable.bg_white_100_corner);
                        btnRemark.setTextColor(ContextCompat.getColor(this, R.color.color_038eff));
                    }

                    break;
                case 3:
                case 4:
                    btnContactCustom.setVisibility(View.GONE);//联系客服
                    btnDelete.setVisibility(View.VISIBLE);//删除订单

                    // Orders of type 6 get no buy-again button.
                    if (order.getType() != 6) {
                        btnBuyAgain.setVisibility(View.VISIBLE);
                        btnBuyAgain.setBackgroundResource(R.drawable.bg_white_100_corner);
                        btnBuyAgain.setTextColor(ContextCompat.getColor(this, R.color.color_038eff));
                    }
                    break;

                case 6:
                    break;
            }
        }
        //上面是所有按钮的逻辑部分，下面是对某些特殊的按钮的点击效果事件监听

        //再次购买按钮
        btnBuyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneratedOrderInfoActivity.this, MallBrowserActivity.class);
                // Takes the goods id from the first goods entry, so the goods list must not be
                // empty.
                intent.putExtra("intent_param_url", "https://h5.mall.example/h5/mall/product.html?goods_id=" + order.getGoods().get(0).getGoods_id());
                startActivity(intent);
            }
        });


        //修改地址按钮
        btnModifyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // express_status is the value captured when updateButtons last ran, not a fresh
                // read of the order.
                if (express_status != 0) {
                    return;
                }

                //获取当前时间，增加判断逻辑
                Calendar calendarNow = Calendar.getInstance();
                // The cutoff is today at 15:30:00 in the device's default time zone. At 15:29 the
                // address editor opens; at 15:31 only the toast shows. The tick is cleared and
                // recorded in both cases.
                Calendar calendarBefore = Calendar.getInstance();
                calendarBefore.set(Calendar.HOUR_OF_DAY, 15);
                calendarBefore.set(Calendar.MINUTE, 30);
                calendarBefore.set(Calendar.SECOND, 0);
                address_tip.setVisibility(View.GONE);
                VariableManager.getInstance().setOrderAddressImgTip();
                if (calendarNow.before(calendarBefore)) {

                    Intent intent = new Intent(GeneratedOrderInfoActivity.this, ReceiptInformationActivity.class);
                    intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(order.getExpress()));
                    intent.putExtra(ReceiptInformationActivity.EXTRA_ORDER_ID, order.getOrder_id());
                    // The edited address comes back in onActivityResult as JSON under
                    // EXTRA_ADDRESS, with RESULT_OK and this same request code.
                    startActivityForResult(intent, ReceiptInformationActivity.loginRequestCode);
                } else {
                    //当前已经过了15:30时间
                    Toast.makeText(GeneratedOrderInfoActivity.this, getString(R.string.modify_address_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });


        //删除订单按钮
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome arrives as 8028, which finishes the screen, or 8029, which shows an
                // error toast.
                GeneratedOrderInfoActivity.this.showLoadingDialog();
                PayManager.getInstance().deleteOrder(
                        VariableManager.getInstance().getCurrentUser().getId(),
                        order.getOrder_id());
            }
        });

    }

    /**
     * 根据接口返回的状态码，刷新界面顶部的图片和状态文字；
     */
    private void updateStatusAndPrice() {

        // Status precedence is discarded, then commented, then express status 2, 1 and 3, and only
        // then pay status. Example: a discarded order with express status 2 still shows as
        // discarded. If express is 0 and pay status is 6 or unknown, the texts stay empty and the
        // image resource id stays 0.
        int pay_status = order.getPay_status();
        int express_status = order.getExpress_status();

        String status = "";
        String desc = "";
        int resId = 0;

        boolean isDiscard = order.isDiscard();
        boolean isDone = false;

        if (order.getComment_id() != 0) {
            isDone = true;
        }

        if (isDiscard) {
            //已作废
            status = getString(R.string.order_status_discard);
            desc = getString(R.string.order_status_discard_desc);
            resId = R.drawable.img_order_status_pay_canceled;

        } else if (isDone) {
            //已评论
            status = getString(R.string.order_status_success);
            desc = getString(R.string.order_status_success_desc);
            resId = R.drawable.img_order_status_success;

        } else if (express_status == 2) {
            //已完成一个action
            status = getString(R.string.order_status_success);
            desc = getString(R.string.order_status_success_desc);
            resId = R.drawable.img_order_status_success;

        } else if (express_status == 1) {
            //商家已发货
            status = getString(R.string.order_status_pay_send);
            desc = getString(R.string.order_status_pay_send_desc);
            resId = R.drawable.img_order_status_pay_send;

        } else if (express_status == 3) {
            status = getString(R.string.order_status_pay_sending);
            desc = getString(R.string.order_status_pay_sending_desc);
            resId = R.drawable.img_order_status_pay_send;

        } else {
            switch (pay_status) {
                case 0:
                case 2:
                    status = getString(R.string.order_status_pay_ing);
                    desc = getString(R.string.order_status_pay_ing_desc);
                    resId = R.drawable.img_order_status_pay_ing;
                    break;
                case 1:
                    status = getString(R.string.order_status_pay_success);
                    desc = getString(R.string.order_status_pay_success_desc);
                    resId = R.drawable.img_order_status_pay_success;
                    break;
                case 3:
                case 4:
                    status = getString(R.string.order_status_canceled);
                    desc = getString(R.string.order_status_canceled_desc);
                    resId = R.drawable.img_order_status_pay_canceled;
                    break;
                case 6:
                    break;
                default:
                    break;
            }
        }

        txtviewOrderStatus.setText(status);
        txtviewStatusDesc.setText(desc);

        imgviewOrderStatus.setImageResource(resId);

        //订单编号
        textOrderid.setText(getString(R.string.order_name, order.getOrder_id()));

        //下单日期
        txtviewOrderDate.setText(getString(R.string.buy_date, dateFormat.format(order.getTime())));
        //收货信息
        showExpressInfo();
        //价格信息  实付款
        txtviewPay.setText(getResources().getString(R.string.money_symbol) + String.format("%.2f", (float) order.getMoney()));
        //运费
        txtviewFare.setText(getResources().getString(R.string.money_symbol) + String.format("%.2f", order.getPostage()));
        //应用U钱
        mTxtviewSaveUmoney.setText("-" + getResources().getString(R.string.money_symbol) + String.format("%.2f", order.getUmoney()));
    }

    /**
     * Replaces the goods only when the list is non-null, so a null list keeps the previous rows.
     * It is called from setupOrderView, after a successful fetch (8014) and after a cancel outside
     * wrapper mode (8018).
     */
    private void refreshOrder() {
        if (order != null) {
            if (order.getGoods() != null) {
                goodsAdapter.replaceGoods(order.getGoods());
            }

            updateStatusAndPrice();
            updateButtons();

            // While the order has the card flag, each refresh calls setCardCash(1, false) and logs
            // another impression event.
            if (order.isCardUb()) {
                FreeBlockManager.INSTANCE.setCardCash(1, false);
                img_banner_card.setVisibility(View.VISIBLE);
                StatisticsUtil.logEvent("免费产品Android", "办卡拿30元", "外部显示", "订单详情页");
            } else {
                img_banner_card.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 展示订单作废原因的弹窗
     */
    private void showInvalidDialog() {
        // The dialog is built once. The reason text is set only at creation, and later calls reuse
        // that dialog.
        if (invalidDialog == null) {
            invalidDialog = new Dialog(this, R.style.Dialog_No_Bg);
            invalidDialog.setContentView(R.layout.dialog_layout_order_invalid);
            TextView text_reason = invalidDialog.findViewById(R.id.text_reason);
            TextView text_i_know = invalidDialog.findViewById(R.id.text_i_know);
            text_reason.setText(order.getReason());
            text_i_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    invalidDialog.dismiss();
                }
            });
        }
        invalidDialog.show();
    }

    /**
     * Creates the loading dialog on first use and does nothing if it is already showing, so
     * overlapping requests share one dialog.
     */
    private void showLoadingDialog() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }

        if (loadingDialog.isShowing())
            return;

        loadingDialog.show();
    }


    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the loader and queries the order by orderId. The 8014 or 8015 handler dismisses the
     * loader and, on success, refreshes the view.
     */
    private void fetchOrderDetail() {

        showLoadingDialog();

        PayManager.getInstance().queryOrder(orderId, (code, order) -> {
            if (code == 0) {
                GeneratedOrderInfoActivity.this.order = order;
                EventBus.getDefault().post(new Event(8014));
            } else {
                EventBus.getDefault().post(new Event(8015));
            }

        });
    }

    /**
     * Last tip text, taken from the VariableManager cache or from the server.
     */
    String bottomTip;

    private void loadExpressTip() {

        bottomTip = VariableManager.getInstance().getOrderTips();

        // A tip is fresh while last_time plus 24 hours is at least now. A tip saved 23 hours ago
        // is reused; one saved 25 hours ago triggers a reload.
        long last_time = VariableManager.getInstance().getOrderTipsTime();

        long interval = 86400 * 1000;//24小时后刷新数据

        // A cached tip younger than a day is shown only for an order that is paid, not yet shipped
        // and not commented. A null cache always triggers a reload.
        if (interval + last_time >= new Date().getTime()) {
            if (bottomTip != null) {
                if (order.getComment_id() != 0 ||
                        order.getExpress_status() != 0 ||
                        order.getPay_status() != 1) {
                    txtviewBottomTip.setVisibility(View.GONE);
                    return;
                }
                txtviewBottomTip.setText(bottomTip);
                txtviewBottomTip.setVisibility(View.VISIBLE);
                return;
            }
        }

        // The tip is hidden before the request, so nothing stale shows if the request fails or the
        // order is not eligible.
        txtviewBottomTip.setVisibility(View.GONE);

        AccountClient accountClient = new AccountClient(getApplicationContext());

        // Needs a non-null express. showExpressInfo, the only caller, checks this before calling.
        // The second argument 0 is passed as is.
        accountClient.loadOrderTip(order.getExpress().getProvince(), 0, new TaskCallback.ProvinceListener() {
            @Override
            public void onTipLoaded(int errorCode, String tip) {

                if (errorCode == 0) {

                    // The tip and its timestamp are cached even when this order does not show it,
                    // so the next call within 24 hours uses the cache.
                    bottomTip = tip;
                    VariableManager.getInstance().setOrderTips(bottomTip);

                    long last_time = new Date().getTime();//当前时间

                    VariableManager.getInstance().setOrderTipsTime(last_time);

                    if (order.getComment_id() != 0 || //已评论
                            order.getExpress_status() != 0 ||
                            order.getPay_status() != 1) { //不是已付款
                        return;
                    }

                    if (TextUtils.isEmpty(bottomTip)) {
                        txtviewBottomTip.setVisibility(View.GONE);
                    } else {
                        txtviewBottomTip.setVisibility(View.VISIBLE);
                        txtviewBottomTip.setText(bottomTip);
                    }
                }
            }
        });
    }


    /**
     * 显示联系客服对话框
     */
    public void showContactDialog() {

        // Builds a dialog with three choices: a random chat account, a store web page and a phone
        // number. Each choice closes the dialog after acting.
        final CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_qq, null);
        TextView txtViewQQ = view.findViewById(R.id.txtviewQQ);
        TextView txtViewWangWang = view.findViewById(R.id.txtviewWangwang);
        TextView txtViewTtelephone = view.findViewById(R.id.txtviewTelephone);
        dialogBuilder.setView(view);

        txtViewQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openRandomQqChat();

                dialogBuilder.dismiss();
            }
        });

        txtViewWangWang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlNavigator.openInBrowser("https://shop.example/index.htm");
                dialogBuilder.dismiss();
            }
        });

        txtViewTtelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "13000000000"));
                startActivity(intent);
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code 10000 marks the order as commented on screen, without querying the
        // server again. The remark button starts CommentActivity with request code 1.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 10000) {
            btnRemark.setEnabled(false);
            btnRemark.setText(R.string.has_commented);
            btnRemark.setVisibility(View.GONE);
            txtviewOrderDone.setVisibility(View.VISIBLE);
            txtviewBottomTip.setVisibility(View.GONE);
        }

        //收货地址更改的页面
        if (resultCode == Activity.RESULT_OK && requestCode == ReceiptInformationActivity.loginRequestCode) {
            // Expects data to be non-null and to carry the new address as JSON. The order's
            // express is replaced, so later actions use the new address.
            String address_str = data.getStringExtra(ReceiptInformationActivity.EXTRA_ADDRESS);
            ReceiptAddress receiptAddress = JSON.parseObject(address_str, ReceiptAddress.class);
            order.setExpress(receiptAddress);
            showExpressInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // In wrapper mode, leaving means cancelling the order. The screen closes only when 8018 or
        // 8019 arrives, and both of those finish it. The title-bar back button takes the same
        // path.
        if (unOrderInfo != null) {
            GeneratedOrderInfoActivity.this.showLoadingDialog();
            PayManager.getInstance().cancelOrder(
                    VariableManager.getInstance().getCurrentUser().getId(),
                    unOrderInfo.getOrderInfo().getOrder_id());
        } else {
            super.onBackPressed();
        }
    }

    @OnClick({R.id.rlayout_left_btn, R.id.btn_go_pay, R.id.btn_order_status_cancel, R.id.btn_order_status_remind, R.id.btn_check_express, R.id.btn_remark, R.id.btn_contact_custom, R.id.btn_copy, R.id.btn_invalid, R.id.btn_help, R.id.img_banner_card})
    public void onClick(View view) {

        // Dispatches the ButterKnife-bound clicks. btn_confirm is handled separately by the
        // no-argument onClick.
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                this.onBackPressed();
                break;
            case R.id.btn_go_pay:
                Intent payIntent = new Intent(this, PayInfoActivity.class);
                payIntent.putExtra(ORDER_INFO_KEY, JSON.toJSONString(order));
                // Registers this activity as stopped before opening the pay screen. The 8014
                // handler calls finishStoppedActivities once a later order load succeeds.
                IControlApplication.getInstance().addStoppedActivity(this);
                this.startActivity(payIntent);
                break;

            case R.id.btn_order_status_cancel:
                GeneratedOrderInfoActivity.this.showLoadingDialog();
                // The outcome arrives as 8018 or 8019.
                PayManager.getInstance().cancelOrder(
                        VariableManager.getInstance().getCurrentUser().getId(),
                        order.getOrder_id());
                break;

            //提醒发货按钮的点击效果，改版后的新页面
            case R.id.btn_order_status_remind:
                if (order != null) {
                    //objec 1 保存提交到本地
                    VariableManager.getInstance().saveOrderRemindTime(order.getOrder_id());
                    //object 2 修改按钮状态
                    updateButtons();
                    //object 3 弹出提示类似，这里没做提交到服务器
                    Toast.makeText(this,"已提醒发货", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_check_express:

                // Appends the tracking number to the search prefix without encoding it.
                Intent expressIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(BAIDU_SEARCH_URL + order.getExpress_no()));
                expressIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(expressIntent);
                break;
            case R.id.btn_contact_custom:
                contactCustomer();
                break;

            case R.id.btn_copy:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clipboardManager.setPrimaryClip(ClipData.newPlainText("order", String.valueOf(order.getOrder_id())));
                Toast.makeText(this, "订单编号复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_help:
                UrlNavigator.openWebPage("https://mp.weixin.qq.com/mp/homepage?__biz=YOUR_BIZ_ID&hid=1&sn=YOUR_SN");
                break;
            case R.id.btn_invalid:
                showInvalidDialog();
                break;
            case R.id.btn_remark:

                Intent commentIntent = new Intent(GeneratedOrderInfoActivity.this, CommentActivity.class);
                // Starts CommentActivity with request code 1; its result is handled in
                // onActivityResult through result code 10000.
                commentIntent.putExtra("order_id", orderId);
                commentIntent.putExtra("intent_param_orderinfo", JSON.toJSONString(order));
                startActivityForResult(commentIntent, 1);
                break;
            case R.id.img_banner_card:
                StatisticsUtil.logEvent("免费产品Android", "办卡拿30元", "点击", "N/A");
                UrlNavigator.openWebPage("https://h5.mall.example/h5/free_task/credit_card_cash.html");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generated_order_info);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);


        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        String orderInfo = getIntent().getStringExtra(ORDER_INFO_KEY);
        String unOrderInfo = getIntent().getStringExtra(UN_ORDER_INFO_KEY);


        from = getIntent().getStringExtra(FROM_KEY);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // For type 6 and 9 the passed copy is shown first by setupOrderView, then replaced when
        // the fetch posts 8014.
        if (orderInfo != null) {
            order = JSON.parseObject(orderInfo, MallOrder.class);
            orderId = order.getOrder_id();
            if (order.getType() == 6 ||
                    order.getType() == 9
                    ) {
                if (orderId != 0) {
                    fetchOrderDetail();
                }
            }
        } else {
            if (unOrderInfo != null) {
                this.unOrderInfo = JSON.parseObject(unOrderInfo, UnOrderInfo.class);
                order = this.unOrderInfo.getOrderInfo();
                orderId = order.getOrder_id();
                if (order.getType() == 6 ||
                        order.getType() == 9) {
                    if (orderId != 0) {
                        fetchOrderDetail();
                    }
                }
            } else {
                // With only an id the order stays null, so the view stays empty until 8014. An id
                // of 0 leaves the screen empty for good.
                orderId = getIntent().getLongExtra(ORDER_ID_KEY, 0);

                if (orderId != 0) {
                    fetchOrderDetail();
                }
            }
        }

        layoutManager = new FullyLinearLayoutManager(this);
        // The adapter starts empty; refreshOrder fills it with replaceGoods.
        goodsAdapter = new OrderDetailGoodsAdapter(new ArrayList<>());

        recyclerGoods.setLayoutManager(layoutManager);
        recyclerGoods.setAdapter(goodsAdapter);
        recyclerGoods.setNestedScrollingEnabled(false);
        setupOrderView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Event ids, as posted in this class: 8014 and 8015 are order load success and failure,
        // 8018 and 8019 cancel, 8028 and 8029 delete, 8022 and 8023 confirm receipt. 8016 and 8017
        // only show toasts.
        switch (event.getId()) {

            case 8014: {

                dismissLoadingDialog();

                // Asks RefreshManager to refresh the GET_ZERO_PRICE_GOODS user-type value, then
                // closes the registered pay-flow screens before redrawing.
                RefreshManager.INSTANCE.refresh(UserType.GET_ZERO_PRICE_GOODS.getValue());


                // 支付完成取消全部支付流程界面
                IControlApplication.getInstance().finishStoppedActivities();

                refreshOrder();
                break;
            }

            case 8015: {
                dismissLoadingDialog();
                ToastUtil.show(this, getResources().getString(R.string.get_order_error));
                break;
            }
            case 8016: {
                ToastUtil.show(this, getResources().getString(R.string.feedback_success));
                break;
            }
            case 8017: {
                ToastUtil.show(this, getResources().getString(R.string.feedback_error));
                break;
            }
            case 8018: {

                dismissLoadingDialog();
                // The cancel is applied locally as pay_status 4, which shows as canceled with the
                // delete and buy-again buttons.
                order.setPay_status(4);
                Toast.makeText(this, getString(R.string.ixtetro_cancel_order_ok), Toast.LENGTH_SHORT).show();
                if (unOrderInfo == null) {
                    refreshOrder();
                    break;
                }

                // The OrderInfoActivity tab comes from the first goods id. For example, 10000002
                // gives 1, 10000006 gives 3 and 10000008 gives 5. An id outside these ranges, such
                // as 10000004, keeps the default of 1.
                if (from == null || !from.equals("MALL")) {
                    Intent intent = new Intent(this, OrderInfoActivity.class);
                    long id = unOrderInfo.getOrderInfo().getGoods().get(0).getGoods_id();
                    int orger_type = 1;//默认往第一个页面走
                    if ((id >= 10000001 && id <= 10000003)) {
                        orger_type = 1;
                    } else if ((id >= 10000005 && id <= 10000006)) {
                        orger_type = 3;
                    } else if (id == 10000008) {
                        orger_type = 5;
                    }
                    intent.putExtra("orger_type", orger_type);
                    intent.putExtra("from", "做任务兑换");
                    startActivity(intent);
                }
                finish();

                break;
            }
            case 8019: {
                dismissLoadingDialog();
                Toast.makeText(this, getString(R.string.ixtetro_cancel_order_error), Toast.LENGTH_SHORT).show();
                // A failed cancel also finishes the screen, so a back press in wrapper mode still
                // leaves.
                finish();
                break;
            }

            case 8028: {
                dismissLoadingDialog();
                ToastUtil.show(this, getString(R.string.order_delete_ok));
                finish();
                break;
            }

            case 8029: {
                dismissLoadingDialog();
                ToastUtil.show(this, getString(R.string.order_delete_error));
                break;
            }

            case 8022: {

                // After a confirmed receipt the order is queried again through orderCallback, and
                // 8014 or 8015 redraws the view or reports the error.
                PayManager.getInstance().queryOrder(orderId, orderCallback);

                ToastUtil.show(this, getString(R.string.order_confirm_ok));
                break;
            }

            case 8023: {
                ToastUtil.show(this, getString(R.string.order_confirm_error));
                break;
            }

            default:
                break;
        }
    }

    @OnClick(R.id.btn_confirm)
    public void onClick() {

        // Sends the confirmation for the current order id. The result returns as 8022 on success
        // or 8023 on failure.
        OrderClient orderClient = new OrderClient(IControlApplication.getAppContext());
        orderClient.confirmOrder(order.getOrder_id(), new DeviceCallback.OrderResultCallback() {
            @Override
            public void onConfirmResult(int errCode) {
                if (errCode == 0) {
                    new Event(8022).send();
                } else {
                    new Event(8023).send();
                }
            }
        });
    }

    //联系客服
    public void contactCustomer(){


        if(customerQqs == null) {
            AreaClient areaClient = new AreaClient(IControlApplication.getAppContext());
            areaClient.loadCustomerConfig(new DeviceListener.JsonResultListener() {
                @Override
                public void onJsonResult(int errCode, JSONObject jsonObject) {
                    if (errCode == 0) {
                        // The customer_qq value is serialized back to JSON and parsed as a list of
                        // strings.
                        customerQqs = JSON.parseArray(JSON.toJSONString(jsonObject.get("customer_qq")), String.class);
                    }
                    // Falls back to three built-in accounts when the load failed or returned none,
                    // so the random pick always has a choice.
                    if (customerQqs == null || customerQqs.isEmpty()) {
                        customerQqs = new ArrayList<String>();
                        customerQqs.add("100001");
                        customerQqs.add("100002");
                        customerQqs.add("100003");
                    }
                    showContactDialog();
                }
            });
        }else{
            showContactDialog();
        }
    }
}
