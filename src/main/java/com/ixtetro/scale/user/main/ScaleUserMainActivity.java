/*
 * Lists the account's members, loaded through ScaleDataManager each time the screen resumes.
 * Tapping a member opens its profile, passing the member as JSON, and the button opens the
 * new-member form. A RESULT_OK from either screen is passed on as this screen's own result, so the
 * scale screen reloads too.
 */
package com.ixtetro.scale.user.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataManager;
import com.ixtetro.scale.user.info.ScaleUserInfoActivity;
import com.ixtetro.scale.user.newuser.ScaleNewUserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The family members of the account: a tap opens a member's profile, the button adds one. The
 * caller gets RESULT_OK once a member was added, changed or deleted here.
 */
public class ScaleUserMainActivity extends BaseActivity {

    /**
     * Request codes are local to this activity, so 235 here doesn't clash with the same value in
     * ScaleMainActivity.
     */
    private static final int REQUEST_ADD_USER = 235;
    private static final int REQUEST_USER_INFO = 236;

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    RecyclerView mRecyclerUsers;
    Button mBtnAdd;
    ScaleUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_user_main);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mRecyclerUsers = findViewById(R.id.recycler_users);
        mBtnAdd = findViewById(R.id.btn_add);

        mTxtviewTitle.setText(R.string.select_user);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ScaleUserMainActivity.this, ScaleNewUserActivity.class), REQUEST_ADD_USER);
            }
        });
        adapter = new ScaleUserAdapter(new ArrayList<BalanceMember>());
        adapter.setOnUserClickListener(member -> {
            Intent intent = new Intent(ScaleUserMainActivity.this, ScaleUserInfoActivity.class);
            // fastjson turns the member into a string, the form in which the profile screen reads
            // it from EXTRA_USER_PARAM.
            intent.putExtra(ScaleUserInfoActivity.EXTRA_USER_PARAM, JSON.toJSONString(member));
            startActivityForResult(intent, REQUEST_USER_INFO);
        });
        mRecyclerUsers.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerUsers.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in the screens opened from here. The
        // manager answers from its cache unless a change has cleared it.
        loadUsers();
    }

    private void loadUsers() {
        ScaleDataManager.getInstance().fetchMembers(new ScaleNetworkService.ScaleUserListCallback() {
            @Override
            public void onResult(int code, List<BalanceMember> members) {
                // Skips a closed screen and failed replies. An empty list from a successful reply
                // does empty the rows.
                if (!isDestroyed() && code == 10000 && members != null) {
                    adapter.setUsers(members);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == REQUEST_ADD_USER || requestCode == REQUEST_USER_INFO)) {
            // Once set, the result stays until this screen finishes, so the caller sees RESULT_OK
            // even if later visits change nothing.
            setResult(RESULT_OK);
            // onResume also runs after this reply, so the list is requested a second time there.
            loadUsers();
        }
    }
}
