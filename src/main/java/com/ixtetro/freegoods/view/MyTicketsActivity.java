/*
 * Shows the user's tickets in a list driven by GetTicketsPresenter, which is given this activity
 * as its MyTicketsView. onCreate binds views, sets the title and back button, and creates the
 * presenter. Each onResume asks the presenter to load. showTickets swaps in a new adapter and
 * makes the presenter the list's item click listener.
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

import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.freegoods.presenter.GetTicketsPresenter;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.mall.entity.Ticket;

import java.util.List;

public class MyTicketsActivity extends BaseActivityWithLoadingDialog implements MyTicketsContract.MyTicketsView{

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.listview)
    ListView mListview;

    @BindView(R.id.layout_no_data)
    LinearLayout mLayoutNoData;

    /**
     * Package-visible and created in onCreate, which runs before the first onResume that calls
     * loadTickets.
     */
    GetTicketsPresenter presenter;

    @Override
    public void showEmpty() {
        mLayoutNoData.setVisibility(View.VISIBLE);
        mLayoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mListview.setVisibility(View.GONE);
    }

    @Override
    public void goToLogin() {
        Intent intent = new Intent(this, TiQiaLoginActivity.class);
        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_NO_RESULT_A);
        intent.putExtra("loginReason", getString(R.string.duobao_after_login));
        // Unlike the joined-issues screen, this one does not finish before opening login, so it
        // stays behind the login screen and reloads in onResume when the user returns.
        startActivity(intent);
    }

    @Override
    public void showTickets(List<Ticket> tickets) {
        mLayoutNoData.setVisibility(View.GONE);
        mListview.setVisibility(View.VISIBLE);
        // A new adapter replaces the old one each time tickets are delivered.
        MyTicketsAdatper adapter = new MyTicketsAdatper(this, tickets);
        mListview.setAdapter(adapter);
        // GetTicketsPresenter is an AdapterView.OnItemClickListener, so row taps go to it; the
        // listener is set again alongside each new adapter.
        mListview.setOnItemClickListener(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_tickets);

        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTxtviewTitle.setText(R.string.my_tickets);

        presenter = new GetTicketsPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadTickets();
    }
}
