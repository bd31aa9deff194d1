/*
 * Shows a simple information screen with a transparent status bar and a title bar whose left
 * button closes it, and tells the caller how it was closed. Views are bound in onCreate, but the
 * title and the left-button listener are applied in onStart through initContentView, so they are
 * set again each time the screen comes back into view.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.widget.statusbar.StatusBarUtil;

public class MoreCustomVersionsActivity extends IControlBaseActivity {


    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.left_divider)
    View mLeftDivider;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.txtview_custom_versions_starone)
    TextView mTxtviewCustomVersionsStarone;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_custom_versions);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initContentView();
    }

    @Override
    protected void initContentView() {
        StatusBarUtil.setStatusBarTransparent(this);

        TextView txtview_title = (TextView) findViewById(R.id.txtview_title);
        txtview_title.setText(R.string.layout_txtview_more_custom_versions);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button reports RESULT_CANCELED, while the back key in onBackPressed
                // reports RESULT_OK, so a caller can tell the two exits apart by the result code.
                setResult(RESULT_CANCELED);
                MoreCustomVersionsActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
