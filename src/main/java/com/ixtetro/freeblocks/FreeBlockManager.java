/*
 * Shared holder for the promotion-block configuration. refreshFromServer fetches blocks and an
 * app-store list, and saveFreeBlockConfig stamps the app version and stores the result as JSON in
 * shared preferences. getFreeBlockConfig parses that JSON lazily into an in-memory cache.
 * isFreeBlockStale decides when a refresh is due and may delete the stored JSON, and
 * getFreeBlockList filters the blocks for free or normal mode and pairs each one with a
 * FreeBlockAction. A card-cash preference holding 1 forces one extra refresh, after which success
 * moves it to 2.
 */
package com.ixtetro.freeblocks;

import android.content.pm.PackageInfo;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.AppInstallUtil;
import com.elnotra.util.DensityUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UserDataManager;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.mall.entity.AppStore;
import com.ixtetro.mall.entity.FreeBlock;

import app.callback.DeviceCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * An enum with one constant, so the JVM creates the instance once and initAppStores runs once.
 */
public enum FreeBlockManager {
    INSTANCE;

    /**
     * Block ids compared with FreeBlock.getId() and used as the switch cases in FreeBlockAction.
     */
    public static final int FREE_BLOCK_ID_LUCKY_DRAW = 10019;
    public static final int FREE_ORDER = 10002;
    public static final int TTQIAN_APP = 10000;
    public static final int SECRET_PHOTO = 10001;
    public static final int BUY_HAPPY = 10003;      //土豪直接买
    public static final int WAIT_PLEASE = 10004;      //敬请期待
    public static final int MAKE_U = 10006;
    public static final int RED_POCKET = 10007;
    public static final int CREDIT_CARD = 10009;  // 1分钱拿配件
    public static final int GOLDSAND_OTG = 10016;     //聚沙成塔
    public static final int TAOBAO_NEW = 10021;
    public static final int MEASURE_SPO2 = 10022; // 测血氧
    /**
     * Shared-preference key for the serialized FreeBlockConfig JSON.
     */
    public static final String VAR_KEY_FREE_BLOCK_INFO = "var_key_free_block_info";
    /**
     * Key for the card-cash state: refreshFromServer treats 1 as a pending refresh and moves it to
     * 2 on success, and setCardCash won't overwrite 2 unless forced.
     */
    public static final String VAR_KEY_CARD_CASH = "var_key_card_cash";
    public static final String VAR_KEY_TAOBAO_START_TIME = "var_key_taobao_start_time";
    public static final String VAR_KEY_TAOBAO_TIP_SHOW = "var_key_taobao_tip_show";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, which fits in an int.
     */
    public static final int TAOBAO_NEWTASK_TIMEOUT = 24 * 3600 * 1000;

    Date updateTime = null;
    /**
     * Parsed config kept in memory. It is null until the first read or save, and it is reset when
     * isFreeBlockStale finds an older app version.
     */
    FreeBlockConfig cachedConfig;
    /**
     * Stores searched in order by findInstalledStorePkg. This is the built-in list until a stored
     * config supplies a non-empty list.
     */
    List<AppStore> appStores;

    FreeBlockManager() {
        initAppStores();
    }

    /**
     * Returns 0 when the value was never set.
     */
    public int getCardCash() {
        return SharedPrefsHelper.getInstance().getPreferences().getInt(VAR_KEY_CARD_CASH, 0);
    }

    /**
     * Parses the stored JSON only when the cache is empty; later calls return the cached object
     * even if preferences change. Returns null when nothing is stored. A non-empty store list from
     * the config replaces appStores and is sorted by ascending priority, so lower numbers are
     * tried first. Collections.sort is stable, so entries with equal priority keep the server's
     * order.
     */
    public FreeBlockConfig getFreeBlockConfig() {
        if (cachedConfig == null) {
            String value = SharedPrefsHelper.getInstance().getPreferences().getString(VAR_KEY_FREE_BLOCK_INFO, null);
            if (value == null)
                return null;
            cachedConfig = JSON.parseObject(value, FreeBlockConfig.class);
            // If the stored config has no store list, the built-in list is kept.
            List<AppStore> storeList = cachedConfig.getAppStoreList();

            if (storeList != null && storeList.size() > 0) {
                appStores = storeList;
                Collections.sort(appStores, new Comparator<AppStore>() {
                    @Override
                    public int compare(AppStore a, AppStore b) {
                        return (a.getPriority() - b.getPriority());
                    }
                });
            }
        }

        return cachedConfig;
    }

    /**
     * Builds a new list on every call and always drops MAKE_U. Type 1 blocks appear only in free
     * mode, type 2 only outside it, and any other type in both. TTQIAN_APP and RED_POCKET are also
     * kept only while the install state is -2 or 0. Example: in free mode a type-2 block is
     * skipped, but a type-3 CREDIT_CARD block is kept.
     */
    public List<FreeBlockItem> getFreeBlockList(boolean freeMode) {
        List<FreeBlockItem> list = new ArrayList<>();
        FreeBlockConfig config = getFreeBlockConfig();
        cachedConfig = config;
        // When there is no stored config or its block list is empty, the else branch adds four
        // default items instead. Each default item carries a null FreeBlock, so its action depends
        // on the id alone.
        if (config != null && config.freeBlocks != null && !config.getFreeBlocks().isEmpty()) {
            for (FreeBlock block : config.getFreeBlocks()) {
                if (block.getId() == MAKE_U) {
                    continue;
                }

                if (block.getType() == 1) {
                    // type 1 blocks are only shown in free mode
                    if (freeMode) {
                        if (block.getId() == TTQIAN_APP) {
                            if (UserDataManager.getInstance().getTtqianInstalledState() == -2 || UserDataManager.getInstance().getTtqianInstalledState() == 0) {
                                list.add(new FreeBlockItem(block, new FreeBlockAction(block.getId(), freeMode, block)));
                            }
                        } else {
                            list.add(new FreeBlockItem(block, new FreeBlockAction(block.getId(), freeMode, block)));
                        }
                    }
                } else if (block.getType() == 2) {
                    // type 2 blocks are only shown outside free mode
                    if (!freeMode) {
                        if (block.getId() == RED_POCKET) {
                            if (UserDataManager.getInstance().getTtqianInstalledState() == -2 || UserDataManager.getInstance().getTtqianInstalledState() == 0) {
                                list.add(new FreeBlockItem(block, new FreeBlockAction(block.getId(), freeMode, block)));
                            }
                        } else {
                            list.add(new FreeBlockItem(block, new FreeBlockAction(block.getId(), freeMode, block)));
                        }
                    }
                } else {
                    // CREDIT_CARD is always listed. Its display statistic is logged every time the
                    // list is built, until FreeBlockAction marks the one-penny dialog as shown.
                    if (block.getId() == CREDIT_CARD) {
                        list.add(new FreeBlockItem(block, new FreeBlockAction(block.getId(), freeMode, block)));
                        if(!UserDataManager.getInstance().isOnePennyRightDialogShown()){
                            StatisticsUtil.trackEvent("免费产品", "1分钱拿配件", "在外部页面展现成功", "N/A");
                        }
                    } else {
                        list.add(new FreeBlockItem(block, new FreeBlockAction(block.getId(), freeMode, block)));
                    }
                }
            }

        } else {
            /*
                设置默认数据
             */

            //抽奖免费拿
            list.add(new FreeBlockItem(FREE_BLOCK_ID_LUCKY_DRAW, "抽奖免费拿", R.drawable.btn_luckydraw_u_banner, R.drawable.btn_luckydraw_u_banner,
                    R.drawable.btn_luckydraw_u_banner,
                    new FreeBlockAction(FREE_BLOCK_ID_LUCKY_DRAW, freeMode, null)));
            //砍砍免费拿
            list.add(new FreeBlockItem(FREE_ORDER, "砍砍免费拿", R.drawable.btn_free_u, R.drawable.btn_free_u_banner,
                    R.drawable.btn_free_u_2,
                    new FreeBlockAction(FREE_ORDER, freeMode, null)));
            //聚沙成塔
            list.add(new FreeBlockItem(GOLDSAND_OTG, "聚沙成塔", R.drawable.btn_snatch_u, R.drawable.btn_snatch_u_banner,
                    R.drawable.btn_snatch_u_2,
                    new FreeBlockAction(GOLDSAND_OTG, freeMode, null)));

            //土豪直接买
            list.add(new FreeBlockItem(BUY_HAPPY, "土豪直接买", R.drawable.btn_one_payment_u, R.drawable.btn_one_payment_u_banner,
                    R.drawable.btn_one_payment_u_2,
                    new FreeBlockAction(BUY_HAPPY, freeMode, null)));

        }

        return list;
    }

    /**
     * Returns the first TTQIAN_APP block wrapped with a free-mode action, but only while the
     * install state is -2 or 0. It returns null otherwise or when no config is stored.
     */
    public FreeBlockItem findTtqianBlock() {
        FreeBlockConfig config = getFreeBlockConfig();
        cachedConfig = config;
        if (config != null && config.freeBlocks != null && !config.getFreeBlocks().isEmpty()) {
            for (FreeBlock block : config.getFreeBlocks()) {
                if (block.getId() == TTQIAN_APP) {
                    if (UserDataManager.getInstance().getTtqianInstalledState() == -2 || UserDataManager.getInstance().getTtqianInstalledState() == 0) {
                        return new FreeBlockItem(block, new FreeBlockAction(block.getId(), true, block));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike findTtqianBlock, ignores the install state: returns true whenever the stored block
     * list contains TTQIAN_APP.
     */
    public boolean hasTtqianBlock() {
        FreeBlockConfig config = getFreeBlockConfig();
        cachedConfig = config;
        if (config != null && config.freeBlocks != null && !config.getFreeBlocks().isEmpty()) {
            for (FreeBlock block : config.getFreeBlocks()) {
                if (block.getId() == TTQIAN_APP) {
                    return true;
                }
            }
        }
        return false;
    }

    private AppStore newAppStore(String name, String pkg, int priority) {
        AppStore appStore = new AppStore();
        appStore.setName(name);
        appStore.setPkg(pkg);
        appStore.setPriority(priority);
        return appStore;
    }

    /**
     * Built-in fallback list, already in ascending priority order. Several stores share priority
     * 10 and keep this order among themselves; the names are left empty.
     */
    private void initAppStores() {
        appStores = new ArrayList<>();
        appStores.add(newAppStore("", "com.tencent.android.qqdownloader", 0));
        appStores.add(newAppStore("", "com.pp.assistant", 1));
        appStores.add(newAppStore("", "com.baidu.appsearch", 2));
        appStores.add(newAppStore("", "com.qihoo.appstore", 10));
        appStores.add(newAppStore("", "com.sec.android.app.samsungapps", 10));
        appStores.add(newAppStore("", "com.huawei.appmarket", 10));
        appStores.add(newAppStore("", "com.bbk.appstore", 10));
        appStores.add(newAppStore("", "com.oppo.market", 10));
        appStores.add(newAppStore("", "com.xiaomi.market", 10));
        appStores.add(newAppStore("", "com.meizu.mstore", 10));
        appStores.add(newAppStore("", "com.smartisan.appstore", 10));
        appStores.add(newAppStore("", "com.wandoujia.phoenix2", 11));
        appStores.add(newAppStore("", "com.taobao.appcenter", 12));
        appStores.add(newAppStore("", "cn.goapk.market", 13));
        appStores.add(newAppStore("", "com.sogou.androidtool", 14));
    }

    /**
     * Reports a refresh as due when any of these holds: nothing is stored, there is no update
     * date, the config was saved by an older app version, the first block has no text icon, or the
     * update date is not today in device local time. The version and icon cases also delete the
     * stored JSON. Example: a config saved under versionCode 40 and read under 41 is deleted and
     * reported stale. One saved earlier today by the same version is fresh.
     */
    public boolean isFreeBlockStale() {
        String value = SharedPrefsHelper.getInstance().getPreferences().getString(VAR_KEY_FREE_BLOCK_INFO, null);
        if (value != null) {
            FreeBlockConfig tmpConfig = JSON.parseObject(value, FreeBlockConfig.class);
            if (tmpConfig.getUpdateDate() == null)
                return true;

            PackageInfo pi = DensityUtil.getPackageInfo(IControlApplication.getAppContext());
            if (tmpConfig.appVersion < pi.versionCode) {
                SharedPrefsHelper.getInstance().getPreferences().edit().remove(VAR_KEY_FREE_BLOCK_INFO).apply();
                // Clears the cache as well, so getFreeBlockConfig cannot keep returning the
                // outdated config.
                cachedConfig = null;
                return true;
            }

            if (tmpConfig.freeBlocks != null && tmpConfig.freeBlocks.size() > 0) {
                FreeBlock tmpBlock = tmpConfig.freeBlocks.get(0);
                if (tmpBlock.getTextIcon() == null) {
                    SharedPrefsHelper.getInstance().getPreferences().edit().remove(VAR_KEY_FREE_BLOCK_INFO).apply();
                    return true;
                }
            }

            return !DateUtils.isToday(tmpConfig.getUpdateDate().getTime());
        } else {
            return true;
        }
    }

    /**
     * Once the value is 2 it stays unless forceOrNot is true. For example, with current 2,
     * setCardCash(1, false) is ignored and setCardCash(1, true) writes 1.
     */
    public void setCardCash(int value, boolean forceOrNot) {
        int current = getCardCash();
        if (current == 2 && !forceOrNot)
            return;
        SharedPrefsHelper.getInstance().getPreferences().edit().putInt(VAR_KEY_CARD_CASH, value).apply();
    }

    /**
     * Returns the package of the first installed store in appStores order, which means the lowest
     * priority number once the list is sorted. Returns null if none is installed.
     */
    public String findInstalledStorePkg() {
        if (appStores != null) {
            for (AppStore s : appStores) {
                if (AppInstallUtil.isInstalled(IControlApplication.getInstance(), s.getPkg())) {
                    return s.getPkg();
                }
            }
        }

        return null;
    }

    /**
     * Stamps the current versionCode so isFreeBlockStale keeps this config until the app version
     * increases. A null config is ignored.
     */
    public void saveFreeBlockConfig(FreeBlockConfig config) {
        if (config != null) {
            cachedConfig = config;
            PackageInfo pi = DensityUtil.getPackageInfo(IControlApplication.getAppContext());
            config.setAppVersion(pi.versionCode);
            SharedPrefsHelper.getInstance().getPreferences().edit().putString(VAR_KEY_FREE_BLOCK_INFO, JSON.toJSONString(config)).apply();
        }
    }


    /**
     * Skips the network when the config is fresh, card cash is not 1 and the call is not forced.
     * Example: a fresh config with card cash 1 still fetches, success sets cash to 2, and the next
     * unforced call returns early.
     */
    public void refreshFromServer(boolean forced) {
        if (!INSTANCE.isFreeBlockStale() && getCardCash() != 1 && !forced)
            return;

        if (!SystemUtils.isNetworkAvailable()){
            return;
        }

        OrderClient client = new OrderClient(IControlApplication.getInstance());
        // 0 is sent when the app is not ready or no user is signed in.
        long userId = 0;
        if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null) {
            userId = UserDataManager.getInstance().getCurrentUser().getId();
        }
        client.loadFreeBlocks(userId, new DeviceCallback.FreeBlockListCallback() {
            @Override
            public void onResult(int i, List<FreeBlock> freeBlockList, List<AppStore> appStoreList, int jumpType) {
                // A result code of 0 is taken as success; any other code stores nothing and leaves
                // the existing config in place.
                if (i == 0) {
                    FreeBlockConfig config = new FreeBlockConfig();
                    config.setFreeBlocks(freeBlockList);
                    config.setAppStoreList(appStoreList);
                    // Stamping today's date makes isFreeBlockStale report the config fresh until
                    // the day changes.
                    config.setUpdateDate(new Date());
                    config.setJump_type(jumpType);
                    if (getCardCash() == 1)
                        setCardCash(2, false);
                    INSTANCE.saveFreeBlockConfig(config);
                    // The event is sent only after the new config has been saved and cached.
                    new Event(60003).send();
                }
            }
        });
    }
}
