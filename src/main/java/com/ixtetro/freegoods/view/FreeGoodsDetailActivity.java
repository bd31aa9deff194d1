/*
 * Shows a detail screen for one free-goods item, picked by a freeGoodsNum string or a numeric
 * productNum taken from the launching Intent. onCreate reads those extras and builds a
 * WinningNumberPresenter with this activity as its view, and every onResume asks it for data,
 * preferring freeGoodsNum when set. The overriding callbacks below either put a fragment in the
 * container or show the no-data layout with its own image, text and click action. currentFragment
 * records what the container holds so repeated callbacks don't rebuild the same fragment.
 */
package com.ixtetro.freegoods.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.freegoods.presenter.WinningNumberPresenter;
import com.ixtetro.icontrol.BaseFragmentActivity;
import com.ixtetro.icontrol.R;
import com.umeng.socialize.UMShareAPI;

public class FreeGoodsDetailActivity extends BaseFragmentActivity implements OnFragmentInteractionListener, TicketContract.TicketView {
    public static final String EXTRA_FREE_GOODS_NUM = "freeGoodsNum";
    public static final String EXTRA_PRODUCT_NUM = "productNum";

    /**
     * Chooses the request path: non-null uses requestTicket, null falls back to
     * loadTicketsPage(productNum).
     */
    private String freeGoodsNum;
    private long productNum;

    @BindView(R.id.fragmentContainer)
    FrameLayout mFragmentContainer;
    @BindView(R.id.imgview_no_data)
    ImageView mImgviewNoData;
    @BindView(R.id.txtview_no_data)
    TextView mTxtviewNoData;
    @BindView(R.id.layout_no_data)
    LinearLayout mLayoutNoData;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.header)
    RelativeLayout mHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_goods_detail);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        freeGoodsNum = getIntent().getStringExtra(EXTRA_FREE_GOODS_NUM);
        // The callers put the goods id as a String; without it productNum keeps its default of 0.
        String tempNum = getIntent().getStringExtra(EXTRA_PRODUCT_NUM);
        if (tempNum != null) {
            // A value that isn't a plain long makes parseLong throw NumberFormatException here,
            // ending onCreate.
            productNum = Long.parseLong(tempNum);
        }
        // Built before onResume runs, which dereferences it without a null check.
        presenter = new WinningNumberPresenter(FreeGoodsDetailActivity.this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from other screens, so the data is reloaded each
        // time.
        if (freeGoodsNum != null) {
            presenter.requestTicket(freeGoodsNum);
        } else {
            presenter.loadTicketsPage(productNum);
        }
    }

    private TicketContract.TicketPresenter presenter;
    Fragment currentFragment;

    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        // Allows the swap even if a callback lands after the state was saved, at the cost that
        // this transaction may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI so its share flows get their callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void loadByProductNum(long productNum) {
        // Clearing freeGoodsNum makes the next onResume and the retry tap use this productNum:
        // after loadByProductNum(7), both call loadTicketsPage(7).
        this.productNum = productNum;
        freeGoodsNum = null;
        presenter.loadTicketsPage(productNum);
    }

    @Override
    public void showToast(String toast) {
        // Skips callbacks that arrive after the activity is destroyed, when its views and fragment
        // manager are no longer usable.
        if (isDestroyed()) {
            return;
        }
        mFragmentContainer.setVisibility(View.VISIBLE);
        mLayoutNoData.setVisibility(View.GONE);
        // Only swaps when a different fragment type or issue is showing, so the reload on every
        // onResume doesn't rebuild it.
        if (currentFragment == null || !(currentFragment instanceof FreeGoodsDetailForContinueFragment)
                || !toast.equals(currentFragment.getArguments().getString(FreeGoodsDetailForContinueFragment.EXTRA_TOAST))) {
            // Example: showing toast "A", a second "A" keeps the fragment; "B" builds a new one.
            currentFragment = FreeGoodsDetailForContinueFragment.newInstance(toast, 0L);
            replaceFragment(currentFragment);
        }


    }

    @Override
    public void showEmpty() {
        mFragmentContainer.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mImgviewNoData.setImageResource(R.drawable.icon_no_snatch);
        mTxtviewNoData.setText(R.string.no_any_duobao);
        // Drops any retry listener left by showTicketLogin, so the empty view does nothing when
        // tapped.
        mLayoutNoData.setOnClickListener(null);
    }

    @Override
    public void showTicketError(String freeGoodsNum) {
        if (isDestroyed()) {
            return;
        }
        mFragmentContainer.setVisibility(View.VISIBLE);
        mLayoutNoData.setVisibility(View.GONE);
        // Only the fragment type is compared; a different freeGoodsNum keeps the overdue fragment
        // already shown.
        if (currentFragment == null || !(currentFragment instanceof FreeGoodsDetailForOverdueFragment)) {
            currentFragment = FreeGoodsDetailForOverdueFragment.newInstance(freeGoodsNum);
            replaceFragment(currentFragment);
        }
    }

    @Override
    public void showTicketLogin() {
        // currentFragment is left unchanged, so a later callback matching it just makes the old
        // fragment visible again.
        mFragmentContainer.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mImgviewNoData.setImageResource(R.drawable.img_error_404_04);
        mTxtviewNoData.setText(R.string.load_failed);
        // Tapping the error view retries the last request
        mLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at tap time, so a productNum set by loadByProductNum after the
                // error is used.
                if (freeGoodsNum != null) {
                    presenter.requestTicket(freeGoodsNum);
                } else {
                    presenter.loadTicketsPage(productNum);
                }
            }
        });
    }
}
