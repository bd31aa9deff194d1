package com.elnotra.view.remotelayout;

import android.content.Context;
import android.os.Handler;

import com.elnotra.util.ScreenUtil;
import com.ixtetro.remote.entity.KeyPosition;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A candidate remote while matching. Its keys are MatchKeyViews; a tap sends the key and posts
 * Event 200 (see RemoteLayout) so the match screen can ask whether the appliance answered. The key
 * to try next shows the water wave.
 * <p>
 * Unless setShowAllMatchRemote(true), only the keys under test (those with a signal) are shown,
 * large and side by side at the top, instead of the remote's whole layout.
 */
public class MatchRemoteLayout extends RemoteLayout {

    /** Keys per row and cells per key when only the keys under test are shown. */
    private static final int TEST_COLUMNS = 2;
    private static final int TEST_KEY_CELLS = 8;

    private boolean showAllMatchRemote;
    private long waterWaveKeyId;
    private ScreenUtil.LayoutStyle layoutStyle;
    private ScreenUtil.DisplayStyle remoteStyle;

    public MatchRemoteLayout(Context context, Remote remote, Handler handler) {
        super(context, remote, handler, true);
    }

    public void setShowAllMatchRemote(boolean showAllMatchRemote) {
        this.showAllMatchRemote = showAllMatchRemote;
        buildLayout();
    }

    /**
     * The key with this id gets the water wave; the others stop theirs.
     */
    public void setShowWaterWaveKeyId(long keyId) {
        this.waterWaveKeyId = keyId;
        showWaterWave();
    }

    public void setLayoutStyle(ScreenUtil.LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setRemoteStyle(ScreenUtil.DisplayStyle remoteStyle) {
        this.remoteStyle = remoteStyle;
    }

    @Override
    protected void buildLayout() {
        if (showAllMatchRemote) {
            super.buildLayout();
        } else {
            buildTestKeys();
        }
        showWaterWave();
    }

    /**
     * Only the keys with a signal, TEST_COLUMNS to a row and centred; their positions are not
     * kept in the remote.
     */
    private void buildTestKeys() {
        removeAllViews();
        keyViews.clear();
        unit = Math.max(1, ScreenUtil.gridUnit);
        if (remote == null || remote.getKeys() == null) {
            return;
        }
        List<RemoteKey> keys = new ArrayList<RemoteKey>();
        for (RemoteKey key : remote.getKeys()) {
            if (RemoteLayoutUtil.hasSignal(key) && !keys.contains(key)) {
                keys.add(key);
            }
        }
        int margin = Math.max(0, (cellCount() - TEST_COLUMNS * TEST_KEY_CELLS) / 2);
        for (int i = 0; i < keys.size(); i++) {
            KeyPosition position = new KeyPosition();
            position.setKey_id(keys.get(i).getId());
            position.setOrientation(currentOrientation());
            position.setRow(1 + (i / TEST_COLUMNS) * TEST_KEY_CELLS);
            position.setColumn(margin + (i % TEST_COLUMNS) * TEST_KEY_CELLS);
            position.setWidth(TEST_KEY_CELLS);
            position.setHeight(TEST_KEY_CELLS);
            addKeyView(keys.get(i), position);
        }
        updateHeight();
    }

    private void showWaterWave() {
        for (KeyView view : keyViews) {
            if (view.getKey() != null && waterWaveKeyId != 0 && view.getKey().getId() == waterWaveKeyId) {
                view.startWaterWave();
            } else {
                view.stopWaterWave();
            }
        }
    }
}
