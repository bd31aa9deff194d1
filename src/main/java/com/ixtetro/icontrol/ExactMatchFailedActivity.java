/*
 * Shows what failed to match and lets the user report a missing model before moving on to a remote
 * library search. onStart reads the machine type and a JSON brand from the intent, then calls
 * initContentView, which builds the brand-plus-type label and wires the back and feedback buttons.
 * Feedback reports the typed model when a brand is known, then opens RemotesLibActivity with the
 * label and model as keywords and closes this screen.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.Brand;

public class ExactMatchFailedActivity extends IControlBaseActivity {


    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.left_divider)
    View mLeftDivider;
    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.txtview_exact_match_failed_notice)
    TextView mTxtviewExactMatchFailedNotice;
    @BindView(R.id.txtview_exact_match_failed_machine)
    TextView mTxtviewExactMatchFailedMachine;
    @BindView(R.id.editText_exact_match_failed_model)
    EditText mEditTextExactMatchFailedModel;
    @BindView(R.id.rlayout_miss_model)
    RelativeLayout mRlayoutMissModel;
    @BindView(R.id.editText_tiqia_login_password)
    EditText mEditTextTiqiaLoginPassword;
    @BindView(R.id.btn_exact_failed_feedback)
    Button mBtnExactFailedFeedback;

    /**
     * Read from the intent in onStart, defaulting to 1 when the extra is absent.
     */
    private Integer machineType;
    /**
     * Null until onStart parses a non-empty brand JSON; a parse failure leaves it unchanged.
     */
    private Brand brand;

    /**
     * Runs on every onStart after the intent fields are read, so the label and click listeners are
     * rebuilt each time the screen starts.
     */
    @Override
    protected void initContentView() {
        StatusBarUtil.setStatusBar(this);
        mTxtviewTitle.setText(R.string.txt_exact_failed_title);

        String bf = "";

        // Brand ids 0 and -1 leave the brand name out, so the label can be just the machine type
        // name.
        if (brand != null && brand.getId() != 0 && brand.getId() != -1) {
            bf += BrandUtil.getBrandName(brand, Language.getCurrent());
        }

        if (machineType != null) {
            bf += RemoteNameUtil.getMachineTypeName(machineType);
        }

        mTxtviewExactMatchFailedMachine.setText(bf);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });

        mBtnExactFailedFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound here, but their content is filled in onStart.
        setContentView(R.layout.layout_exact_match_failed);

        ButterKnife.bind(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
        machineType = getIntent().getIntExtra("intent_params_machine_type", 1);
        String brand_json = getIntent().getStringExtra("intent_params_brand_json");
        if (brand_json != null && !brand_json.equals("")) {
            try {
                brand = JSON.parseObject(brand_json, Brand.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initContentView();
    }

    void submitFeedback() {
        String model = this.mEditTextExactMatchFailedModel.getText().toString();
        // The missing-model report is sent only when a model was typed and a brand was parsed; the
        // library screen opens either way.
        if (!model.equals("") && brand != null) {
            new AreaClient(getApplicationContext()).reportMissingModel(machineType, brand.getId(), model);
        }
        String cond = this.mTxtviewExactMatchFailedMachine.getText().toString();
        // The model is appended after a space even when empty; a label of "BrandTV" and a model of
        // "M1" give the keywords "BrandTV M1".
        cond += (" " + model);

        Intent intent = new Intent(this, RemotesLibActivity.class);
        intent.putExtra("intent_params_default_db", 11);
        // The scene id is passed on from this activity's own intent, with -1 when it is absent.
        intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", -1));
        intent.putExtra("intent_params_keywords", cond);
        startActivity(intent);
        finish();
    }

    void cancelAndFinish() {
        // The cancelled result lets a caller that started this screen for a result tell that the
        // user backed out.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
