/*
 * Screen that hosts BrandSelectFragment for choosing a brand, passing it the machine type from the
 * launching intent. onCreate binds the title, colours the status bar white and places the fragment
 * in framelayout_brand; the header buttons either go back or close the flow.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.IControlApplication;
import com.elnotra.widget.statusbar.StatusBarUtil;

public class PureBrandSelectActivity extends BaseActivity {

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pure_layout_brand_select);
        // ButterKnife.bind must follow setContentView so txtviewTitle can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white));
        txtviewTitle.setText(getString(R.string.public_dialog_tittle_select) + getString(R.string.public_txt_brand));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The machine type defaults to 1 when the extra is absent.
        BrandSelectFragment fragment = BrandSelectFragment.newInstance(getIntent().getIntExtra("intent_params_machine_type", 1));
        // commitAllowingStateLoss lets the transaction commit even after state has been saved.
        transaction.replace(R.id.framelayout_brand, fragment).commitAllowingStateLoss();
    }

    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_close:
                // Close has the application finish its resumed activities, then finishes this one
                // as well.
                IControlApplication.getInstance().finishResumedActivities();
                finish();
                break;
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
        }
    }
}
