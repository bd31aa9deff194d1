/*
 * Adds a status panel for an air conditioner on top of the base key grid. buildLayout reserves
 * PANEL_CELLS grid rows above the keys through topOffset before the base class lays them out, then
 * adds the panel and fills it. A key tap first takes the AirState from airState, which makes a
 * fresh one when RemoteManager holds none. It then advances that state with step, sends it
 * together with the key, asks RemoteManager to refresh and redraws the panel. While the view is
 * attached, a local broadcast receiver redraws the panel whenever a broadcast carries this
 * remote's id.
 */
package com.elnotra.view.remotelayout;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.app.Event;
import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.AirTemp;
import com.ixtetro.remote.entity.HorizontalWindState;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.VerticalWindState;
import com.ixtetro.remote.entity.WindAmount;
import com.ixtetro.remote.entity.WindDirection;

/**
 * An air conditioner: above its keys a panel shows the state it was last sent (power, mode,
 * temperature, wind). Each key steps that state (800 power, 811/812 temperature up and down,
 * 832 mode, 833 wind amount, 834 horizontal swing, 835 vertical swing, 836 wind direction) and
 * sends the code for the new state through IrSender; the state is kept by RemoteManager. IrSender
 * broadcasts "action_air_remote_state_refrash_screen" after each send (also from the widget and
 * the timer), and the panel follows it.
 * <p>
 * In match mode a key is sent at once and Event 200 is posted, as in RemoteLayout.
 */
public class AirRemoteLayoutNew extends RemoteLayout {

    /**
     * Height of the panel in grid cells. With a unit of 20 px, the keys start 6 × 20 = 120 px
     * down.
     */
    private static final int PANEL_CELLS = 6;

    /**
     * Set by addPanel, which first runs from buildLayout inside the base constructor. updateLayout
     * returns early while these are still null.
     */
    private TextView powerText;
    private TextView modeText;
    private TextView tempText;
    private TextView windText;
    /**
     * Created in onAttachedToWindow and cleared in onDetachedFromWindow, so each attachment
     * registers one receiver.
     */
    private BroadcastReceiver stateReceiver;

    /**
     * The base constructor already calls the overridden buildLayout, so the panel exists and shows
     * the current state when this returns.
     */
    public AirRemoteLayoutNew(Context context, Remote remote, Handler handler, boolean matchMode) {
        super(context, remote, handler, matchMode);
    }

    /**
     * Shows the state held for the remote.
     */
    public void updateLayout() {
        // Guards any call that arrives before addPanel has created the texts.
        if (powerText == null) {
            return;
        }
        // Never null, because airState falls back to a default state.
        AirState state = airState();
        boolean on = state.getPower() == PowerState.POWER_ON;
        powerText.setText(on ? R.string.air_remote_power_on : R.string.air_remote_power_off);
        modeText.setText(modeName(state.getMode()));
        tempText.setText(getContext().getString(R.string.air_remote_temp_format, state.getTemp().value()));
        windText.setText(getContext().getString(R.string.air_remote_wind_format, windName(state.getWind_amount())));
        // A switched-off unit still shows its last mode, temperature and wind, dimmed to 40%
        // opacity. The power text itself stays fully opaque.
        float alpha = on ? 1f : 0.4f;
        modeText.setAlpha(alpha);
        tempText.setAlpha(alpha);
        windText.setAlpha(alpha);
    }

    /**
     * Explains how the keys of an air conditioner work.
     */
    public void showHelp() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.air_remote_help_title)
                .setMessage(R.string.air_remote_help_message)
                .setPositiveButton(R.string.public_ok, null)
                .create()
                .show();
    }

    @Override
    protected void buildLayout() {
        // unit must be set before topOffset, because the base buildLayout places each key at
        // topOffset plus its row times unit. The floor of 1 keeps the panel height from being zero
        // when gridUnit is 0.
        unit = Math.max(1, ScreenUtil.gridUnit);
        topOffset = PANEL_CELLS * unit;
        // The base buildLayout starts with removeAllViews, so the panel must be added after it.
        // Adding it before would wipe it out.
        super.buildLayout();
        addPanel();
        updateLayout();
    }

    private void addPanel() {
        // The text colour follows the key skin: white on the black skin, dark grey otherwise.
        boolean black = keyStyle == KeyStyle.black;
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int textColor = black ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33);

        tempText = newText(textColor, 32);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        powerText = newText(textColor, 14);
        modeText = newText(textColor, 14);
        windText = newText(textColor, 14);
        row.addView(powerText);
        row.addView(modeText);
        row.addView(windText);
        panel.addView(tempText);
        panel.addView(row);

        // The panel spans the full width and exactly the topOffset pixels by which every key is
        // pushed down. No RelativeLayout rule is given, so it sits at the top-left.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, topOffset);
        addView(panel, lp);
    }

    private TextView newText(int color, int sp) {
        TextView text = new TextView(getContext());
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setGravity(Gravity.CENTER);
        // Half a unit of padding on each side keeps the three texts of the row apart.
        text.setPadding(unit / 2, 0, unit / 2, 0);
        return text;
    }

    @Override
    protected void onKeyClicked(KeyView view) {
        // In EDIT a tap belongs to dragging, and a view without a key has nothing to step or send.
        if (getRemoteLayoutState() == RemoteLayoutState.EDIT || view.getKey() == null) {
            return;
        }
        RemoteKey key = view.getKey();
        // Outside match mode, a missing device stops the tap. The timer key 876 with a protocol
        // goes to the screen's timer dialog instead of stepping the state. Match mode skips both
        // checks.
        if (!matchMode) {
            if (!checkDevice() || requestAirTimer(key)) {
                return;
            }
        }
        // step changes whatever airState returned in place, and that same changed object is what
        // gets sent.
        AirState state = airState();
        step(state, key.getType());
        IrSender.getInstance().sendAirKey(remote, key, state);
        // The refresh comes before updateLayout, so the panel reads the state after the refresh.
        RemoteManager.getInstance().refreshState();
        updateLayout();
        // The Event is posted only after the code has been sent, as in the base class.
        if (matchMode) {
            new Event(EVENT_MATCH_KEY_PRESSED, view, key).post();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String remoteId = intent.getStringExtra("REMOTE_ID");
                // Broadcasts for another remote, or without a REMOTE_ID extra, are ignored.
                if (remote != null && remoteId != null && remoteId.equals(remote.getId())) {
                    updateLayout();
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stateReceiver,
                new IntentFilter("action_air_remote_state_refrash_screen"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a detach without a matching attach, and it keeps unregister from
        // being called twice.
        if (stateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private AirState airState() {
        AirState state = RemoteManager.getInstance().getAirState(remote);
        // With nothing stored for the remote, a new AirState with its own defaults is shown and
        // stepped.
        return state == null ? new AirState() : state;
    }

    /**
     * The state after the key: power toggles, temperature steps by one degree within 16 to 30,
     * mode, wind amount and wind direction go round their values, the swings toggle.
     */
    private static void step(AirState state, int keyType) {
        // Any other key type leaves the state unchanged, yet onKeyClicked still sends it with the
        // key.
        switch (keyType) {
            case 800:
                state.setPower(state.getPower() == PowerState.POWER_ON ? PowerState.POWER_OFF : PowerState.POWER_ON);
                break;
            case 811:
            case 812: {
                AirTemp[] temps = AirTemp.values();
                // 811 moves one AirTemp up and 812 one down. The index is clamped to the enum's
                // ends, so 812 at ordinal 0 gives −1, which clamps to 0 and re-sends the same
                // temperature.
                int index = state.getTemp().ordinal() + (keyType == 811 ? 1 : -1);
                state.setTemp(temps[Math.max(0, Math.min(temps.length - 1, index))]);
                break;
            }
            case 832: {
                AirMode[] modes = AirMode.values();
                // The mode wraps around: with five modes, ordinal 4 gives (4 + 1) % 5 = 0, back to
                // the first mode.
                state.setMode(modes[(state.getMode().ordinal() + 1) % modes.length]);
                break;
            }
            case 833: {
                WindAmount[] winds = WindAmount.values();
                state.setWind_amount(winds[(state.getWind_amount().ordinal() + 1) % winds.length]);
                break;
            }
            case 834:
                // Any value other than HOZ_ON becomes HOZ_ON, and HOZ_ON becomes HOZ_OFF.
                state.setWind_hoz(state.getWind_hoz() == HorizontalWindState.HOZ_ON ? HorizontalWindState.HOZ_OFF : HorizontalWindState.HOZ_ON);
                break;
            case 835:
                state.setWind_ver(state.getWind_ver() == VerticalWindState.VER_ON ? VerticalWindState.VER_OFF : VerticalWindState.VER_ON);
                break;
            case 836: {
                WindDirection[] directions = WindDirection.values();
                state.setWind_direction(directions[(state.getWind_direction().ordinal() + 1) % directions.length]);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns a string resource id for setText. AUTO and any mode not listed show the auto label.
     */
    private int modeName(AirMode mode) {
        switch (mode) {
            case COOL:
                return R.string.AirConditionnerMode_mode_cold;
            case HOT:
                return R.string.AirConditionnerMode_mode_warm;
            case DRY:
                return R.string.AirConditionnerMode_mode_drying;
            case WIND:
                return R.string.AirConditionnerMode_mode_wind;
            case AUTO:
            default:
                return R.string.AirConditionnerMode_mode_auto;
        }
    }

    private String windName(WindAmount wind) {
        // A null or AUTO wind amount shows the auto label. Any other amount shows its numeric
        // value inside the wind format.
        if (wind == null || wind == WindAmount.AUTO) {
            return getContext().getString(R.string.AirConditionnerMode_mode_auto);
        }
        return String.valueOf(wind.value());
    }
}
