/*
 * Shows an order confirmation screen for mall goods and hands buy-count, payment, address, remark
 * and submit actions to an OrderPayContract.Presenter, which renders its results through
 * showOrderInfo, showSeckillInfo, showBuyNum and onAddressLoaded. onCreate reads the goods,
 * seckill data, zero-goods flag, quantity and source tag from the launching Intent, binds the
 * views, builds the product list, wires listeners in initViews and then asks the presenter to load
 * the order and the receipt address. Address, remark and zero-goods screens report back through
 * onActivityResult, which passes their parsed results to the presenter. EventBus events are
 * relayed to the presenter on the main thread while the activity is registered, between onCreate
 * and onDestroy.
 */
package com.ixtetro.mall.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.ImageLoader;
import com.elnotra.widget.FullyLinearLayoutManager;
import com.elnotra.widget.statusbar.StatusBarHeightUtil;
import com.elnotra.widget.statusbar.StatusBarHelper;
import com.ixtetro.freegoods.view.BaseActivityWithLoadingDialog;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.icontrol.RemarkActivity;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.OrderGoods;
import com.ixtetro.mall.entity.SeckillGoods;
import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.mall.presenter.OrderPayPresenter;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.ArrayList;
import java.util.List;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts only as the view half of the order-pay contract: it renders what the presenter computes and
 * keeps just the launch data and the zero-goods list itself.
 */
public class MallOrderPayActivity extends BaseActivityWithLoadingDialog implements OrderPayContract.View {
    /**
     * Intent extra keys read in onCreate: EXTRA_GOODS and EXTRA_SECKILL hold JSON strings parsed
     * with fastjson, EXTRA_ZERO_GOODS a boolean, EXTRA_NUM_OF_GOODS an int that defaults to 1, and
     * EXTRA_FROM a source tag used only in the zero-goods page statistic.
     */
    public static final String EXTRA_GOODS = "goods";
    public static final String EXTRA_SECKILL = "seckill";
    public static final String EXTRA_ZERO_GOODS = "zerogoods";
    public static final String EXTRA_NUM_OF_GOODS = "numOfGoods";
    public static final String EXTRA_FROM = "from";

    /**
     * Request code matched in onActivityResult: an OK result appends the returned goods, and any
     * other result notifies the presenter of the cancellation.
     */
    public static final int REQUEST_ZERO_GOODS = 100;

    FullyLinearLayoutManager layoutManager;
    OrderProductsAdapter productsAdapter;
    /**
     * Holds the last order passed to showOrderInfo.
     */
    MallOrder order;

    @BindView(R.id.img_u_help)
    ImageView imgUHelp;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.rlayout_address_title)
    RelativeLayout mRlayoutAddressTitle;
    @BindView(R.id.txtview_goods_tag)
    TextView mTxtviewGoodsTag;
    @BindView(R.id.txtview_address_username)
    TextView mTxtviewAddressUsername;
    @BindView(R.id.txtview_address_phone)
    TextView mTxtviewAddressPhone;
    @BindView(R.id.txtview_address)
    TextView mTxtviewAddress;
    @BindView(R.id.order_address_layout)
    RelativeLayout mOrderAddressLayout;
    @BindView(R.id.layout_no_address)
    RelativeLayout mLayoutNoAddress;
    @BindView(R.id.text_no_address_tip)
    TextView mTextNoAddressTip;
    @BindView(R.id.txtview_goods_title)
    TextView mTxtviewGoodsTitle;
    @BindView(R.id.imgview_good)
    ImageView mImgviewGood;
    @BindView(R.id.txtview_origin_price)
    TextView txtviewOriginPrice;
    @BindView(R.id.txtview_money)
    TextView mTxtviewMoney;
    @BindView(R.id.txtview_expressfee)
    TextView mTxtviewExpressfee;
    @BindView(R.id.txtview_now_expressfee)
    TextView txtviewNowExpressfee;
    @BindView(R.id.btn_free_fare)
    Button freeFare;
    @BindView(R.id.text_title_order_backup)
    TextView mTextTitleOrderBackup;
    @BindView(R.id.text_order_backup)
    TextView mTextOrderBackup;
    @BindView(R.id.layout_ordor_backup)
    RelativeLayout mLayoutOrdorBackup;
    @BindView(R.id.txtview_confirm_pay)
    TextView mTxtviewConfirmPay;
    @BindView(R.id.txtview_confirm_pay_save)
    TextView mTxtviewConfirmPaySave;
    @BindView(R.id.btn_confirm_pay)
    TextView mBtnConfirmPay;
    @BindView(R.id.layout_confirm_pay)
    RelativeLayout mLayoutConfirmPay;
    @BindView(R.id.txtview_confirm_pay_title)
    TextView mTxtviewConfirmPayTitle;
    @BindView(R.id.checkbox_use_umoney)
    CheckBox mCheckboxUseUmoney;
    @BindView(R.id.layoutUseUmoney)
    RelativeLayout mLayoutUseUmoney;
    @BindView(R.id.checkbox_alipay)
    CheckBox mCheckboxAlipay;
    @BindView(R.id.layout_alipay)
    RelativeLayout mLayoutAlipay;
    @BindView(R.id.txtview_pay_way)
    TextView mTxtviewPayWay;
    @BindView(R.id.rlayout_content)
    RelativeLayout mRlayoutContent;
    @BindView(R.id.useHowMuchUmoney)
    TextView mUseHowMuchUmoney;
    @BindView(R.id.txtviewHaveMoney)
    TextView mTxtviewHaveMoney;
    @BindView(R.id.txtviewSaveUmoney)
    TextView mTxtviewSaveUmoney;
    @BindView(R.id.btnDecrease)
    ImageView mBtnDecrease;
    @BindView(R.id.txtview_num_buy)
    TextView mTxtviewNumBuy;
    @BindView(R.id.btnIncrease)
    ImageView mBtnIncrease;


    @BindView(R.id.layoutBuyNum)
    LinearLayout mLayoutBuyNum;
    @BindView(R.id.recycler_order_products)
    RecyclerView recycler_order_products;

    /**
     * Parsed from EXTRA_GOODS in onCreate; initViews and showOrderInfo dereference it, so that
     * extra must be present.
     */
    private MallGoods goods;

    /**
     * Never null after onCreate, which replaces a missing extra with an empty string.
     */
    private String fromSource = "";


    @BindView(R.id.txtview_discount)
    TextView txtview_discount;
    @BindView(R.id.titlevip)
    TextView titleVip;
    @BindView(R.id.vipLayout)
    RelativeLayout vipLayout;

    private SeckillGoods seckillGoods;

    private OrderPayContract.Presenter presenter;

    /**
     * Picks the zero-price layout in showOrderInfo and keeps the confirm button usable even when
     * the goods have no remaining stock.
     */
    private boolean zeroGoods=false;

    View fakeStatusBar;
    /**
     * The same list instance is handed to productsAdapter, and it grows by one item for each
     * zero-goods result returned with RESULT_OK.
     */
    private List<MallGoods> goodsList=new ArrayList<>();

    /**
     * Must run after ButterKnife.bind and after goods and zeroGoods are set, because it reads both
     * and attaches listeners to the bound views.
     */
    private void initViews() {

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The button is disabled only for goods with zero remains outside zero-goods mode; for
        // example remains 0 with zeroGoods true still takes the else branch and allows ordering.
        if (goods != null && goods.getRemains() == 0&&!zeroGoods) {
            mBtnConfirmPay.setEnabled(false);
            mBtnConfirmPay.setText(R.string.product_sell_over_today_btn);
        } else {
            mBtnConfirmPay.setEnabled(true);
            mBtnConfirmPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The statistic is logged only for goods ids above 20000000; the order is
                    // submitted either way.
                    if (goods.getId() > 20000000L) {
                        StatisticsUtil.onEventZeroFreeConfirmOrder("点击“确认下单”");

                    }


                    // The trimmed remark text is sent with the click; checks on the address or
                    // payment choice are left to the presenter.
                    presenter.submitOrder(v, mTextOrderBackup.getText().toString().trim());
                }
            });
            mBtnConfirmPay.setText(R.string.confirm_pay);
        }

        // goods is dereferenced here without the null check used above, so a launch without
        // EXTRA_GOODS fails at this point.
        ImageLoader.getInstance(getApplicationContext()).load(mImgviewGood, goods.getPic());
        mTxtviewGoodsTitle.setText(goods.getName());
        mTxtviewGoodsTag.setText(getString(R.string.order_goods_type, goods.getTag()));
        mTxtviewGoodsTag.setVisibility(View.VISIBLE);
        // Tapping anywhere on the row checks the box and then informs the presenter; this listener
        // does not uncheck it.
        mLayoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckboxAlipay.setChecked(true);
                presenter.selectAlipay();
            }
        });

        // Opens the address editor empty; its result arrives in onActivityResult under
        // addRequestCode.
        mLayoutNoAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MallOrderPayActivity.this, ReceiptInformationActivity.class);
                startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
            }
        });
        mLayoutOrdorBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is prefilled with the current remark, and request code 301 is what
                // onActivityResult matches to read it back.
                Intent intent = new Intent(MallOrderPayActivity.this, RemarkActivity.class);
                intent.putExtra("remark", mTextOrderBackup.getText().toString().trim());
                startActivityForResult(intent, 301);
            }
        });
        // Every checked-state change, including programmatic setChecked calls, reaches
        // presenter.setUseUmoney.
        mCheckboxUseUmoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheckBox) {
                presenter.setUseUmoney(isCheckBox);
            }
        });

        // The presenter owns the count and its limits and calls back showBuyNum with the new
        // value.
        mBtnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.decreaseNum();
            }
        });
        mBtnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.increaseNum();
            }
        });

        // Opens the edit dialog seeded with the displayed count, so that text must be a plain
        // integer.
        mTxtviewNumBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBuyNum(Integer.parseInt(mTxtviewNumBuy.getText().toString()));
            }
        });


        // Opens a help page through UrlNavigator; no order state is changed.
        imgUHelp.setOnClickListener(view -> UrlNavigator.openMallUrl("https://h5.shop.example/h5/mall/coinandpoint.html"));
    }


    /**
     * Builds a quantity dialog with its own EditText, so edits there leave the screen untouched
     * until OK passes the raw text to presenter.setBuyNum; Cancel discards it, and parsing and
     * limits of typed text are left to the presenter.
     */
    private void changeBuyNum(int num) {

        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.change_num_of_buy_goods);
        View view = LayoutInflater.from(this).inflate(R.layout.change_num_of_buy_goods, null);
        final EditText numEdit = (EditText) view.findViewById(R.id.txtview_num_buy);
        numEdit.setText(Integer.toString(num));
        final ImageView increaseBtn = (ImageView) view.findViewById(R.id.btnIncrease);
        // The view with id btnIncrease lowers the count, stopping at 1; for example 3 becomes 2
        // with icon btn_minus2 because 2 > 1, and 2 becomes 1 with btn_minus2_2.
        increaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sNum = numEdit.getText().toString();
                // An emptied field is reset to 1 instead of being parsed, which would throw on an
                // empty string.
                if (sNum.length() == 0) {
                    numEdit.setText(Integer.toString(1));
                    numEdit.setSelectAllOnFocus(true);
                    return;
                }

                int num = Integer.parseInt(sNum);
                if (num == 1) {
                    return;
                }
                numEdit.setText(Integer.toString(num - 1));
                if (num - 1 > 1) {
                    increaseBtn.setImageResource(R.drawable.btn_minus2);
                } else {
                    increaseBtn.setImageResource(R.drawable.btn_minus2_2);
                }
            }
        });

        ImageView decreaseBtn = (ImageView) view.findViewById(R.id.btnDecrease);
        // The view with id btnDecrease raises the count, stopping at 999; for example 998 becomes
        // 999 and further taps do nothing. This listener does not change either icon.
        decreaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sNum = numEdit.getText().toString();
                if (sNum.length() == 0) {
                    numEdit.setText(Integer.toString(1));
                    numEdit.setSelectAllOnFocus(true);
                    return;
                }
                int num = Integer.parseInt(sNum);
                if (num == 999) {
                    return;
                }
                numEdit.setText(Integer.toString(num + 1));
                numEdit.setSelectAllOnFocus(true);
            }
        });

        builder.setContentView(view);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the typed text is handed on, so presenter
                // callbacks render onto the main screen.
                presenter.setBuyNum(numEdit.getText().toString());
            }
        });
        builder.create().show();


    }

    /**
     * Same icon rule as showOrderInfo and the dialog: btn_minus2 when the count is above 1,
     * btn_minus2_2 at 1.
     */
    @Override
    public void showBuyNum(int num) {
        mTxtviewNumBuy.setText(Integer.toString(num));
        if (num > 1) {
            mBtnIncrease.setImageResource(R.drawable.btn_minus2);
        } else {
            mBtnIncrease.setImageResource(R.drawable.btn_minus2_2);
        }
    }

    /**
     * Renders a priced order from the presenter; the displayed unit price comes from the order
     * line whose id matches goods, and umoney is the balance shown in the umoney row.
     */
    @Override
    public void showOrderInfo(MallOrder order, double umoney, int buyNum) {


        OrderGoods orderGoods = null;
        this.order = order;
        mLayoutUseUmoney.setVisibility(View.VISIBLE);



        // The first line with a matching id wins; if none matches, orderGoods stays null.
        for (OrderGoods orderGoods1 : order.getGoods()) {
            if (orderGoods1.getId() == goods.getId()) {
                orderGoods = orderGoods1;
                break;
            }
        }

        // Zero-goods mode shows a price of 0.00 beside the struck-through original price, hides
        // the quantity picker and shows the current postage next to the original one when they
        // differ.
        if (zeroGoods) {
            mTxtviewMoney.setText(getString(R.string.much_money, "0.00"));
            txtviewOriginPrice.setVisibility(View.VISIBLE);

            txtviewOriginPrice.setText(Html.fromHtml(getString(R.string.origin_price_line,
                    String.format("%.2f", orderGoods.getOrigin_price()))));

            // setFlags replaces the whole flag set, so anti-aliasing must be turned back on
            // afterwards and the view invalidated to redraw.
            txtviewOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txtviewOriginPrice.getPaint().setAntiAlias(true);//抗锯齿
            txtviewOriginPrice.invalidate();
            mLayoutBuyNum.setVisibility(View.GONE);
            txtviewNowExpressfee.setText(getResources().getString(R.string.much_money, String.format("%.2f", order.getPostage())));
            // For example origin_postage 10 and postage 6 show 10.00 struck through in gray (text
            // set below) beside 6.00; equal values hide the second field.
            if (order.getOrigin_postage() != order.getPostage()) {
                txtviewNowExpressfee.setVisibility(View.VISIBLE);
                mTxtviewExpressfee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtviewExpressfee.getPaint().setAntiAlias(true);//抗锯齿
                mTxtviewExpressfee.invalidate();

                mTxtviewExpressfee.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_999));

            } else {
                txtviewNowExpressfee.setVisibility(View.GONE);
                // Paint flags persist between calls, so the strike-through from an earlier order
                // must be cleared explicitly here.
                mTxtviewExpressfee.getPaint().setStrikeThruText(false);

                mTxtviewExpressfee.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_f66d1d));

            }

            freeFare.setVisibility(View.GONE);
            // The free-postage button appears only when postage is non-zero and free_postage_type
            // is non-zero; otherwise it stays hidden by the line above.
            if (order.getPostage()!=0&&order.getFree_postage_type()!=0){//有邮费且有免邮方式时显示
                freeFare.setVisibility(View.VISIBLE);
            }

        }else {
            // Normal mode shows the original unit price without strike-through, with the quantity
            // picker visible and the postage in orange.
            freeFare.setVisibility(View.GONE);
           txtviewNowExpressfee.setVisibility(View.GONE);
            mTxtviewMoney.setText(getResources().getString(R.string.much_money, String.format("%.2f", orderGoods.getOrigin_price())));
            txtviewOriginPrice.setVisibility(View.GONE);

            mLayoutBuyNum.setVisibility(View.VISIBLE);
            mTxtviewExpressfee.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_f66d1d));

        }
        // Set after both branches, so this field always shows the original postage and is struck
        // through only when the zero-goods branch decided so.
        mTxtviewExpressfee.setText(getResources().getString(R.string.much_money, String.format("%.2f", order.getOrigin_postage())));

        // Replaced on each call; the page it opens is given the current goods id.
        freeFare.setOnClickListener(new SingleClickListener() {
            @Override
            public  void onSingleClick(View view) {
                StatisticsUtil.onEventZeroFreeConfirmOrder("我要免邮费");
                UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/FreeOrder/cut_postage_price.html?goods_id="+goods.getId());
            }
        });

        mTxtviewConfirmPay.setText(getResources().getString(R.string.money_symbol) + String.format("%.2f", order.getAccrued()));
        // Saving is origin total minus accrued amount; for example 59.90 and 39.90 give 20.00.
        mTxtviewConfirmPaySave.setText(getResources().getString(R.string.save_monkey, String.format("%.2f", order.getOrigin_total() - order.getAccrued())));

        mTxtviewConfirmPay.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_f66d1d));
        mTxtviewConfirmPaySave.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.dark_gray_9));

        mUseHowMuchUmoney.setText(getResources().getString(R.string.how_much_umoney, String.format("%.2f", order.getUsed_umoney())));

        // Reads the checkbox at render time, so the deduction shows used_umoney only while it is
        // checked and -0.00 otherwise.
        if (mCheckboxUseUmoney.isChecked()) {
            mTxtviewSaveUmoney.setText("-" + getResources().getString(R.string.money_symbol) + String.format("%.2f", order.getUsed_umoney()));
        } else {
            mTxtviewSaveUmoney.setText("-" + getResources().getString(R.string.money_symbol) + String.format("%.2f", 0f));
        }
        mTxtviewHaveMoney.setText(getResources().getString(R.string.have_how_much_umoney, String.format("%.2f", umoney)));

        mTxtviewNumBuy.setText(Integer.toString(buyNum));
        if (buyNum > 1) {
            mBtnIncrease.setImageResource(R.drawable.btn_minus2);
        } else {
            mBtnIncrease.setImageResource(R.drawable.btn_minus2_2);
        }
        // The VIP row appears only when the order carries a VIP level; level 1 picks the common
        // title and any other level the super title, and the discount is scaled by 10, so 0.9 is
        // shown as 9.0.
        if (order.getVipLevel() != null) {
            vipLayout.setVisibility(View.VISIBLE);
            int level = order.getVipLevel().getLevel();
            titleVip.setText(getString(R.string.vip_desc_title, getString(level == 1 ? R.string.common_vip : R.string.super_vip), order.getVipLevel().getDiscount() * 10.0));
            txtview_discount.setText("-" + getResources().getString(R.string.money_symbol) + String.format("%.2f", order.getVip_discount()));
        } else {
            vipLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Renders a seckill order: no umoney row and no quantity picker, total is price plus postage
     * (9.90 plus 5.00 gives 14.90) and the saving is original price minus price.
     */
    @Override
    public void showSeckillInfo(SeckillGoods seckill) {
        mLayoutUseUmoney.setVisibility(View.GONE);
        mTxtviewMoney.setText(getResources().getString(R.string.much_money, String.format("%.2f", seckill.getPrice())));
        mTxtviewExpressfee.setText(getResources().getString(R.string.much_money, String.format("%.2f", seckill.getPostage())));
        mTxtviewMoney.setText(getResources().getString(R.string.much_money, String.format("%.2f", seckill.getPrice())));
        mTxtviewConfirmPay.setText(getResources().getString(R.string.much_money, String.format("%.2f", seckill.getPrice() + seckill.getPostage())));
        mTxtviewConfirmPaySave.setText(getResources().getString(R.string.save_monkey, String.format("%.2f", seckill.getOrigin_price() - seckill.getPrice())));

        mTxtviewConfirmPay.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_f66d1d));
        mTxtviewConfirmPaySave.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.dark_gray_9));
        mLayoutBuyNum.setVisibility(View.GONE);
    }

    /**
     * A null address shows the add-address prompt; otherwise the details are filled in and the
     * province, city, area and street are joined with no separators.
     */
    @Override
    public void onAddressLoaded(ReceiptAddress address) {
        if (address != null) {
            mOrderAddressLayout.setVisibility(View.VISIBLE);
            mLayoutNoAddress.setVisibility(View.GONE);

            mTxtviewAddressUsername.setText(address.getName());
            mTxtviewAddressPhone.setText(address.getPhone());
            String addressStr = address.getProvince() + address.getCity() + address.getArea() + address.getAddress();
            mTxtviewAddress.setText(addressStr);

            // Re-attached on each load so the editor receives the latest address as JSON,
            // returning under the same request code as the add prompt.
            mOrderAddressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MallOrderPayActivity.this, ReceiptInformationActivity.class);
                    intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(address));
                    startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
                }
            });

        } else {
            mOrderAddressLayout.setVisibility(View.GONE);
            mLayoutNoAddress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only RESULT_OK results change state: 301 sets the remark, addRequestCode parses the returned
     * address JSON for the presenter, and REQUEST_ZERO_GOODS adds the returned goods.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 301) {
                mTextOrderBackup.setText(data.getStringExtra("remark"));
            } else if (requestCode == ReceiptInformationActivity.addRequestCode) {
                ReceiptAddress address = JSON.parseObject(data.getStringExtra(ReceiptInformationActivity.EXTRA_ADDRESS), ReceiptAddress.class);
                presenter.setAddress(address);
            }  else if (requestCode == REQUEST_ZERO_GOODS) {
                MallGoods mallGoods = JSON.parseObject(data.getStringExtra("zero_order_goods"), MallGoods.class);
                // The adapter is refreshed and the presenter recalculates from the whole list, so
                // totals cover every zero-goods item added so far.
                goodsList.add(mallGoods);
                productsAdapter.updateData(goodsList);
                presenter.refreshOrderSummary(goodsList);
            }
        }else {

            // Among non-OK results only the zero-goods request is reported to the presenter;
            // cancelled address or remark edits leave the screen as it was.
            if (requestCode == REQUEST_ZERO_GOODS) {
               presenter.onZeroGoodsCancelled();
            }
        }
    }

    /**
     * The order of steps matters: layout, view binding, EventBus registration and presenter
     * creation come first, then the Intent data, the product list and initViews, and only then the
     * presenter loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_pay);


        fakeStatusBar = findViewById(R.id.fake_status_bar); // 一定要先setContentView
        // Runs only when the layout contains the fake status bar, whose height is set to the real
        // status bar height.
        if (fakeStatusBar != null) {
            StatusBarHelper.setupStatusBar(this, null);
            ViewGroup.LayoutParams p = fakeStatusBar.getLayoutParams();
            p.height = StatusBarHeightUtil.getStatusBarHeight(this);
            fakeStatusBar.setLayoutParams(p);

        }

        // Binding must precede initViews, since its listeners are attached to the bound fields;
        // registration is paired with unregister in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        presenter = new OrderPayPresenter(this, this);

        goods = JSON.parseObject(getIntent().getStringExtra(EXTRA_GOODS), MallGoods.class);
        zeroGoods=getIntent().getBooleanExtra(EXTRA_ZERO_GOODS,false);
        fromSource=getIntent().getStringExtra(EXTRA_FROM);
        // Keeps fromSource non-null so the statistic string below can be built.
        if (fromSource==null){
            fromSource="";
        }


        //创建初始化适配器
        productsAdapter = new OrderProductsAdapter(goodsList);
        layoutManager = new FullyLinearLayoutManager(this);
        recycler_order_products.setLayoutManager(layoutManager);
        recycler_order_products.setAdapter(productsAdapter);
        // Nested scrolling is turned off for this list.
        recycler_order_products.setNestedScrollingEnabled(false);
        //设置线
        HorizontalDividerItemDecoration horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.divider_color))
                .sizeResId(R.dimen.divider_height_1px).build();
        recycler_order_products.addItemDecoration(horizontalDividerItemDecoration);
        String seckill = getIntent().getStringExtra(EXTRA_SECKILL);
        // An absent or empty seckill extra leaves seckillGoods null, and that null is what
        // loadData receives.
        if (seckill != null && seckill.length() > 0) {
            seckillGoods = JSON.parseObject(seckill, SeckillGoods.class);
        }
        // Defaults to one item when the launcher sends no count.
        int numOfGoods = getIntent().getIntExtra(EXTRA_NUM_OF_GOODS, 1);

        // Listeners and goods views are ready before the presenter starts loading and calling back
        // into the view.
        initViews();

        presenter.loadData(goods, seckillGoods, numOfGoods, true);
        presenter.loadReceiptAddress();
        // Called after loadData and loadReceiptAddress, in this order.
        presenter.setZeroGoodsMode(zeroGoods);

        if (zeroGoods){


            // Logs a page-view statistic only in zero-goods mode, tagged with the launch source.
            StatisticsUtil.onEventZeroFreeOrderPage("0元送","订单确认页","展示","from："+fromSource);


        }


    }

    /**
     * Unregisters from EventBus, undoing the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every Event is delivered on the main thread and forwarded unchanged to the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        presenter.onEventMainThread(event);
    }

}
