/*
 * Order confirmation screen: it loads the goods list for one order type, the receipt address and
 * the user's gold score and balance, asks PayManager for the fees of the selected goods, and then
 * creates an order and starts payment. Callbacks store their results in fields and post numbered
 * Event objects on EventBus. onEventMainThread then handles each event on the main thread, so most
 * screen updates run through that one switch. goodsList, selectedIndex, goldScore, orderFees,
 * address and order are shared by every step. Fees are requested only once both the goods and the
 * score are known. A completed payment opens GeneratedOrderInfoActivity and finishes this screen.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callback.DeviceCallback;
import app.callback.ResultCallbacks;
import app.callback.TaskCallback;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.UnOrderInfo;
import com.elnotra.pay.PayManager;
import com.elnotra.task.TaskMainActivity;
import com.elnotra.util.AdClickHandler;
import com.elnotra.util.AppConstants2;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.ConfirmDialog;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.FlowTagLayout;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.mall.entity.MallOrderInfo;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.mall.entity.OrderFees;
import com.ixtetro.mall.entity.PayParams;
import com.ixtetro.mall.entity.TimeSlot;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;
import com.ixtetro.task.entity.TaskItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 封装数据，准备下单
 */
public class OrderInfoActivity extends BaseActivity {
    /**
     * Intent extra key that onCreate reads for the order type, defaulting to 3. The same key is
     * used when launching GoodsInfoActivity, but that launch carries the converted task code, not
     * the raw order type.
     */
    public static final String EXTRA_ORDER_TYPE = "orger_type";

    /**
     * Goods for the current order type. It stays null until the goods callback succeeds, and the
     * adapter, the price views and order creation all index it with selectedIndex.
     */
    List<MallGoods> goodsList;
    GoodsTagAdapter goodsTagAdapter;

    /**
     * 所选商品索引
     */
    int selectedIndex;
    /**
     * Created lazily by showLoadingDialog and reused. Many steps show it before an asynchronous
     * call, and the event that reports the result dismisses it.
     */
    LoadingDialog loadingDialog;
    /**
     * Set only by a successful create or prepay callback. The 8001, 8006, 8007 and 8031 handlers
     * all read it.
     */
    Order order;
    /**
     * Filled only on the prepay path. payByPrepay uses it, and the 8007 retry path stores it in
     * UnOrderInfo.
     */
    PayParams payParams;
    List<TimeSlot> timeSlots;
    CommonDialog remainInfoDialog;
    /**
     * Null until the address loader or the address picker supplies one. validateOrder refuses to
     * order while it is null.
     */
    ReceiptAddress address;
    /**
     * Fee breakdown taken from an 8011 event. While it is null, the price views fall back to list
     * price plus postage, and validateOrder blocks the confirm button.
     */
    OrderFees orderFees;
    Advertisement productInfo;

    /**
     * Replaced in onCreate by the intent extra. It is converted with toTaskCode before it reaches
     * loadGoods and GoodsInfoActivity.
     */
    private int orderType = 3;
    /**
     * The value -1 marks the score as not yet known, and ensureLoadingShown waits until it
     * changes. Example: a logged-in load sets it to the account score, a failed load sets it to 0,
     * and the buy-direct button forces it to 0.
     */
    int goldScore = -1;
    /**
     * Sum of the two money fields of the account. Example: umoney 12.5 plus umoney_rp 3.0 gives
     * 15.5. It is passed both to fee loading and to order creation.
     */
    double balance;
    /**
     * Locale.US keeps the HH:mm digits in ASCII whatever the device locale. It is used only to
     * label the time slots in the remain dialog.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Parallel to countViewIds. Index i of both arrays labels the time and the remaining count of
     * timeSlots.get(i), so the two arrays must stay the same length.
     */
    int[] timeViewIds = new int[]{
            R.id.txtview_time1,
            R.id.txtview_time2,
            R.id.txtview_time3,
            R.id.txtview_time4
    };
    int[] countViewIds = new int[]{
            R.id.txtview_count1,
            R.id.txtview_count2,
            R.id.txtview_count3,
            R.id.txtview_count4,
    };
    /**
     * Source label sent with the confirm-pay statistics. onCreate overwrites it from the "from"
     * extra, and the buy-direct button replaces it with its own fixed label.
     */
    String fromSource = "";
    /**
     * Filled by payOrderListener after a successful payment, then serialized to JSON in the 8014
     * case.
     */
    MallOrderInfo payOrderInfo;

    /**
     * Goods id that loadData selects for order type 1 when the database flag for special goods is
     * on.
     */
    public static final long SPECIAL_GOODS_ID = 10000003;

    public static final int PAY_TYPE_ALIPAY = 0;
    public static final int PAY_TYPE_WECHAT = 1;

    /**
     * Chooses between createOrder and createPrepayOrder on confirm, and between payByAlipay and
     * payByPrepay once the order exists.
     */
    int payType = PAY_TYPE_ALIPAY;

    /**
     * Shows the loading dialog, then asks PayManager to check the given order for the logged-in
     * user. getUser() must be non-null here.
     */
    private void checkOrder(Order order) {
        showLoadingDialog();
        PayManager.getInstance().checkOrder(VariableManager.getInstance().getUser().getId(), order.getOrder_id());
    }

    /**
     * Returns false without any message while goods or fees are missing. Only a missing address
     * shows a toast and records a statistic, so the confirm button stays silent until loading has
     * finished.
     */
    private boolean validateOrder() {

        if (goodsList == null) {
            return false;
        }

        if (address == null) {
            StatisticsUtil.addressMissing();
            Toast.makeText(this, getString(R.string.ixtetro_address_null), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (orderFees == null) {
            return false;
        }

        return true;
    }

    /**
     * The null and isShowing checks let this run at any time, including from onDestroy before a
     * dialog was ever built.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same guard as dismissLoadingDialog, for the time-slot dialog that showRemainDialog may never
     * have created.
     */
    private void dismissRemainDialog() {
        if (remainInfoDialog != null && remainInfoDialog.isShowing()) {
            remainInfoDialog.dismiss();
        }
    }

    /**
     * 支付宝生成订单
     */
    private void createOrder() {
        // Sends the score, the balance, the accrued total from orderFees, the user id, the
        // selected goods id, a quantity of 1, the address id and the trimmed remark. It needs
        // non-null orderFees, address and a logged-in user, which the confirm path checks first.
        PayManager.getInstance().createOrder(goldScore, balance, orderFees.getAccrued(),
                VariableManager.getInstance().getUser().getId(),
                goodsList.get(selectedIndex).getId(), 1, address.getId(),
                textOrderBackup.getText().toString().trim(),
                new DeviceCallback.OnOrderCreatedListener() {
                    @Override
                    public void onOrderCreated(int resultCode, Order createdOrder) {
                        // Code 0 stores the order before posting 8001, because the 8001 handler
                        // reads the field. The other codes map to their own events: 8020, 8021,
                        // 8111 for code 21011, and 8002 for anything else.
                        if (resultCode == 0) {
                            order = createdOrder;

                            EventBus.getDefault().post(new Event(8001, createdOrder));
                        } else if (resultCode == DeviceCallback.OnOrderCreatedListener.ORDER_CREATED_CODE_17004) {
                            EventBus.getDefault().post(new Event(8020));
                        } else if (resultCode == DeviceCallback.OnOrderCreatedListener.ORDER_CREATED_CODE_10704) {
                            EventBus.getDefault().post(new Event(8021));
                        } else if (resultCode == 21011) {
                            // The 8111 event carries province plus city for the toast. Example:
                            // province "A" and city "B" give "AB". Without an address it carries
                            // an empty string.
                            if (address != null) {
                                String address_error = address.getProvince() + address.getCity();
                                new Event(8111, address_error).send();
                            } else {
                                new Event(8111, "").send();
                            }
                        } else {
                            EventBus.getDefault().post(new Event(8002));
                        }
                    }
                });


    }

    /**
     * Same request and result mapping as createOrder, but the callback also returns PayParams.
     * Those are kept for payByPrepay and for the 8007 retry path.
     */
    private void createPrepayOrder() {
        PayManager.getInstance().createPrePayOrder(goldScore, balance,
                orderFees.getAccrued(),
                VariableManager.getInstance().getUser().getId(),
                goodsList.get(selectedIndex).getId(), 1,
                address.getId(), textOrderBackup.getText().toString().trim(),
                new DeviceCallback.OnPrePayOrderListener() {
                    @Override
                    public void onPrePayOrderCreated(int resultCode, Order order, PayParams params) {
                        if (resultCode == 0) {
                            // Qualified with OrderInfoActivity.this because the callback parameter
                            // named order shadows the field.
                            OrderInfoActivity.this.order = order;
                            payParams = params;

                            EventBus.getDefault().post(new Event(8001, order));
                        } else if (resultCode == DeviceCallback.OnPrePayOrderListener.PRE_PAY_CODE_17004) {
                        EventBus.getDefault().post(new Event(8020));
                    } else if (resultCode == DeviceCallback.OnPrePayOrderListener.PRE_PAY_CODE_10704) {
                            EventBus.getDefault().post(new Event(8021));
                    } else if (resultCode == 21011) {
                        if (address != null) {
                            String address_error = address.getProvince() + address.getCity();
                            new Event(8111, address_error).send();
                        } else {
                            new Event(8111, "").send();
                        }
                    } else {
                            EventBus.getDefault().post(new Event(8002));
                        }
                    }
                });
    }

    /**
     * Starts up to three independent loads: goods, then address and account when logged in. The
     * score is computed locally when logged out. Results meet in ensureLoadingShown through events
     * 8008 and 8010, whichever arrives second.
     */
    private void loadData() {
        showLoadingDialog();

        PayManager.getInstance().loadGoods(com.elnotra.util.AppConstants2.toTaskCode(orderType),
                new DeviceCallback.OnGoodsListListener() {
                    @Override
                    public void onGoodsLoaded(int resultCode, List<MallGoods> goods) {
                        if (resultCode == 0) {
                            goodsList = goods;
                            // For order type 1 with special goods enabled, it picks the special
                            // goods id even if that goods is out of stock. With no break, the last
                            // match wins. With no match, selectedIndex keeps its previous value.
                            if (orderType == 1 && DatabaseManager.getInstance().isSpecialGoodsEnabled() && goodsList != null) {
                                for (int i = 0; i < goodsList.size(); ++i) {
                                    if (goodsList.get(i).getId() == SPECIAL_GOODS_ID) {
                                        selectedIndex = i;
                                    }
                                }
                            }else{
                                // Otherwise it picks the first goods with real stock. Example:
                                // real_remains values 0, 0, 4 select index 2. If none are in
                                // stock, selectedIndex is left unchanged, which is 0 on first
                                // load.
                                for (int i = 0; i < goodsList.size(); ++i) {
                                    if (goodsList.get(i).getReal_remains() > 0) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                            }

                            // 8008 makes the handler request fees and refresh the tags and prices.
                            // 8009 reports failure with a toast.
                            EventBus.getDefault().post(new Event(8008));
                        } else {
                            EventBus.getDefault().post(new Event(8009));
                        }
                    }
                });

        //加载地址信息
        if (VariableManager.getInstance().isLoggedIn()) {
            // The address callback writes the field and updates views itself, without an event. A
            // null address leaves the "no address" tip in place.
            new AccountClient(getApplicationContext()).loadAddress(VariableManager.getInstance().getUser().getId(), new TaskCallback.OnAddressLoadedListener() {
                @Override
                public void onAddressLoaded(int resultCode, ReceiptAddress addr) {
                    address = addr;
                    updateAddressView();
                }
            });
            // On failure the score and balance become 0 rather than staying at -1. This still
            // unblocks fee loading through 8010.
            new OrderClient(getApplicationContext()).loadAccount(VariableManager.getInstance().getUser().getId(),
                    new DeviceCallback.OnScoreLoadedListener() {
                        @Override
                        public void onScoreLoaded(int resultCode, MallAccount score) {
                            if (resultCode == 0) {
                                goldScore = score.getScore();
                                balance = score.getUmoney() + score.getUmoney_rp();
                            } else {
                                goldScore = 0;
                                balance = 0;
                            }
                            EventBus.getDefault().post(new Event(8010));
                        }
                    });
        } else {
            // Logged-out score is the stored gold plus the gold of every listed task. Example: a
            // stored 100 with tasks worth 20 and 30 gives 150.
            goldScore = VariableManager.getInstance().getGoldScore();

            List<TaskItem> tasks = VariableManager.getInstance().getTaskList();
            if (tasks != null && tasks.size() > 0) {
                for (TaskItem task : tasks) {
                    goldScore += task.getGold();
                }
            }
            EventBus.getDefault().post(new Event(8010));
        }
    }

    /**
     * Requests fees only when goods exist and the score is known. Callers can therefore invoke it
     * freely from 8008, 8010, tag selection and buy-direct, and only the call made with complete
     * data goes through.
     */
    private void ensureLoadingShown() {
        if (goodsList != null && !goodsList.isEmpty() && goldScore != -1) {
            showLoadingDialog();
            // User id 0 is sent for a logged-out user. The fees come back as the OrderFees object
            // that the 8011 case stores.
            PayManager.getInstance().loadOrderFees(goldScore, balance, VariableManager.getInstance().isLoggedIn() ? VariableManager.getInstance().getUser().getId() : 0, goodsList.get(selectedIndex).getId(), 1);
        }
    }

    private void cancelOrder() {
        // Cancels the current order with a fixed second argument of 1. order must be non-null when
        // event 8031 arrives.
        PayManager.getInstance().cancelOrder(order.getOrder_id(), 1);
    }

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.imgbtn_left)
    ImageButton imgbtnLeft;

    @BindView(R.id.txtview_goods_title)
    TextView txtviewGoodsTitle;

    @BindView(R.id.btn_confirm_pay)
    TextView btnConfirmPay;

    @BindView(R.id.gridview_type)
    FlowTagLayout gridviewType;

    @BindView(R.id.llayout_address)
    LinearLayout llayoutAddress;

    @BindView(R.id.text_no_address_tip)
    TextView textNoAddressTip;

    @BindView(R.id.txtview_user)
    TextView txtviewUser;

    @BindView(R.id.txtview_phone)
    TextView txtviewPhone;

    @BindView(R.id.txtview_address)
    TextView txtviewAddress;

    @BindView(R.id.txtview_gold_coins)
    TextView txtviewGoldCoins;

    @BindView(R.id.txtview_gold_coins_cash)
    TextView txtviewGoldCoinsCash;

    @BindView(R.id.txtview_confirm_pay)
    TextView txtviewConfirmPay;

    @BindView(R.id.txtview_confirm_pay_save)
    TextView txtviewConfirmPaySave;

    @BindView(R.id.txtview_gold_can_discount)
    TextView txtviewGoldCanDiscount;

    @BindView(R.id.txtview_make_gold_coins)
    TextView txtviewMakeGoldCoins;

    @BindView(R.id.layout_buy_direct)
    RelativeLayout layoutBuyDirect;

    @BindView(R.id.layout_sellover_info)
    LinearLayout layoutSelloverInfo;

    @BindView(R.id.tetview_cash_settle)
    TextView tetviewCashSettle;

    @BindView(R.id.textview_good_price)
    TextView textviewGoodPrice;

    @BindView(R.id.layout_alipay)
    RelativeLayout mLayoutAlipay;

    @BindView(R.id.imgview_more_go_into)
    ImageView imgviewMoreGoInto;

    @BindView(R.id.btn_view_comments)
    Button mBtnExchangeHistory;

    @BindView(R.id.checkbox_alipay)
    CheckBox mCheckboxAlipay;

    @BindView(R.id.imgview_info)
    ImageView imgviewInfo;

    @BindView(R.id.txtview_tianmao)
    TextView mTxtviewTianmao;

    @BindView(R.id.llayout_none)
    LinearLayout llayoutNone;

    @BindView(R.id.layout_ordor_backup)
    RelativeLayout layoutOrdorBackup;

    @BindView(R.id.layout_location)
    RelativeLayout layoutLocation;

    @BindView(R.id.text_order_backup)
    TextView textOrderBackup;

    @BindView(R.id.imgview_goods_icon)
    ImageView imgviewGoodsIcon;


    /**
     * Wires every click handler and the goods tag adapter. It must run after ButterKnife.bind,
     * because every bound view is used here.
     */
    private void initViews() {
        txtviewTitle.setText(R.string.title_order_confirm);

        imgbtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        layoutOrdorBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 301 must match the remark branch in onActivityResult, which writes
                // the returned remark back into textOrderBackup.
                Intent intent = new Intent(OrderInfoActivity.this, RemarkActivity.class);
                intent.putExtra("remark", textOrderBackup.getText().toString().trim());
                startActivityForResult(intent, 301);
            }
        });

        layoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始选择收货地址
                Intent intent = new Intent(OrderInfoActivity.this, ReceiptInformationActivity.class);

                if (address != null) {
                    // Passes the current address as JSON so the picker can start from it. The
                    // picked one returns under the same extra key.
                    String strRe = JSON.toJSONString(address);
                    intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, strRe);
                }
                startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
            }
        });

        btnConfirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here until goods, address and fees are all present.
                if (!validateOrder()) {
                    return;
                }

                StatisticsUtil.confirmPayClicked();

                // The catch keeps a failing statistics call from blocking order creation.
                try {
                    StatisticsUtil.confirmPayGoods(goodsList.get(selectedIndex).getName(), fromSource);
                } catch (Exception e) {

                }

                // The dialog shown here is dismissed by the 8001, 8002, 8020 or 8021 handlers that
                // the create callbacks post.
                showLoadingDialog();
                if (payType == PAY_TYPE_ALIPAY) {
                    createOrder();
                } else {
                    createPrepayOrder();
                }
            }
        });

        txtviewMakeGoldCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.makeGoldCoinsClicked();

                Intent intent = new Intent(OrderInfoActivity.this, TaskMainActivity.class);
                startActivity(intent);
                // Finishing means returning from the task screen does not come back to this order.
                finish();
            }
        });

        layoutBuyDirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy-direct drops the gold deduction by setting the score to 0, then requests
                // fees again. Example: with remains 0 and real stock 4, the button was disabled,
                // and after the new fees arrive updatePriceViews sees a score of 0 and enables it.
                goldScore = 0;
                timeSlots = null;
                ensureLoadingShown();
                layoutBuyDirect.setVisibility(View.GONE);
                fromSource = "土豪全额买";
                StatisticsUtil.buyDirectClicked();
            }
        });

        layoutSelloverInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.selloverInfoClicked();

                showRemainDialog();
            }
        });

        // Underlines the link text. The link opens only when productInfo has a non-empty
        // getLink_jd value.
        mTxtviewTianmao.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtviewTianmao.getPaint().setAntiAlias(true);
        mTxtviewTianmao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productInfo.getLink_jd() != null && productInfo.getLink_jd().length() > 0) {
                    // First tries AppLauncher.openLink. If that returns false, it falls back to a
                    // plain VIEW intent.
                    if (!AppLauncher.openLink(OrderInfoActivity.this, productInfo.getLink_jd())) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(productInfo.getLink_jd()));
                        // The catch covers the case where no installed app can handle the VIEW
                        // intent.
                        try {
                            startActivity(intent);
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });

        mBtnExchangeHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderInfoActivity.this, GoodsInfoActivity.class);
                // Passes the converted task code, not orderType itself, under EXTRA_ORDER_TYPE.
                intent.putExtra(EXTRA_ORDER_TYPE, com.elnotra.util.AppConstants2.toTaskCode(orderType));
                startActivity(intent);

                StatisticsUtil.exchangeHistoryClicked();
            }
        });

        // Selecting this row sets the pay type and ticks its checkbox.
        mLayoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PAY_TYPE_ALIPAY;
                mCheckboxAlipay.setChecked(true);
            }
        });

        gridviewType.setTagCheckedMode(1);

        goodsTagAdapter = new GoodsTagAdapter();
        gridviewType.setAdapter(goodsTagAdapter);
        gridviewType.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Uses only the first selected position. It refreshes the tags so colours follow
                // the new selection, updates the icon and title, requests fees for the new goods
                // and redraws the prices with the old fees until 8011 arrives.
                if (selectedList != null && selectedList.size() > 0) {
                    selectedIndex = selectedList.get(0);

                    goodsTagAdapter.notifyDataSetChanged();

                    ImageLoader.getInstance(OrderInfoActivity.this).display(imgviewGoodsIcon, goodsList.get(selectedIndex).getPic());
                    txtviewGoodsTitle.setText(goodsList.get(selectedIndex).getName());
                    ensureLoadingShown();
                    updatePriceViews();
                    StatisticsUtil.goodsTagSelected();
                }
            }
        });
    }

    /**
     * Passes the order money and id to PayManager with a trailing argument of 0.
     */
    private void payByAlipay(Order order) {
        StatisticsUtil.payStarted();

        PayManager.getInstance().payByAlipay(this, order.getMoney(), order.getOrder_id(), 0);
    }

    /**
     * Hands the stored prepay parameters to PayManager.
     */
    private void payByPrepay(PayParams payParams) {
        StatisticsUtil.payStarted();

        PayManager.getInstance().payByPrepay(this, payParams);
    }

    /**
     * runOnUiThread runs the update at once on the main thread and posts it from any other thread.
     * This lets both the loader callback and onActivityResult call it. A null address leaves the
     * views untouched.
     */
    private void updateAddressView() {
        if (address == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llayoutAddress.setVisibility(View.VISIBLE);
                textNoAddressTip.setVisibility(View.GONE);
                txtviewUser.setText(address.getName());
                txtviewPhone.setText(address.getPhone());
                txtviewAddress.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
            }
        });
    }

    /**
     * Redraws the icon, the gold and price lines, and the enabled state of the confirm button from
     * the selected goods, goldScore and orderFees. An empty list only dismisses the loading
     * dialog.
     */
    private void updatePriceViews() {
        if (goodsList.isEmpty()) {
            dismissLoadingDialog();
            return;
        }
        ImageLoader.getInstance(this).display(imgviewGoodsIcon, goodsList.get(selectedIndex).getPic());
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Shows the gold deduction as a minus sign, the money symbol and two decimals, or 0.00
        // while fees are missing.
        txtviewGoldCoinsCash.setText("-" + getResources().getString(R.string.money_symbol) + String.format("%.2f",  orderFees == null ? 0 : orderFees.getGold_deduction()));
        // A score of -1, not yet loaded, is displayed as 0.
        txtviewGoldCoins.setText(goldScore == -1 ? 0 + "" : goldScore + "");

        txtviewGoldCanDiscount.setText(String.format(getString(R.string.gold_can_discount), orderFees == null ? 0 : orderFees.getUsed_gold()) + "");

        // Without fees it shows the list price plus postage. Example: price 39.9 and postage 6
        // show "45.90" after the money symbol. With fees it shows the accrued total.
        txtviewConfirmPay.setText(getResources().getString(R.string.money_symbol) + String.format("%.2f",  orderFees == null ? goodsList.get(selectedIndex).getPrice() + goodsList.get(selectedIndex).getPostage() : orderFees.getAccrued()));
        txtviewConfirmPaySave.setText(getResources().getString(R.string.save_monkey, orderFees == null ? 0 : orderFees.getGold_deduction()));
        // Defaults to disabled. Only the branch where the goods has real stock but zero remains
        // enables it again.
        layoutSelloverInfo.setEnabled(false);

        // Orderable when real stock exists and either remains is positive or remains is zero with
        // a score of 0. Example: real_remains 4, remains 0 and goldScore 120 disable the button,
        // while the same goods after buy-direct, with a score of 0, enables it.
        if ( goodsList.get(selectedIndex).getReal_remains() > 0 && (goodsList.get(selectedIndex).getRemains() > 0 ||  (goodsList.get(selectedIndex).getRemains() == 0 && goldScore == 0)) ) {
                txtviewGoodsTitle.setText(goodsList.get(selectedIndex).getName() + " " + goodsList.get(selectedIndex).getTag());

                mTxtviewTianmao.setVisibility(View.VISIBLE);
                imgviewInfo.setVisibility(View.GONE);
                textviewGoodPrice.setText(getResources().getString(R.string.money_symbol) + String.format("%.2f", goodsList.get(selectedIndex).getPrice()));
                txtviewGoldCoinsCash.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_e43a3d));
                txtviewConfirmPay.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_e43a3d));
                txtviewConfirmPaySave.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.dark_gray_9));
                btnConfirmPay.setBackgroundResource(R.color.color_ff3131);
                btnConfirmPay.setEnabled(true);
                // Hides buy-direct once the goods is orderable.
                layoutBuyDirect.setVisibility(View.GONE);

        } else {
            txtviewGoodsTitle.setText(goodsList.get(selectedIndex).getName());
            mTxtviewTianmao.setVisibility(View.GONE);
            // No real stock shows the sold-out-today text. Zero remains with stock shows the text
            // from the first time slot when one exists, or the sold-out-today text when none do.
            if (goodsList.get(selectedIndex).getReal_remains() == 0) {
                StatisticsUtil.goodsSoldOutToday();
                textviewGoodPrice.setText(getResources().getString(R.string.goods_sell_over_today));
                layoutSelloverInfo.setEnabled(false);

            } else if (goodsList.get(selectedIndex).getRemains() == 0) {
                StatisticsUtil.goodsRemainsEmpty();
                layoutSelloverInfo.setEnabled(true);

                if (timeSlots == null || timeSlots.size() == 0)
                    textviewGoodPrice.setText(getResources().getString(R.string.goods_sell_over_today));
                else
                    textviewGoodPrice.setText(getResources().getString(R.string.goods_sell_over, timeSlots.get(0).getRemains()));
            }
            imgviewInfo.setVisibility(View.VISIBLE);
            txtviewGoldCoinsCash.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color));
            txtviewConfirmPay.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color));
            txtviewConfirmPaySave.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color));


            // Both non-orderable branches grey out and disable the confirm button.
            btnConfirmPay.setBackgroundResource(R.color.dark_gray_9);
            btnConfirmPay.setEnabled(false);

            if (goodsList == null) {
                return;
            }

            // Offers buy-direct only when real stock exists but remains is zero, which is the case
            // that a score of 0 makes orderable.
            if (goodsList.get(selectedIndex).getReal_remains() > 0 && goodsList.get(selectedIndex).getRemains() == 0) {
                layoutBuyDirect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebinds the tag views, then redraws the prices for the current selection.
     */
    private void refreshGoodsList() {
        goodsTagAdapter.notifyDataSetChanged();

        updatePriceViews();
    }

    /**
     * Creates the dialog on first use and skips show() when it is already visible, so overlapping
     * calls do not stack.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    /**
     * Without time slots it only sets the sold-out-today text.
     */
    private void showRemainDialog() {
        if (timeSlots == null) {
            textviewGoodPrice.setText(getResources().getString(R.string.goods_sell_over_today));
            return;
        }
        // Built once and cached, so its labels reflect the slots present when it was first shown.
        if (remainInfoDialog == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.remain_info_dialog, null);

            // Expects at least four time slots, one for each pair of view ids.
            for (int i = 0; i < timeViewIds.length; ++i) {
                TextView txtviewTime = (TextView) view.findViewById(timeViewIds[i]);
                txtviewTime.setText(timeFormat.format(timeSlots.get(i).getTime()));
                TextView txtviewCount = (TextView) view.findViewById(countViewIds[i]);
                txtviewCount.setText(Integer.toString(timeSlots.get(i).getRemains()));
            }

            builder.setTitle(R.string.exchange_count);
            builder.setView(view);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            remainInfoDialog = builder.create();
        }
        if (!remainInfoDialog.isShowing()) {
            remainInfoDialog.show();
        }
    }

    /**
     * Caches the tag's text view on the recycled view, so getView skips findViewById on reuse.
     */
    private class TagViewHolder {
        TextView nameText;
    }

    /**
     * Feeds goodsList to the FlowTagLayout. A null list yields zero tags. isChecked lets the
     * layout mark the selected tag only when that goods is in stock.
     */
    private class GoodsTagAdapter extends BaseAdapter implements FlowTagLayout.TagCheckable {
        @Override
        public int getCount() {
            return goodsList == null ? 0 : goodsList.size();
        }

        @Override
        public Object getItem(int i) {
            return goodsList == null ? null : goodsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TagViewHolder holder;
            // Inflates and attaches a holder for a new view. A recycled view reuses its stored
            // holder.
            if (view == null) {
                view = LayoutInflater.from(OrderInfoActivity.this).inflate(R.layout.item_goods_tag, null);
                holder = new TagViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.text_name);
                view.setTag(holder);
            } else {
                holder = (TagViewHolder) view.getTag();
            }

            holder.nameText.setText(goodsList.get(i).getTag());

            // AppLauncher.needsSmallText picks the 10-size dimension over the 12-size one for the
            // tag text.
            if (com.elnotra.util.AppLauncher.needsSmallText(goodsList.get(i).getTag())) {
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_10));
            } else {
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
            }

            // Only a selected tag with both remains and real stock is white. A selected sold-out
            // tag stays grey, like the unselected ones.
            if (i == selectedIndex) {
                if (goodsList.get(i).getRemains() == 0 || goodsList.get(i).getReal_remains() == 0) {
                    holder.nameText.setTextColor(ContextCompat.getColor(com.elnotra.app.IControlApplication.getAppContext(), R.color.dark_gray_10));
                } else {
                    holder.nameText.setTextColor(ContextCompat.getColor(com.elnotra.app.IControlApplication.getAppContext(), R.color.white));
                }
            } else {
                holder.nameText.setTextColor(ContextCompat.getColor(com.elnotra.app.IControlApplication.getAppContext(), R.color.dark_gray_10));
            }
            return view;
        }

        @Override
        public boolean isChecked(int position) {
            // Sold-out goods are never reported as checked, even when selected. Their tag stays
            // grey in line with getView.
            return (position == selectedIndex && goodsList.get(position).getRemains() != 0 && goodsList.get(position).getReal_remains() != 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 301) {
            textOrderBackup.setText(data.getStringExtra("remark"));
        } else if (requestCode == ReceiptInformationActivity.addRequestCode) {
            String strAddr = data.getStringExtra(ReceiptInformationActivity.EXTRA_ADDRESS);
            // Parses the JSON returned by the address picker. It replaces the field without
            // requesting fees again.
            address = JSON.parseObject(strAddr, ReceiptAddress.class);
            updateAddressView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        StatusBarUtil.applyTheme(this);

        // Binding must precede initViews, which uses the bound views.
        ButterKnife.bind(this);

        // Registered before loadData so that events posted by the load callbacks have a
        // subscriber.
        EventBus.getDefault().register(this);

        orderType = getIntent().getIntExtra(EXTRA_ORDER_TYPE, 3);
        // Chosen by the raw orderType. The link click handler reads it.
        productInfo = AdClickHandler.getAdvertisement(orderType);

        initViews();

        // Runs after initViews, overwriting the empty default with the launch source. It may be
        // null when the extra is absent.
        fromSource = getIntent().getStringExtra("from");

        StatisticsUtil.orderInfoShown();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses both dialogs so none stays attached to the destroyed window, and unregisters
        // from EventBus.
        dismissRemainDialog();
        dismissLoadingDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Runs on the main thread for every Event. Each case either updates views or chains to the
     * next step of loading, ordering or payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 8001: // 订单已生成
                dismissLoadingDialog();
                // A zero-money order skips payment and goes straight to the success path through
                // 8006.
                if (order.getMoney() == 0) {
                    EventBus.getDefault().post(new Event(8006));
                } else {
                    if (payType == PAY_TYPE_ALIPAY) {
                        payByAlipay(order);
                    } else {
                        payByPrepay(payParams);
                    }
                }

                break;
            case 8006: // 支付成功
                // Marks payment done in VariableManager, then loads the paid order.
                // payOrderListener answers with 8014 on success or 8015 on failure.
                showLoadingDialog();

                VariableManager.getInstance().onPaySucceeded();
                PayManager.getInstance().loadOrderInfo(order.getOrder_id(), payOrderListener);
                ToastUtil.show(this, getString(R.string.order_pay_sucess));

                break;
            case 8007: // 支付失败后 重试
                ToastUtil.show(this, getString(R.string.order_pay_fail_retry));
                // Builds a pending-order record from the current goods, address, fees and prepay
                // params, then opens GeneratedOrderInfoActivity and finishes. With no order it
                // only shows the toast.
                UnOrderInfo unOrderInfo = new UnOrderInfo();
                if (order != null) {
                    MallOrderInfo mallOrderInfo = new MallOrderInfo();
                    unOrderInfo.setmPrePayParams(payParams);
                    mallOrderInfo.setExpress(address);
                    mallOrderInfo.setPay_type(payType);
                    mallOrderInfo.setGoods_name(goodsList.get(selectedIndex).getName());
                    mallOrderInfo.setGoods_pic(goodsList.get(selectedIndex).getPic());
                    mallOrderInfo.setGoods_tag(goodsList.get(selectedIndex).getTag());
                    mallOrderInfo.setOrder_id(order.getOrder_id());
                    mallOrderInfo.setOrder_name(order.getOrder_name());
                    mallOrderInfo.setGoods_id(goodsList.get(selectedIndex).getId());
                    mallOrderInfo.setOrigin_price(goodsList.get(selectedIndex).getPrice());
                    mallOrderInfo.setMoney(orderFees.getAccrued());
                    mallOrderInfo.setTime(new Date());
                    unOrderInfo.setOrderInfo(mallOrderInfo);
                    Intent intent = new Intent(this, GeneratedOrderInfoActivity.class);
                    intent.putExtra("un_order_info", JSON.toJSONString(unOrderInfo));
                    startActivity(intent);
                    finish();
                }

                break;
            case 8002:
                dismissLoadingDialog();
                Toast.makeText(this, R.string.generate_order_failed, Toast.LENGTH_SHORT).show();

                break;
            // Goods arrived: it requests fees if the score is also known, then redraws the tags
            // and prices.
            case 8008:
                ensureLoadingShown();
                refreshGoodsList();
                break;
            case 8009:
                dismissLoadingDialog();
                Toast.makeText(this, R.string.get_goods_failed, Toast.LENGTH_SHORT).show();
                break;
            // Score known: it requests fees if the goods are also loaded.
            case 8010:
                ensureLoadingShown();
                break;
            case 8012:
                dismissLoadingDialog();
                Toast.makeText(this, R.string.get_payment_failed, Toast.LENGTH_SHORT).show();

                break;

            // Stores the fees that the event carries and redraws the prices. This is the point
            // where validateOrder can first pass.
            case 8011:
                orderFees = (OrderFees) event.getObject();
                dismissLoadingDialog();
                updatePriceViews();
                break;
            case 8013:
                dismissLoadingDialog();
                refreshGoodsList();
                break;
            // Passes the paid order info as JSON to GeneratedOrderInfoActivity and closes this
            // screen.
            case 8014: {
                dismissLoadingDialog();
                Intent intent = new Intent(this, GeneratedOrderInfoActivity.class);
                intent.putExtra("order_info", JSON.toJSONString(payOrderInfo));
                startActivity(intent);
                finish();
                break;
            }
            case 8015:
            case 8019:
                dismissLoadingDialog();
                break;
            case 8020:

                dismissLoadingDialog();
                Toast.makeText(this, R.string.ixtetro_gen_order_too_offen, Toast.LENGTH_SHORT).show();

                break;
            // The login dialog reloads everything through loadData only when the result code is 0
            // and user info is present.
            case 8021://未登录的情况下去下单
                dismissLoadingDialog();
                ConfirmDialog confirmDialog = new ConfirmDialog(OrderInfoActivity.this, new ResultCallbacks.LoginCallback() {
                    @Override
                    public void onLoginResult(int result_code, String error_msg, UserInfo info) {
                        if (result_code == 0 && info != null) {
                            loadData();
                        }
                    }
                });
                confirmDialog.setTip(R.string.layout_mote_account_not_login);
                confirmDialog.showDialog();
                break;

            // Reloads the score. The resulting 8010 requests fees again. On failure the score
            // falls back to 0.
            case 8018:
                dismissLoadingDialog();
                new AccountClient(getApplicationContext()).loadScore(VariableManager.getInstance().getUser().getId(), new TaskCallback.OnScoreCountListener() {
                    @Override
                    public void onScoreCounted(int resultCode, Integer score) {
                        if (resultCode == 0) {
                            goldScore = score;
                        } else {
                            goldScore = 0;
                        }
                        EventBus.getDefault().post(new Event(8010));
                    }
                });
                break;
            // Shows the unreachable-address toast with the region text from the create callback,
            // or an empty region when that text is null.
            case 8111: // 地址不可达
                String address_error = (String) event.getObject();
                if (address_error != null) {
                    Toast.makeText(this, getString(R.string.address_not_reach_error, address_error), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, getString(R.string.address_not_reach_error, ""), Toast.LENGTH_SHORT).show();
                }
                break;
            // Cancels the current order through cancelOrder, which needs order to be set.
            case 8031: // 取消订单
                cancelOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Field initializer, so the listener exists before any event can use it. It stores the paid
     * order and posts 8014, or posts 8015 on failure.
     */
    private DeviceCallback.OnPayOrderListener payOrderListener = new DeviceCallback.OnPayOrderListener() {
        @Override
        public void onPayOrderLoaded(int resultCode, MallOrderInfo orderInfo) {
            if (resultCode == 0) {
                payOrderInfo = orderInfo;
                EventBus.getDefault().post(new Event(8014));
            } else {
                EventBus.getDefault().post(new Event(8015));
            }
        }
    };
}
