/*
 * Shows the account's members in a horizontal strip, together with the weight and height of the
 * chosen one. The title is the serial passed in under "intent_parma_device". Members come from
 * ScaleDataManager, and the chosen id is kept in ScaleDataCache, so the same member is shown again
 * on the next visit. The right button opens the member list screen, and a RESULT_OK from it
 * reloads the strip.
 */
package com.ixtetro.scale.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataCache;
import com.ixtetro.scale.data.ScaleDataManager;
import com.ixtetro.scale.user.main.ScaleUserMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The body scale of the gateway (its serial under "intent_parma_device"): the family members to
 * weigh, each with the weight and height on file; the chosen one is remembered for the scale.
 */
public class ScaleMainActivity extends BaseActivity {

    /**
     * Compared only in onActivityResult, to tell the member screen's reply from others.
     */
    private static final int REQUEST_USERS = 235;

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    RelativeLayout mRlayoutRightBtn;
    TextView mTxtbtnRight;
    RecyclerView mListUser;
    TextView mTextWeight;
    TextView mTextUserInfo;
    WeightUserAdapter userAdapter;
    String deviceSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_main);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mRlayoutRightBtn = findViewById(R.id.rlayout_right_btn);
        mTxtbtnRight = findViewById(R.id.txtbtn_right);
        mListUser = findViewById(R.id.list_user);
        mTextWeight = findViewById(R.id.text_weight);
        mTextUserInfo = findViewById(R.id.text_user_info);

        deviceSerial = getIntent().getStringExtra("intent_parma_device");
        // A missing serial leaves the title empty instead of passing null to setText.
        mTxtviewTitle.setText(deviceSerial == null ? "" : deviceSerial);
        mTxtbtnRight.setText(R.string.select_user);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ScaleMainActivity.this, ScaleUserMainActivity.class), REQUEST_USERS);
            }
        });
        // Starts empty; loadUsers fills it once the member list arrives.
        userAdapter = new WeightUserAdapter(new ArrayList<BalanceMember>());
        userAdapter.setOnUserSelectListener(new WeightUserAdapter.UserSelectListener() {
            @Override
            public void onUserSelected(int position, BalanceMember user) {
                showUser(user);
            }
        });
        mListUser.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mListUser.setAdapter(userAdapter);
        loadUsers();
    }

    private void loadUsers() {
        ScaleDataManager.getInstance().fetchMembers(new ScaleNetworkService.ScaleUserListCallback() {
            @Override
            public void onResult(int code, List<BalanceMember> members) {
                // A closed screen, a failed request or an empty list leaves the strip and texts as
                // they were. The isDestroyed check keeps a late reply from touching a finished
                // activity.
                if (isDestroyed() || code != 10000 || members == null || members.isEmpty()) {
                    return;
                }
                userAdapter.setData(members);
                // The first member is the default, and any member whose id equals the stored one
                // replaces it, with the last match winning. Example: with stored id 7 and members
                // with ids 3 and 7, the second is selected. With stored id 9, which matches none,
                // id 3 is selected and showUser then stores 3.
                BalanceMember selected = members.get(0);
                long id = ScaleDataCache.getInstance().getSelectedUserId();
                for (BalanceMember member : members) {
                    if (member.getId() == id) {
                        selected = member;
                    }
                }
                showUser(selected);
            }
        });
    }

    private void showUser(BalanceMember user) {
        // Saving the id here, before drawing, means both taps and the initial load update the
        // remembered choice.
        ScaleDataCache.getInstance().setSelectedUserId(user.getId());
        // One decimal place, rounded: a weight of 62.47 reads "62.5 kg".
        mTextWeight.setText(String.format("%.1f kg", user.getWeight()));
        mTextUserInfo.setText(user.getName() + "  " + user.getStature() + getString(R.string.unit_cm));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_USERS && resultCode == RESULT_OK) {
            // The member screen returns RESULT_OK only after a member was added, changed or
            // deleted. Those actions clear the manager's cache, so this reload fetches fresh data.
            loadUsers();
        }
    }
}
