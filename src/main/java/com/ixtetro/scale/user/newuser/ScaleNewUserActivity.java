/*
 * Collects a new member's name, sex, birth year and height, builds a BalanceMember and sends it
 * through ScaleDataManager.updateMember. On code 10000 it sets the returned id on the member and
 * returns the member as JSON under "intentMember" with RESULT_OK. Any other code shows a message
 * and keeps the form open. A blank or unreadable year falls back to 1990, and a blank or
 * unreadable height to 170.
 */
package com.ixtetro.scale.user.newuser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.ToastUtil;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataManager;

import java.util.Calendar;

/**
 * Adds a family member to the signed-in account: name, sex, year of birth and height. The new
 * member, with the id the server gave it, goes back to the caller with RESULT_OK as JSON under
 * "intentMember".
 */
public class ScaleNewUserActivity extends BaseActivity {

    /**
     * Used when the year field can't be read as a whole number.
     */
    private static final int DEFAULT_BIRTH_YEAR = 1990;
    /**
     * Height in centimetres, matching the " cm" the member list shows; used when the field can't
     * be read.
     */
    private static final int DEFAULT_HEIGHT = 170;

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    EditText mEditName;
    RadioButton mRadioFemale;
    EditText mEditBirthYear;
    EditText mEditHeight;
    Button mBtnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_new_user);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mEditName = findViewById(R.id.edit_name);
        mRadioFemale = findViewById(R.id.radio_female);
        mEditBirthYear = findViewById(R.id.edit_birth_year);
        mEditHeight = findViewById(R.id.edit_height);
        mBtnSave = findViewById(R.id.btn_save);

        mTxtviewTitle.setText(R.string.person_info);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Surrounding spaces are trimmed first. Any text Integer.parseInt rejects returns the
     * fallback, such as "", "19x0" or "99999999999", which is too big for an int. Other numbers
     * are kept as given, so "-5" returns -5.
     */
    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void save() {
        String name = mEditName.getText().toString().trim();
        // Only the name is required; the other fields have defaults.
        if (name.length() == 0) {
            ToastUtil.show(this, "Please enter a name");
            return;
        }
        final BalanceMember member = new BalanceMember();
        member.setName(name);
        // 0 is male and 1 female, as the member screens read it.
        member.setSex(mRadioFemale.isChecked() ? 1 : 0);
        Calendar birthday = Calendar.getInstance();
        // Clearing zeroes the time fields, so the birthday is midnight on 1 January of that year
        // in the device's time zone. For example, "1985" gives 1 January 1985 00:00:00.000.
        birthday.clear();
        birthday.set(parseInt(mEditBirthYear.getText().toString(), DEFAULT_BIRTH_YEAR), Calendar.JANUARY, 1);
        member.setBirthday(birthday.getTime());
        member.setStature(parseInt(mEditHeight.getText().toString(), DEFAULT_HEIGHT));
        // Disabled until the reply comes, so a second tap can't send the same member twice.
        mBtnSave.setEnabled(false);
        ScaleDataManager.getInstance().updateMember(member, new ScaleNetworkService.UpdateMemberCallback() {
            @Override
            public void onUpdateMember(int code, long id) {
                // A reply that arrives after the screen closed is dropped, leaving no view to
                // update.
                if (isDestroyed()) {
                    return;
                }
                mBtnSave.setEnabled(true);
                // Any code other than 10000 shows the message and re-enables the button for
                // another try.
                if (code != 10000) {
                    ToastUtil.show(ScaleNewUserActivity.this, getString(R.string.layout_mote_account_not_login));
                    return;
                }
                // The id from the reply is set before serialising, so the returned JSON carries
                // it.
                member.setId(id);
                Intent intent = new Intent();
                intent.putExtra("intentMember", JSON.toJSONString(member));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
