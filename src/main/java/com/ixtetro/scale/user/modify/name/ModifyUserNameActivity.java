/*
 * Shows a member's current name for editing. Done returns the trimmed new name under "userName"
 * with RESULT_OK. Saving the name is left to the caller, and leaving with back returns no name.
 */
package com.ixtetro.scale.user.modify.name;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.ToastUtil;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;

/**
 * Edits a member's name (the member comes as JSON under "intent_param_user"). Done returns the
 * new name under "userName" with RESULT_OK; the caller saves it.
 */
public class ModifyUserNameActivity extends BaseActivity {

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    RelativeLayout mRlayoutRightBtn;
    TextView mTxtbtnRight;
    EditText mEditName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_name);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mRlayoutRightBtn = findViewById(R.id.rlayout_right_btn);
        mTxtbtnRight = findViewById(R.id.txtbtn_right);
        mEditName = findViewById(R.id.edit_name);

        mTxtviewTitle.setText(R.string.person_info);
        mTxtbtnRight.setText(R.string.done);
        // Without the extra, or with a member that has no name, the field starts empty.
        String strUser = getIntent().getStringExtra("intent_param_user");
        if (strUser != null) {
            BalanceMember user = JSON.parseObject(strUser, BalanceMember.class);
            if (user != null && user.getName() != null) {
                mEditName.setText(user.getName());
                // Puts the cursor after the last character so that typing continues the name.
                mEditName.setSelection(user.getName().length());
            }
        }
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so "  Dad  " comes back as "Dad".
                String name = mEditName.getText().toString().trim();
                // A name made only of spaces trims to empty and is refused, and the screen stays
                // open.
                if (name.length() == 0) {
                    ToastUtil.show(ModifyUserNameActivity.this, "Please enter a name");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("userName", name);
                // No request is sent here; the caller reads "userName" from the returned intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
