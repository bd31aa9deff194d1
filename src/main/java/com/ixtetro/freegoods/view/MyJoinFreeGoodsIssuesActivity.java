/*
 * Lists the free-goods issues the user joined and routes each follow-up step through
 * MyFreeGoodsPresenter, which is given this activity as its MyJoinView. onResume asks the
 * presenter to load, and the screen is updated through showIssues, showEmpty, goToLogin and the
 * dialog and receipt methods. The celebrate dialog's claim click goes back to the presenter. A
 * receipt address is picked in ReceiptInformationActivity and returns in onActivityResult as JSON.
 * The issue field links the outgoing receipt request to its result, choosing between exchanging
 * for that issue and only setting the address.
 */
package com.ixtetro.freegoods.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.freegoods.presenter.MyFreeGoodsPresenter;
import com.ixtetro.icontrol.MyOrdersActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.mall.entity.JoinedFreeGoodsIssue;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.List;

public class MyJoinFreeGoodsIssuesActivity extends BaseActivityWithLoadingDialog implements MyJoinContract.MyJoinView {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.layout_no_data)
    LinearLayout mLayoutNoData;

    /**
     * Created on first need and then reused, so repeated calls update one dialog instead of
     * stacking new ones.
     */
    CelebrateLuckyDialog celebrateDialog;

    /**
     * Built in onCreate with this activity as its view, before onResume first uses it.
     */
    private MyJoinContract.MyJoinPresenterApi presenter;

    /**
     * Issue whose receipt screen is open, or null when the screen was opened for no issue.
     * showReceiptInformation and openReceiptInformation set it, and onActivityResult reads it back.
     */
    JoinedFreeGoodsIssue issue;

    @Override
    public void showEmpty() {
        mLayoutNoData.setVisibility(View.VISIBLE);
        mListview.setVisibility(View.GONE);
        // A tap on the empty-state area asks the presenter to open the free-goods screen, passing
        // the tapped view.
        mLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openFreeGoods(v);
            }
        });
    }

    @Override
    public void openMyOrders() {
        startActivity(new Intent(this, MyOrdersActivity.class));
    }

    @Override
    public void showIssues(List<JoinedFreeGoodsIssue> issues) {
        // A fresh adapter replaces any earlier one on each call, and the presenter is passed in
        // along with the list.
        MyJoinFreeGoodsIssueAdapter adapter = new MyJoinFreeGoodsIssueAdapter(this, issues, presenter);
        mListview.setAdapter(adapter);
        mListview.setVisibility(View.VISIBLE);
        mLayoutNoData.setVisibility(View.GONE);
    }

    @Override
    public void openReceiptInformation() {
        // Uses the same request code as showReceiptInformation, with no issue: the confirmed
        // address is only kept for the next claim.
        issue = null;
        startActivityForResult(new Intent(this, ReceiptInformationActivity.class), ReceiptInformationActivity.loginRequestCode);
    }

    @Override
    public void goToLogin() {
        Intent intent = new Intent(this, TiQiaLoginActivity.class);
        // The extra names this screen as the destination after login, and the finish call below
        // removes it from the back stack meanwhile.
        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_MY_FREE_GOODS_ISSUES);
        intent.putExtra("loginReason", getString(R.string.check_my_duobao_after_login));
        startActivity(intent);
        finish();
    }

    @Override
    public void showReceiptInformation(JoinedFreeGoodsIssue issue, ReceiptAddress address) {
        this.issue = issue;
        Intent intent = new Intent(this, ReceiptInformationActivity.class);
        // With no address, the receipt screen opens without the extra; otherwise, the address goes
        // across as a fastjson string.
        if (address != null)
            intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(address));
        startActivityForResult(intent, ReceiptInformationActivity.loginRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_join_free_goods_issues);

        StatusBarUtil.setStatusBar(this);

        ButterKnife.bind(this);

        presenter = new MyFreeGoodsPresenter(this);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTxtviewTitle.setText(R.string.my_free_goods);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the receipt or orders screen reloads the list.
        presenter.loadMyDuobao();
    }

    @Override
    public void showCelebrateDialog(JoinedFreeGoodsIssue issue) {
        if (celebrateDialog == null)
            celebrateDialog = new CelebrateLuckyDialog(this);
        celebrateDialog.setProductName(issue.getGoods_name());
        celebrateDialog.setProductPic(issue.getGoods_pic());
        // The listener is replaced on each call and captures the issue parameter, not the field,
        // so a claim always goes for the issue passed here.
        celebrateDialog.setRewardListener(new CelebrateLuckyDialog.RewardClickListener() {
            @Override
            public void onRewardClick(View view) {
                presenter.claimPrize(issue);
            }
        });
        celebrateDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored, and the issue field keeps its value.
        if (resultCode == RESULT_OK && requestCode == ReceiptInformationActivity.loginRequestCode) {
            String addressJson = data.getStringExtra(ReceiptInformationActivity.EXTRA_ADDRESS);
            // The address comes back as a JSON string and is parsed with fastjson into a
            // ReceiptAddress.
            ReceiptAddress address = JSON.parseObject(addressJson, ReceiptAddress.class);
            // For example, after showReceiptInformation(issueA, addr), the field holds issueA and
            // exchangeWithTask runs. After openReceiptInformation, the field is null and setTask
            // runs.
            if (issue != null) {
                presenter.exchangeWithTask(issue, address);
            } else {
                presenter.setTask(address);
            }
        }
    }
}
