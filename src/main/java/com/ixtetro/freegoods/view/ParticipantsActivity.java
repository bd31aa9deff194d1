/*
 * Shows the participants of one period in a list. onCreate binds views, sets the title and back
 * button, and then creates a FreeGoodsSearchPresenter with this activity as its view. It passes
 * the presenter the "freeGoodsNum" intent extra, so loading happens once here rather than on each
 * resume. showParticipants puts each delivered list into a new ParticipantListAdapter.
 */
package com.ixtetro.freegoods.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.freegoods.presenter.FreeGoodsSearchPresenter;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

public class ParticipantsActivity extends BaseActivityWithLoadingDialog implements ParticipantsContract.ParticipantsView {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.listview)
    ListView mListview;

    ParticipantsContract.ParticipantsPresenterApi presenter;

    @Override
    public void showParticipants(List<Participant> participants) {
        // Each call replaces the adapter rather than updating the old one through setParticipants.
        ParticipantListAdapter participantListAdapter = new ParticipantListAdapter(this, participants);
        mListview.setAdapter(participantListAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_participants);

        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTxtviewTitle.setText(R.string.participants_of_current_period);

        presenter = new FreeGoodsSearchPresenter(this);
        // The extra is read as a String and passed on unchanged; if the intent lacks it, null
        // reaches searchProducts.
        String currentNo = getIntent().getStringExtra("freeGoodsNum");
        presenter.searchProducts(currentNo);
    }
}
