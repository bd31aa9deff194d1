package com.elnotra.view.remotelayout;

import android.content.Context;
import android.os.Handler;

import com.ixtetro.remote.entity.KeyPosition;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a fan (appliance type 3). Without positions of its own a fan gets the fan
 * template: a large power key in the middle of the top, then its other keys three to a row,
 * speed (838), oscillation (836) and wind type (837) first.
 * <p>
 * In match mode a tap sends the key and posts Event 200 (see RemoteLayout); the key of the type
 * under test shows the water wave.
 */
public class FanRemoteLayout extends RemoteLayout {

    private static final int POWER_CELLS = 8;
    private static final int FAN_COLUMNS = 3;
    private static final int FAN_KEY_CELLS = 6;
    private static final int[] FAN_KEY_ORDER = {838, 836, 837, 876};

    private int waterWavingKeyType;

    public FanRemoteLayout(Context context, Remote remote, Handler handler, boolean matchMode) {
        super(context, remote, handler, matchMode);
    }

    /**
     * The type of the key that startWaterWaving marks.
     */
    public void setWaterWavingKey(int keyType) {
        this.waterWavingKeyType = keyType;
    }

    public void startWaterWaving() {
        for (KeyView view : keyViews) {
            if (view.getKey() != null && view.getKey().getType() == waterWavingKeyType) {
                view.startWaterWave();
            } else {
                view.stopWaterWave();
            }
        }
    }

    @Override
    protected void arrange(List<RemoteKey> keys, int orientation) {
        List<RemoteKey> others = new ArrayList<RemoteKey>();
        RemoteKey power = null;
        for (int type : FAN_KEY_ORDER) {
            for (RemoteKey key : keys) {
                if (key.getType() == type && !others.contains(key)) {
                    others.add(key);
                }
            }
        }
        for (RemoteKey key : keys) {
            if (key.getType() == 800 && power == null) {
                power = key;
            } else if (!others.contains(key)) {
                others.add(key);
            }
        }
        int row = 0;
        if (power != null) {
            addPosition(power, orientation, 0, (cellCount() - POWER_CELLS) / 2, POWER_CELLS);
            row = POWER_CELLS;
        }
        int margin = Math.max(0, (cellCount() - FAN_COLUMNS * FAN_KEY_CELLS) / 2);
        for (int i = 0; i < others.size(); i++) {
            addPosition(others.get(i), orientation, row + (i / FAN_COLUMNS) * FAN_KEY_CELLS,
                    margin + (i % FAN_COLUMNS) * FAN_KEY_CELLS, FAN_KEY_CELLS);
        }
    }

    private static void addPosition(RemoteKey key, int orientation, int row, int column, int cells) {
        KeyPosition position = new KeyPosition();
        position.setKey_id(key.getId());
        position.setOrientation(orientation);
        position.setRow(row);
        position.setColumn(column);
        position.setWidth(cells);
        position.setHeight(cells);
        if (key.getPositions() == null) {
            key.setPositions(new ArrayList<KeyPosition>());
        }
        key.getPositions().add(position);
    }
}
