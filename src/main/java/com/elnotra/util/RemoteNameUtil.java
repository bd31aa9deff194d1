package com.elnotra.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.List;
import java.util.Locale;

/**
 * Names shown for remotes, machine types, keys and scenes, and the keys and facts of a remote
 * that go with them.
 * <p>
 * Machine types: 1 TV, 2 air conditioner, 3 fan, 4 projector, 5 set-top box, 6 DVD, 7 camera,
 * 8 other, 9 amplifier, 10 IPTV, 11 TV box, 12 water heater, 13 air purifier. Key types -100 to
 * -90, 815 and 816 are custom keys that carry their own names.
 */
public class RemoteNameUtil {

    private static final int TYPE_OTHER = 8;
    private static final int TYPE_STB = 5;
    private static final int TYPE_IPTV = 10;

    private static RemoteNameUtil instance;

    private RemoteNameUtil() {
    }

    public static synchronized RemoteNameUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteNameUtil();
        }
        return instance;
    }

    /**
     * Gives the remote's unnamed keys the names of their key types.
     */
    public void updateRemote(Remote remote) {
        fillKeyNames(remote);
    }

    public static void saveRemote(Remote remote) {
        fillKeyNames(remote);
    }

    public static void saveRemotes(List<Remote> remotes) {
        if (remotes == null) {
            return;
        }
        for (Remote remote : remotes) {
            fillKeyNames(remote);
        }
    }

    private static void fillKeyNames(Remote remote) {
        if (remote == null || remote.getKeys() == null) {
            return;
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key != null && TextUtils.isEmpty(key.getName()) && !isCustomKeyType(key.getType())) {
                key.setName(getKeyName(key.getType()));
            }
        }
    }

    /**
     * The remote's first key of the given type; null when it has none.
     */
    public static RemoteKey getKey(Remote remote, int keyType) {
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

    /**
     * The air conditioner state that pressing the key gives: the remote's state stepped by the
     * key (power, temperature up and down, mode, wind amount), as IrSender steps it.
     */
    public static AirState buildAirState(Remote remote, RemoteKey key) {
        AirState state = IrSender.getInstance().airStateOf(remote);
        IrSender.step(state, key.getType());
        return state;
    }

    public static String getTypeName(int machineType) {
        return getString(getMachineTypeRes(machineType));
    }

    public static String getMachineTypeName(int machineType) {
        return getTypeName(machineType);
    }

    public static String getApplianceName(int machineType) {
        return getTypeName(machineType);
    }

    public static String getRemoteName(int machineType) {
        return getTypeName(machineType);
    }

    /**
     * The remote's own name; without one, its brand and machine type, e.g. "Sony TV".
     */
    public static String getRemoteName(Remote remote) {
        if (remote == null) {
            return "";
        }
        if (!TextUtils.isEmpty(remote.getName()) && remote.getName().trim().length() > 0) {
            return remote.getName().trim();
        }
        String brandName = BrandUtil.getBrandName(remote.getBrand(), Language.getCurrent());
        String typeName = getTypeName(remote.getType());
        return TextUtils.isEmpty(brandName) ? typeName : brandName + " " + typeName;
    }

    public static String getName(Remote remote) {
        return getRemoteName(remote);
    }

    public static String getDisplayName(Remote remote) {
        return getRemoteName(remote);
    }

    /**
     * The machine type name of the remote.
     */
    public static String getNameType(Remote remote) {
        return remote == null ? "" : getTypeName(remote.getType());
    }

    /**
     * A scene's name, or the main scene's name when it has none.
     */
    public static String getDisplayName(Context context, String sceneName) {
        if (sceneName == null || sceneName.trim().length() == 0) {
            return context.getString(R.string.layout_scene_main_name);
        }
        return sceneName;
    }

    public static String formatName(Context context, String sceneName) {
        return getDisplayName(context, sceneName);
    }

    public static String getKeyName(int keyType) {
        return getString(getKeyNameRes(keyType));
    }

    public static String getKeyTypeName(int keyType) {
        return getKeyName(keyType);
    }

    /**
     * Custom keys: types -100 to -90, 815 and 816.
     */
    public static boolean isCustomKeyType(int keyType) {
        return (keyType >= -100 && keyType <= -90) || keyType == 815 || keyType == 816;
    }

    /**
     * The icon drawn for a key whose own icon could not be loaded: one plain icon for every type.
     */
    public static int getRemoteIcon(int keyType) {
        return R.drawable.img_key_icon_default;
    }

    /**
     * Every listed machine type has a code library to match keys against; "other" and unknown
     * types do not.
     */
    public static boolean needExactMatch(int machineType) {
        return machineType >= 1 && machineType <= 13 && machineType != TYPE_OTHER;
    }

    /**
     * Set-top boxes and IPTV boxes drive a bound TV; their type 1800 key binds it.
     */
    public static boolean isSpecialType(int machineType) {
        return machineType == TYPE_STB || machineType == TYPE_IPTV;
    }

    /**
     * The set-top box provider lists cover mainland China, so choosing a provider is offered for
     * the mainland Chinese locale only.
     */
    public static boolean isStbProviderEnabled() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    private static int getMachineTypeRes(int machineType) {
        switch (machineType) {
            case 1:
                return R.string.util_machine_type_tv;
            case 2:
                return R.string.util_machine_type_air_conditioner;
            case 3:
                return R.string.util_machine_type_fan;
            case 4:
                return R.string.util_machine_type_projector;
            case 5:
                return R.string.util_machine_type_stb;
            case 6:
                return R.string.util_machine_type_dvd;
            case 7:
                return R.string.util_machine_type_camera;
            case 8:
                return R.string.util_machine_type_light;
            case 9:
                return R.string.util_machine_type_amplifier;
            case 10:
                return R.string.util_machine_type_iptv;
            case 11:
                return R.string.util_machine_type_ott;
            case 12:
                return R.string.util_machine_type_water_heater;
            case 13:
                return R.string.util_machine_type_air_purifier;
            default:
                return R.string.util_machine_type_unknown;
        }
    }

    private static int getKeyNameRes(int keyType) {
        if (isCustomKeyType(keyType)) {
            return R.string.util_key_custom;
        }
        switch (keyType) {
            case 800:
                return R.string.util_key_power;
            case 801:
                return R.string.util_key_av_tv;
            case 803:
                return R.string.util_key_replay;
            case 804:
                return R.string.util_key_mute;
            case 806:
                return R.string.util_key_back;
            case 807:
                return R.string.util_key_channel_up;
            case 808:
                return R.string.util_key_channel_down;
            case 809:
                return R.string.util_key_volume_up;
            case 810:
                return R.string.util_key_volume_down;
            case 811:
                return R.string.util_key_temp_up;
            case 812:
                return R.string.util_key_temp_down;
            case 813:
                return R.string.util_key_zoom_in;
            case 814:
                return R.string.util_key_zoom_out;
            case 817:
            case 1022:
                return R.string.util_key_ok;
            case 818:
                return R.string.util_key_up;
            case 819:
                return R.string.util_key_down;
            case 820:
                return R.string.util_key_left;
            case 821:
                return R.string.util_key_right;
            case 822:
                return R.string.util_key_menu;
            case 824:
                return R.string.util_key_next;
            case 825:
                return R.string.util_key_previous;
            case 826:
                return R.string.util_key_play;
            case 827:
                return R.string.util_key_stop;
            case 828:
                return R.string.util_key_page_up;
            case 829:
                return R.string.util_key_page_down;
            case 832:
                return R.string.util_key_mode;
            case 833:
                return R.string.util_key_wind_amount;
            case 834:
                return R.string.util_key_wind_horizontal;
            case 836:
                return R.string.util_key_oscillate;
            case 837:
                return R.string.util_key_wind_type;
            case 838:
                return R.string.util_key_wind_speed;
            case 839:
                return R.string.util_key_open_close;
            case 852:
                return R.string.util_key_shutter;
            case 876:
                return R.string.util_key_timer;
            case 900:
                return R.string.util_key_auto;
            case 1010:
                return R.string.util_key_home;
            case 1011:
                return R.string.util_key_settings;
            case 1020:
                return R.string.util_key_keep_warm;
            case 1021:
                return R.string.util_key_reserve;
            default:
                return R.string.util_key_unknown;
        }
    }

    private static String getString(int resId) {
        return IControlApplication.getAppContext().getString(resId);
    }
}
