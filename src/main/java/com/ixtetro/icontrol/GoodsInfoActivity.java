/*
 * Product page with two swipeable pages, the comment list and the product detail, above a discount
 * button and a buy button. The order type arrives in the launching intent's "orger_type" extra. It
 * is passed to both page fragments and turned into the arguments for the discount share and the
 * order screen. Two tab labels switch pages on click, and each page change restyles the tabs by
 * toggling their underline and text size. The starting page comes from the INTENT_PARAM_TAB extra.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.util.AppLauncher;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsInfoActivity extends BaseFragmentActivity {
    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txt_remark)
    TextView mTxtRemark;
    @BindView(R.id.my_remark_line)
    View mMyRemarkLine;
    @BindView(R.id.txt_my_remark)
    TextView mTxtMyRemark;
    @BindView(R.id.remark_line)
    View mRemarkLine;
    @BindView(R.id.vp_container)
    MyViewPager mVpContainer;
    @BindView(R.id.btn_discount)
    Button btnDiscount;
    @BindView(R.id.btn_buy)
    Button btnBuy;

    /**
     * Order type from the intent; 100003 is both the default and the value every branch below
     * compares against.
     */
    private int orderType = 100003;
    /**
     * Page index to show first; TAB_REMARK and TAB_MY_REMARK match the adapter's page positions 0
     * and 1.
     */
    private int selectedTab = 0;
    public final static int TAB_REMARK = 0X00;
    public final static int TAB_MY_REMARK = 0X01;
    public final static String INTENT_PARAM_TAB="intent_param_tab";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);
        StatusBarUtil.apply(this);
        ButterKnife.bind(this);
        // Both extras must be read before initViews, because setupViewPager builds the fragments
        // from orderType and selectedTab.
        orderType=getIntent().getIntExtra("orger_type",100003);
        selectedTab=getIntent().getIntExtra(INTENT_PARAM_TAB,TAB_REMARK);
        initViews();
    }

    private void initViews() {
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupViewPager();
        bindTabClicks();
    }

    @OnClick({R.id.btn_discount, R.id.btn_buy})
    public void onClick(View view) {
        switch (view.getId()) {

            // An orderType of 100003 maps to message type 10003 and share type 3; any other value
            // maps to 10007 and 1.
            case R.id.btn_discount:
                int type;
                if (orderType==100003){
                    type= 10003;
                }else {
                    type=10007;
                }
                AppLauncher.openDiscountShare(GoodsInfoActivity.this,
                        orderType == 100003 ? 3 : 1,
                        VariableManager.getInstance().getIxtetroMessage(type));
                break;

            // The order screen receives 3 or 1 under the same extra name, not the raw order type.
            // CLEAR_TOP brings back an existing order screen and drops the activities above it,
            // and finish() closes this page, so it is not returned to.
            case R.id.btn_buy:
                Intent intent=new Intent(GoodsInfoActivity.this,OrderInfoActivity.class);
                intent.putExtra("orger_type",orderType==100003?3:1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
                StatisticsUtil.reportBuyClick();
                break;
            default:
                break;
        }
    }


    /**
     * Serves a fixed list of already-built fragments; getItem hands back the same instance for a
     * position rather than creating a new one.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    private void setupViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        // Position 0 holds the comment list and position 1 the detail page; the tab clicks and
        // onPageSelected rely on this order.
        fragments.add(GoodsRemarkFragment.newInstance(orderType));
        fragments.add(GoodsDetailFragment.newInstance(orderType));
        mVpContainer.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        mVpContainer.setCanMove(true);
        mVpContainer.setOffscreenPageLimit(3);
        // Restyles the tabs whenever a page is selected, whether by a swipe or by a tab click
        // through setCurrentItem.
        mVpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    highlightRemarkTab();
                } else if (position == 1) {
                    highlightMyRemarkTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager clamps the index into 0..1, so any other extra value lands on the nearest
        // page.
        mVpContainer.setCurrentItem(selectedTab);
    }

    private void bindTabClicks() {
        mTxtRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVpContainer.setCurrentItem(0);
            }
        });

        mTxtMyRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVpContainer.setCurrentItem(1);
            }
        });
    }

    /**
     * Puts both tabs in the unselected look: both underlines hidden and both labels at
     * text_size_16.
     */
    private void resetTabStyles() {
        mRemarkLine.setVisibility(View.GONE);
        mMyRemarkLine.setVisibility(View.GONE);
        mTxtRemark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mTxtMyRemark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
    }

    /**
     * Selected look for the second tab: its underline is shown and its label is enlarged to
     * text_size_17, while the first tab is reset.
     */
    private void highlightMyRemarkTab() {
        mRemarkLine.setVisibility(View.GONE);
        mMyRemarkLine.setVisibility(View.VISIBLE);
        mTxtRemark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mTxtMyRemark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_17));
    }

    /**
     * Mirror of highlightMyRemarkTab for the first tab.
     */
    private void highlightRemarkTab() {
        mRemarkLine.setVisibility(View.VISIBLE);
        mMyRemarkLine.setVisibility(View.GONE);
        mTxtRemark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_17));
        mTxtMyRemark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
    }
}
