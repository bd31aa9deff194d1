/*
 * The layout, the catching and error panels and the retry button come from
 * UbangRfLightCatchActivity; this class only drives them. Each search shows the catching panel and
 * asks the gateway through WifiPlugApi to catch a device of LIGHT_TYPE for SEARCH_SECONDS. A
 * usable answer becomes an RfDevice stored by RfDeviceManager, then an Event is posted and the
 * screen closes. Any other answer shows the error panel, and retry starts the search again.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.ixtetro.plug.bean.RfPlugItem;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;

/**
 * Searches for an RF light (just switched on) near the U-bang given as intent_param_ubang, on the
 * light catching screen; a found light is kept among the RF devices and the screen closes.
 */
public class RfLightSearchActivity extends UbangRfLightCatchActivity {

    private static final int LIGHT_TYPE = 4;
    private static final int SEARCH_SECONDS = 15;

    private WifiPlug gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this is null, every search goes straight to the error panel without asking
        // anything.
        gateway = JSON.parseObject(getIntent().getStringExtra("intent_param_ubang"), WifiPlug.class);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        search();
    }

    private void search() {
        llayoutCatching.setVisibility(View.VISIBLE);
        llayoutError.setVisibility(View.GONE);
        if (gateway == null) {
            showError();
            return;
        }
        WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()), gateway, this)
                .catchRfDevice(LIGHT_TYPE, SEARCH_SECONDS, new WifiPlugApi.RfCatchCallback() {
                    @Override
                    public void onCaught(int code, RfPlugItem item) {
                        // The answer may arrive after the screen is gone; it is then dropped, and
                        // nothing is saved.
                        if (isDestroyed()) {
                            return;
                        }
                        // Needs both CODE_OK and an item; the device is tied to the gateway's
                        // token and name.
                        RfDevice light = code == WifiPlugApi.CODE_OK && item != null
                                ? RfDeviceFactory.create(item, 1, gateway.getToken(), gateway.getName()) : null;
                        if (light == null) {
                            showError();
                            return;
                        }
                        RfDeviceManager.getInstance().saveDevice(light);
                        new Event(50001).post();
                        finish();
                    }
                });
    }

    private void showError() {
        llayoutCatching.setVisibility(View.GONE);
        llayoutError.setVisibility(View.VISIBLE);
    }
}
