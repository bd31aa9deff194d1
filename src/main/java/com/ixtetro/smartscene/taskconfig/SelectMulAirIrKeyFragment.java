/*
 * Reads an air remote and an optional starting AirState from its arguments, picks the remote's
 * power key, and builds radio groups and a seek bar whose every change writes into the state
 * field. Each change runs changed(), which redraws the summary line and hands the listener the
 * power key with a copy of the state. The listener is the host activity when it implements
 * KeySelectListener; it is set in onAttach and cleared in onDetach. onCreateView calls changed()
 * once at its end, so the host gets the starting state as soon as the view is built.
 */
package com.ixtetro.smartscene.taskconfig;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.entity.remote.AcMode;
import com.elnotra.entity.remote.WindSpeed;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.AirTemp;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.WindAmount;

/**
 * Sets the state an air conditioner is put in (power, mode, temperature, wind) for its power key.
 * Every change is handed to the activity's KeySelectListener with the power key and the chosen
 * state.
 */
public class SelectMulAirIrKeyFragment extends Fragment {

    private static final String ARG_REMOTE = "remote";
    private static final String ARG_STATE = "air_state";
    /**
     * The key type searched for in onCreate; when no key has it, the remote's first key is used.
     */
    private static final int KEY_POWER = 800;

    public interface KeySelectListener {
        void onKeySelected(RemoteKey keyInfo, AirState airState);
    }

    Remote remote;
    /**
     * Edited in place by every control; the listener receives copies, never this object.
     */
    AirState state;
    /**
     * Stays null when no remote was parsed or it has no keys; the listener then receives null as
     * the key.
     */
    RemoteKey powerKey;
    KeySelectListener listener;
    TextView stateText;

    /**
     * remote is the air remote as JSON; airState the state to start from as JSON, or null for the
     * state of a new air conditioner.
     */
    public static SelectMulAirIrKeyFragment newInstance(String remote, String airState) {
        SelectMulAirIrKeyFragment fragment = new SelectMulAirIrKeyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REMOTE, remote);
        args.putString(ARG_STATE, airState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof KeySelectListener) {
            listener = (KeySelectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            remote = JSON.parseObject(getArguments().getString(ARG_REMOTE), Remote.class);
            String stateJson = getArguments().getString(ARG_STATE);
            if (stateJson != null) {
                state = JSON.parseObject(stateJson, AirState.class);
            }
        }
        // Without a starting state a new AirState with power on is used; its other fields keep
        // what AirState's constructor sets.
        if (state == null) {
            state = new AirState();
            state.setPower(PowerState.POWER_ON);
        }
        if (remote != null && remote.getKeys() != null) {
            for (RemoteKey key : remote.getKeys()) {
                if (key.getType() == KEY_POWER) {
                    powerKey = key;
                    break;
                }
            }
            // Falls back to the first key only when no key has the power type.
            if (powerKey == null && !remote.getKeys().isEmpty()) {
                powerKey = remote.getKeys().get(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_mul_air_key, container, false);
        stateText = (TextView) view.findViewById(R.id.text_air_state);

        RadioGroup powerGroup = (RadioGroup) view.findViewById(R.id.radiogroup_air_power);
        ((RadioButton) view.findViewById(R.id.radio_air_power_on)).setText(R.string.socket_power_on);
        ((RadioButton) view.findViewById(R.id.radio_air_power_off)).setText(R.string.socket_power_off);
        // Any power value but POWER_OFF checks the on button.
        powerGroup.check(state.getPower() == PowerState.POWER_OFF ? R.id.radio_air_power_off : R.id.radio_air_power_on);
        // Set after the initial check so that preselecting a button doesn't run changed().
        powerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                state.setPower(checkedId == R.id.radio_air_power_off ? PowerState.POWER_OFF : PowerState.POWER_ON);
                changed();
            }
        });

        // The five buttons are paired with AirMode.values() by index, so button i stands for the
        // mode declared i-th, and AirMode needs at least five values.
        final int[] modeIds = {R.id.radio_air_mode_0, R.id.radio_air_mode_1, R.id.radio_air_mode_2, R.id.radio_air_mode_3, R.id.radio_air_mode_4};
        final AirMode[] modes = AirMode.values();
        RadioGroup modeGroup = (RadioGroup) view.findViewById(R.id.radiogroup_air_mode);
        for (int i = 0; i < modeIds.length; i++) {
            ((RadioButton) view.findViewById(modeIds[i])).setText(AcMode.fromValue(modes[i].value()).getName(getContext()));
            // If the state's mode matches none of the five, no mode button is checked.
            if (state.getMode() == modes[i]) {
                modeGroup.check(modeIds[i]);
            }
        }
        // Registered after the preselection loop, so only user choices reach changed().
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < modeIds.length; i++) {
                    if (modeIds[i] == checkedId) {
                        state.setMode(modes[i]);
                    }
                }
                changed();
            }
        });

        final AirTemp[] temps = AirTemp.values();
        SeekBar tempBar = (SeekBar) view.findViewById(R.id.seekbar_air_temp);
        // Max is one less than the number of temperatures so that progress maps onto temps by
        // index; e.g. 15 values give max 14.
        tempBar.setMax(temps.length - 1);
        // The starting temperature is placed by its ordinal, the same index the listener reads
        // back through temps[progress].
        tempBar.setProgress(state.getTemp().ordinal());
        tempBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser isn't checked; the listener is set after setProgress, so only later
                // moves land here.
                state.setTemp(temps[progress]);
                changed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The four buttons are paired with WindAmount.values() by index, like the mode buttons.
        final int[] windIds = {R.id.radio_air_wind_0, R.id.radio_air_wind_1, R.id.radio_air_wind_2, R.id.radio_air_wind_3};
        final WindAmount[] winds = WindAmount.values();
        RadioGroup windGroup = (RadioGroup) view.findViewById(R.id.radiogroup_air_wind);
        for (int i = 0; i < windIds.length; i++) {
            ((RadioButton) view.findViewById(windIds[i])).setText(WindSpeed.fromValue(winds[i].value()).getName(getContext()));
            if (state.getWind_amount() == winds[i]) {
                windGroup.check(windIds[i]);
            }
        }
        windGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < windIds.length; i++) {
                    if (windIds[i] == checkedId) {
                        state.setWind_amount(winds[i]);
                    }
                }
                changed();
            }
        });
        // Sends the starting state once, since the listeners were attached after the preselection.
        changed();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so changes after detaching reach no host.
        listener = null;
    }

    private void changed() {
        StringBuilder text = new StringBuilder();
        text.append(getString(state.getPower() == PowerState.POWER_OFF ? R.string.socket_power_off : R.string.socket_power_on));
        // When power is off the summary shows only the power text; mode, temperature and wind are
        // left out.
        if (state.getPower() != PowerState.POWER_OFF) {
            text.append(" ").append(AcMode.fromValue(state.getMode().value()).getName(getContext()));
            // The temperature value is shown with a degree sign, e.g. 26 shows as 26℃.
            text.append(" ").append(state.getTemp().value()).append("℃");
            text.append(" ").append(WindSpeed.fromValue(state.getWind_amount().value()).getName(getContext()));
        }
        stateText.setText(text.toString());
        if (listener != null) {
            // The state is copied by a JSON round trip, so later edits here don't change the
            // object the host received.
            listener.onKeySelected(powerKey, JSON.parseObject(JSON.toJSONString(state), AirState.class));
        }
    }
}
