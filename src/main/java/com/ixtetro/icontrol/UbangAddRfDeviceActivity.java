/*
 * Shows a grid of RF device types for the current plug and opens the matching add or search screen
 * when one is tapped. RfDeviceManager supplies the list, keyed by the sub-type of
 * WifiPlugManager's current plug. When the intent_param_smartscene_add_device extra is true, only
 * type 5 entries are kept. On a tap, the item's type picks the next activity, and the same flag
 * decides which plug JSON is passed on.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfModelItem;
import com.elnotra.view.IxtetroUbangRfDeviceTypeAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

public class UbangAddRfDeviceActivity extends BaseActivity {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.grid_type)
    GridView gridType;

    IxtetroUbangRfDeviceTypeAdapter adapter;
    List<RfModelItem> deviceTypes;

    /**
     * Read once from the launching intent in onCreate; it both filters the grid and decides where
     * the intent_param_ubang value passed on comes from.
     */
    boolean smartSceneAdd;

    @OnClick(R.id.rlayout_left_btn)
    public void onClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_add_rf_device);
        StatusBarUtil.applyStatusBar(this);
        // Paired with removeStoppedActivity in onDestroy, so the two calls must stay matched.
        IControlApplication.getInstance().addStoppedActivity(this);
        // Must follow setContentView so the @BindView fields resolve before txtviewTitle,
        // rlayoutRightBtn and gridType are used.
        ButterKnife.bind(this);

        txtviewTitle.setText(getString(R.string.eda_fr_setting_add));

        rlayoutRightBtn.setVisibility(View.GONE);

        // The sub-type always comes from WifiPlugManager's current plug, even in smart-scene mode,
        // where the plug JSON handed on is taken from the intent instead.
        List<RfModelItem> allRfDeviceItems = RfDeviceManager.getInstance().getDeviceTypes(WifiPlugManager.getInstance().getPlugConfig().getWifiPlug().getSub_type());

        smartSceneAdd = getIntent().getBooleanExtra("intent_param_smartscene_add_device", false);
        if (smartSceneAdd) {
            // A fresh list keeps only type 5 entries; if none match, the grid is empty.
            deviceTypes = new ArrayList<>();
            for (RfModelItem item : allRfDeviceItems) {
                if (item.getType() == 5) {
                    deviceTypes.add(item);
                }
            }
        } else {
            // Otherwise the grid uses the same list reference that getDeviceTypes returned.
            deviceTypes = allRfDeviceItems;
        }

        adapter = new IxtetroUbangRfDeviceTypeAdapter(this, deviceTypes);
        gridType.setAdapter(adapter);
        gridType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built over deviceTypes, so the tapped item is cast back to
                // RfModelItem.
                RfModelItem selectedItem = (RfModelItem) parent.getItemAtPosition(position);
                Intent intent;
                // Types 6, 3, 12, 11, 7 and 9 open UbangRfDoorMagCatchActivity with the type as
                // intent_param_type. Type 74 opens UbangRFSwitchScanCatchActivity. Type 4 and any
                // unlisted type open RfLightSearchActivity with no type extra.
                if (selectedItem.getType() == 6) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, UbangRfDoorMagCatchActivity.class);
                    intent.putExtra("intent_param_type", selectedItem.getType());
                    // Any intent_param_ubang put in these branches is replaced by the block after
                    // the chain, which sets that key again in both of its cases.
                    intent.putExtra("intent_param_ubang", JSON.toJSONString(WifiPlugManager.getInstance().getPlugConfig().getWifiPlug()));
                } else if (selectedItem.getType() == 3) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, UbangRfDoorMagCatchActivity.class);
                    intent.putExtra("intent_param_type", selectedItem.getType());
                    intent.putExtra("intent_param_ubang", JSON.toJSONString(WifiPlugManager.getInstance().getPlugConfig().getWifiPlug()));
                }else if (selectedItem.getType() == 74) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, UbangRFSwitchScanCatchActivity.class);
                }else if (selectedItem.getType() == 4) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, RfLightSearchActivity.class);
                }else if(selectedItem.getType() == 12) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, UbangRfDoorMagCatchActivity.class);
                    intent.putExtra("intent_param_type", selectedItem.getType());
                } else if (selectedItem.getType() == 11) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, UbangRfDoorMagCatchActivity.class);
                    intent.putExtra("intent_param_type", selectedItem.getType());
                } else if (selectedItem.getType() == 7) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, UbangRfDoorMagCatchActivity.class);
                    intent.putExtra("intent_param_type", selectedItem.getType());
                } else if (selectedItem.getType() == 9) {
                    intent = new Intent(UbangAddRfDeviceActivity.this, UbangRfDoorMagCatchActivity.class);
                    intent.putExtra("intent_param_type", selectedItem.getType());
                    intent.putExtra("intent_param_ubang", JSON.toJSONString(WifiPlugManager.getInstance().getPlugConfig().getWifiPlug()));
                } else {
                    intent = new Intent(UbangAddRfDeviceActivity.this, RfLightSearchActivity.class);
                }

                // Smart-scene mode keeps the flag for the next screen and forwards the plug JSON
                // this screen was started with. Otherwise the current plug from WifiPlugManager is
                // serialized with fastjson.
                if (smartSceneAdd) {
                    intent.putExtra("intent_param_smartscene_add_device", true);
                    intent.putExtra("intent_param_ubang", UbangAddRfDeviceActivity.this.getIntent().getStringExtra("intent_param_ubang"));
                } else {
                    intent.putExtra("intent_param_ubang", JSON.toJSONString(WifiPlugManager.getInstance().getPlugConfig().getWifiPlug()));
                }

                UbangAddRfDeviceActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IControlApplication.getInstance().removeStoppedActivity(this);
    }

}
