/*
 * Connects the fields of an OrderInfoActivity to the views of its layout and later lets them go.
 * The constructor looks up each view by resource id under a root view, checks its type and stores
 * it in the matching activity field. unbind then sets every one of those fields to null and
 * forgets the activity. An instance can be unbound only once, and the lookups only succeed after
 * the activity's layout is in place.
 */
package com.ixtetro.icontrol;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnotra.widget.FlowTagLayout;

public class OrderInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null value to tell that the bindings
   * were already cleared.
   */
  private OrderInfoActivity target;

  /**
   * Searches from the window's decor view, so it must run after setContentView, or the required
   * lookups below fail.
   */
  @UiThread
  public OrderInfoActivity_ViewBinding(OrderInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderInfoActivity_ViewBinding(OrderInfoActivity target, View source) {
    this.target = target;

    target.imgbtnLeft = Utils.findRequiredViewAsType(source, R.id.imgbtn_left, "field 'imgbtnLeft'", ImageButton.class);
    target.txtviewTitle = Utils.findRequiredViewAsType(source, R.id.txtview_title, "field 'txtviewTitle'", TextView.class);
    target.txtviewUser = Utils.findRequiredViewAsType(source, R.id.txtview_user, "field 'txtviewUser'", TextView.class);
    target.txtviewPhone = Utils.findRequiredViewAsType(source, R.id.txtview_phone, "field 'txtviewPhone'", TextView.class);
    target.txtviewAddress = Utils.findRequiredViewAsType(source, R.id.txtview_address, "field 'txtviewAddress'", TextView.class);
    target.imgviewMoreGoInto = Utils.findRequiredViewAsType(source, R.id.imgview_more_go_into, "field 'imgviewMoreGoInto'", ImageView.class);
    target.layoutLocation = Utils.findRequiredViewAsType(source, R.id.layout_location, "field 'layoutLocation'", RelativeLayout.class);
    target.textOrderBackup = Utils.findRequiredViewAsType(source, R.id.text_order_backup, "field 'textOrderBackup'", TextView.class);
    target.layoutOrdorBackup = Utils.findRequiredViewAsType(source, R.id.layout_ordor_backup, "field 'layoutOrdorBackup'", RelativeLayout.class);
    target.tetviewCashSettle = Utils.findRequiredViewAsType(source, R.id.tetview_cash_settle, "field 'tetviewCashSettle'", TextView.class);
    // FlowTagLayout is a custom widget, so the layout must declare this id with that class or the
    // typed lookup fails.
    target.gridviewType = Utils.findRequiredViewAsType(source, R.id.gridview_type, "field 'gridviewType'", FlowTagLayout.class);
    target.textviewGoodPrice = Utils.findRequiredViewAsType(source, R.id.textview_good_price, "field 'textviewGoodPrice'", TextView.class);
    target.txtviewMakeGoldCoins = Utils.findRequiredViewAsType(source, R.id.txtview_make_gold_coins, "field 'txtviewMakeGoldCoins'", TextView.class);
    target.txtviewGoldCoins = Utils.findRequiredViewAsType(source, R.id.txtview_gold_coins, "field 'txtviewGoldCoins'", TextView.class);
    target.txtviewGoldCanDiscount = Utils.findRequiredViewAsType(source, R.id.txtview_gold_can_discount, "field 'txtviewGoldCanDiscount'", TextView.class);
    target.txtviewGoldCoinsCash = Utils.findRequiredViewAsType(source, R.id.txtview_gold_coins_cash, "field 'txtviewGoldCoinsCash'", TextView.class);
    target.txtviewConfirmPay = Utils.findRequiredViewAsType(source, R.id.txtview_confirm_pay, "field 'txtviewConfirmPay'", TextView.class);
    target.txtviewConfirmPaySave = Utils.findRequiredViewAsType(source, R.id.txtview_confirm_pay_save, "field 'txtviewConfirmPaySave'", TextView.class);
    // Although named as a button, this field is looked up as a TextView, so the layout may use any
    // TextView subclass for it.
    target.btnConfirmPay = Utils.findRequiredViewAsType(source, R.id.btn_confirm_pay, "field 'btnConfirmPay'", TextView.class);
    target.imgviewGoodsIcon = Utils.findRequiredViewAsType(source, R.id.imgview_goods_icon, "field 'imgviewGoodsIcon'", ImageView.class);
    target.txtviewGoodsTitle = Utils.findRequiredViewAsType(source, R.id.txtview_goods_title, "field 'txtviewGoodsTitle'", TextView.class);
    target.layoutBuyDirect = Utils.findRequiredViewAsType(source, R.id.layout_buy_direct, "field 'layoutBuyDirect'", RelativeLayout.class);
    target.imgviewInfo = Utils.findRequiredViewAsType(source, R.id.imgview_info, "field 'imgviewInfo'", ImageView.class);
    target.layoutSelloverInfo = Utils.findRequiredViewAsType(source, R.id.layout_sellover_info, "field 'layoutSelloverInfo'", LinearLayout.class);
    target.textNoAddressTip = Utils.findRequiredViewAsType(source, R.id.text_no_address_tip, "field 'textNoAddressTip'", TextView.class);
    target.llayoutAddress = Utils.findRequiredViewAsType(source, R.id.llayout_address, "field 'llayoutAddress'", LinearLayout.class);
    // The field and the id have different names; renaming either must keep the id
    // btn_view_comments that the layout really uses.
    target.mBtnExchangeHistory = Utils.findRequiredViewAsType(source, R.id.btn_view_comments, "field 'mBtnExchangeHistory'", Button.class);
    target.mCheckboxAlipay = Utils.findRequiredViewAsType(source, R.id.checkbox_alipay, "field 'mCheckboxAlipay'", CheckBox.class);
    target.mLayoutAlipay = Utils.findRequiredViewAsType(source, R.id.layout_alipay, "field 'mLayoutAlipay'", RelativeLayout.class);
    target.llayoutNone = Utils.findRequiredViewAsType(source, R.id.llayout_none, "field 'llayoutNone'", LinearLayout.class);
    target.mTxtviewTianmao = Utils.findRequiredViewAsType(source, R.id.txtview_tianmao, "field 'mTxtviewTianmao'", TextView.class);
  }

  /**
   * Clearing target before the fields makes a second call throw instead of clearing again.
   */
  @Override
  @CallSuper
  public void unbind() {
    OrderInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the layout be garbage collected even while something
    // still holds the activity.
    target.imgbtnLeft = null;
    target.txtviewTitle = null;
    target.txtviewUser = null;
    target.txtviewPhone = null;
    target.txtviewAddress = null;
    target.imgviewMoreGoInto = null;
    target.layoutLocation = null;
    target.textOrderBackup = null;
    target.layoutOrdorBackup = null;
    target.tetviewCashSettle = null;
    target.gridviewType = null;
    target.textviewGoodPrice = null;
    target.txtviewMakeGoldCoins = null;
    target.txtviewGoldCoins = null;
    target.txtviewGoldCanDiscount = null;
    target.txtviewGoldCoinsCash = null;
    target.txtviewConfirmPay = null;
    target.txtviewConfirmPaySave = null;
    target.btnConfirmPay = null;
    target.imgviewGoodsIcon = null;
    target.txtviewGoodsTitle = null;
    target.layoutBuyDirect = null;
    target.imgviewInfo = null;
    target.layoutSelloverInfo = null;
    target.textNoAddressTip = null;
    target.llayoutAddress = null;
    target.mBtnExchangeHistory = null;
    target.mCheckboxAlipay = null;
    target.mLayoutAlipay = null;
    target.llayoutNone = null;
    target.mTxtviewTianmao = null;
  }
}
