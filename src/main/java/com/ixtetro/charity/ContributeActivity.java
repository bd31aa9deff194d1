/*
 * Runs the contribution screen. The user either picks a preset amount in ContributePriceView or
 * types one into a filtered field, and each choice goes to the presenter created in onCreate.
 * Contribute asks the presenter to submit, and return cancels any pending order before leaving.
 * While the activity is registered with EventBus, each Event is handed to the presenter, which
 * answers through the view methods here: progress, toasts, starting payment or finishing.
 */
package com.ixtetro.charity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.view.ContributePriceView;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.PriceInputFilter;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.elnotra.pay.PayManager;
import com.ixtetro.icontrol.BaseFragmentActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.PayParams;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContributeActivity extends BaseFragmentActivity implements ContributeContract.ContributeView {

    @BindView(R.id.rlayout_return_btn)
    RelativeLayout rlayoutReturnBtn;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.edittext_price)
    EditText edittextPrice;
    @BindView(R.id.default_price)
    ContributePriceView defaultPrice;
    @BindView(R.id.btn_contribute)
    Button btnContribute;
    /**
     * Created lazily by showProgress and then reused; it stays null until that first call, and
     * hideProgress allows for that.
     */
    LoadingDialog progressDialog;
    /**
     * Assigned in onCreate after view binding; the click, text and event handlers below all expect
     * it to be set.
     */
    ContributeContract.ContributePresenter presenter;
    public ContributeActivity() {
    }

    @Override
    public void startPay(PayParams payParams) {

            // Records the payment statistic first, then hands the prepared parameters to
            // PayManager with this activity as the context.
            StatisticsUtil.recordContributePay();
            PayManager.getInstance().pay(this, payParams);

    }

    @Override
    public void hideProgress() {
        // Dismisses only a dialog that exists and is showing, so calling this before any
        // showProgress, or twice in a row, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(int resid) {
        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void exit() {
        finish();
    }

    @OnClick({R.id.rlayout_return_btn, R.id.btn_contribute})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_return_btn:
                // Any order the presenter has stored is cancelled in the background before the
                // screen goes back.
                presenter.cancelOrder();
                onBackPressed();
                break;
            case R.id.btn_contribute:
                // Without WeChat a hint toast is shown, but submission still goes ahead on the
                // next line.
                if (!ShareHelper.isWeChatInstalled(this)) {
                    ToastUtil.showToast(this, "您没有安装微信，请直接去“苦志育才”微信公众号分享和捐赠，感谢您的支持。");
                }
                presenter.submitContribute();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        StatusBarUtil.initStatusBar(this);
        ButterKnife.bind(this);

        // Paired with unregister in onDestroy, so events arrive only between these two calls.
        EventBus.getDefault().register(this);

        txtviewTitle.setText(getString(R.string.to_contribute));
        rlayoutLeftBtn.setVisibility(View.GONE);
        presenter = new ContributePresenterImpl(this);
        defaultPrice.setListener(new ContributePriceView.OnPriceSelectedListener() {
            @Override
            public void onPriceSelected(final int price) {
                presenter.setPrice(price);
                // Clearing the typed amount fires the text watcher with empty text. That resets
                // the preset view's selection and leaves the preset price just sent to the
                // presenter in place.
                edittextPrice.setText("");

            }
        });

        // PriceInputFilter limits what can be typed before the watcher below parses the text as a
        // double.
        InputFilter[] filters = {new PriceInputFilter()};
        edittextPrice.setFilters(filters);


        edittextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String priceStr = s.toString();
                // A typed amount overrides the preset: it becomes the presenter's price and the
                // preset selection is cleared. Empty text only resets the preset selection and
                // sends no price.
                if (!TextUtils.isEmpty(priceStr)) {
                    presenter.setPrice(Double.valueOf(priceStr));
                    defaultPrice.clearSelection();
                } else {
                    defaultPrice.resetSelection();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the presenter can touch dialogs and
     * toasts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Event event) {
        presenter.onEventMainThread(event);
    }

    @Override
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


}
