/*
 * Drives the catch screen through idle, catching, success and error. start resets to idle,
 * startCatch asks the gateway's api to listen, and the callback settles the state and builds the
 * result. The catching flag in RfDeviceManager is shared with the other catch screens, so a
 * callback that arrives after start or another stop has cleared it is dropped. handleIntent, when
 * it finds the extra, replaces the gateway that the next startCatch uses. Every outcome goes
 * through finish, which keeps one event while paused; setPaused(false) posts it.
 */
package com.elnotra.rfdevice.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.view.RfCatchContract;
import com.ixtetro.plug.bean.RfPlugItem;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;

/**
 * Catches a sensor through the U-bang: the gateway listens for 15 seconds for a sensor of the type
 * being set off. The outcome is posted as event 23002: object 0 and the caught device as object2,
 * or the gateway's failure code.
 */
public class RfCatchPresenterImpl implements RfCatchContract.RfCatchPresenter {

    /**
     * These values are stored in state and passed to view.setCatchState; error is the only
     * negative one.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CATCHING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_ERROR = -1;
    private static final int CATCH_SECONDS = 15;

    private final RfCatchContract.RfCatchView view;
    private WifiPlug gateway;
    private int state = STATE_IDLE;
    private boolean paused;
    /**
     * Only one outcome is held: a second finish while paused overwrites the first before it is
     * posted.
     */
    private Event pendingResult;

    public RfCatchPresenterImpl(RfCatchContract.RfCatchView view, WifiPlug gateway) {
        this.view = view;
        this.gateway = gateway;
    }

    /**
     * Takes the gateway again from the screen's intent.
     */
    @Override
    public void handleIntent(Intent intent) {
        // A null intent or a missing extra keeps the gateway given to the constructor.
        String json = intent == null ? null : intent.getStringExtra("intent_param_ubang");
        if (json != null) {
            gateway = JSON.parseObject(json, WifiPlug.class);
        }
    }

    /**
     * Back to the start: nothing being caught.
     */
    @Override
    public void start() {
        // Clearing the shared flag here makes a catch callback still in flight return without
        // posting anything.
        RfDeviceManager.getInstance().stopCatching();
        setState(STATE_IDLE);
        view.setCatchState(state);
    }

    @Override
    public void startCatch(int deviceType) {
        setState(STATE_CATCHING);
        view.setCatchState(state);
        // With no gateway the state turns to error but the view is not told again; the screen
        // learns of it only through the posted event.
        if (gateway == null) {
            setState(STATE_ERROR);
            finish(new Event(23002, WifiPlugApi.ERROR_REFUSED));
            return;
        }
        // The flag is set before the request so that onCaught's isCatching check lets the answer
        // through.
        RfDeviceManager.getInstance().setCatching(true);
        WifiPlugApi api = WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()),
                gateway, IControlApplication.getAppContext());
        api.catchRfDevice(deviceType, CATCH_SECONDS, new WifiPlugApi.RfCatchCallback() {
            @Override
            public void onCaught(int code, RfPlugItem item) {
                if (!RfDeviceManager.getInstance().isCatching()) {
                    return;
                }
                // Clearing the flag at once means a second callback for the same catch is ignored.
                RfDeviceManager.getInstance().setCatching(false);
                // A device is built only for an OK code with an item, and the factory may still
                // return null.
                RfDevice device = code == WifiPlugApi.CODE_OK && item != null
                        ? RfDeviceFactory.create(item, 1, gateway.getToken(), gateway.getName()) : null;
                if (device == null) {
                    setState(STATE_ERROR);
                    // An OK code that yields no device is reported as ERROR_REFUSED, so the
                    // failure event never carries the OK code; any other code is passed on
                    // unchanged.
                    finish(new Event(23002, code == WifiPlugApi.CODE_OK ? WifiPlugApi.ERROR_REFUSED : code));
                } else {
                    setState(STATE_SUCCESS);
                    finish(new Event(23002, 0, device));
                }
            }
        });
    }

    /**
     * While the screen is stopped the outcome waits; it is posted when the screen shows again.
     */
    private void finish(Event result) {
        if (paused) {
            pendingResult = result;
        } else {
            result.post();
        }
    }

    @Override
    public void showTips(int deviceType) {
        view.openUrl(RfDeviceManager.getMallUrl(deviceType));
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        // pendingResult is cleared before posting, so a later resume cannot post the same event
        // twice.
        if (!paused && pendingResult != null) {
            Event result = pendingResult;
            pendingResult = null;
            result.post();
        }
    }
}
