package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.remote.entity.Brand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The brand step of adding a remote. Hosts BrandSelectFragment in multi mode for the machine type
 * in "intent_params_machine_type", so this screen stays under the matching screen; the matching
 * screens finish it through instance once a remote is saved. A picked brand (event 402) opens
 * exact matching for the types that have a key library (match way 2, the default) and auto
 * matching otherwise, forwarding the caller's extras. Opened with
 * "intent_params_key_brand_request" (the DIY step four), the brand goes back as the result instead.
 */
public class BrandSelectActivity extends IControlBaseActivity {

    private static final String TAG = "BrandSelectActivity";

    /**
     * Result code and extra read by the DIY step four screen.
     */
    private static final int RESULT_BRAND = 20110;
    private static final String EXTRA_BRAND_REQUEST = "intent_params_key_brand_request";
    private static final String EXTRA_BRAND_JSON = "intent_params_key_brand_json";

    public static BrandSelectActivity instance;

    private int machineType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.pure_layout_brand_select);
        StatusBarUtil.setStatusBar(this);

        machineType = getIntent().getIntExtra("intent_params_machine_type", 1);
        initContentView();
    }

    @Override
    protected void initContentView() {
        ((TextView) findViewById(R.id.txtview_title)).setText(getString(R.string.public_dialog_tittle_select) + getString(R.string.public_txt_brand));

        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.rlayout_close).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                IControlApplication.getInstance().finishResumedActivities();
                finish();
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BrandSelectFragment fragment = BrandSelectFragment.newInstance(machineType, true);
        transaction.replace(R.id.framelayout_brand, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the screen on top answers a picked brand; the library screens below listen too.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event.getCode() == 402) {
            Brand brand = (Brand) event.getData();
            Integer type = (Integer) event.getExtra();
            onBrandSelected(brand, type == null ? machineType : type);
        }
    }

    private void onBrandSelected(Brand brand, int type) {
        if (brand == null) {
            return;
        }
        if (getIntent().hasExtra(EXTRA_BRAND_REQUEST)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_BRAND_JSON, JSON.toJSONString(brand));
            setResult(RESULT_BRAND, data);
            finish();
            return;
        }

        int matchWay = getIntent().getIntExtra("intent_params_match_way", 2);
        Intent intent;
        if (matchWay == 2 && RemoteNameUtil.needExactMatch(type)) {
            intent = new Intent(this, NewExactMatchRemoteActivity.class);
        } else {
            intent = new Intent(this, AutoMatchRemoteActivity.class);
        }
        // Everything the caller gave for the match travels on; the picked brand and type are added.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("intent_params_machine_type", type);
        intent.putExtra("intent_params_brand_json", JSON.toJSONString(brand));
        startActivity(intent);
    }
}
