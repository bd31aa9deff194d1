/*
 * Screen that only inflates its layout on top of the base activity and has no logic of its own.
 */
package com.ixtetro.bpg;

import android.os.Bundle;

import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;

/**
 * 原理页面
 */
public class SoftBpgPrincipleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_bpg_principle);
    }
}
