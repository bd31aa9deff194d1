package com.elnotra.tv;

import android.content.Context;

import com.elnotra.db.DbManager;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.RoomConfig;
import com.ixtetro.tv.entity.TvChannel;
import com.ixtetro.tv.entity.TvShow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import client.ForenoticeApi;

/**
 * The TV guide's programmes (forenotices): a day's programmes of each channel are loaded from the
 * server and kept by day, and the programme on air at a moment is picked from them for every
 * channel the set-top box configs show. Also sees that a set-top box remote has a channel config.
 */
public class TvRemoteManager {

    /**
     * Each request reports through one of these; a caller overrides the one it listens to.
     */
    public interface EpgCallback {
        default void onLoaded(List<Forenotice> forenotices) {
        }

        default void onForenoticeLoaded(List<Forenotice> forenotices) {
        }

        default void onForenoticesLoaded(List<Forenotice> forenotices) {
        }
    }

    public interface TvShowCallback {
        void onTvShowLoaded(TvShow tvShow);
    }

    private static final int KIND_LOADED = 0;
    private static final int KIND_FORENOTICE = 1;
    private static final int KIND_FORENOTICES = 2;

    private static TvRemoteManager instance;

    private final Context context;
    /**
     * Day ("yyyyMMdd") to channel id to that day's programmes of the channel.
     */
    private final Map<String, Map<Integer, List<Forenotice>>> cache = new HashMap<>();

    private TvRemoteManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized static TvRemoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new TvRemoteManager(context);
        }
        return instance;
    }

    private static String dayKey(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /**
     * The channels shown by the stored set-top box configs; every known channel when no config
     * shows one.
     */
    private List<Integer> getShownChannelIds() {
        List<Integer> ids = new ArrayList<>();
        for (RoomConfig config : DbManager.getInstance().getChannelConfigs()) {
            if (!config.isEnable() || config.getChannelNums() == null) {
                continue;
            }
            for (ChannelNum num : config.getChannelNums()) {
                if (num.isEnable() && !ids.contains(num.getChannel_id())) {
                    ids.add(num.getChannel_id());
                }
            }
        }
        if (ids.isEmpty()) {
            for (TvChannel channel : DbManager.getInstance().getAllChannels()) {
                ids.add(channel.getId());
            }
        }
        return ids;
    }

    /**
     * The kept programmes of the channel on that day, only those whose picture list holds the
     * entry pp when pp is given. Null when the day of the channel is not loaded.
     */
    public synchronized List<Forenotice> getCachedForenotices(Date date, int channelId, String pp) {
        Map<Integer, List<Forenotice>> day = cache.get(dayKey(date));
        if (day == null || day.get(channelId) == null) {
            return null;
        }
        List<Forenotice> list = new ArrayList<>();
        String ppString = pp == null ? null : ", " + pp + ",";
        for (Forenotice forenotice : day.get(channelId)) {
            if (ppString == null || (forenotice.getPp() != null && forenotice.getPp().contains(ppString))) {
                list.add(forenotice);
            }
        }
        return list;
    }

    private synchronized void keep(Date date, int channelId, List<Forenotice> forenotices) {
        String key = dayKey(date);
        Map<Integer, List<Forenotice>> day = cache.get(key);
        if (day == null) {
            day = new HashMap<>();
            cache.put(key, day);
        }
        day.put(channelId, forenotices);
    }

    private synchronized boolean isKept(Date date, int channelId) {
        Map<Integer, List<Forenotice>> day = cache.get(dayKey(date));
        return day != null && day.containsKey(channelId);
    }

    /**
     * Loads the day's programmes of the shown channels that are not kept yet.
     */
    public void preloadForenotices(Date date) {
        final Date day = date == null ? new Date() : date;
        for (final Integer channelId : getShownChannelIds()) {
            if (isKept(day, channelId)) {
                continue;
            }
            new SettingClient(context).loadForenotices(day, channelId, new ForenoticeApi.ForenoticeCallback() {
                @Override
                public void onForenoticesResult(int resultCode, List<Forenotice> forenotices) {
                    if (resultCode == 0 && forenotices != null) {
                        keep(day, channelId, forenotices);
                    }
                }
            });
        }
    }

    public void loadForenotices(boolean useCache, Date date, EpgCallback callback) {
        queryOnAir(useCache, date, callback, KIND_LOADED);
    }

    public void loadNowForenotices(boolean useCache, Date date, EpgCallback callback) {
        queryOnAir(useCache, date, callback, KIND_LOADED);
    }

    public void requestNowForenotices(boolean useCache, Date date, EpgCallback callback) {
        queryOnAir(useCache, date, callback, KIND_FORENOTICES);
    }

    public void queryChannelForenotice(boolean useCache, Date date, EpgCallback callback) {
        queryOnAir(useCache, date, callback, KIND_FORENOTICE);
    }

    /**
     * The programme on air at the moment (now for a null date) on every shown channel. Days that
     * are kept are used when useCache is set; the others are loaded. The callback comes once,
     * when every channel has answered, on the thread of the last answer.
     */
    private void queryOnAir(boolean useCache, Date date, final EpgCallback callback, final int kind) {
        final Date moment = date == null ? new Date() : date;
        final List<Integer> channelIds = getShownChannelIds();
        final List<Forenotice> onAir = new ArrayList<>();
        if (channelIds.isEmpty()) {
            deliver(callback, kind, onAir);
            return;
        }
        final int[] pending = {channelIds.size()};
        for (final Integer channelId : channelIds) {
            if (useCache && isKept(moment, channelId)) {
                boolean last;
                synchronized (onAir) {
                    addOnAir(onAir, getCachedForenotices(moment, channelId, null), moment);
                    last = --pending[0] == 0;
                }
                if (last) {
                    deliver(callback, kind, onAir);
                }
                continue;
            }
            new SettingClient(context).loadForenotices(moment, channelId, new ForenoticeApi.ForenoticeCallback() {
                @Override
                public void onForenoticesResult(int resultCode, List<Forenotice> forenotices) {
                    boolean last;
                    synchronized (onAir) {
                        if (resultCode == 0 && forenotices != null) {
                            keep(moment, channelId, forenotices);
                            addOnAir(onAir, forenotices, moment);
                        }
                        last = --pending[0] == 0;
                    }
                    if (last) {
                        deliver(callback, kind, onAir);
                    }
                }
            });
        }
    }

    private static void addOnAir(List<Forenotice> onAir, List<Forenotice> forenotices, Date moment) {
        if (forenotices == null) {
            return;
        }
        for (Forenotice forenotice : forenotices) {
            if (forenotice.getPt() != null && forenotice.getEt() != null
                    && !forenotice.getPt().after(moment) && forenotice.getEt().after(moment)) {
                onAir.add(forenotice);
                return;
            }
        }
    }

    private static void deliver(EpgCallback callback, int kind, List<Forenotice> forenotices) {
        if (callback == null) {
            return;
        }
        if (kind == KIND_FORENOTICE) {
            callback.onForenoticeLoaded(forenotices);
        } else if (kind == KIND_FORENOTICES) {
            callback.onForenoticesLoaded(forenotices);
        } else {
            callback.onLoaded(forenotices);
        }
    }

    /**
     * A programme's show is looked up by the programme's id.
     */
    public int getTvShowId(Forenotice forenotice) {
        return forenotice == null ? 0 : forenotice.getId();
    }

    /**
     * The show of the kept programme with this id (null when no kept programme carries one).
     */
    public void loadTvShow(int tvShowId, TvShowCallback callback) {
        TvShow tvShow = null;
        synchronized (this) {
            for (Map<Integer, List<Forenotice>> day : cache.values()) {
                for (List<Forenotice> list : day.values()) {
                    for (Forenotice forenotice : list) {
                        if (forenotice.getId() == tvShowId && forenotice.getTvshow() != null) {
                            tvShow = forenotice.getTvshow();
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.onTvShowLoaded(tvShow);
        }
    }

    /**
     * A set-top box remote (type 5, or 10 for IPTV) gets an enabled channel config when it has
     * none, so the TV guide can show it.
     */
    public void updateRemote(Remote remote) {
        if (remote == null || remote.getId() == null || (remote.getType() != 5 && remote.getType() != 10)) {
            return;
        }
        DbManager dbManager = DbManager.getInstance();
        if (dbManager.getChannelConfig(remote.getId()) == null) {
            ChannelConfig config = new ChannelConfig();
            config.setRemote_id(remote.getId());
            config.setRemote(remote);
            config.setConfig_name(remote.getName());
            config.setEnable(true);
            dbManager.saveChannelConfig(config);
        }
    }

    public void updateTvRemote(Remote remote) {
        updateRemote(remote);
    }

    public void addRemote(Remote remote) {
        updateRemote(remote);
    }

    public void sendRemote(Remote remote) {
        updateRemote(remote);
    }
}
