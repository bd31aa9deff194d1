/*
 * Connects MineMainFragment's view fields to the views of an inflated layout and sends clicks on
 * nine of them to the fragment's onViewClicked. The constructor looks up each view by resource id
 * under the given root, casts it to the field's type and stores it on the fragment. Each click
 * target is also kept in a field here so unbind can later detach its listener. unbind reverses all
 * of this and works once per binding; a second call throws.
 */
package com.ixtetro.main;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtetro.icontrol.R;

import me.grantland.widget.AutofitTextView;

public class MineMainFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled at the start of unbind; a null value is what marks the
     * binding as cleared.
     */
    private MineMainFragment target;

    /**
     * Click targets, kept only so unbind can remove their listeners; viewRlayoutRecordInformation
     * has no matching field on the fragment.
     */
    private View viewLlayoutOrder;
    private View viewRlayoutMall;
    private View viewRlayoutIrHelp;
    private View viewRlayoutBackup;
    private View viewRlayoutUserGuide;
    private View viewRlayoutInvest;
    private View viewRlayoutFeedback;
    private View viewRlayoutAbout;
    private View viewRlayoutRecordInformation;

    /**
     * Must run on the UI thread. Each required lookup fails with an exception naming the quoted
     * field when the id is missing from source or the view has another type. Fields are filled in
     * layout-id order, interleaved with the listener setup.
     */
    @UiThread
    public MineMainFragment_ViewBinding(final MineMainFragment target, View source) {
        this.target = target;

        target.mImgviewUserIcon = Utils.findRequiredViewAsType(source, R.id.imgview_user_icon, "field 'mImgviewUserIcon'", ImageView.class);
        target.mLayoutUser = Utils.findRequiredViewAsType(source, R.id.layoutUser, "field 'mLayoutUser'", RelativeLayout.class);
        target.layoutLogon = Utils.findRequiredViewAsType(source, R.id.layoutLogon, "field 'layoutLogon'", RelativeLayout.class);
        target.mLayoutNotLogin = Utils.findRequiredViewAsType(source, R.id.layoutNotLogin, "field 'mLayoutNotLogin'", RelativeLayout.class);
        target.mTextName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'mTextName'", AutofitTextView.class);
        target.mTextViewLogin = Utils.findRequiredViewAsType(source, R.id.textViewLogin, "field 'mTextViewLogin'", TextView.class);
        target.imgview_tag_myorder = Utils.findRequiredViewAsType(source, R.id.imgview_tag_myorder, "field 'imgview_tag_myorder'", TextView.class);
        target.imgScan = Utils.findRequiredViewAsType(source, R.id.img_scan, "field 'imgScan'", ImageView.class);
        target.imgSetting = Utils.findRequiredViewAsType(source, R.id.img_setting, "field 'imgSetting'", ImageView.class);
        target.mTaobaowebView = Utils.findRequiredViewAsType(source, R.id.taobaowebView, "field 'mTaobaowebView'", WebView.class);
        View view;
        // For click targets the view is found once, then cast for the field, so the same instance
        // gets the listener; the description names both the field and the method for error
        // messages.
        view = Utils.findRequiredView(source, R.id.llayout_order, "field 'llayoutOrder' and method 'onViewClicked'");
        target.llayoutOrder = Utils.castView(view, R.id.llayout_order, "field 'llayoutOrder'", LinearLayout.class);
        viewLlayoutOrder = view;
        // DebouncingOnClickListener ignores a click that comes too soon after one it has just
        // handled, so a fast double tap reaches onViewClicked once. Every target passes the
        // clicked view, letting one handler serve all nine.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlayout_mall, "field 'rlayoutMall' and method 'onViewClicked'");
        target.rlayoutMall = Utils.castView(view, R.id.rlayout_mall, "field 'rlayoutMall'", RelativeLayout.class);
        viewRlayoutMall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlayout_ir_help, "field 'rlayoutIrHelp' and method 'onViewClicked'");
        target.rlayoutIrHelp = Utils.castView(view, R.id.rlayout_ir_help, "field 'rlayoutIrHelp'", RelativeLayout.class);
        viewRlayoutIrHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlayout_backup, "field 'rlayoutBackup' and method 'onViewClicked'");
        target.rlayoutBackup = Utils.castView(view, R.id.rlayout_backup, "field 'rlayoutBackup'", RelativeLayout.class);
        viewRlayoutBackup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlayout_user_guide, "field 'rlayoutUserGuide' and method 'onViewClicked'");
        target.rlayoutUserGuide = Utils.castView(view, R.id.rlayout_user_guide, "field 'rlayoutUserGuide'", RelativeLayout.class);
        viewRlayoutUserGuide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlayout_invest, "field 'rlayoutInvest' and method 'onViewClicked'");
        target.rlayoutInvest = Utils.castView(view, R.id.rlayout_invest, "field 'rlayoutInvest'", RelativeLayout.class);
        viewRlayoutInvest = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rlayout_feedback, "field 'rlayoutFeedback' and method 'onViewClicked'");
        target.rlayoutFeedback = Utils.castView(view, R.id.rlayout_feedback, "field 'rlayoutFeedback'", RelativeLayout.class);
        viewRlayoutFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Views from here to rlayoutAbout are plain lookups with no listener, so unbind only nulls
        // their fields.
        target.recyclerAd = Utils.findRequiredViewAsType(source, R.id.recycler_ad, "field 'recyclerAd'", androidx.recyclerview.widget.RecyclerView.class);
        target.llayoutAd = Utils.findRequiredViewAsType(source, R.id.llayout_ad, "field 'llayoutAd'", LinearLayout.class);
        // findRequiredView does no cast, so cardMenu and layout_money_info hold the view as a
        // plain View.
        target.cardMenu = Utils.findRequiredView(source, R.id.card_menus, "field 'cardMenu'");
        view = Utils.findRequiredView(source, R.id.rlayout_about, "field 'rlayoutAbout' and method 'onViewClicked'");
        target.rlayoutAbout = Utils.castView(view, R.id.rlayout_about, "field 'rlayoutAbout'", RelativeLayout.class);
        viewRlayoutAbout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.imgview_tag_irhelp = Utils.findRequiredViewAsType(source, R.id.imgview_tag_irhelp, "field 'imgview_tag_irhelp'", TextView.class);
        target.layout_money_info = Utils.findRequiredView(source, R.id.layout_money_info, "field 'layout_money_info'");
        target.imgNews = Utils.findRequiredViewAsType(source, R.id.img_news, "field 'imgNews'", ImageView.class);
        target.flipperNews = Utils.findRequiredViewAsType(source, R.id.flipper_news, "field 'flipperNews'", ViewFlipper.class);
        target.imgNewsTip = Utils.findRequiredViewAsType(source, R.id.img_news_tip, "field 'imgNewsTip'", ImageView.class);
        target.layoutNews = Utils.findRequiredViewAsType(source, R.id.layout_news, "field 'layoutNews'", ConstraintLayout.class);
        target.textU = Utils.findRequiredViewAsType(source, R.id.text_u, "field 'textU'", TextView.class);
        // The ids text_sand2 and llayout_sand2 carry a suffix the fields lack; the binding goes
        // only by the id given.
        target.textSand = Utils.findRequiredViewAsType(source, R.id.text_sand2, "field 'textSand'", TextView.class);
        target.textRed = Utils.findRequiredViewAsType(source, R.id.text_red, "field 'textRed'", TextView.class);
        target.goldValueTxtView = Utils.findRequiredViewAsType(source, R.id.goldValueTxtView, "field 'goldValueTxtView'", TextView.class);
        target.llayoutSand = Utils.findRequiredViewAsType(source, R.id.llayout_sand2, "field 'llayoutSand'", ConstraintLayout.class);
        target.llayoutU = Utils.findRequiredViewAsType(source, R.id.llayout_u, "field 'llayoutU'", ConstraintLayout.class);
        // The privacy-policy and user-agreement rows are bound without a listener here, unlike the
        // other rows.
        target.rlayoutPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.rlayout_privacy_policy, "field 'rlayoutPrivacyPolicy'", RelativeLayout.class);
        target.rlayoutUserAgreement = Utils.findRequiredViewAsType(source, R.id.rlayout_user_agreement, "field 'rlayoutUserAgreement'", RelativeLayout.class);
        // Binds only a listener: the description names no field, so the fragment gets no reference
        // to this row, and the view is kept here solely for unbind.
        view = Utils.findRequiredView(source, R.id.rlayout_record_information, "method 'onViewClicked'");
        viewRlayoutRecordInformation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MineMainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same fields the constructor assigned. The record-information row has no
        // field, so it appears only in the listener step below.
        target.mImgviewUserIcon = null;
        target.mLayoutUser = null;
        target.layoutLogon = null;
        target.mLayoutNotLogin = null;
        target.mTextName = null;
        target.mTextViewLogin = null;
        target.imgview_tag_myorder = null;
        target.imgScan = null;
        target.imgSetting = null;
        target.mTaobaowebView = null;
        target.llayoutOrder = null;
        target.rlayoutMall = null;
        target.rlayoutIrHelp = null;
        target.rlayoutBackup = null;
        target.rlayoutUserGuide = null;
        target.rlayoutInvest = null;
        target.rlayoutFeedback = null;
        target.recyclerAd = null;
        target.llayoutAd = null;
        target.cardMenu = null;
        target.rlayoutAbout = null;
        target.imgview_tag_irhelp = null;
        target.layout_money_info = null;
        target.imgNews = null;
        target.flipperNews = null;
        target.imgNewsTip = null;
        target.layoutNews = null;
        target.textU = null;
        target.textSand = null;
        target.textRed = null;
        target.goldValueTxtView = null;
        target.llayoutSand = null;
        target.llayoutU = null;
        target.rlayoutPrivacyPolicy = null;
        target.rlayoutUserAgreement = null;

        // Each listener captures the final target from the constructor. Removing it stops a view
        // that outlives the fragment from calling onViewClicked on it and from keeping the
        // fragment reachable through the listener.
        viewLlayoutOrder.setOnClickListener(null);
        viewLlayoutOrder = null;
        viewRlayoutMall.setOnClickListener(null);
        viewRlayoutMall = null;
        viewRlayoutIrHelp.setOnClickListener(null);
        viewRlayoutIrHelp = null;
        viewRlayoutBackup.setOnClickListener(null);
        viewRlayoutBackup = null;
        viewRlayoutUserGuide.setOnClickListener(null);
        viewRlayoutUserGuide = null;
        viewRlayoutInvest.setOnClickListener(null);
        viewRlayoutInvest = null;
        viewRlayoutFeedback.setOnClickListener(null);
        viewRlayoutFeedback = null;
        viewRlayoutAbout.setOnClickListener(null);
        viewRlayoutAbout = null;
        viewRlayoutRecordInformation.setOnClickListener(null);
        viewRlayoutRecordInformation = null;
    }
}
