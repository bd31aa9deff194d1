/*
 * An input filter caps the remark at MAX_LENGTH characters, and a text watcher rewrites the
 * remaining-length counter after each change. Done returns the trimmed text. Back sets no result,
 * so the caller gets RESULT_CANCELED and keeps its old remark.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The remark of an order. It starts with the remark given under "remark" and returns the edited
 * one under the same key with RESULT_OK.
 */
public class RemarkActivity extends BaseActivity {

    /**
     * The longest remark an order takes.
     */
    private static final int MAX_LENGTH = 50;

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    RelativeLayout mRlayoutRightBtn;
    TextView mTxtbtnRight;
    EditText mEditRemark;
    TextView mTxtRemarkLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mRlayoutRightBtn = findViewById(R.id.rlayout_right_btn);
        mTxtbtnRight = findViewById(R.id.txtbtn_right);
        mEditRemark = findViewById(R.id.edit_remark);
        mTxtRemarkLeft = findViewById(R.id.txt_remark_left);

        mTxtbtnRight.setText(R.string.done);
        // Filters also apply to setText, so a starting remark of 60 characters keeps only its
        // first 50.
        mEditRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        mEditRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the room left: 12 characters typed gives 50 - 12 = 38.
                mTxtRemarkLeft.setText(getString(R.string.remarks_left_num, String.valueOf(MAX_LENGTH - s.length())));
            }
        });
        // A missing extra starts with an empty field.
        String remark = getIntent().getStringExtra("remark");
        mEditRemark.setText(remark == null ? "" : remark);
        mTxtRemarkLeft.setText(getString(R.string.remarks_left_num, String.valueOf(MAX_LENGTH - mEditRemark.length())));

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRlayoutRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Trimmed, so a remark of only spaces comes back empty, although the counter
                // counted the spaces.
                intent.putExtra("remark", mEditRemark.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
