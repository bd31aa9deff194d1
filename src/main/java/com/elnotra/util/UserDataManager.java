/*
 * Gives the user pages one place to read and write the user's state: login, current user, ad
 * notices, shown-once dialogs, daily reward and widget remotes. Most methods forward to the
 * VariableManager singleton through vars(). The one-time event flags go straight to the app's main
 * preference file, and syncWidgets also checks the remote database. Nothing is cached here, so
 * each call sees the value stored at that moment.
 */
package com.elnotra.util;

import android.content.Context;

import com.elnotra.db.DbManager;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.bean.ClientInfo;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.support.entity.AdEntity;
import com.ixtetro.zoreorder.data.FreeOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's data and flags as the user pages read them. It keeps nothing of its own: every value
 * lives in VariableManager's preferences.
 */
public class UserDataManager {

    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static UserDataManager instance;

    private UserDataManager() {
    }

    /**
     * Synchronized so that two first calls at the same time still build a single instance.
     */
    public synchronized static UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    /**
     * Fetches the VariableManager singleton anew on each call instead of holding it in a field.
     */
    private static VariableManager vars() {
        return VariableManager.getInstance();
    }

    /**
     * Static, unlike most methods here, so it can be reached without getInstance.
     */
    public static LocationInfo getLocation(Context context) {
        return VariableManager.getLocation(context);
    }

    public static void restoreLocation(String key) {
        VariableManager.restoreLocation(key);
    }

    public UserInfo getCurrentUser() {
        return vars().getCurrentUser();
    }

    public UserInfo getLoginUser() {
        return vars().getLoginUser();
    }

    public void setCurrentUser(UserInfo userInfo) {
        vars().setCurrentUser(userInfo);
    }

    public void saveUserInfo(UserInfo userInfo) {
        vars().saveUserInfo(userInfo);
    }

    public boolean isAppReady() {
        return vars().isAppReady();
    }

    public boolean isLogin() {
        return vars().isLogin();
    }

    public void setLoginState(boolean login) {
        vars().setLogin(login);
    }

    public boolean isNeedLogin() {
        return vars().isNeedLogin();
    }

    public ClientInfo getClientInfo() {
        // Reads VariableManager.getClientId, which hands back the ClientInfo itself.
        return vars().getClientId();
    }

    /**
     * What a sign-in sends about this client, as getClientInfo.
     */
    /**
     * The login token of the current user; null when nobody is logged in.
     */
    public String getLoginToken() {
        // The token is taken from the current user, not from getLoginUser.
        UserInfo user = getCurrentUser();
        // Guards the no-user case, so callers get null rather than a failure.
        return user == null ? null : user.getLoginToken();
    }

    public void applySystemSetting(boolean login) {
        vars().applySystemSetting(login);
    }

    public boolean isVibratable() {
        return vars().isVibratable();
    }

    /**
     * Keys vibrate when pressed, as on the remote pages.
     */
    public boolean isKeyFeedbackEnabled() {
        // Goes to isUserVibratable, not to the isVibratable used by the method above.
        return vars().isUserVibratable();
    }

    public int getTtqianInstalledState() {
        return vars().getTtqianInstalledState();
    }

    public void setHasStbRemote(boolean has) {
        // Forwards to setHasSbtRemote, spelled that way in VariableManager.
        vars().setHasSbtRemote(has);
    }

    public Advertisement getIxtetroMessage(int msgType) {
        return vars().getIxtetroMessage(msgType);
    }

    public List<Advertisement> getSortedMessages(int position) {
        return vars().getSortedMessages(position);
    }

    public List<String> getShowedAdNotices() {
        return vars().getShowedAdNotices();
    }

    public void addShowedAdNotice(String noticeId) {
        vars().addShowedAdNotice(noticeId);
    }

    /**
     * True two hours after the last ad notice was shown.
     */
    public boolean isAdNoticeExpired() {
        return vars().isWatchVideoAdNoticeExpired();
    }

    public void saveAdNoticeTime() {
        vars().saveLastShowAdNoticeTime();
    }

    public List<AdEntity> getAdEntities() {
        return vars().getAdTips();
    }

    /**
     * Returns the same ad tips list as getAdEntities.
     */
    public List<AdEntity> getAdList() {
        return vars().getAdTips();
    }

    public FreeOrder getFreeOrderInfo() {
        return vars().getFreeOrderInfo();
    }

    public void setFreeOrderClicked() {
        vars().setFreeOrderClicked();
    }

    /**
     * Whether a one-time event (a notice, a red dot) named by its key was shown already.
     */
    public boolean isEventShown(String event) {
        // The key is the event name with a prefix: "red_dot" reads "event_shown_red_dot", and a
        // key never set reads false. These flags are kept in SharedPrefsHelper's main settings
        // file.
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean("event_shown_" + event, false);
    }

    public void setEventShown(String event) {
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // isEventShown call right after this sees true.
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean("event_shown_" + event, true).apply();
    }

    public boolean isSpo2MeasureTipsDialogShown() {
        return vars().isSpo2MeasureTipsDialogShown();
    }

    public void setSpo2MeasureTipsDialogShown(boolean shown) {
        vars().setSpo2MeasureTipsDialogShown(shown);
    }

    /**
     * True once a day; the reward time is saved when it is.
     */
    public boolean needDailyReward() {
        return vars().isNeedGetDailyReward();
    }

    public void saveDailyRewardTime() {
        vars().saveDailyRewardTime();
    }

    public void setCurrentIndex(int index) {
        vars().setCurrentIndex(index);
    }

    public String getMoneyTask(String task) {
        return vars().getUMoneyTask(task);
    }

    public List<String> getWidgetRemoteIds() {
        return vars().getWidgetRemoteIds();
    }

    /**
     * The floating remote shows the remotes the user pinned for the widgets.
     */
    public List<String> getFloatRemoteIds() {
        return vars().getWidgetRemoteIds();
    }

    /**
     * Drops the widget ids of remotes that are no longer stored.
     */
    public void syncWidgets() {
        List<String> ids = vars().getWidgetRemoteIds();
        // There is nothing to check when no widget holds a remote.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // The remaining ids keep their original order. With ids [a, b, c] and only b deleted from
        // the database, stored becomes [a, c].
        List<String> stored = new ArrayList<>();
        for (String id : ids) {
            // Makes one database lookup per id.
            if (DbManager.getInstance().containsRemote(id)) {
                stored.add(id);
            }
        }
        // Saves only when something was dropped, so a list whose remotes are all present causes no
        // write.
        if (stored.size() != ids.size()) {
            vars().saveWidgetRemoteIds(stored);
        }
    }

    /**
     * The first call is true, later ones false.
     */
    public boolean isDiyFirstRuleTipShown() {
        return vars().isFirstDiyRuleTip();
    }

    public boolean isJoinShop() {
        return vars().isJoinShop();
    }

    public void setShopFlag(boolean isShop) {
        vars().setShop(isShop);
    }

    public void setShopHotTipsShown(boolean show) {
        vars().setShopHotTipsShow(show);
    }

    public boolean isLocationDenyDialogShown() {
        return vars().isLocationDenyDialogShown();
    }

    /**
     * No more permission prompts once the user was sent to the settings.
     */
    public boolean isPermissionDialogDisabled() {
        // Answered by the settings-deny dialog flag: once that dialog was shown, this returns
        // true.
        return vars().isSettingsDenyDialogShown();
    }

    public boolean isNeedShowGoMarkets() {
        return vars().isNeedShowGoMarkets();
    }

    public boolean isNoDeviceNotice() {
        return vars().isNoDeviceNotice();
    }

    public void setNoDeviceNotice(boolean notice) {
        vars().setNoDeviceNotice(notice);
    }

    public boolean isNoIrVsDialogShown() {
        return vars().isNoIrVsDialogShown();
    }

    public void setNoIrVsDialogShown(boolean shown) {
        vars().setNoIrVsDialogShown(shown);
    }

    public boolean isNoIrZeroDialogShown() {
        return vars().isNoIrZeroDialogShown();
    }

    public void setNoIrZeroDialogShown(boolean shown) {
        vars().setNoIrZeroDialogShown(shown);
    }

    public boolean isOnePennyRightDialogShown() {
        return vars().isOnePennyRightDialogShown();
    }

    public void setOnePennyRightDialogShown(boolean shown) {
        vars().setOnePennyRightDialogShown(shown);
    }

    public void setNoticeDataTraffic() {
        vars().setNoticeDataTraffic();
    }
}
