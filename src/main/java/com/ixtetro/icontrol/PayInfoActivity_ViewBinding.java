/*
 * Binds the views and click handlers of a PayInfoActivity layout to the activity's fields, and
 * later releases them. The constructor looks up each id under a root view and throws if a view is
 * missing or of the wrong class. It stores each view on the target and sends clicks on the back
 * button, OK button and Alipay row to target.onClick. It keeps its own references to those three
 * clickable views so unbind can detach their listeners, and unbind works only once per instance.
 */
package com.ixtetro.icontrol;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PayInfoActivity_ViewBinding implements Unbinder {
  private PayInfoActivity target;

  /**
   * Kept only so unbind can remove the click listener after the matching target field has been
   * nulled; the same holds for the two fields below.
   */
  private View viewLeftBtn;

  private View viewBtnOk;

  private View viewLayoutAlipay;

  @UiThread
  public PayInfoActivity_ViewBinding(PayInfoActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayInfoActivity_ViewBinding(final PayInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rlayout_left_btn, "field 'rlayoutLeftBtn' and method 'onClick'");
    target.rlayoutLeftBtn = Utils.castView(view, R.id.rlayout_left_btn, "field 'rlayoutLeftBtn'", RelativeLayout.class);
    viewLeftBtn = view;
    // The debouncing wrapper drops a quick repeat tap; all three clickable views share
    // target.onClick, which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler go through findRequiredViewAsType, which does the lookup and the
    // class check in one call.
    target.txtviewTitle = Utils.findRequiredViewAsType(source, R.id.txtview_title, "field 'txtviewTitle'", TextView.class);
    target.txtviewOrderName = Utils.findRequiredViewAsType(source, R.id.txtview_order_name, "field 'txtviewOrderName'", TextView.class);
    target.txtviewMoney = Utils.findRequiredViewAsType(source, R.id.txtview_money, "field 'txtviewMoney'", TextView.class);
    target.checkboxAlipay = Utils.findRequiredViewAsType(source, R.id.checkbox_alipay, "field 'checkboxAlipay'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_alipay, "field 'layoutAlipay' and method 'onClick'");
    target.layoutAlipay = Utils.castView(view, R.id.layout_alipay, "field 'layoutAlipay'", RelativeLayout.class);
    viewLayoutAlipay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtviewUmoney = Utils.findRequiredViewAsType(source, R.id.txtview_umoney, "field 'mTxtviewUmoney'", TextView.class);
    target.txtviewSand = Utils.findRequiredViewAsType(source, R.id.txtview_sand, "field 'txtviewSand'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayInfoActivity target = this.target;
    // Clearing target before anything else makes a second unbind throw here instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlayoutLeftBtn = null;
    target.txtviewTitle = null;
    target.txtviewOrderName = null;
    target.txtviewMoney = null;
    target.checkboxAlipay = null;
    target.btnOk = null;
    target.layoutAlipay = null;
    target.mTxtviewUmoney = null;
    target.txtviewSand = null;

    // The listeners are removed through the saved views because the target's fields for them were
    // set to null just above.
    viewLeftBtn.setOnClickListener(null);
    viewLeftBtn = null;
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewLayoutAlipay.setOnClickListener(null);
    viewLayoutAlipay = null;
  }
}
