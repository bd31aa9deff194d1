package com.elnotra.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.app.IControlApplication;
import com.elnotra.dev.BlueLiteManager;
import com.elnotra.dev.Device;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.IrDeviceHelper;
import com.elnotra.dev.IxtetroBlueStd;
import com.elnotra.dev.SocketDevice;
import com.ixtetro.ircode.impl.IrCodeBuilder;
import com.ixtetro.ircode.impl.ac_control;
import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.AirTemp;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.WindAmount;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.tiaqiaa.plug.PlugCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends keys as infrared through the current device of DeviceManager. Each code becomes a carrier
 * frequency and an on/off pattern (IrCodeBuilder, which describes the data format); the phone's
 * own emitter sends it through ConsumerIrManager, a Wi-Fi plug through WifiPlugApi, the USB dongle
 * through IrDeviceHelper, a Bluetooth remote over its GATT link and the audio-jack devices as
 * sound. Callers check DeviceManager first and show their own "no IR device" notice; without a
 * usable device nothing is sent.
 * <p>
 * Keys with a protocol (protocol > 0) belong to an air conditioner: the sender keeps each such
 * remote's state (power, mode, temperature, wind), steps it by the key and sends the code that
 * ac_control picks for the new state, then broadcasts "action_air_remote_state_refrash_screen"
 * with the remote's id in "REMOTE_ID" (LocalBroadcastManager).
 */
public class IrSender {

    private static final String TAG = "IrSender";

    /** Pause between codes sent one after another, e.g. the digits of a channel. */
    private static final long GAP_MILLIS = 400L;

    /** Samples a second of the audio-jack devices' sound. */
    private static final int AUDIO_RATE = 96000;

    private static IrSender instance;

    private final Map<String, AirState> airStates = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized IrSender getInstance() {
        if (instance == null) {
            instance = new IrSender();
        }
        return instance;
    }

    private IrSender() {
    }

    /**
     * Sends the key once.
     */
    public void send(Remote remote, RemoteKey key) {
        sendKey(remote, key, false);
    }

    public void send(Remote remote, RemoteKey key, boolean repeat) {
        sendKey(remote, key, repeat);
    }

    /**
     * Sends the key: an air conditioner key (protocol > 0) as sendAirKey, any other key as its
     * codes in order. repeat sends the codes a second time, as a held key does.
     */
    public void sendKey(Remote remote, RemoteKey key, boolean repeat) {
        if (key == null) {
            return;
        }
        if (key.getProtocol() > 0) {
            sendAirKey(remote, key);
        } else {
            sendIrKey(remote, key);
            if (repeat) {
                sendIrKey(remote, key);
            }
        }
    }

    public void sendKeyCommand(Remote remote, RemoteKey key) {
        sendKey(remote, key, false);
    }

    /**
     * Sends the key's codes in order, whatever the remote.
     */
    public void sendIrKey(Remote remote, RemoteKey key) {
        for (InfraredCode code : getInfraredCodes(remote, key)) {
            transmit(code);
        }
    }

    /**
     * Sends the key times times, GAP_MILLIS apart, off the main thread.
     */
    public void sendKeyWithTimes(final Remote remote, final RemoteKey key, final int times) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < times; i++) {
                    if (i > 0) {
                        pause();
                    }
                    sendKey(remote, key, false);
                }
            }
        });
    }

    /**
     * Sends a stored key that holds several codes (a favourite channel's digits) one code at a
     * time, GAP_MILLIS apart, off the main thread.
     */
    public void sendSingleKey(Remote remote, RemoteKey key) {
        sendCodesApart(getInfraredCodes(remote, key));
    }

    /**
     * Sends the volume key's codes in order.
     */
    public void sendVolumeCodes(List<InfraredCode> codes) {
        if (codes == null) {
            return;
        }
        for (InfraredCode code : codes) {
            transmit(code);
        }
    }

    /**
     * The codes the key holds, in order; empty when it has none.
     */
    public List<InfraredCode> getInfraredCodes(Remote remote, RemoteKey key) {
        List<InfraredCode> codes = new ArrayList<>();
        if (key != null && key.getInfrareds() != null) {
            codes.addAll(key.getInfrareds());
        }
        return codes;
    }

    /**
     * Steps the remote's air conditioner state by the key (800 power, 811/812 temperature up and
     * down, 832 mode, 833 wind amount), then sends the code for the new state.
     */
    public void sendAirKey(Remote remote, RemoteKey key) {
        if (key == null) {
            return;
        }
        AirState state = airStateOf(remote);
        step(state, key.getType());
        sendAirKey(remote, key, state);
    }

    /**
     * Sends the key's code for state, which becomes the remote's state.
     */
    public void sendAirKey(Remote remote, RemoteKey key, AirState state) {
        if (key == null || state == null) {
            return;
        }
        List<InfraredCode> codes = new ac_control(IControlApplication.getAppContext()).getInfraredCodes(remote, key, state);
        for (InfraredCode code : codes) {
            transmit(code);
        }
        if (remote != null && remote.getId() != null) {
            airStates.put(remote.getId(), state);
            Intent intent = new Intent("action_air_remote_state_refrash_screen");
            intent.putExtra("REMOTE_ID", remote.getId());
            LocalBroadcastManager.getInstance(IControlApplication.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * The air conditioner timer: after minutes, the power key is pressed, so the air
     * conditioner is switched to the opposite of its power state then. key is the timer key; the
     * remote's power key (800) is used when it has one.
     */
    public void sendAirCommand(final Remote remote, RemoteKey key, int minutes) {
        RemoteKey powerKey = key;
        if (remote != null && remote.getKeys() != null) {
            for (RemoteKey k : remote.getKeys()) {
                if (k != null && k.getType() == 800) {
                    powerKey = k;
                    break;
                }
            }
        }
        if (powerKey == null) {
            return;
        }
        final RemoteKey pressed = powerKey;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendAirKey(remote, pressed);
            }
        }, minutes * 60000L);
    }

    AirState airStateOf(Remote remote) {
        String id = remote == null ? null : remote.getId();
        AirState state = id == null ? null : airStates.get(id);
        if (state == null) {
            state = new AirState();
        }
        return state;
    }

    static void step(AirState state, int keyType) {
        switch (keyType) {
            case 800:
                state.setPower(state.getPower() == PowerState.POWER_ON ? PowerState.POWER_OFF : PowerState.POWER_ON);
                break;
            case 811:
                state.setTemp(stepTemp(state.getTemp(), 1));
                break;
            case 812:
                state.setTemp(stepTemp(state.getTemp(), -1));
                break;
            case 832: {
                AirMode[] modes = AirMode.values();
                state.setMode(modes[(state.getMode().ordinal() + 1) % modes.length]);
                break;
            }
            case 833: {
                WindAmount[] winds = WindAmount.values();
                state.setWind_amount(winds[(state.getWind_amount().ordinal() + 1) % winds.length]);
                break;
            }
            default:
                break;
        }
    }

    private static AirTemp stepTemp(AirTemp temp, int step) {
        AirTemp[] temps = AirTemp.values();
        int index = Math.max(0, Math.min(temps.length - 1, temp.ordinal() + step));
        return temps[index];
    }

    private void sendCodesApart(final List<InfraredCode> codes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < codes.size(); i++) {
                    if (i > 0) {
                        pause();
                    }
                    transmit(codes.get(i));
                }
            }
        });
    }

    private static void pause() {
        try {
            Thread.sleep(GAP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends one code through the current device. The phone's emitter sends it through
     * ConsumerIrManager; other devices are reached through their own classes.
     */
    private void transmit(InfraredCode code) {
        if (code == null) {
            return;
        }
        int frequency = IrCodeBuilder.getFrequency(code);
        int[] pattern = IrCodeBuilder.toPattern(code.getData());
        if (pattern.length == 0) {
            Log.w(TAG, "code " + code.getId() + " has no data");
            return;
        }
        Device device = DeviceManager.getInstance().getCurrentDevice();
        if (device == null || !device.isAvailable()) {
            Log.w(TAG, "no IR device, code " + code.getId() + " not sent");
            return;
        }
        Context context = IControlApplication.getAppContext();
        DeviceType type = device.getDeviceType();
        if (type == DeviceType.GOOGLE) {
            ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            irManager.transmit(frequency, pattern);
        } else if (device instanceof SocketDevice) {
            final WifiPlug plug = ((SocketDevice) device).getPlug();
            WifiPlugApi.getInstance(WifiPlugApi.userToken(context), plug, context).sendIr(frequency, code.getData(), new PlugCallbacks.Callback() {
                @Override
                public void onResult(int result) {
                    // a plug that does not answer is no longer available: the devices are checked again
                    if (result != WifiPlugApi.CODE_OK) {
                        plug.setState(0);
                        WifiPlugManager.savePlugState(plug, IControlApplication.getAppContext());
                        DeviceManager.getInstance().sendCheckDevicesRequest(IrSender.class);
                    }
                }
            });
        } else if (type == DeviceType.USB_IXTETRO) {
            IrDeviceHelper.getInstance().send(frequency, code.getData());
        } else if (type == DeviceType.BLUE_STD) {
            IxtetroBlueStd.getInstance(context).sendIr(frequency, code.getData());
        } else if (type == DeviceType.BLUE_LITE) {
            BlueLiteManager.getInstance(context).sendIr(frequency, code.getData());
        } else if (type == DeviceType.SMART_ZAZA || type == DeviceType.POWER_ZAZA || type == DeviceType.SUPER_ZAZA) {
            play(frequency, pattern);
        } else {
            Log.w(TAG, "no send path to " + type + ", code " + code.getId() + " not sent");
        }
    }

    /**
     * The audio-jack devices turn sound into IR: the pattern's marks are played as a tone at the
     * carrier frequency, its spaces as silence, at a sample rate above twice the carrier.
     */
    private static void play(int frequency, int[] pattern) {
        int total = 0;
        for (int micros : pattern) {
            total += (int) ((long) micros * AUDIO_RATE / 1000000L);
        }
        // 16-bit samples, low byte first
        byte[] samples = new byte[total * 2];
        int at = 0;
        for (int i = 0; i < pattern.length; i++) {
            int count = (int) ((long) pattern[i] * AUDIO_RATE / 1000000L);
            for (int j = 0; j < count && i % 2 == 0; j++) {
                short sample = (short) (Short.MAX_VALUE * Math.sin(2 * Math.PI * frequency * (at + j) / AUDIO_RATE));
                samples[(at + j) * 2] = (byte) sample;
                samples[(at + j) * 2 + 1] = (byte) (sample >> 8);
            }
            at += count;
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(2, samples.length), AudioTrack.MODE_STREAM);
        track.play();
        track.write(samples, 0, samples.length);
        track.stop();
        // stop lets the written samples play out; release only once they have: their length and
        // 50 ms for the output are waited, as the head position reads 0 once stopped
        try {
            Thread.sleep(1000L * total / AUDIO_RATE + 50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        track.release();
    }
}
