package com.elnotra.view.remotelayout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnotra.app.Event;
import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.ScreenUtil.LayoutOrientation;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.KeyPosition;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The keys of a remote laid out on a grid. The screen's shorter side holds ScreenUtil's cells;
 * each key is a KeyView placed by its KeyPosition of the current orientation (top-left cell and
 * size in cells). A remote with no key placed in this orientation gets the default layout: its
 * keys with a signal, power first, four to a row, five cells each (kept in memory until the user
 * saves a layout of his own).
 * <p>
 * A tap on a key is handed to the handler given by the screen: 1111105 with the key under
 * "msg_params_key" sends it, 1111104 (arg1 the protocol) opens the air-conditioner timer for the
 * timer key 876, 1111114 asks for a device when none is connected and 1111117 tells that the
 * phone has no IR emitter; a long press sends 1111119 with the key, to fix a key that does not
 * work. Without a handler the key is sent here. In match mode a tap sends the key and posts
 * Event 200 with the key view and the key, for the match screen to ask whether it worked.
 * <p>
 * Under the remote's keys a row of feature keys (not in match mode, nor on a fixed layout) posts
 * its message with this layout to the handler: 1111101 the favourite channels, 1111102 the number
 * keys, 1111103 the custom keys and 11112011 adding a key.
 * <p>
 * Relayout: in EDIT state keys are dragged to other cells (they snap to the grid) and keys from the
 * custom key list are placed with placeKey. recycleLayout stores the new positions, refreshLayout
 * goes back to those from before EDIT and releaseLayout drops this orientation's positions, so the
 * next layout is the default one.
 * <p>
 * A set-top box remote may have a TV bound to it (kept in preferences by remote id): then its
 * volume, mute and TV power (1800) keys send the TV's keys.
 */
public class RemoteLayout extends RelativeLayout {

    public enum RemoteLayoutState {
        NORMAL, EDIT
    }

    static final int MSG_SEND_KEY = 1111105;
    static final int MSG_AIR_TIMER = 1111104;
    static final int MSG_NO_DEVICE_NOTICE = 1111114;
    static final int MSG_NO_IR_TIP = 1111117;
    static final int MSG_FIX_KEY = 1111119;
    /** Event posted when a key of a candidate remote was pressed during matching. */
    static final int EVENT_MATCH_KEY_PRESSED = 200;
    /** The messages of the feature keys, and their names. */
    private static final int[] FEATURE_MESSAGES = {1111101, 1111102, 1111103, 11112011};
    private static final int[] FEATURE_NAMES = {R.string.remote_layout_favourites, R.string.remote_layout_numbers,
            R.string.remote_layout_custom_keys, R.string.remote_layout_add_key};

    /** Keys per row of the default layout. */
    protected static final int DEFAULT_COLUMNS = 4;
    /** Cells across (and down) a key of the default layout. */
    protected static final int DEFAULT_KEY_CELLS = 5;

    private static final String BOUND_TV_KEY = "remote_layout_bound_tv_";

    /** Keys that a bound TV answers in place of the set-top box; 1800 is the TV's power (800). */
    private static final int[] TV_KEY_TYPES = {804, 809, 810, RemoteLayoutUtil.KEY_TYPE_TV_POWER};

    protected Remote remote;
    protected Handler handler;
    protected boolean matchMode;
    protected KeyStyle keyStyle;
    protected List<KeyView> keyViews;
    protected int unit;
    /** Pixels above the grid kept for what a subclass shows over the keys. */
    protected int topOffset;

    private RemoteLayoutState state;
    private Remote boundTv;
    /** Positions of the current orientation from before EDIT, by key id. */
    private Map<Long, List<KeyPosition>> savedPositions;

    private int dragStartX;
    private int dragStartY;
    private int dragStartLeft;
    private int dragStartTop;

    public RemoteLayout(Context context, Remote remote, Handler handler) {
        this(context, remote, handler, false);
    }

    protected RemoteLayout(Context context, Remote remote, Handler handler, boolean matchMode) {
        super(context);
        this.remote = remote;
        this.handler = handler;
        this.matchMode = matchMode;
        this.state = RemoteLayoutState.NORMAL;
        this.keyViews = new ArrayList<KeyView>();
        this.keyStyle = KeyStyle.fromValue(VariableManager.getInstance().getRemoteStyle());
        setClipChildren(false);
        loadBoundTv();
        buildLayout();
    }

    /**
     * Lays the keys out again from the remote's positions.
     */
    public void init() {
        buildLayout();
    }

    public Remote getLayoutedRemote() {
        return remote;
    }

    public RemoteLayoutState getRemoteLayoutState() {
        return state;
    }

    /**
     * Entering EDIT keeps the current positions, so refreshLayout can go back to them.
     */
    public void setRemoteLayoutState(RemoteLayoutState state) {
        if (state == RemoteLayoutState.EDIT && this.state != RemoteLayoutState.EDIT) {
            savedPositions = copyPositions();
        }
        this.state = state;
        for (KeyView view : keyViews) {
            view.setSelected(state == RemoteLayoutState.EDIT);
        }
    }

    public void setKeyStyle(KeyStyle style) {
        keyStyle = style == null ? KeyStyle.white : style;
        VariableManager.getInstance().setRemoteStyle(keyStyle.getValue());
        applyBackground();
        for (KeyView view : keyViews) {
            view.setStyle(keyStyle);
        }
    }

    /**
     * The IR codes of the remote's first key of this type (the bound TV's for the keys it takes
     * over); null when there is no such key.
     */
    public List<InfraredCode> getKeysByCode(int keyType) {
        if (boundTv != null && isTvKeyType(keyType)) {
            RemoteKey tvKey = findKey(boundTv, tvKeyType(keyType));
            if (tvKey != null) {
                return IrSender.getInstance().getInfraredCodes(boundTv, tvKey);
            }
        }
        RemoteKey key = findKey(remote, keyType);
        if (key == null) {
            return null;
        }
        return IrSender.getInstance().getInfraredCodes(remote, key);
    }

    /**
     * Puts the key on the layout, on the cell under the touch when it is free, else on the first
     * free place from the top.
     */
    public void placeKey(RemoteKey key, MotionEvent event) {
        if (key == null || remote == null) {
            return;
        }
        int width = DEFAULT_KEY_CELLS;
        int height = DEFAULT_KEY_CELLS;
        int row = -1;
        int column = -1;
        if (event != null) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            column = clamp(((int) event.getRawX() - location[0]) / unit - width / 2, 0, cellCount() - width);
            row = Math.max(0, ((int) event.getRawY() - location[1] - topOffset) / unit - height / 2);
            if (!isFree(row, column, width, height, null)) {
                row = -1;
            }
        }
        if (row < 0) {
            int[] cell = findFreeCell(width, height);
            row = cell[0];
            column = cell[1];
        }
        KeyPosition position = newPosition(key, row, column, width, height);
        if (key.getPositions() == null) {
            key.setPositions(new ArrayList<KeyPosition>());
        }
        key.getPositions().add(position);
        addKeyView(key, position);
        updateHeight();
    }

    /**
     * Leaving EDIT: stores the positions as they are now.
     */
    public void recycleLayout() {
        savedPositions = null;
        savePositions();
    }

    /**
     * Cancelling EDIT: back to the positions from before it.
     */
    public void refreshLayout() {
        if (savedPositions != null && remote != null && remote.getKeys() != null) {
            int orientation = currentOrientation();
            for (RemoteKey key : remote.getKeys()) {
                removePositions(key, orientation);
                List<KeyPosition> saved = savedPositions.get(key.getId());
                if (saved != null) {
                    if (key.getPositions() == null) {
                        key.setPositions(new ArrayList<KeyPosition>());
                    }
                    key.getPositions().addAll(saved);
                }
            }
        }
        savedPositions = null;
        buildLayout();
    }

    /**
     * Drops the positions of this orientation and stores that, so the remote gets the default
     * layout again.
     */
    public void releaseLayout() {
        if (remote != null && remote.getKeys() != null) {
            int orientation = currentOrientation();
            for (RemoteKey key : remote.getKeys()) {
                removePositions(key, orientation);
            }
            savePositions();
        }
        savedPositions = null;
        removeAllViews();
        keyViews.clear();
    }

    /**
     * Stops the key animations; the layout is not used after this.
     */
    public void release() {
        for (KeyView view : keyViews) {
            view.stopWaterWave();
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setOnTouchListener(null);
        }
        handler = null;
    }

    /**
     * Releases the layout and lets go of its key views.
     */
    public void recycle() {
        release();
        removeAllViews();
        keyViews.clear();
    }

    /**
     * Lets the user pick the TV that this set-top box remote drives, among the TV remotes (type 1)
     * that are stored.
     */
    public void bindTv() {
        final List<Remote> tvs = new ArrayList<Remote>();
        for (Remote r : RemoteManager.getInstance().getAllRemotes()) {
            if (r != null && r.getType() == 1 && r.getId() != null) {
                tvs.add(r);
            }
        }
        if (tvs.isEmpty()) {
            Toast.makeText(getContext(), R.string.remote_layout_no_tv_to_bind, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[tvs.size()];
        for (int i = 0; i < tvs.size(); i++) {
            names[i] = DbManager.getInstance().getRemoteName(tvs.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.remote_layout_bind_tv_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boundTv = tvs.get(which);
                        SharedPrefsHelper.getInstance().getPrefs().edit()
                                .putString(BOUND_TV_KEY + remote.getId(), boundTv.getId()).apply();
                        Toast.makeText(getContext(), R.string.remote_layout_tv_bound, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void unbindTv() {
        boundTv = null;
        if (remote != null) {
            SharedPrefsHelper.getInstance().getPrefs().edit().remove(BOUND_TV_KEY + remote.getId()).apply();
        }
        Toast.makeText(getContext(), R.string.remote_layout_tv_unbound, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ layout

    /**
     * Makes the key views from the positions of the current orientation; a remote without any
     * gets the default layout first.
     */
    protected void buildLayout() {
        removeAllViews();
        keyViews.clear();
        unit = Math.max(1, ScreenUtil.gridUnit);
        applyBackground();
        if (remote == null || remote.getKeys() == null) {
            return;
        }
        int orientation = currentOrientation();
        boolean placed = false;
        for (RemoteKey key : remote.getKeys()) {
            if (!positionsOf(key, orientation).isEmpty()) {
                placed = true;
                break;
            }
        }
        if (!placed) {
            arrange(defaultKeys(), orientation);
        }
        for (RemoteKey key : remote.getKeys()) {
            for (KeyPosition position : positionsOf(key, orientation)) {
                addKeyView(key, position);
            }
        }
        addFeatureKeys();
        updateHeight();
    }

    /**
     * The feature keys, in a row under the remote's keys.
     */
    private void addFeatureKeys() {
        if (matchMode || RemoteManager.getInstance().isFixedLayout(remote)) {
            return;
        }
        int row = 0;
        for (KeyView view : keyViews) {
            KeyPosition position = (KeyPosition) view.getTag();
            row = Math.max(row, position.getRow() + position.getHeight());
        }
        for (int i = 0; i < FEATURE_MESSAGES.length; i++) {
            RemoteKey key = new RemoteKey();
            key.setName(getContext().getString(FEATURE_NAMES[i]));
            final int what = FEATURE_MESSAGES[i];
            KeyView view = addKeyView(new KeyView(getContext()) {
                @Override
                protected void refresh() {
                    super.refresh();
                    // it sends nothing, yet it is no key without a signal
                    setAlpha(1f);
                }
            }, key, newPosition(key, row, i * DEFAULT_KEY_CELLS, DEFAULT_KEY_CELLS, DEFAULT_KEY_CELLS));
            view.setOnLongClickListener(null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == RemoteLayoutState.NORMAL && handler != null) {
                        handler.sendMessage(handler.obtainMessage(what, RemoteLayout.this));
                    }
                }
            });
        }
    }

    /**
     * The keys the default layout shows: those with a signal, the power key first.
     */
    protected List<RemoteKey> defaultKeys() {
        List<RemoteKey> keys = new ArrayList<RemoteKey>();
        for (RemoteKey key : remote.getKeys()) {
            if (RemoteLayoutUtil.hasSignal(key)) {
                if (key.getType() == 800) {
                    keys.add(0, key);
                } else {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Gives the keys positions in rows of DEFAULT_COLUMNS, DEFAULT_KEY_CELLS cells each.
     */
    protected void arrange(List<RemoteKey> keys, int orientation) {
        for (int i = 0; i < keys.size(); i++) {
            RemoteKey key = keys.get(i);
            KeyPosition position = newPosition(key, (i / DEFAULT_COLUMNS) * DEFAULT_KEY_CELLS,
                    (i % DEFAULT_COLUMNS) * DEFAULT_KEY_CELLS, DEFAULT_KEY_CELLS, DEFAULT_KEY_CELLS);
            position.setOrientation(orientation);
            if (key.getPositions() == null) {
                key.setPositions(new ArrayList<KeyPosition>());
            }
            key.getPositions().add(position);
        }
    }

    /**
     * The view for a key: a MatchKeyView in match mode.
     */
    protected KeyView createKeyView(RemoteKey key) {
        return matchMode ? new MatchKeyView(getContext()) : new KeyView(getContext());
    }

    protected KeyView addKeyView(RemoteKey key, KeyPosition position) {
        return addKeyView(createKeyView(key), key, position);
    }

    private KeyView addKeyView(KeyView view, RemoteKey key, KeyPosition position) {
        view.setStyle(keyStyle);
        view.setKey(key);
        view.setTag(position);
        view.setSelected(state == RemoteLayoutState.EDIT);
        int gap = unit / 4;
        LayoutParams lp = new LayoutParams(Math.max(1, position.getWidth() * unit - 2 * gap),
                Math.max(1, position.getHeight() * unit - 2 * gap));
        lp.leftMargin = position.getColumn() * unit + gap;
        lp.topMargin = topOffset + position.getRow() * unit + gap;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyClicked((KeyView) v);
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onKeyLongClicked((KeyView) v);
            }
        });
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onKeyDragged((KeyView) v, event);
            }
        });
        addView(view, lp);
        keyViews.add(view);
        return view;
    }

    /**
     * Tall enough for the lowest key and one more cell.
     */
    protected void updateHeight() {
        int bottom = 0;
        for (KeyView view : keyViews) {
            KeyPosition position = (KeyPosition) view.getTag();
            bottom = Math.max(bottom, position.getRow() + position.getHeight());
        }
        setMinimumHeight(topOffset + (bottom + 1) * unit);
    }

    private void applyBackground() {
        setBackgroundColor(keyStyle == KeyStyle.black ? Color.rgb(0x1E, 0x1E, 0x1E) : Color.WHITE);
    }

    // ------------------------------------------------------------------ keys

    protected void onKeyClicked(KeyView view) {
        if (state == RemoteLayoutState.EDIT) {
            return;
        }
        RemoteKey key = view.getKey();
        if (key == null) {
            return;
        }
        if (matchMode) {
            sendKey(remote, key);
            new Event(EVENT_MATCH_KEY_PRESSED, view, key).post();
            return;
        }
        if (!checkDevice()) {
            return;
        }
        if (boundTv != null && isTvKeyType(key.getType())) {
            RemoteKey tvKey = findKey(boundTv, tvKeyType(key.getType()));
            if (tvKey != null) {
                sendKey(boundTv, tvKey);
                return;
            }
        }
        if (requestAirTimer(key)) {
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_SEND_KEY);
            Bundle b = new Bundle();
            b.putSerializable("msg_params_key", key);
            msg.setData(b);
            handler.sendMessage(msg);
        } else {
            sendKey(remote, key);
        }
    }

    /**
     * True when a device is connected; otherwise the screen is told (no device, or no IR emitter
     * at all).
     */
    protected boolean checkDevice() {
        if (DeviceManager.getInstance().isConnected()) {
            return true;
        }
        if (handler != null) {
            handler.sendEmptyMessage(DeviceManager.getInstance().hasIrEmitter() ? MSG_NO_DEVICE_NOTICE : MSG_NO_IR_TIP);
        }
        return false;
    }

    /**
     * The air-conditioner timer key (876 with a protocol) opens the screen's timer dialog.
     */
    protected boolean requestAirTimer(RemoteKey key) {
        if (key.getType() != 876 || key.getProtocol() <= 0 || handler == null) {
            return false;
        }
        Message msg = handler.obtainMessage(MSG_AIR_TIMER, key.getProtocol(), 0);
        Bundle b = new Bundle();
        b.putSerializable("msg_params_key", key);
        msg.setData(b);
        handler.sendMessage(msg);
        return true;
    }

    protected boolean onKeyLongClicked(KeyView view) {
        if (state == RemoteLayoutState.EDIT || matchMode || handler == null || view.getKey() == null) {
            return false;
        }
        handler.sendMessage(handler.obtainMessage(MSG_FIX_KEY, view.getKey()));
        return true;
    }

    protected void sendKey(Remote target, RemoteKey key) {
        if (VariableManager.getInstance().isVibratable()) {
            SystemUtils.vibrate(getContext());
        }
        IrSender.getInstance().sendKey(target, key, false);
    }

    /**
     * In EDIT a key follows the finger and snaps to the grid when let go.
     */
    private boolean onKeyDragged(KeyView view, MotionEvent event) {
        if (state != RemoteLayoutState.EDIT) {
            return false;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        KeyPosition position = (KeyPosition) view.getTag();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = (int) event.getRawX();
                dragStartY = (int) event.getRawY();
                dragStartLeft = lp.leftMargin;
                dragStartTop = lp.topMargin;
                view.bringToFront();
                break;
            case MotionEvent.ACTION_MOVE:
                lp.leftMargin = dragStartLeft + (int) event.getRawX() - dragStartX;
                lp.topMargin = Math.max(topOffset, dragStartTop + (int) event.getRawY() - dragStartY);
                view.setLayoutParams(lp);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int gap = unit / 4;
                position.setColumn(clamp(Math.round((lp.leftMargin - gap) / (float) unit), 0, cellCount() - position.getWidth()));
                position.setRow(Math.max(0, Math.round((lp.topMargin - topOffset - gap) / (float) unit)));
                lp.leftMargin = position.getColumn() * unit + gap;
                lp.topMargin = topOffset + position.getRow() * unit + gap;
                view.setLayoutParams(lp);
                updateHeight();
                break;
            default:
                break;
        }
        return true;
    }

    // ------------------------------------------------------------------ positions

    /**
     * The orientation layouts are kept for: horizontal only on a tablet held sideways.
     */
    protected int currentOrientation() {
        ScreenUtil screen = ScreenUtil.getInstance(getContext());
        if (screen.isHorizontalLayout() && ScreenUtil.supportsHorizontal()) {
            return LayoutOrientation.horizontal.getValue();
        }
        return LayoutOrientation.vertical.getValue();
    }

    protected int cellCount() {
        return ScreenUtil.getInstance(getContext()).getCellCount();
    }

    protected static List<KeyPosition> positionsOf(RemoteKey key, int orientation) {
        List<KeyPosition> positions = new ArrayList<KeyPosition>();
        if (key.getPositions() != null) {
            for (KeyPosition position : key.getPositions()) {
                if (position != null && position.getOrientation() == orientation && position.getWidth() > 0 && position.getHeight() > 0) {
                    positions.add(position);
                }
            }
        }
        return positions;
    }

    private KeyPosition newPosition(RemoteKey key, int row, int column, int width, int height) {
        KeyPosition position = new KeyPosition();
        position.setKey_id(key.getId());
        position.setOrientation(currentOrientation());
        position.setRow(row);
        position.setColumn(column);
        position.setWidth(width);
        position.setHeight(height);
        return position;
    }

    private static void removePositions(RemoteKey key, int orientation) {
        if (key.getPositions() == null) {
            return;
        }
        Iterator<KeyPosition> it = key.getPositions().iterator();
        while (it.hasNext()) {
            KeyPosition position = it.next();
            if (position == null || position.getOrientation() == orientation) {
                it.remove();
            }
        }
    }

    private Map<Long, List<KeyPosition>> copyPositions() {
        Map<Long, List<KeyPosition>> copy = new HashMap<Long, List<KeyPosition>>();
        if (remote == null || remote.getKeys() == null) {
            return copy;
        }
        int orientation = currentOrientation();
        for (RemoteKey key : remote.getKeys()) {
            List<KeyPosition> positions = new ArrayList<KeyPosition>();
            for (KeyPosition position : positionsOf(key, orientation)) {
                KeyPosition p = new KeyPosition();
                p.setKey_id(position.getKey_id());
                p.setOrientation(position.getOrientation());
                p.setRow(position.getRow());
                p.setColumn(position.getColumn());
                p.setWidth(position.getWidth());
                p.setHeight(position.getHeight());
                positions.add(p);
            }
            copy.put(key.getId(), positions);
        }
        return copy;
    }

    private void savePositions() {
        if (remote == null) {
            return;
        }
        DbManager.getInstance().saveRemoteKeys(remote);
        DbManager.getInstance().saveRemoteLayout(remote);
    }

    private boolean isFree(int row, int column, int width, int height, KeyView ignored) {
        for (KeyView view : keyViews) {
            if (view == ignored) {
                continue;
            }
            KeyPosition p = (KeyPosition) view.getTag();
            if (row < p.getRow() + p.getHeight() && p.getRow() < row + height
                    && column < p.getColumn() + p.getWidth() && p.getColumn() < column + width) {
                return false;
            }
        }
        return true;
    }

    private int[] findFreeCell(int width, int height) {
        for (int row = 0; ; row++) {
            for (int column = 0; column + width <= cellCount(); column++) {
                if (isFree(row, column, width, height, null)) {
                    return new int[]{row, column};
                }
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // ------------------------------------------------------------------ bound TV

    private void loadBoundTv() {
        if (remote == null || remote.getId() == null) {
            return;
        }
        String tvId = SharedPrefsHelper.getInstance().getPrefs().getString(BOUND_TV_KEY + remote.getId(), null);
        if (tvId != null) {
            boundTv = RemoteManager.getInstance().getRemote(tvId);
        }
    }

    private static boolean isTvKeyType(int keyType) {
        for (int type : TV_KEY_TYPES) {
            if (type == keyType) {
                return true;
            }
        }
        return false;
    }

    private static int tvKeyType(int keyType) {
        return keyType == RemoteLayoutUtil.KEY_TYPE_TV_POWER ? 800 : keyType;
    }

    protected static RemoteKey findKey(Remote remote, int keyType) {
        if (remote == null || remote.getKeys() == null) {
            return null;
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key != null && key.getType() == keyType) {
                return key;
            }
        }
        return null;
    }
}
