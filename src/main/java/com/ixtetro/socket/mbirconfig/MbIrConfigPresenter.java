/*
 * Keeps one pending key and one label per slot in two parallel arrays, filled by onActivityResult
 * and drained by commitConfig. Loading, storing and clearing all go through the plug's
 * WifiPlugApi. Storing and clearing handle one slot at a time, and each callback starts the next
 * send. Every outcome is reported back through the view.
 */
package com.ixtetro.socket.mbirconfig;

import android.content.Intent;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.plug.bean.PlugSignal;
import com.ixtetro.plug.bean.PlugStatus;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.tiaqiaa.plug.PlugCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The three buttons (slots 0 to 2) of a multi-button plug: shows which IR key each one sends, takes
 * a remote's key for a slot (from the key screens, result 10000 with remote_id and key_id) and
 * stores the chosen keys on the plug, or clears them all.
 */
public class MbIrConfigPresenter implements MbIrConfigContract.Presenter {

    private static final int SLOTS = 3;
    private static final int RESULT_KEY_CHOSEN = 10000;

    private final MbIrConfigContract.MbIrConfigView view;
    private final WifiPlugApi api;
    /**
     * Pending keys by slot; onActivityResult sets a slot, and it is emptied once stored or when
     * cleared.
     */
    private final RemoteKey[] chosen = new RemoteKey[SLOTS];
    /**
     * Labels for the pending keys, sent with each key as its name.
     */
    private final String[] chosenNames = new String[SLOTS];

    public MbIrConfigPresenter(WifiPlug plug, MbIrConfigContract.MbIrConfigView view) {
        this.view = view;
        this.api = WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()), plug,
                IControlApplication.getAppContext());
    }

    @Override
    public void loadConfig() {
        api.loadIrKeys(new WifiPlugApi.IrKeysCallback() {
            @Override
            public void onIrKeys(int code, Map<Integer, String> names) {
                // On failure the view is left in its loading state with an error message, and no
                // labels change.
                if (code != WifiPlugApi.CODE_OK) {
                    view.showLoadingState(true);
                    view.showMessage(IControlApplication.getAppContext().getString(R.string.standard_remote_contect_error));
                    return;
                }
                view.showLoadingState(false);
                // Labels are reset first, so a slot missing from the plug's map shows its default
                // label; saving is enabled only when the plug reports at least one key.
                view.resetStatusLabels();
                for (Map.Entry<Integer, String> entry : names.entrySet()) {
                    view.showPlugStatus(status(entry.getKey(), entry.getValue()));
                }
                view.setRightButtonEnabled(!names.isEmpty());
            }
        });
    }

    private static PlugStatus status(int index, String text) {
        PlugStatus status = new PlugStatus();
        status.setIndex(index);
        status.setStatusText(text);
        return status;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the slot index itself, so only codes 0 to 2 with result 10000 and
        // non-null data are taken; request code 2 fills the third slot.
        if (requestCode < 0 || requestCode >= SLOTS || resultCode != RESULT_KEY_CHOSEN || data == null) {
            return;
        }
        Remote remote = RemoteManager.getInstance().getRemoteById(data.getStringExtra("remote_id"));
        // An id not found among the remote's keys leaves the slot unchanged.
        long keyId = data.getLongExtra("key_id", -1);
        if (remote == null || remote.getKeys() == null) {
            return;
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key.getId() == keyId) {
                chosen[requestCode] = key;
                // The label joins the remote and key names with a space, so remote TV and key
                // Power give "TV Power".
                chosenNames[requestCode] = remote.getName() + " " + key.getName();
                view.showPlugStatus(status(requestCode, chosenNames[requestCode]));
                view.setRightButtonEnabled(true);
                return;
            }
        }
    }

    /**
     * Stores the chosen keys one slot after the other; the first failure stops.
     */
    @Override
    public void commitConfig() {
        view.showProgress(IControlApplication.getAppContext().getString(R.string.public_waiting));
        store(0);
    }

    /**
     * Skips empty slots from the given one. With chosen = [null, a, b], store(0) sends slot 1,
     * empties it on success and sends slot 2, then store(3) reports success. A failed send stops
     * the chain and leaves that slot and later ones pending for another commit.
     */
    private void store(final int slot) {
        int next = slot;
        while (next < SLOTS && chosen[next] == null) {
            next++;
        }
        if (next >= SLOTS) {
            view.onConfigSuccess();
            return;
        }
        final int index = next;
        List<PlugSignal> signals = new ArrayList<>();
        // A key without infrared codes is sent with an empty signal list.
        if (chosen[index].getInfrareds() != null) {
            for (InfraredCode code : chosen[index].getInfrareds()) {
                PlugSignal signal = new PlugSignal();
                signal.setData(code.getData());
                signal.setFreq(code.getFreq());
                signals.add(signal);
            }
        }
        api.send(signals, index, chosen[index].getType(), chosenNames[index], new PlugCallbacks.Callback() {
            @Override
            public void onResult(int code) {
                if (code == WifiPlugApi.CODE_OK) {
                    chosen[index] = null;
                    store(index + 1);
                } else {
                    view.showMessage(IControlApplication.getAppContext().getString(R.string.ixtetro_wifiplug_plugs_control_fail));
                }
            }
        });
    }

    /**
     * Empties every slot on the plug.
     */
    @Override
    public void clearAll() {
        view.showProgress(IControlApplication.getAppContext().getString(R.string.public_waiting));
        clear(0);
    }

    private void clear(final int slot) {
        // Reached only after all three sends succeed; a failure stops partway, and the earlier
        // slots are then already empty on the plug.
        if (slot >= SLOTS) {
            view.resetStatusLabels();
            view.setRightButtonEnabled(false);
            view.showMessage(IControlApplication.getAppContext().getString(R.string.config_succuss));
            return;
        }
        chosen[slot] = null;
        // An empty signal list with type 0 and no name empties a slot; the pending key was dropped
        // just before this send, even if the send fails.
        api.send(new ArrayList<PlugSignal>(), slot, 0, null, new PlugCallbacks.Callback() {
            @Override
            public void onResult(int code) {
                if (code == WifiPlugApi.CODE_OK) {
                    clear(slot + 1);
                } else {
                    view.showMessage(IControlApplication.getAppContext().getString(R.string.ixtetro_wifiplug_plugs_control_fail));
                }
            }
        });
    }
}
