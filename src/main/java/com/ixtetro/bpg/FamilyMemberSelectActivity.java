/*
 * Lists the family members in a RecyclerView and returns the one the user taps to the calling
 * screen. UserListPresenterImpl loads the members and calls back into this view: showUserList
 * fills the adapter, onUsersEmpty opens the add-member screen, and showSelectedUser ends the
 * activity with the member as a fastjson string under "intentMember". A tap on a row goes from the
 * adapter's listener to presenter.onUserSelected. The list is reloaded in onResume and again after
 * a member is successfully added.
 */
package com.ixtetro.bpg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.scale.user.main.ScaleUserAdapter;
import com.ixtetro.scale.user.newuser.ScaleNewUserActivity;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberSelectActivity extends BaseActivity implements UserListContract.UserListView {

    UserListContract.UserListPresenter presenter;
    @BindView(R.id.btn_add)
    Button mBtnAdd;
    @BindView(R.id.recycler_users)
    RecyclerView mRecyclerUsers;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    ScaleUserAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * ButterKnife routes the back area and the add button here; the add button asks the presenter,
     * which decides what to open.
     */
    @OnClick({R.id.rlayout_left_btn, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.btn_add:
                presenter.onAddUser();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the adapter's data with the loaded members; the adapter starts with an empty list
     * from onCreate.
     */
    @Override
    public void showUserList(List<BalanceMember> members) {
        adapter.setUsers(members);
    }

    /**
     * Opens the add-member screen with request code 235 when the presenter finds no members;
     * onActivityResult reloads the list only when that screen returns RESULT_OK.
     */
    @Override
    public void onUsersEmpty() {
        Intent intent = new Intent(this, ScaleNewUserActivity.class);
        this.startActivityForResult(intent, 235);
    }

    /**
     * Returns the member as RESULT_OK with "intentMember" JSON and finishes, which
     * BeginSoftBpMeasureActivity reads under request code 1024.
     */
    @Override
    public void showSelectedUser(BalanceMember member) {
        Intent intent = new Intent();
        intent.putExtra("intentMember", JSON.toJSONString(member));
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_select);
        ButterKnife.bind(this);
        StatusBarUtil.setup(this);
        presenter = new UserListPresenterImpl(this);
        mTxtviewTitle.setText(R.string.select_user);
        mRlayoutRightBtn.setVisibility(View.GONE);
        // The adapter starts empty so the list can render before the first loadUsers completes;
        // row taps are forwarded to the presenter.
        adapter = new ScaleUserAdapter(new ArrayList<BalanceMember>());
        adapter.setOnUserClickListener(member -> presenter.onUserSelected(member));

        layoutManager = new LinearLayoutManager(this);
        mRecyclerUsers.setLayoutManager((LinearLayoutManager) layoutManager);
        mRecyclerUsers.setAdapter(adapter);
    }

    /**
     * Reloads every time the screen comes into view, including when the add-member screen is left
     * without adding anyone.
     */
    @Override
    public void onResume() {
        super.onResume();

        presenter.loadUsers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add (235 with RESULT_OK) triggers this extra reload; other codes and
        // cancelled results are ignored here.
        if (resultCode == RESULT_OK && requestCode == 235) {
            presenter.loadUsers();
        }
    }

}
