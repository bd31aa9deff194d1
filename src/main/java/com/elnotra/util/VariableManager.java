/*
 * Keeps the app's global flags and small saved values behind one lazily created singleton. Most
 * accessors read or write a key in preferences obtained from SharedPrefsHelper, and objects are
 * stored as fastjson text. A few fields hold in-memory state that outlives single calls: the
 * cached user, money info, free order, location map and message list. Many checks compare a stored
 * epoch-millisecond time with now, either by calendar day through DateUtils.isToday or by a fixed
 * window of one day, half a day or two hours. getMessage returns a stored Advertisement by id or
 * falls back to a built-in default, and logout clears state held by many other managers. Near the
 * end, many methods just call an earlier method under another name.
 */
package com.elnotra.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.RomInfo;
import com.elnotra.entity.AppFlavor;
import com.elnotra.entity.FloatLayout;
import com.elnotra.entity.MoneyInfo;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.entity.UserType;
import com.elnotra.entity.remote.ControlSuccessInfo;
import com.elnotra.pay.PayManager;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.widget.NotificationRemoteService;
import com.elnotra.widget.WidgetSendHelper;
import com.ixtetro.airadvancedset.AirAdvancedSet;
import com.ixtetro.airadvancedset.AirSendsState;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.profile.BluetoothProfileConnector;
import com.ixtetro.bluetooth.utils.BluetoothAppStore;
import com.ixtetro.bluetooth.utils.BluetoothConnectionManager;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.bean.ClientInfo;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.common.IJsonable;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.UserInfoActivity;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.icontrol.entity.AppUpdateInfo;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SettingsUtil;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.mall.entity.RedPacketAd;
import com.ixtetro.mall.model.RedPacketInfo;
import com.ixtetro.mall.model.UserBoughtInfo;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.remote.bean.SyncConfigTip;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.scale.data.ScaleDataManager;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.ixtetro.support.entity.AdEntity;
import com.ixtetro.task.entity.TaskItem;
import com.ixtetro.tv.entity.City;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.Province;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.ixtetro.zoreorder.data.FreeOrder;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 保存需要在应用中临时保存的一些变量，比如一些全局标志位等
 */
public class VariableManager {

    /**
     * Several of these pages become the ad link of the default messages built in getMessage when
     * no stored message answers a type.
     */
    public final static String ubangUrl = "https://h5.mall.example/h5/ads/ad_ubang/index.html";
    public final static String demoVideoUrl = "https://www.bilibili.com/video/av4060381/";
    public final static String ottHelpUrl = "https://h5.mall.example/h5/ott_box_help/otthelp.html";
    public final static String socketDemoUrl = "https://h5.mall.example/h5/ads/ad_socket_v2/demo.html";
    public final static String usbDemoUrl = "https://h5.mall.example/h5/ads/ad_usb_v2/demo.html";
    public final static String edaDemoUrl = "https://h5.mall.example/h5/ads/ad_eda_v2/demo.html";
    public final static String switchIndexUrl = "https://h5.mall.example/h5/ads/ad_switch/index.html";
    public final static String promotionUrl = "https://developer.remote.example/promotion.html";
    public final static String charityIndexUrl = "https://h5.mall.example/h5/app/icontrol/charity_v2/index.html";
    public final static String charityUrl = "https://h5.mall.example/h5/app/icontrol/charity_v2/charity.html";
    public final static String socketDetailUrl = "https://h5.mall.example/h5/ads/ad_socket_detail/home.html";
    public final static String usbDetailUrl = "https://h5.mall.example/h5/ads/ad_usb_detail/home.html";
    public final static String switchInfoUrl = "https://h5.mall.example/h5/ads/ad_switch/info.html";

    /**
     * Fallback device node paths that getDevicePath returns for five DeviceType values when
     * saveDevicePath stored nothing for that type.
     */
    private final static String ttyMt3Path = "/dev/ttyMT3";
    private final static String latticeI2cPath = "/dev/lts_drv";
    private static final String spidevPath = "/dev/spidev0.0";
    private static final String i2cDevPath = "/dev/i2c-2";
    private static final String deviceGPath = "/dev/ttyMT0";
    private final static String remoteCtrlDevPath = "/dev/remote_ctrl_dev";

    /**
     * Public numbered position codes; the numbering jumps from 13 to 18, so callers cannot assume
     * a continuous range.
     */
    public static final int MSG_POSITION_1 = 1;
    public static final int MSG_POSITION_2 = 2;
    public static final int MSG_POSITION_3 = 3;
    public static final int MSG_POSITION_4 = 4;
    public static final int MSG_POSITION_5 = 5;
    public static final int MSG_POSITION_6 = 6;
    public static final int MSG_POSITION_7 = 7;
    public static final int MSG_POSITION_8 = 8;
    public static final int MSG_POSITION_9 = 9;
    public static final int MSG_POSITION_10 = 10;
    public static final int MSG_POSITION_11 = 11;
    public static final int MSG_POSITION_12 = 12;
    public static final int MSG_POSITION_13 = 13;
    public static final int MSG_POSITION_18 = 18;

    /**
     * Public numbered category codes that, like the position codes, skip from 16 to 18.
     */
    public static final int MSG_CATEGORY_5 = 5;
    public static final int MSG_CATEGORY_6 = 6;
    public static final int MSG_CATEGORY_7 = 7;
    public static final int MSG_CATEGORY_8 = 8;
    public static final int MSG_CATEGORY_9 = 9;
    public static final int MSG_CATEGORY_10 = 10;
    public static final int MSG_CATEGORY_11 = 11;
    public static final int MSG_CATEGORY_12 = 12;
    public static final int MSG_CATEGORY_13 = 13;
    public static final int MSG_CATEGORY_14 = 14;
    public static final int MSG_CATEGORY_15 = 15;
    public static final int MSG_CATEGORY_16 = 16;
    public static final int MSG_CATEGORY_18 = 18;

    /**
     * Message type codes that getMessage switches on; each value selects one case there and any
     * other value makes getMessage return null.
     */
    public static final int MSG_TYPE_SOCKET_WELCOME = 10000;
    public static final int MSG_TYPE_USB_WELCOME = 10001;
    public static final int MSG_TYPE_AIR_PLUG = 10002;
    public static final int MSG_TYPE_USB_A = 10003;
    public static final int MSG_TYPE_USB_B = 10004;
    public static final int MSG_TYPE_AC_REMOTE = 10005;
    public static final int MSG_TYPE_SOCKET = 10006;
    public static final int MSG_TYPE_USB = 10007;
    public static final int MSG_TYPE_EDA = 10008;
    public static final int MSG_TYPE_PROMOTION = 10009;
    public static final int MSG_TYPE_CHARITY = 10010;
    public static final int MSG_TYPE_SWITCH = 10011;
    public static final int MSG_TYPE_UBANG = 10012;
    public static final int MSG_TYPE_ELECTRICIAN = 10013;
    public static final int MSG_TYPE_DEMO_VIDEO = 10014;
    public static final int MSG_TYPE_CUSTOM = 10015;

    /**
     * Values of the notice background setting kept by setNoticeBg and getNoticeBg; they index
     * noticeBgStringIds in this order, and 0 is what getNoticeBg returns when nothing was saved.
     */
    public static final int NOTICE_BG_AUTO = 0;
    public static final int NOTICE_BG_WHITE = 1;
    public static final int NOTICE_BG_BLACK = 2;

    /**
     * Orientation values for saveUiOrientation; getUiOrientation returns 1, the landscape value,
     * for a code that has nothing saved.
     */
    public static final int ORIENTATION_DEFAULT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT = 2;

    /**
     * States returned by getTtqianInstalledState, whose default of -2 equals TTQIAN_STATE_UNKNOWN
     * when no state was stored.
     */
    public static final int TTQIAN_STATE_UNKNOWN = -2;
    public static final int TTQIAN_STATE_NONE = -1;
    public static final int TTQIAN_STATE_NOT_INSTALLED = 0;
    public static final int TTQIAN_STATE_INSTALLED = 1;

    /**
     * Limit checked by increaseStartTimes: the counter grows while it is 3 or less, so the stored
     * value tops out at 4 and then stays there.
     */
    public static final int MAX_START_TIMES = 3;

    /**
     * Spans in milliseconds used by the expiry checks: 86400000 is 24 × 60 × 60 × 1000, and the
     * other two are 12 hours and 2 hours.
     */
    public static final long dayMillis = 86400000L;
    public static final long halfDayMillis = 43200000L;
    public static final long twoHourMillis = 7200000L;

    /**
     * Public preference keys and one action name shared with other classes; several keys act as
     * prefixes to which an id, user id or code is appended, such as tvPowerNoticedKey plus a
     * remote id.
     */
    public static final String userAssetsOverdueAction = "action_user_assets_overdue";
    public final static String openNotiControlKey = "var_open_noti_control";
    public final static String autoOpenBtKey = "var_auto_open_bt";
    public static final String signedTodayKey = "signed_today";
    public static final String showSignInfoKey = "show_sign_info";
    public final static String forceDefaultPositionKey = "var_force_default_position";
    public final static String awardListKey = "award_list";
    public final static String adTipsKey = "var_adtips";
    public final static String userJsonKey = "variables_user_json";
    public final static String adTipsSaveTimeKey = "var_adtips_save_time";
    public final static String freeOrderInfoKey = "var_key_free_order_info";
    public static final String wxLoginTimeKey = "var_key_wx_login_time";
    public static final String wxLoginCountKey = "var_key_wx_login_count";
    public static final String freeOrderTipShowKey = "var_key_free_order_tip_show";
    public static final String oldTaskTipShownKey = "var_key_oldtask_tip_shown";
    public static final String moneyInfoGuideKey = "var_key_money_info_guide";
    public static final String childTasteKey = "child_taste";
    public static final String agreementStatusKey = "agreement_status";
    public final static String userServicePositionKey = "user_service_position";
    public static final String servicePhoneCalledKey = "service_phone_called";
    public static final String lastShowMarketTimeKey = "variables_last_show_market_time";
    public static final String noIrConstrastKey = "no_ir_constrast";
    public static final String bpAgeShowKey = "bp_age_show";
    public static final String bpAgeShowTimeKey = "bp_age_show_time";
    public static final String heathRedDotShowKey = "heath_red_dot_show";
    public static final String couponRedDotShowKey = "coupon_red_dot_show";
    public static final String cachedIxtetroNoticeKey = "vaiable_cached_ixtetro_notice";
    public static final String notificationNoIrFirstBackKey = "var_notification_no_ir_first_back";
    public static final String uiOrientationKey = "vaiable_ui_orientation";
    public final static String uMoneyTaskKey = "u_money_task";
    public static final String sysRotateBeforeStartupKey = "vaiable_sys_rotate_before_startup";
    public final static String orderTipsKey = "orderTips";
    public final static String vibratableKey = "vaiable_vibratable";
    public static final String orderTipsTimeKey = "orderTipsTime";
    public final static String repeatVibratableKey = "vaiable_repeat_vibratable";
    public final static String weixinQrcodeUrlKey = "var_weixin_qrcode_url";
    public final static String voicePromptKey = "vaiable_voice_prompt";
    public static final String firstOtgTimeKey = "firstOtgTime";
    public static final String lastLoadSysNoticeTimeKey = "vaiable_last_load_sys_notice_time";
    public final static String noIrZeroDialogShowKey = "noIrZeroDialogShow";
    public static final String needDoSomethingWhileStartupKey = "vaiable_need_do_something_while_startup";
    public final static String noIrVsDialogShowKey = "noIrVSDialogShow";
    public final static String needNoticeDataTrafficKey = "vaiable_need_notice_data_traffic";
    public final static String tvPowerNoticedKey = "vaiable_tv_power_noticed";
    public final static String samsungDriverStubKey = "vaiable_samsung_driver_stub";
    public static final String spo2MeasureTipsDialogShowKey = "spo2MeasureTipsDialogShow";

    /**
     * Private preference keys; the string values, not the field names, are what is stored, so
     * changing a value makes data already saved under the old text unreachable.
     */
    private static final String noticeBgKey = "var_notice_bg";
    private static final String foundFunFreeGoodsKey = "showFoundFunFreeGoods";
    private static final String dailyCouponShowTimeKey = "dailyCouponShowTime";
    private static final String taskEnableKey = "var_task_enable";
    private static final String needLoginKey = "needLogin";
    private static final String dailyCouponClickTimeKey = "dialyCouponClickTime";
    private static final String locationDenyDialogShowKey = "location_deny_dialog_show";
    private static final String onePennyRightDialogShowKey = "onePennyRightDialogShow";
    private static final String dailyCouponDetailQuitKey = "dailyCouponDetailQuit";
    private static final String settingsDenyDialogShowKey = "settings_deny_dialog_show";
    private static final String unionpayInstalledBeforeKey = "unionpayInstalledBefore";
    private static final String userRcGetTimeKey = "userRCGetTime";
    private static final String widgetRemoteIdsKey = "variables_widget_remote_ids";
    private static final String notifyDisableDialogShowKey = "var_notify_disable_dialog_show";
    private static final String diyFirstRuleTipDialogKey = "var_diy_first_rule_tip_dialog";
    private static final String userRcCountKey = "userRcCount";
    private static final String quickRemoteIdsKey = "variables_quick_remote_ids";
    private static final String newFuncIntroVersionKey = "var_new_func_intro_version";
    private final static String firstGoldKey = "first_gold";
    private final static String hasLoginKey = "hasLogin";
    private final static String userGoogleLoginKey = "userGoogleLogin";
    private final static String favKeyImgVersionKey = "variables_favorites_key_img_version";
    private static final String quickAppGuideShowKey = "var_quick_app_guide_show";
    private final static String completedTaskKey = "completed_task";
    private final static String hasEcKey = "hasEC";
    private final static String favKeyImgUpgradeTimeKey = "variables_favorites_key_img_upgrade_time";
    private static final String remoteSuccessKey = "var_remote_success";
    private static final String redPacketInfoKey = "redPacketInfo";
    private final static String userAutoLoginKey = "variables_user_auto_login";
    private static final String controlSuccessInfoKey = "var_control_success_info";
    private static final String hasShowFoundFunKey = "hasShowFoundFun";
    private static final String moneyInfoKey = "var_money_info";
    private final static String mewAuthIdKey = "mewAuthId";
    private final static String lastActiveTimeKey = "variables_last_active_time";
    private static final String needShowDailyTaskDialogKey = "needShowDailyTaskDialog";
    private final static String activeDaysKey = "variables_active_days";
    private static final String taobaoNewUserKouLingKey = "taobaoNewUserKouLing";
    private static final String userAssetsKey = "variables_user_assets";
    private static final String dailyTaskShowTimeKey = "dialyTaskShowTime";
    private final static String assetsLastUpdateTimeKey = "variables_assets_last_update_time";
    private static final String lastOpenTimeDayKey = "var_last_open_time_day";
    private final static String isShopKey = "isShop";
    private final static String buyedIdsLastUpdateTimeKey = "variables_buyed_ids_last_update_time";
    private static final String booleanBuyedKey = "var_boolean_buyed";
    private static final String shopHotTipsShowKey = "shopHotTipsShow";
    private final static String paidRemoteIdsKey = "variables_paid_remote_ids";
    private final static String shortcutKey = "var_shortcut";
    private static final String eventKey = "event";
    private final static String userCoinsKey = "variables_user_coins";
    private final static String userFirstTimeKey = "userFirstTime";
    private static final String joinShopKey = "joinShop";
    private final static String sharingJumpedKey = "variables_sharing_jumped";
    private final static String syncConfigTipKey = "var_sync_configy_tip";
    private final static String newsConfigKey = "newsConfig";
    private final static String appRunTimesKey = "variables_app_run_times";
    private static final String hasShowBigDataGuideKey = "has_show_big_data_guide";
    private final static String newsConfigSelectedKey = "newsConfigSelected";
    private final static String cleanOfficalPositionKey = "variables_clean_offical_position";
    private static final String locationForBigDataKey = "location_for_big_data";
    private static final String freeGoodsDotShowKey = "freeGoodsDotShow";
    private static final String mainPageTabIndexKey = "mainPageTabIndex";
    private final static String jumpNewsKey = "jumpNews";
    private static final String rejectGoMarketTimeKey = "variables_reject_go_market_time";
    private static final String funPageTabIndexKey = "funPageTabIndex";
    private static final String mustWatchVideoKey = "mustWatchVideo";
    private static final String digitalHeadKey = "variables_digital_head";
    private static final String appUpdateTimeKey = "app_update_time";
    private final static String watchVideoMaxSandKey = "watchVideoMaxSand";
    private final static String noDeviceNoticeKey = "variables_no_device_notice";
    private final static String appUpdateVersionKey = "app_update_version";
    private final static String watchVideoNormalSandKey = "watchVideoNormalSand";
    private final static String widgetBackgroundAlphaKey = "variables_widget_background_alpha";
    private final static String userVerifyKey = "user_verify";
    private final static String videoAdTypeKey = "videoAdType";
    private static final String needUserVerifyKey = "needUserVerify";
    private final static String toutiaoAdVideoNumKey = "toutiaoAdVideoNum";
    private static final String lastViewNewsTimeKey = "lastViewNewsTime";
    private final static String xiaomiAdVideoNumKey = "xiaomiAdVideoNum";
    private final static String hasGetScoreKey = "hasGetScore";
    private static final String newcomerEachPerKey = "newcomerEachPer";
    private final static String irServiceNeedLoadKey = "irServiceNeedLoad";
    private final static String watchedTtVideoNumKey = "watchedTTVideoNum";
    private final static String ttqianInstalledStateKey = "var_ttqian_installed_state";
    private final static String watchedXmVideoNumKey = "watchedXMVideoNum";
    private static final String freeOrderClickedKey = "var_free_order_clicked";
    private static final String currentInviteRewardKey = "currentInviteReward";
    private static final String forceFoundKey = "var_force_found";
    private static final String currentInviteExtraKey = "currentInviteExtra";
    private static final String orderRemindTimeKey = "var_order_remind_time";
    private static final String myInviteCodeKey = "myInviteCode";
    private static final String orderAddressImgTipKey = "var_order_address_img_tip";
    private final static String appParamsKey = "appParams";
    private final static String invitedContactsListKey = "invitedContactsList";
    private static final String userBoughtInfoKey = "userBoughtInfo";
    private final static String appParamsTimeKey = "appParamsTime";
    private final static String isInvitedContactsKey = "isInvitedContacts";
    private static final String showReadGetSandsTipsKey = "showReadGetSandsTips";
    private static final String flushAdsKey = "flushAds";
    private final static String localContactsDataKey = "localContactsData";
    private final static String lastLoadMessageTimeKey = "vaiable_last_load_ixtetro_message_time";
    private static final String updateNiceTagKey = "update_nice_tag";
    private static final String newsScrollTipsKey = "newsScrollTips";
    private static final String lastVideoAdTypeKey = "lastVideoAdType";
    private static final String emptyRemoteConfigKey = "vaiable_empty_remote_confgi";
    private static final String getLuckyDrawInfoTimeKey = "getLuckyDrawInfoTime";
    private final static String needWatchNewsKey = "needWatchNews";
    private static final String gasForSandKey = "gasForSand";
    private final static String lastShowAdNoticeKey = "vaiable_last_show_ad_notice";
    private static final String luckyDrawInfoKey = "luckyDrawInfo";
    private final static String needWatchAdsKey = "needWatchAds";
    private static final String redPacketAdKey = "redPacketAd";
    private final static String showedAdNoticeKey = "vaiable_showed_ad_notice";
    private static final String hasShowLuckyDrawDialogKey = "hasShowLuckyDrawDialog";
    private final static String needWatchNewsDialogKey = "needWatchNewsDialog";
    private static final String redPacketAdTimeKey = "redPacketAdTime";
    private final static String lastLoadImageTimeKey = "vaiable_last_load_image_time";
    private static final String luckyDrawProductKey = "luckyDrawProduct";
    private final static String needWatchAdsDialogKey = "needWatchAdsDialog";
    private static final String noMoreSandTodayTimeKey = "noMoreSandTodayTime";
    private final static String startTimeKey = "vaiable_start_time";
    private static final String luckyDrawStateKey = "luckyDrawState";
    private final static String goldSandFirstShowKey = "goldSandFirstShow";
    private static final String couponFloatBtnShowKey = "couponFloatBtnShow";
    private static final String hasSbtRemoteKey = "vaiable_has_sbt_remote";
    private static final String sandTipsShowKey = "sandTipsShow";
    private static final String getSandTimeKey = "getSandTime";
    private static final String tklStrsKey = "tklStrs";
    private final static String epgOnlyUseWifiKey = "vaiable_epg_only_use_wifi";
    private final static String bigSandTipsShowKey = "bigSandTipsShow";
    private static final String goldSandsCashOutDialogKey = "goldSandsCashOutDialog";
    private static final String tklDomainKey = "tklDomain";
    private final static String epgPageIndexKey = "epg_page_index";
    private static final String newUserFgtDialogShowKey = "newUserFgtDialogShow";
    private static final String getNewRewardKey = "var_get_new_reward";
    private static final String getTklStrsTimeKey = "getTklStrsTime";
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String logTag = "VariableManager";
    private final static String remoteStyleKey = "variable_remote_style";
    private static final String fgtMsgCountGetTimeKey = "fgtMsgCountGetTime";
    private static final String getDailyRewardKey = "var_get_daily_reward";
    private static final String elfFloatBtnPositionKey = "elfFloatBtnPosition";
    private static final String floatViewLayoutKey = "var_float_view_layout";
    private static final String fgtMsgCountKey = "fgtMsgCount";
    private static final String taobaoSessionKey = "taobaoSession";
    private final static String jdMainTipsShowKey = "jdMainTipsShow";
    private static final String floatContrastViewLayoutKey = "var_float_contrast_view_layout";
    private final static String shortcutPermissionDialogShowKey = "shortcutPermissionDialogShow";
    private static final String taobaoSessionGetTimeKey = "taobaoSessionGetTime";
    private static final String spo2MeasureTimeKey = "spo2MeasureTime";
    private static final String needShowWelcomePageKey = "var_need_show_welcome_page";
    private final static String needPreloadKey = "needPreload";
    private static final String spo2WatchVideoTimeKey = "spo2WatchVideoTime";
    private static final String rotateNoMoreNotifyKey = "var_rotate_no_more_notify";
    private static final String getYsdSandsUmoneyTimeKey = "getYsdSandsUmoneyTime";
    public final static String adJumpKey = "var_ad_jump";
    private final static String hasShowCutFreGuideKey = "hasShowCutFreGuide";
    private static final String dailyCouponGetTimeKey = "dailyCouponGetTime";
    private static final String btGuideShowKey = "var_bt_guide_show";
    private static final String hasShowSandsIntroDialogKey = "hasShowSandsIntroDialog";
    private final static String dailyCouponInfoKey = "dailyCouponInfo";
    private static final String bluetoothPermissionRequestedKey = "var_bluetooth_permission_requested";
    private static final String preloadedKey = "var_preloaded";
    private static final String mainRemoteIdsKey = "var_main_remote_ids";

    /**
     * Created by getInstance and set back to null by reset; both are static synchronized, so they
     * share the class lock.
     */
    private static VariableManager instance;

    /**
     * String resources in the same order as NOTICE_BG_AUTO, NOTICE_BG_WHITE and NOTICE_BG_BLACK,
     * so a stored notice background value indexes its label directly.
     */
    public static final int[] noticeBgStringIds = {R.string.notice_bg_auto, R.string.notice_bg_white, R.string.notice_bg_black};

    private List<String> pendingStrings;
    /**
     * In-memory copy of the signed-in user; getCurrentUser fills it on first demand and
     * saveUserInfo replaces it.
     */
    private UserInfo currentUser;
    int selectedPosition;
    /**
     * Cached free order shared by getFreeOrder, saveFreeOrder, isFreeOrderTipNeeded and
     * clearFreeOrder; null means not loaded yet or cleared.
     */
    FreeOrder freeOrder;
    /**
     * Map from a key, a gateway MAC in restoreLocation or a remote id in saveStbLocationMap, to a
     * location; null until loadLocationMap first runs.
     */
    private HashMap<String, LocationInfo> stbLocationMap;
    /**
     * Plain in-memory switch with a getter and setter; it is not persisted, so a new instance
     * after reset starts with false.
     */
    public boolean flagEnabled = false;
    /**
     * Alpha percentage to widget background drawable, filled once by initWidgetAlphaMap and read
     * by getWidgetBackgroundRes.
     */
    private final Map<Integer, Integer> widgetAlphaMap = new HashMap<>();
    /**
     * Held only in memory by setForenotice and getForenotice, so it is lost when reset drops the
     * instance.
     */
    private Forenotice forenotice = null;
    /**
     * Soft reference to the parsed message list, so the collector may clear it under memory
     * pressure; getMessages then rebuilds the list from the message preferences, and the initial
     * empty list also counts as a miss there.
     */
    SoftReference<List<Advertisement>> messagesCache = new SoftReference<List<Advertisement>>(new ArrayList<Advertisement>());
    int currentIndex = 0;
    /**
     * How the matching screens were launched (the launch type extra); 0 is the normal way.
     */
    int deviceIndex = 0;
    /**
     * Set by markStarted and never cleared in this class, so it stays true until reset creates a
     * new instance.
     */
    private boolean started = false;
    boolean enabled = true;
    /**
     * Guard for increaseRemoteSuccessCount so the saved success count grows at most once per
     * instance.
     */
    boolean remoteSuccessCounted = false;
    /**
     * Cached money snapshot shared by getMoneyInfo, saveMoneyInfo, isMoneyInfoChanged and
     * setMoneyInfoChecked.
     */
    MoneyInfo moneyInfo = null;
    /**
     * Context taken once in the constructor and used by saveSysRotateState, saveUserInfo and
     * getCurrentUser.
     */
    private Context context;

    /**
     * Private so that creation goes through getInstance; the context is fetched from
     * IControlApplication at construction time.
     */
    private VariableManager() {
        context = IControlApplication.getAppContext();
    }

    /**
     * An empty or null key returns null without loading the map; any other key is looked up in the
     * map that loadLocationMap reads from preferences on first use.
     */
    public static LocationInfo getLocationByKey(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            return getInstance().loadLocationMap().get(key);
        }
        return null;
    }

    /**
     * Parses the stored map JSON once and caches it in stbLocationMap; later calls return the same
     * map object, so changes made by saveLocationForKey are seen here at once.
     */
    private Map<String, LocationInfo> loadLocationMap() {
        if (stbLocationMap == null) {
            String locationMapJson = SharedPrefsHelper.getInstance().getPrefs().getString("stb_location_map", "");
            try {
                if (!TextUtils.isEmpty(locationMapJson)) {
                    stbLocationMap = JSON.parseObject(locationMapJson, new TypeReference<HashMap<String, LocationInfo>>() {
                    });
                }
            } catch (Throwable throwable) {
                // A parse failure is only printed; the empty-map fallback below then takes over.
                throwable.printStackTrace();
            }
            // Falls back to an empty map both when nothing is stored and when parsing failed, so
            // callers can use get and put without a null check, and the next saveLocationForKey
            // overwrites the unreadable value.
            if (stbLocationMap == null)
                stbLocationMap = new HashMap<>();
        }
        return stbLocationMap;
    }

    /**
     * Writes the single current location that getCurrentLocation reads when LocationManager has
     * none; a location lacking province or city is ignored and the old value stays.
     */
    public static void saveStbLocation(LocationInfo locationInfo) {
        if (locationInfo != null && locationInfo.getProvince() != null && locationInfo.getCity() != null) {
            String locationInfoJson = JSON.toJSONString(locationInfo);
            SharedPrefsHelper.getInstance().getPrefs().edit().putString("stb_location", locationInfoJson).apply();
        }
    }

    /**
     * Builds a location from a picked province and city, with a fixed country string and empty
     * district, street and street number, then stores it through saveStbLocation; province and
     * city must not be null since their names are read directly.
     */
    public static void saveCityLocation(Province province, City city) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setCountry("中国");
        locationInfo.setProvince(province.getProvince_name());
        locationInfo.setCity(city.getCity_name());
        locationInfo.setDistrict("");
        locationInfo.setStreet("");
        locationInfo.setStreetNumber("");
        saveStbLocation(locationInfo);
    }

    /**
     * Prefers the live location from LocationManager; only when that is null does it read the JSON
     * saved by saveStbLocation, and a parse failure leaves the result null.
     */
    public static LocationInfo getCurrentLocation(Context context) {
        LocationInfo locationInfo = LocationManager.getInstance(context.getApplicationContext()).getLocation();
        if (locationInfo == null) {
            String locationInfoJson = SharedPrefsHelper.getInstance().getPrefs().getString("stb_location", "");
            if (!TextUtils.isEmpty(locationInfoJson)) {
                try {
                    locationInfo = JSON.parseObject(locationInfoJson, LocationInfo.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return locationInfo;
    }

    /**
     * Lazy creation under the class lock, so two threads asking at once get the same instance.
     */
    public synchronized static VariableManager getInstance() {
        if (instance == null) {
            instance = new VariableManager();
        }
        return instance;
    }

    /**
     * Stamps the current time for updateActiveDays, which compares it by calendar day on the next
     * call.
     */
    private void saveLastActiveTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(lastActiveTimeKey, new Date().getTime()).apply();
    }

    /**
     * Stores the active-day count that getActiveDays reads back with a default of 0.
     */
    private void saveActiveDays(int days) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(activeDaysKey, days).apply();
    }

    /**
     * 0 when the app was never marked active; DateUtils.isToday(0) is false, so the first
     * updateActiveDays call counts a day.
     */
    private long getLastActiveTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(lastActiveTimeKey, 0);
    }

    /**
     * Compares the cached package name with one fixed id; isAltPackage checks two other ids and
     * isAnyAppVariant accepts all three.
     */
    public static boolean isMainPackage() {
        String pkgName = IControlApplication.getPackageNameCached();
        return pkgName.equals("com.ixtetro.remote");
    }

    public static boolean isAltPackage() {
        String packName = IControlApplication.getPackageNameCached();
        return packName.equals("com.zaza.remote") || packName.equals("com.zaza.remote.pay");
    }

    public static boolean isAnyAppVariant() {
        String pkgName = IControlApplication.getPackageNameCached();
        return pkgName.equals("com.ixtetro.remote") || pkgName.equals("com.zaza.remote") || pkgName.equals("com.zaza.remote.pay");
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh one; in-memory state such as the
     * cached user, money info, free order, location map, message cache and flags starts over,
     * while everything in preferences stays.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Same result as getCurrentLocation; the context only reaches LocationManager.
     */
    public static LocationInfo getStbLocation(Context context) {
        return getCurrentLocation(context);
    }

    /**
     * Small builder for one ad entry with name, image name and link.
     */
    private AdEntity createAdEntity(String name, String img, String link) {
        AdEntity entity = new AdEntity();
        entity.setImg(img);
        entity.setName(name);
        entity.setLink(link);
        return entity;
    }

    /**
     * Three fixed entries, each with an escaped name, an icon resource name and a link, returned
     * in a new list on every call.
     */
    private List<AdEntity> getDefaultAdEntities() {
        List<AdEntity> list = new ArrayList<>();
        list.add(createAdEntity("9.9\u5305\u90ae", "icon_aipin",
                "https://temai.m.taobao.com/search.htm?pid=YOUR_AFFILIATE_PID"));
        list.add(createAdEntity("\u805a\u5212\u7b97", "icon_juhuasuan",
                "https://s.click.taobao.com/t?e=YOUR_AFFILIATE_TOKEN"));
        list.add(createAdEntity("\u5929\u732b\u8d85\u5e02", "icon_chaoshi",
                "https://s.click.taobao.com/t?e=YOUR_AFFILIATE_TOKEN"));
        return list;
    }

    // 小部件透明度 -> 背景图
    private void initWidgetAlphaMap() {
        // Filled only when empty, so repeated getWidgetBackgroundRes calls reuse the entries; keys
        // run from 5 to 95 in steps of 10, and each key maps to the drawable whose suffix is 100
        // minus the key, such as 15 to the _85 image.
        if (widgetAlphaMap.isEmpty()) {
            widgetAlphaMap.put(5, R.drawable.img_widget_bg_alpha_95);
            widgetAlphaMap.put(15, R.drawable.img_widget_bg_alpha_85);
            widgetAlphaMap.put(25, R.drawable.img_widget_bg_alpha_75);
            widgetAlphaMap.put(35, R.drawable.img_widget_bg_alpha_65);
            widgetAlphaMap.put(45, R.drawable.img_widget_bg_alpha_55);
            widgetAlphaMap.put(55, R.drawable.img_widget_bg_alpha_45);
            widgetAlphaMap.put(65, R.drawable.img_widget_bg_alpha_35);
            widgetAlphaMap.put(75, R.drawable.img_widget_bg_alpha_25);
            widgetAlphaMap.put(85, R.drawable.img_widget_bg_alpha_15);
            widgetAlphaMap.put(95, R.drawable.img_widget_bg_alpha_5);
        }
    }

    /**
     * Starts NotificationRemoteService only while the notification-control flag is on; any
     * exception from startService is swallowed and the call simply returns.
     */
    public static void startNotificationServiceIfNeeded() {
        if (getInstance().isOpenNotiControl()) {
            try {
                Context context = IControlApplication.getAppContext();
                context.startService(new Intent(context, NotificationRemoteService.class));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the location saved for a gateway MAC into the current location slot; an empty MAC or
     * one with no entry in the map changes nothing.
     */
    public static void restoreLocation(String gatewayMac) {
        if (!TextUtils.isEmpty(gatewayMac)) {
            LocationInfo locationInfo = getInstance().loadLocationMap().get(gatewayMac);
            if (locationInfo != null)
                saveStbLocation(locationInfo);
        }
    }

    /**
     * Returns null rather than an empty list when nothing or an empty string is stored;
     * saveCompletedTasks(null) writes the empty string, which therefore also reads back as null.
     */
    public List<TaskItem> getCompletedTasks() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(completedTaskKey, null);
        if (json != null && json.length() != 0) {
            return JSON.parseArray(json, TaskItem.class);
        }
        return null;
    }

    /**
     * Written by setNoIrZeroDialogShown; false until then.
     */
    public boolean isNoIrZeroDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(noIrZeroDialogShowKey, false);
    }

    /**
     * True while the run counter kept by increaseAppRunTimes is 0 or 1, so it still reads true
     * during the first run after that run has been counted.
     */
    public boolean isAppFirstRun() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(appRunTimesKey, 0) <= 1;
    }

    /**
     * A null info removes the stored entry, and getAppUpdateInfo then returns null.
     */
    public void saveAppUpdateInfo(AppUpdateInfo info) {
        if (info == null) {
            SharedPrefsHelper.getInstance().getPrefs().edit().remove(appUpdateVersionKey).apply();
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(appUpdateVersionKey, JSON.toJSONString(info)).apply();
    }

    /**
     * Read back by isEmptyRemoteConfig, which defaults to true when this was never called.
     */
    public void setEmptyRemoteConfig(boolean empty) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(emptyRemoteConfigKey, empty).apply();
    }

    /**
     * One flag per remote, keyed by tvPowerNoticedKey plus the id; empty or null ids are ignored,
     * and isTvPowerNoticed already treats them as noticed.
     */
    public void setTvPowerNoticed(String remoteId) {
        if (remoteId != null && !remoteId.equals("")) {
            SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(tvPowerNoticedKey + remoteId, true).apply();
        }
    }

    /**
     * Null when nothing was saved; the JSON is parsed on every call, with no in-memory copy.
     */
    public ControlSuccessInfo getControlSuccessInfo() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(controlSuccessInfoKey, null);
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, ControlSuccessInfo.class);
    }

    public boolean isNotifyDisableDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(notifyDisableDialogShowKey, false);
    }

    /**
     * Written true by setForceFound; there is no call here that sets it back to false.
     */
    public boolean isForceFound() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(forceFoundKey, false);
    }

    /**
     * Counts the days on which a control succeeded. The first call ever creates count 1 with the
     * current time and sends no event. A later call on the same calendar day changes nothing but
     * writes the same info again. The first call on a later day moves the time to now, adds one
     * and sends event 60002 with the new count; for example, count 3 stamped yesterday becomes
     * count 4 and the event carries 4.
     */
    public void updateControlSuccessInfo() {
        ControlSuccessInfo info = getControlSuccessInfo();
        if (info == null) {
            info = new ControlSuccessInfo();
            info.setCount(1);
            info.setTime(new Date().getTime());
        } else if (!DateUtils.isToday(info.getTime())) {
            info.setTime(new Date().getTime());
            info.setCount(info.getCount() + 1);
            new Event(60002, Integer.valueOf(info.getCount())).send();
        }
        saveControlSuccessInfo(info);
    }

    /**
     * Stored page index; getEpgPageIndex returns 1 when none was saved.
     */
    public void setEpgPageIndex(int page_index) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(epgPageIndexKey, page_index).apply();
    }

    public void setNotifyDisableDialogShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(notifyDisableDialogShowKey, shown).apply();
    }

    /**
     * 0 until setDailyTaskShowTime stores a time.
     */
    public long getDailyTaskShowTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(dailyTaskShowTimeKey, 0);
    }

    /**
     * Returns null when the login setting is off; otherwise it always returns a UserInfo, which
     * stays empty when no legacy user JSON is stored. A birthday that fails to parse is logged and
     * skipped, while email, nickname and sex are still copied; sex becomes 1 only for the exact
     * text Male and 0 for any other text.
     */
    public UserInfo getOldUser() {
        if (!isAppReady()) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        String userJson = SharedPrefsHelper.getInstance().getPrefs().getString(userJsonKey, "");
        if (!userJson.equals("")) {
            JSONObject userJsonObject = JSON.parseObject(userJson);
            try {
                userInfo.setBirthday(userJsonObject.getDate("birthday"));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(logTag, "getOldUser.............get user birthday error:" + userJsonObject);
            }
            userInfo.setEmail(userJsonObject.getString("email"));
            userInfo.setName(userJsonObject.getString("nickName"));
            userInfo.setSex(userJsonObject.getString("sex").equals("Male") ? 1 : 0);
        }
        return userInfo;
    }

    /**
     * Refreshes the cached free order through getFreeOrder, then asks for the tip only when an
     * order exists, supports free ordering and the tip-shown flag is still false.
     */
    public boolean isFreeOrderTipNeeded() {
        FreeOrder order = getFreeOrder();
        freeOrder = order;
        if (order != null && order.isFreeSupport()) {
            return !SharedPrefsHelper.getInstance().getPrefs().getBoolean(freeOrderTipShowKey, false);
        }
        return false;
    }

    /**
     * Device paths live in their own preferences keyed by the enum's toString; a null type or path
     * writes nothing.
     */
    public void saveDevicePath(DeviceType devType, String path) {
        if (devType != null && path != null) {
            SharedPrefsHelper.getInstance().getDevicePrefs().edit().putString(devType.toString(), path).apply();
        }
    }

    public void setEpgOnlyUseWifi(boolean use) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(epgOnlyUseWifiKey, use).apply();
    }

    public void setOnePennyRightDialogShown(boolean show) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(onePennyRightDialogShowKey, show).apply();
    }

    /**
     * A saved path wins; otherwise five device types return a built-in node path and any other
     * type returns the empty string, as does a null type. For example, LATTICE_I2C with nothing
     * saved returns latticeI2cPath.
     */
    public String getDevicePath(DeviceType deviceType) {
        if (deviceType == null) {
            return "";
        }
        String path = SharedPrefsHelper.getInstance().getDevicePrefs().getString(deviceType.toString(), "");
        if (path.equals("")) {
            switch (deviceType) {
                case LATTICE_UART:
                    return ttyMt3Path;
                case LATTICE_I2C:
                    return latticeI2cPath;
                case LATTICE_SPI:
                    return spidevPath;
                case TN_I2C:
                    return i2cDevPath;
                case IXTETRO_DEVICE_G:
                    return deviceGPath;
                default:
                    break;
            }
        }
        return path;
    }

    public boolean isOnePennyRightDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(onePennyRightDialogShowKey, false);
    }

    /**
     * Needs both the login setting and a loaded user; getCurrentUser may load the user from
     * LoginClient on this first call.
     */
    public boolean hasLoggedInUser() {
        return getInstance().isAppReady() && getInstance().getCurrentUser() != null;
    }

    /**
     * Stored per device, not per user; logout writes 0 here, and getFirstGold defaults to 0.
     */
    public void setFirstGold(int gold) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(firstGoldKey, gold).apply();
    }

    /**
     * Key is eventKey followed by the event number, for example "event" and 7 give "event7";
     * isEventDone reads the same key.
     */
    public void setEventDone(int event) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(eventKey + event, true).apply();
    }

    /**
     * Turning the flag off cancels the notification before the flag is written; turning it on only
     * writes the flag, and startNotificationServiceIfNeeded starts the service later.
     */
    public void setOpenNotiControl(boolean open) {
        if (!open) {
            NotificationHelper.cancel();
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(openNotiControlKey, open).apply();
    }

    /**
     * Default page 1 when setEpgPageIndex was never called.
     */
    public int getEpgPageIndex() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(epgPageIndexKey, 1);
    }

    /**
     * Null until setOrderTips stores text.
     */
    public String getOrderTips() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(orderTipsKey, null);
    }

    public boolean isMoneyInfoGuideShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(moneyInfoGuideKey, false);
    }

    /**
     * clearFreeOrder writes false here so a later free order shows its tip again.
     */
    public void setFreeOrderTipShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(freeOrderTipShowKey, shown).apply();
    }

    public void setFavKeyImgVersion(String version) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(favKeyImgVersionKey, version).apply();
    }

    public void setOrderTips(String orderTips) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(orderTipsKey, orderTips).apply();
    }

    /**
     * false by default, so EPG loading is not limited to Wi-Fi until the user turns it on.
     */
    public boolean isEpgOnlyUseWifi() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(epgOnlyUseWifiKey, false);
    }

    public long getOrderTipsTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(orderTipsTimeKey, 0);
    }

    /**
     * 资产有变化或尚未查看时返回 true
     */
    public boolean isMoneyInfoChanged(MallAccount account) {
        // Loads the last saved snapshot into the cache first so the comparisons below see it.
        if (this.moneyInfo == null) {
            this.moneyInfo = getMoneyInfo();
        }
        boolean checked;
        // Without an account only the saved snapshot's checked flag decides, and with no snapshot
        // at all there is nothing to report.
        if (account == null) {
            MoneyInfo info = this.moneyInfo;
            if (info == null) {
                return false;
            }
            checked = info.isChecked();
        } else {
            MoneyInfo info = this.moneyInfo;
            // The first account seen, or a snapshot without asset data, is stored as a new
            // snapshot stamped now and reported as a change.
            if (info == null || info.getUserAssert() == null) {
                saveMoneyInfo(this.moneyInfo = new MoneyInfo(account, new Date()));
                return true;
            }
            // Any difference in umoney, umoney_rp or sand replaces the snapshot and reports a
            // change; for example, saved sand 10 and account sand 12 give a new snapshot and true,
            // while equal values fall through to the checked flag.
            if (account.getUmoney() != this.moneyInfo.getUserAssert().getUmoney()
                    || account.getUmoney_rp() != this.moneyInfo.getUserAssert().getUmoney_rp()
                    || account.getSand() != this.moneyInfo.getUserAssert().getSand()) {
                saveMoneyInfo(this.moneyInfo = new MoneyInfo(account, new Date()));
                return true;
            }
            checked = this.moneyInfo.isChecked();
        }
        // With unchanged assets the result is true only until setMoneyInfoChecked marks the
        // snapshot checked.
        return !checked;
    }

    /**
     * Updates the cache and the stored JSON together; a null order is ignored and the previous
     * order stays.
     */
    public void saveFreeOrder(FreeOrder freeOrder) {
        if (freeOrder != null) {
            this.freeOrder = freeOrder;
            SharedPrefsHelper.getInstance().getPrefs().edit().putString(freeOrderInfoKey, JSON.toJSONString(freeOrder)).apply();
        }
    }

    /**
     * Write-once: once a nonzero time is stored, later calls keep it, so only the first OTG time
     * sticks.
     */
    public void setFirstOtgTime(long firstOtgTime) {
        if (getFirstOtgTime() != 0) {
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(firstOtgTimeKey, firstOtgTime).apply();
    }

    /**
     * Paired with getOrderTipsTime, which returns 0 until this is called.
     */
    public void setOrderTipsTime(long orderTipsTime) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(orderTipsTimeKey, orderTipsTime).apply();
    }

    /**
     * Same key form as setEventDone; false for any event never marked.
     */
    public boolean isEventDone(int event) {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(eventKey + event, false);
    }

    /**
     * Reads the in-memory flag only, never preferences.
     */
    public boolean isFlagEnabled() {
        return flagEnabled;
    }

    /**
     * Calendar-day rule on the time saved by saveAppUpdateTime; with nothing saved the time is 0,
     * so a check is needed.
     */
    public boolean isAppUpdateCheckNeeded() {
        return !DateUtils.isToday(SharedPrefsHelper.getInstance().getPrefs().getLong(appUpdateTimeKey, 0));
    }

    /**
     * One-way flag; isBigDataGuideShown returns false until this is called.
     */
    public void setBigDataGuideShown() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(hasShowBigDataGuideKey, true).apply();
    }

    /**
     * Stored as JSON and read back by getFloatContrastViewLayout.
     */
    public void saveFloatContrastViewLayout(FloatLayout layout) {
        String json = JSON.toJSONString(layout);
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(floatContrastViewLayoutKey, json).apply();
    }

    public void setFlagEnabled(boolean enabled) {
        flagEnabled = enabled;
    }

    /**
     * Empty string when setFavKeyImgVersion was never called.
     */
    public String getFavKeyImgVersion() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(favKeyImgVersionKey, "");
    }

    /**
     * Null when nothing is stored, which saveRedPacketAds(null) also produces by removing the key.
     */
    public List<RedPacketAd> getRedPacketAds() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(redPacketAdKey, null);
        if (json == null) {
            return null;
        }
        return JSON.parseArray(json, RedPacketAd.class);
    }

    /**
     * Asks for a new device check unless a stub saved by saveSamsungDevice is less than 24 hours
     * old; a missing stub, an unparsable one or an old one all give true. For example, a stub
     * saved 3 hours ago gives 10800000 ms, below 86400000, so the answer is false.
     */
    public boolean isNeedCheckSamsungDevice() {
        String stubJson = SharedPrefsHelper.getInstance().getPrefs().getString(samsungDriverStubKey, null);
        if (stubJson == null) {
            return true;
        }
        try {
            SamsungDriverStub stub = JSON.parseObject(stubJson, SamsungDriverStub.class);
            Date now = new Date();
            Logger.w(logTag, "isNeedChenckSamsungDevice...######.........stub = " + stubJson);
            Logger.e(logTag, "isNeedChenckSamsungDevice...######.........stub.time-now = "
                    + (now.getTime() - stub.getTime().getTime()));
            // The age must be strictly below dayMillis; at exactly 24 hours the check is needed
            // again.
            if (stub.getTime() != null && now.getTime() - stub.getTime().getTime() < dayMillis) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The time read by isNeedShowWxLogin and isWxLoginConfigExpired, both by calendar day.
     */
    public void setWxLoginTime(long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(wxLoginTimeKey, time).apply();
    }

    /**
     * Stored as JSON and read back by getFloatViewLayout.
     */
    public void saveFloatViewLayout(FloatLayout layout) {
        String json = JSON.toJSONString(layout);
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(floatViewLayoutKey, json).apply();
    }

    /**
     * isQuickAppGuideShow defaults to true, so the guide shows until this writes false.
     */
    public void hideQuickAppGuide() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(quickAppGuideShowKey, false).apply();
    }

    /**
     * 0 when nothing was stored; getGoldScore returns the same value.
     */
    public int getFirstGold() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(firstGoldKey, 0);
    }

    /**
     * 0 until setRedPacketAdTime stores a time.
     */
    public long getRedPacketAdTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(redPacketAdTimeKey, 0);
    }

    /**
     * True when saveStartupWorkTime never ran or more than 24 hours have passed since it did; this
     * is a rolling window, not a calendar day.
     */
    public boolean isNeedDoStartupWork() {
        long time = SharedPrefsHelper.getInstance().getPrefs().getLong(needDoSomethingWhileStartupKey, 0);
        return time == 0 || new Date().getTime() - time > dayMillis;
    }

    /**
     * A null argument writes an empty string, which getMoneyInfo reads as no info, but the
     * in-memory copy is left unchanged, so this instance still sees the old snapshot.
     */
    public void saveMoneyInfo(MoneyInfo moneyInfo) {
        String json;
        if (moneyInfo != null) {
            this.moneyInfo = moneyInfo;
            json = JSON.toJSONString(moneyInfo);
        } else {
            json = "";
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(moneyInfoKey, json).apply();
    }

    /**
     * Paired with getFlushAdsTime, which returns 0 until this is called.
     */
    public void setFlushAdsTime(long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(flushAdsKey, time).apply();
    }

    /**
     * Null removes the key so getRedPacketAds returns null; any list, even an empty one, is stored
     * as JSON.
     */
    public void saveRedPacketAds(List<RedPacketAd> ads) {
        if (ads == null) {
            SharedPrefsHelper.getInstance().getPrefs().edit().remove(redPacketAdKey).apply();
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(redPacketAdKey, JSON.toJSONString(ads)).apply();
    }

    /**
     * 0 means no OTG time recorded, which is also what lets setFirstOtgTime write.
     */
    public long getFirstOtgTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(firstOtgTimeKey, 0);
    }

    /**
     * Null when nothing is stored; saveRedPacketInfo(null) removes the key.
     */
    public RedPacketInfo getRedPacketInfo() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(redPacketInfoKey, null);
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, RedPacketInfo.class);
    }

    /**
     * Rolling 24-hour window since saveImageLoadTime; with nothing saved the last time is 0, so
     * the load counts as expired.
     */
    public boolean isImageLoadExpired() {
        long last_load_time = SharedPrefsHelper.getInstance().getPrefs().getLong(lastLoadImageTimeKey, 0);
        return new Date().getTime() - last_load_time > dayMillis;
    }

    /**
     * Writes the flag only while isNeedShowOldTaskTip is true, which also needs no pending
     * free-order tip; otherwise the call does nothing.
     */
    public void setOldTaskTipShown() {
        if (isNeedShowOldTaskTip()) {
            SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(oldTaskTipShownKey, true).apply();
        }
    }

    /**
     * In-memory only; nothing here saves it.
     */
    public void setForenotice(Forenotice forenotice) {
        this.forenotice = forenotice;
    }

    public void setRedPacketAdTime(long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(redPacketAdTimeKey, time).apply();
    }

    /**
     * Null until saveFloatContrastViewLayout stored a layout.
     */
    public FloatLayout getFloatContrastViewLayout() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(floatContrastViewLayoutKey, null);
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, FloatLayout.class);
    }

    /**
     * Calendar-day rule on the time saved by saveMessageLoadTime, so messages load at most once
     * per local day.
     */
    public boolean isMessageExpired() {
        long last_load_time = SharedPrefsHelper.getInstance().getPrefs().getLong(lastLoadMessageTimeKey, 0);
        return !DateUtils.isToday(last_load_time);
    }

    /**
     * One-way flag read by isNeedOrderAddressImgTip.
     */
    public void setOrderAddressImgTipShown() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(orderAddressImgTipKey, true).apply();
    }

    public void setForceFound() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(forceFoundKey, true).apply();
    }

    /**
     * Null removes the key; anything else is stored as JSON.
     */
    public void saveRedPacketInfo(RedPacketInfo info) {
        if (info == null) {
            SharedPrefsHelper.getInstance().getPrefs().edit().remove(redPacketInfoKey).apply();
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(redPacketInfoKey, JSON.toJSONString(info)).apply();
    }

    /**
     * Null until saveFloatViewLayout stored a layout.
     */
    public FloatLayout getFloatViewLayout() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(floatViewLayoutKey, null);
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, FloatLayout.class);
    }

    /**
     * Expired once more than 12 hours have passed since saveSysNoticeLoadTime; with nothing saved
     * the last time is 0, so it is expired.
     */
    public boolean isSysNoticeExpired() {
        long last_load_time = SharedPrefsHelper.getInstance().getPrefs().getLong(lastLoadSysNoticeTimeKey, 0);
        return new Date().getTime() - last_load_time > halfDayMillis;
    }

    /**
     * Order reminders live in their own preferences, one time per order id under
     * orderRemindTimeKey plus the id.
     */
    public void saveOrderRemindTime(long orderId) {
        SharedPrefsHelper.getInstance().getOrderPrefs().edit().putLong(orderRemindTimeKey + orderId, new Date().getTime()).apply();
    }

    /**
     * Paired with isFreeGoodsDotShow, whose default is false.
     */
    public void setFreeGoodsDotShow(boolean show) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(freeGoodsDotShowKey, show).apply();
    }

    /**
     * The flag sits in the same preferences as the use count, under the remote id plus
     * "&uploaded", so it never collides with the plain count key; empty or null ids are ignored.
     */
    public void setRemoteUploaded(String remoteId, boolean uploaded) {
        if (remoteId != null && !remoteId.equals("")) {
            SharedPrefsHelper.getInstance().getRemoteCountPrefs().edit().putBoolean(remoteId + "&uploaded", uploaded).apply();
        }
    }

    /**
     * 0 until setFlushAdsTime stores a time.
     */
    public long getFlushAdsTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(flushAdsKey, 0);
    }

    /**
     * Falls back to the value of KeyStyle.white when no style was saved.
     */
    public int getRemoteStyle() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(remoteStyleKey, KeyStyle.white.getValue());
    }

    /**
     * Defaults to true, so the no-device notice shows until setNoDeviceNotice(false).
     */
    public boolean isNoDeviceNotice() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(noDeviceNoticeKey, true);
    }

    /**
     * Expired once more than two hours have passed since saveLastShowAdNoticeTime.
     */
    public boolean isWatchVideoAdNoticeExpired() {
        long last_load_time = SharedPrefsHelper.getInstance().getPrefs().getLong(lastShowAdNoticeKey, 0);
        return new Date().getTime() - last_load_time > twoHourMillis;
    }

    /**
     * Loads the map first so stbLocationMap is not null, puts the entry, replacing any location
     * under the same key, and writes the whole map back as JSON.
     */
    public void saveLocationForKey(String key, LocationInfo locationInfo) {
        if (!TextUtils.isEmpty(key) && locationInfo != null) {
            loadLocationMap();
            stbLocationMap.put(key, locationInfo);
            String json = JSON.toJSONString(stbLocationMap);
            SharedPrefsHelper.getInstance().getPrefs().edit().putString("stb_location_map", json).apply();
        }
    }

    /**
     * Read by getFunPageTabIndex, which defaults to 1004.
     */
    public void setFunPageTabIndex(int index) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(funPageTabIndexKey, index).apply();
    }

    public void setRemoteStyle(int style) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(remoteStyleKey, style).apply();
    }

    /**
     * Null until setForenotice is called on this instance.
     */
    public Forenotice getForenotice() {
        return forenotice;
    }

    /**
     * Count kept by increaseRemoteSuccessCount, 0 by default.
     */
    public int getRemoteSuccessCount() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(remoteSuccessKey, 0);
    }

    /**
     * Reads the current count and writes count + 1 under the remote id; empty or null ids are
     * ignored.
     */
    public void increaseRemoteUseCount(String remoteId) {
        if (remoteId != null && !remoteId.equals("")) {
            int count = getRemoteUseCount(remoteId);
            SharedPrefsHelper.getInstance().getRemoteCountPrefs().edit().putInt(remoteId, count + 1).apply();
        }
    }

    /**
     * Paired with getGetSandTime, which returns 0 until this is called.
     */
    public void setGetSandTime(long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(getSandTimeKey, time).apply();
    }

    /**
     * Paired with isRepeatVibratable, whose default is false.
     */
    public void setRepeatVibratable(boolean isRepeatVibratable) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(repeatVibratableKey, isRepeatVibratable).apply();
    }

    public boolean isFreeGoodsDotShow() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(freeGoodsDotShowKey, false);
    }

    /**
     * Seconds left of a 24-hour trial started by addRemoteTrialRec; for example, a trial started 2
     * hours ago gives 86400 − 7200 = 79200. The value turns negative after the day is over, and 0
     * also means no trial was recorded.
     */
    public long getRemoteTrialLeftTime(String remoteId) {
        Logger.d(logTag, "getRemoteTrialLeftTime..........remote_id = " + remoteId);
        if (remoteId == null) {
            Logger.e(logTag, "getRemoteTrialLeftTime..........remote_id = null");
            return 0;
        }
        // Trial start times live in their own preferences, keyed by the bare remote id.
        long trialTime = SharedPrefsHelper.getInstance().getTrialPrefs().getLong(remoteId, 0);
        if (trialTime == 0) {
            Logger.e(logTag, "getRemoteTrialLeftTime..........trial_time = 0");
            return 0;
        }
        long leftTime = 86400L - (new Date().getTime() - trialTime) / 1000L;
        Logger.i(logTag, "getRemoteTrialLeftTime.............left_time = " + leftTime);
        return leftTime;
    }

    /**
     * Spaces out the rating prompt by the number of rejections: it shows again once more than
     * rejectTimes days have passed since the last show. For example, 2 rejections and a last show
     * 3 days ago give 3 days > 2 days, so true; with no rejections any time after the last show is
     * enough.
     */
    public boolean isNeedShowGoMarket() {
        int rejectTimes = SharedPrefsHelper.getInstance().getPrefs().getInt(rejectGoMarketTimeKey, 0);
        long lastShowTime = SharedPrefsHelper.getInstance().getPrefs().getLong(lastShowMarketTimeKey, 0);
        // A last-show time equal to this fixed value turns the prompt off before the day rule is
        // checked.
        if (lastShowTime == 1111111111L) {
            return false;
        }
        if (new Date().getTime() - lastShowTime > rejectTimes * dayMillis) {
            Logger.i(logTag,
                    "isNeedShowGoMarkets.........\u53ef\u4ee5\u53bb\u5f39\u51fa\u201c\u53bb\u5e02\u573a\u8bc4\u5206\u201d\u7a97\u53e3");
            return true;
        }
        return false;
    }

    /**
     * Each rejection widens the wait in isNeedShowGoMarket by one more day.
     */
    public void increaseRejectGoMarketTimes() {
        int times = SharedPrefsHelper.getInstance().getPrefs().getInt(rejectGoMarketTimeKey, 0) + 1;
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(rejectGoMarketTimeKey, times).apply();
    }

    public void setGoldSandsCashOutDialogShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(goldSandsCashOutDialogKey, shown).apply();
    }

    /**
     * The same key is read by isExternalDeviceDialogShown.
     */
    public void setRotateNoMoreNotify(boolean noMore) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(rotateNoMoreNotifyKey, noMore).apply();
    }

    /**
     * Returns the cached order or parses the stored JSON once and caches it; null when nothing is
     * stored, which is also the case after clearFreeOrder removes the key.
     */
    public FreeOrder getFreeOrder() {
        FreeOrder order = this.freeOrder;
        if (order == null) {
            String json = SharedPrefsHelper.getInstance().getPrefs().getString(freeOrderInfoKey, null);
            if (json == null) {
                return null;
            }
            order = JSON.parseObject(json, FreeOrder.class);
            this.freeOrder = order;
        }
        return order;
    }

    /**
     * 0 for empty or null ids and for remotes never counted or just reset.
     */
    public int getRemoteUseCount(String remoteId) {
        if (remoteId != null && !remoteId.equals("")) {
            return SharedPrefsHelper.getInstance().getRemoteCountPrefs().getInt(remoteId, 0);
        }
        return 0;
    }

    /**
     * No tip for a signed-in user with a token whose getUwx() carries a non-empty union id;
     * otherwise the tip is wanted only while the counter kept by updateWxLoginCount is exactly 1.
     */
    public boolean isNeedWxLoginTip() {
        if (isAppReady() && getCurrentUser() != null && getCurrentUser().getToken() != null && getCurrentUser().getUwx() != null
                && !TextUtils.isEmpty(getCurrentUser().getUwx().getUnionid())) {
            return false;
        }
        return SharedPrefsHelper.getInstance().getPrefs().getInt(wxLoginCountKey, 0) == 1;
    }

    /**
     * At most once per instance: bumps the saved count, sends event 60002 with it and sets the
     * guard, so later calls do nothing until reset creates a new instance.
     */
    public void increaseRemoteSuccessCount() {
        if (!remoteSuccessCounted) {
            int count = getRemoteSuccessCount() + 1;
            SharedPrefsHelper.getInstance().getPrefs().edit().putInt(remoteSuccessKey, count).apply();
            new Event(60002, Integer.valueOf(count)).send();
            remoteSuccessCounted = true;
        }
    }

    /**
     * In-memory index only, read back by getCurrentIndex.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * One-way flag read by isSettingsDenyDialogShown.
     */
    public void setSettingsDenyDialogShown() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(settingsDenyDialogShowKey, true).apply();
    }

    /**
     * 1004 is returned when no tab index was saved.
     */
    public int getFunPageTabIndex() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(funPageTabIndexKey, 1004);
    }

    public boolean isNotSupported() {
        return false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Records whether auto-rotate matched an expected setting before startup: the expected value
     * is 0 for two brand names and 1 for every other brand, and the flag is true when the system
     * value equals it. For example, another brand with rotation 1 gives true; a missing setting is
     * printed and nothing is written.
     */
    public void saveSysRotateState() {
        try {
            String brand = Build.BRAND.toLowerCase();
            int rotate_close = !brand.equals("vivo") && !brand.equals("oppo") ? 1 : 0;
            SharedPrefsHelper.getInstance().getPrefs().edit()
                    .putBoolean(sysRotateBeforeStartupKey,
                            Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == rotate_close).apply();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleared by logout through this same setter.
     */
    public void setUserGoogleLogin(boolean login) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(userGoogleLoginKey, login).apply();
    }

    /**
     * Stored flag with no reader among the methods here.
     */
    public void setShopHotTipsShow(boolean show) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(shopHotTipsShowKey, show).apply();
    }

    /**
     * 0 until setGetSandTime stores a time.
     */
    public long getGetSandTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(getSandTimeKey, 0);
    }

    /**
     * Returns the saved device type only when the stub's ROM string matches RomInfo.getRom() now;
     * a missing stub, another ROM or a parse error gives null.
     */
    public DeviceType getSamsungDevice() {
        String stubJson = SharedPrefsHelper.getInstance().getPrefs().getString(samsungDriverStubKey, null);
        if (stubJson == null) {
            return null;
        }
        try {
            SamsungDriverStub stub = JSON.parseObject(stubJson, SamsungDriverStub.class);
            String rom = RomInfo.getRom();
            Logger.w(logTag, "getSamsungDevice.....#........rom = " + rom + " , stub = " + stubJson);
            if (!rom.equals(stub.getRom())) {
                return null;
            }
            return DeviceType.fromValue(stub.getDevice());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rolling 24-hour window since saveFavKeyImgUpgradeTime; when nothing was saved the update is
     * always allowed.
     */
    public boolean isNeedUpdateFavoriteKeyImg() {
        long last_update_time = SharedPrefsHelper.getInstance().getPrefs().getLong(favKeyImgUpgradeTimeKey, 0);
        if (last_update_time != 0 && new Date().getTime() - last_update_time < dayMillis) {
            Logger.w(logTag,
                    "isNeedUpdateFavoriteKeyImg.......@@@@@@@@@@@@........\u8ddd\u79bb\u4e0a\u4e00\u6b21\u66f4\u65b0\u5c0f\u4e8e24\u5c0f\u65f6\uff0c\u4e0d\u9700\u66f4\u65b0\u201c\u6536\u85cf\u56fe\u6807\u201d..");
            return false;
        }
        Logger.i(logTag,
                "isNeedUpdateFavoriteKeyImg.......############........\u53ef\u4ee5\u66f4\u65b0\u201c\u6536\u85cf\u56fe\u6807\u201d..");
        return true;
    }

    /**
     * Saves the device value, the current ROM and the time as one stub, which
     * isNeedCheckSamsungDevice and getSamsungDevice read back.
     */
    public void saveSamsungDevice(DeviceType devType) {
        if (devType == null) {
            return;
        }
        SamsungDriverStub stub = new SamsungDriverStub();
        stub.setDevice(devType.getValue());
        stub.setRom(RomInfo.getRom());
        stub.setTime(new Date());
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(samsungDriverStubKey, JSON.toJSONString(stub)).apply();
    }

    /**
     * Paired with hasEc, whose default is false.
     */
    public void setHasEc(boolean hasEc) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(hasEcKey, hasEc).apply();
    }

    /**
     * One-way flag read by isShortcutCreated.
     */
    public void setShortcutCreated() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(shortcutKey, true).apply();
    }

    /**
     * Paired with setGoldSandsCashOutDialogShown; false by default.
     */
    public boolean isGoldSandsCashOutDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(goldSandsCashOutDialogKey, false);
    }

    /**
     * The key joins the prefix, phone, type and position with no separator, for example phone
     * "123", type 4, position "x" give servicePhoneCalledKey + "1234x"; saveServicePhoneCalledTime
     * writes the same key.
     */
    public long getServicePhoneCalledTime(String phone, int type, String position) {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(servicePhoneCalledKey + phone + type + position, 0);
    }

    /**
     * Cached assets count as fresh while the last update time is nonzero and at most two hours
     * old; a zero time or an older one means an update is needed.
     */
    public boolean isNeedUpdateUserAssets() {
        long last_update_time = SharedPrefsHelper.getInstance().getPrefs().getLong(assetsLastUpdateTimeKey, 0);
        if (last_update_time != 0 && new Date().getTime() - last_update_time <= twoHourMillis) {
            Logger.i(logTag, "isNeedUpdateUserAssets.............\u7528\u6237\u8d44\u4ea7\u4fe1\u606f\u7f13\u5b58\u6709\u6548");
            return false;
        }
        Logger.w(logTag, "isNeedUpdateUserAssets.............\u9700\u8981\u66f4\u65b0\u7528\u6237\u8d44\u4ea7\u4fe1\u606f");
        return true;
    }

    /**
     * Stamps System.currentTimeMillis under the same joined key that getServicePhoneCalledTime
     * reads.
     */
    public void saveServicePhoneCalledTime(String phone, int type, String position) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(servicePhoneCalledKey + phone + type + position, System.currentTimeMillis()).apply();
    }

    /**
     * saveUserInfo writes true here; it is separate from the login setting that isAppReady reads.
     */
    public void setHasLogined(boolean has_logined) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(hasLoginKey, has_logined).apply();
    }

    /**
     * Resets the two-hour window checked by isWatchVideoAdNoticeExpired.
     */
    public void saveLastShowAdNoticeTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(lastShowAdNoticeKey, new Date().getTime()).apply();
    }

    /**
     * In-memory value set by setCurrentIndex, 0 in a new instance.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isSettingsDenyDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(settingsDenyDialogShowKey, false);
    }

    /**
     * Counts calendar days of use: the first call on a new day adds one and stamps now, returning
     * true, and later calls that day return false. For example, 5 days with the last stamp
     * yesterday become 6.
     */
    public boolean updateActiveDays() {
        long last_active_time = getLastActiveTime();
        int days = getActiveDays();
        if (!DateUtils.isToday(last_active_time)) {
            saveActiveDays(days + 1);
            saveLastActiveTime();
            return true;
        }
        return false;
    }

    /**
     * A null date stores the current time, restarting the wait in isNeedShowGoMarket.
     */
    public void saveLastShowMarketTime(Date date) {
        Date time = date == null ? new Date() : date;
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(lastShowMarketTimeKey, time.getTime()).apply();
    }

    /**
     * Paired with hasSbtRemote; false by default.
     */
    public void setHasSbtRemote(boolean has) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(hasSbtRemoteKey, has).apply();
    }

    /**
     * The key is today's date as yyyy-MM-dd, then signedTodayKey, then the user id, so each user
     * gets a fresh flag each day; nothing is written without a signed-in user.
     */
    public void setSignedToday() {
        if (getInstance().isAppReady() && getInstance().getCurrentUser() != null) {
            Date date = new Date();
            String key = new SimpleDateFormat("yyyy-MM-dd").format(date) + signedTodayKey
                    + String.valueOf(getInstance().getCurrentUser().getId());
            SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(key, true).apply();
        }
    }

    /**
     * false until setUserGoogleLogin(true), and logout clears it.
     */
    public boolean isUserGoogleLogin() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(userGoogleLoginKey, false);
    }

    /**
     * Defaults to true; hideQuickAppGuide writes false.
     */
    public boolean isQuickAppGuideShow() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(quickAppGuideShowKey, true);
    }

    /**
     * True for the four listed app flavors whatever is stored; any other flavor returns true only
     * after setNoticeDataTraffic, or setNoticeNeverShow, has stored the flag.
     */
    public boolean isOfficialBuild() {
        return IControlApplication.appOwner == AppFlavor.IXTETRO
                || IControlApplication.appOwner == AppFlavor.OPPO
                || IControlApplication.appOwner == AppFlavor.ZTE_STARONE
                || IControlApplication.appOwner == AppFlavor.FITPRO
                || SharedPrefsHelper.getInstance().getPrefs().getBoolean(needNoticeDataTrafficKey, false);
    }

    /**
     * isHeathRedDotShow defaults to true, so the dot shows until this writes false.
     */
    public void setHeathRedDotShow(boolean show) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(heathRedDotShowKey, show).apply();
    }

    /**
     * Stored measurement time with no reader among the methods here.
     */
    public void setSpo2MeasureTime(long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(spo2MeasureTimeKey, time).apply();
    }

    public boolean hasEc() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(hasEcKey, false);
    }

    /**
     * Never null: an empty stored value yields a new empty list, otherwise the JSON array is
     * parsed.
     */
    public List<String> getShowedAdNotices() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(showedAdNoticeKey, "");
        if (json.length() == 0) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, String.class);
    }

    public boolean isUpdateNiceTag() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(updateNiceTagKey, false);
    }

    /**
     * Raw text stored as given; getInvitedContactsList returns empty string when unset.
     */
    public void setInvitedContactsList(String invitedData) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(invitedContactsListKey, invitedData).apply();
    }

    /**
     * Paired with isSpo2MeasureTipsDialogShown; false by default.
     */
    public void setSpo2MeasureTipsDialogShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(spo2MeasureTipsDialogShowKey, shown).apply();
    }

    /**
     * Reflects the flag written by setHasLogined, not the login setting itself.
     */
    public boolean hasLogined() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(hasLoginKey, false);
    }

    public boolean isSpo2MeasureTipsDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(spo2MeasureTipsDialogShowKey, false);
    }

    /**
     * One-way flag written by setNotificationNoIrFirstBack.
     */
    public boolean isNotificationNoIrFirstBack() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(notificationNoIrFirstBackKey, false);
    }

    /**
     * Stored as JSON; getSyncConfigTip returns null until this is called.
     */
    public void saveSyncConfigTip(SyncConfigTip tip) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(syncConfigTipKey, JSON.toJSONString(tip)).apply();
    }

    public void setInvitedContacts(boolean isInvitedContacts) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(isInvitedContactsKey, isInvitedContacts).apply();
    }

    /**
     * Counts app starts up to the cap: while the stored value is at most MAX_START_TIMES it is
     * incremented, so it ends at 4.
     */
    public void increaseStartTimes() {
        int times = SharedPrefsHelper.getInstance().getPrefs().getInt(startTimeKey, 0);
        if (times <= MAX_START_TIMES) {
            times++;
            SharedPrefsHelper.getInstance().getPrefs().edit().putInt(startTimeKey, times).apply();
        }
    }

    public boolean hasSbtRemote() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(hasSbtRemoteKey, false);
    }

    /**
     * Value between 0 and 4 as kept by increaseStartTimes.
     */
    public int getStartTimes() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(startTimeKey, 0);
    }

    /**
     * One flag per position, keyed by forceDefaultPositionKey plus the position text.
     */
    public boolean isForceDefaultPosition(String position) {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(forceDefaultPositionKey + position, false);
    }

    /**
     * Resets the 12-hour window checked by isSysNoticeExpired.
     */
    public void saveSysNoticeLoadTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(lastLoadSysNoticeTimeKey, new Date().getTime()).apply();
    }

    /**
     * Keyed per user id, with 0 used when no user is signed in, so a signed-out flag never
     * overwrites a user's flag.
     */
    public void setShop(boolean isShop) {
        long userId = getCurrentUser() != null ? getCurrentUser().getId() : 0L;
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(isShopKey + userId, isShop).apply();
    }

    /**
     * Restarts the 24-hour window checked by isNeedDoStartupWork.
     */
    public void saveStartupWorkTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(needDoSomethingWhileStartupKey, new Date().getTime()).apply();
    }

    /**
     * Defaults to true so the dot shows until cleared.
     */
    public boolean isHeathRedDotShow() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(heathRedDotShowKey, true);
    }

    /**
     * Null or empty ids count as already noticed, so callers never show the notice for them.
     */
    public boolean isTvPowerNoticed(String remoteId) {
        return remoteId == null || remoteId.equals("") || SharedPrefsHelper.getInstance().getPrefs().getBoolean(tvPowerNoticedKey + remoteId, false);
    }

    /**
     * One entry per message id in the message preferences, so a message with an id already stored
     * replaces it; null, empty or blank ids are skipped.
     */
    public void saveMessage(Advertisement message) {
        Logger.d(logTag, "saveMessage..........................message = " + JsonUtil.toJson(message));
        if (message != null && message.getId() != null && !message.getId().trim().equals("")) {
            SharedPrefsHelper.getInstance().getMessagePrefs().edit().putString(message.getId(), JSON.toJSONString(message)).apply();
        }
    }

    /**
     * Paired with isJoinShop; false by default.
     */
    public void setJoinShop(boolean join) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(joinShopKey, join).apply();
    }

    public void setTaobaoNewUserKouLing(String kouLing) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(taobaoNewUserKouLingKey, kouLing).apply();
    }

    /**
     * Null when nothing is stored; otherwise parsed on every call.
     */
    public SyncConfigTip getSyncConfigTip() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(syncConfigTipKey, null);
        if (json != null) {
            return JSON.parseObject(json, SyncConfigTip.class);
        }
        return null;
    }

    /**
     * Read-only here; nothing in this class writes userAutoLoginKey.
     */
    public boolean isUserAutoLogin() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(userAutoLoginKey, false);
    }

    /**
     * Replaces the whole store: clears the message preferences, points the cache at the given
     * list, then saves each message by id. A null or empty list changes nothing, so the old
     * messages stay.
     */
    public void saveMessages(List<Advertisement> messages) {
        Logger.d(logTag, "saveMessage..........................messages = " + messages);
        if (messages != null && messages.size() != 0) {
            SharedPrefsHelper.getInstance().getMessagePrefs().edit().clear().apply();
            messagesCache = new SoftReference<>(messages);
            for (Advertisement message : messages) {
                saveMessage(message);
            }
        }
    }

    /**
     * Paired with isTaskEnable, whose default is false.
     */
    public void setTaskEnable(boolean enable) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(taskEnableKey, enable).apply();
    }

    /**
     * Starts a trial only when getRemoteTrialLeftTime reports exactly 0; a running trial with time
     * left, or an ended one whose left time is negative, keeps its original start time.
     */
    public void addRemoteTrialRec(String remoteId) {
        Logger.d(logTag, "addRemoteTrialRec..........remote_id = " + remoteId);
        if (remoteId == null) {
            Logger.e(logTag, "addRemoteTrialRec..........remote_id = null");
            return;
        }
        if (getRemoteTrialLeftTime(remoteId) == 0) {
            Logger.i(logTag, "addRemoteTrialRec..........\u672a\u6dfb\u52a0\u8fc7\u8bd5\u7528\u4fe1\u606f");
            SharedPrefsHelper.getInstance().getTrialPrefs().edit().putLong(remoteId, new Date().getTime()).apply();
            return;
        }
        Logger.w(logTag, "addRemoteTrialRec..........\u5df2\u6dfb\u52a0\u8fc7\u8bd5\u7528\u4fe1\u606f");
    }

    /**
     * Empty string until setInvitedContactsList stores text.
     */
    public String getInvitedContactsList() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(invitedContactsListKey, "");
    }

    public String getTaobaoNewUserKouLing() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(taobaoNewUserKouLingKey, "");
    }

    /**
     * Needs both the old-task flag unset and no pending free-order tip, so the free-order tip
     * takes precedence.
     */
    public boolean isNeedShowOldTaskTip() {
        return !SharedPrefsHelper.getInstance().getPrefs().getBoolean(oldTaskTipShownKey, false) && !isFreeOrderTipNeeded();
    }

    /**
     * Restarts the 24-hour window checked by isNeedUpdateFavoriteKeyImg.
     */
    public void saveFavKeyImgUpgradeTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(favKeyImgUpgradeTimeKey, new Date().getTime()).apply();
    }

    /**
     * One value per task under uMoneyTaskKey plus the task name; getUMoneyTask returns null for
     * tasks never set.
     */
    public void setUMoneyTask(String task, String value) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(uMoneyTaskKey + task, value).apply();
    }

    /**
     * Appends without a duplicate check, so showing the same notice twice stores its id twice.
     */
    public void addShowedAdNotice(String noticeId) {
        List<String> list = getShowedAdNotices();
        list.add(noticeId);
        SharedPrefsHelper helper = SharedPrefsHelper.getInstance();
        String json = JSON.toJSONString(list);
        helper.getPrefs().edit().putString(showedAdNoticeKey, json).apply();
    }

    /**
     * Paired with setInvitedContacts; false by default.
     */
    public boolean isInvitedContacts() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(isInvitedContactsKey, false);
    }

    public boolean isTaskEnable() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(taskEnableKey, false);
    }

    /**
     * Off by default; setOpenNotiControl writes it and startNotificationServiceIfNeeded reads it.
     */
    public boolean isOpenNotiControl() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(openNotiControlKey, false);
    }

    /**
     * Saving errors also stamps the image load time, restarting the window of isImageLoadExpired;
     * an empty or null table changes nothing.
     */
    public void saveUrlErrors(Hashtable<String, Integer> errors) {
        if (errors != null && errors.size() != 0) {
            saveImageLoadTime();
            SharedPrefsHelper helper = SharedPrefsHelper.getInstance();
            String error_json = JSON.toJSONString(errors);
            helper.getPrefs().edit().putString("ixtetro_url_error", error_json).apply();
        }
    }

    public void setCurrentInviteExtra(int extra) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(currentInviteExtraKey, extra).apply();
    }

    /**
     * One-way flag; isBuyed and isBuyedRemotesEnabled read it.
     */
    public void setBuyed() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(booleanBuyedKey, true).apply();
    }

    /**
     * Keeps at most four ids: a new id goes to the end and, when that makes five, the oldest at
     * index 0 is dropped, so [a, b, c, d] plus e gives [b, c, d, e]. An id already present keeps
     * its place, and widgets are refreshed after the write.
     */
    public void addWidgetRemoteId(String remoteId) {
        if (remoteId != null && !"".equals(remoteId)) {
            List<String> list = getWidgetRemoteIds();
            if (list == null) {
                list = new ArrayList<>();
            }
            if (!list.contains(remoteId)) {
                list.add(remoteId);
            }
            if (list.size() > 4) {
                list.remove(0);
            }
            SharedPrefsHelper.getInstance().getPrefs().edit().putString(widgetRemoteIdsKey, JSON.toJSONString(list)).apply();
            WidgetSendHelper.getInstance().initWidgetRemotes();
        }
    }

    /**
     * Uses the same per-user key as setShop, with 0 standing for no user.
     */
    public boolean isShop() {
        long userId = getCurrentUser() != null ? getCurrentUser().getId() : 0L;
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(isShopKey + userId, false);
    }

    public String getUMoneyTask(String task) {
        return SharedPrefsHelper.getInstance().getPrefs().getString(uMoneyTaskKey + task, null);
    }

    /**
     * True until setOrderAddressImgTipShown stores the flag.
     */
    public boolean isNeedOrderAddressImgTip() {
        return !SharedPrefsHelper.getInstance().getPrefs().getBoolean(orderAddressImgTipKey, false);
    }

    /**
     * Saves through LoginClient, caches the user and sets the has-logined flag; a null user is
     * ignored. The login setting read by isAppReady is not touched here.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        LoginClient.saveUserInfo(userInfo, context);
        currentUser = userInfo;
        setHasLogined(true);
    }

    public void setCurrentInviteReward(int reward) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(currentInviteRewardKey, reward).apply();
    }

    /**
     * Restarts the 24-hour window checked by isImageLoadExpired.
     */
    public void saveImageLoadTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(lastLoadImageTimeKey, new Date().getTime()).apply();
    }

    /**
     * Unbounded counter read by isAppFirstRun and getAppRunTimes.
     */
    public void increaseAppRunTimes() {
        int run_times = SharedPrefsHelper.getInstance().getPrefs().getInt(appRunTimesKey, 0);
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(appRunTimesKey, run_times + 1).apply();
    }

    public boolean isJoinShop() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(joinShopKey, false);
    }

    /**
     * -2, TTQIAN_STATE_UNKNOWN, is returned until a state is stored.
     */
    public int getTtqianInstalledState() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(ttqianInstalledStateKey, -2);
    }

    /**
     * Rolling 24 hours since saveOrderRemindTime; an order never reminded has time 0, so the
     * answer is false.
     */
    public boolean isOrderRemindedRecently(long orderId) {
        long remindTime = SharedPrefsHelper.getInstance().getOrderPrefs().getLong(orderRemindTimeKey + orderId, 0);
        return new Date().getTime() - remindTime < dayMillis;
    }

    /**
     * logout writes null here, which removes the entry so getWeixinQrcodeUrl returns null.
     */
    public void setWeixinQrcodeUrl(String url) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(weixinQrcodeUrlKey, url).apply();
    }

    public void setLocalContactsData(String localData) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(localContactsDataKey, localData).apply();
    }

    public void saveMessageLoadTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(lastLoadMessageTimeKey, new Date().getTime()).apply();
    }

    /**
     * Drops the cache, removes the stored JSON by writing null, and writes false to the tip flag
     * so a later free order shows its tip again.
     */
    public void clearFreeOrder() {
        freeOrder = null;
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(freeOrderInfoKey, null).apply();
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(freeOrderTipShowKey, false).apply();
    }

    /**
     * One value per code under uiOrientationKey plus the code; 1 when nothing was saved.
     */
    public int getUiOrientation(int code) {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(uiOrientationKey + code, 1);
    }

    /**
     * The counter takes 0, 1 or 2: while it is 0 or 1, show stores 1 and no-show stores 0; once
     * above 1 it is pinned at 2. isNeedWxLoginTip fires at 1, isNeedShowWxLogin stops at 2, and
     * disableWxLoginTip jumps straight to 2.
     */
    public void updateWxLoginCount(boolean show) {
        SharedPreferences preferences = SharedPrefsHelper.getInstance().getPrefs();
        int count = 0;
        if (preferences.getInt(wxLoginCountKey, 0) <= 1) {
            if (show) {
                count = 1;
            }
        } else {
            count = 2;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(wxLoginCountKey, count).apply();
    }

    public void setLocationDenyDialogShown() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(locationDenyDialogShowKey, true).apply();
    }

    /**
     * Stored under the same per-code key that getUiOrientation reads.
     */
    public void saveUiOrientation(int ui_orientation, int code) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(uiOrientationKey + code, ui_orientation).apply();
    }

    /**
     * One-way flag with no reader among the methods here.
     */
    public void setFreeOrderClicked() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(freeOrderClickedKey, true).apply();
    }

    public int getCurrentInviteExtra() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(currentInviteExtraKey, 0);
    }

    /**
     * Empty string until saveUrlErrors stores a non-empty table.
     */
    public String getUrlError() {
        return SharedPrefsHelper.getInstance().getPrefs().getString("ixtetro_url_error", "");
    }

    /**
     * Sets the counter to 2, which both wx checks treat as done.
     */
    public void disableWxLoginTip() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(wxLoginCountKey, 2).apply();
    }

    public void saveLocationForBigData(String locationForBigData) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(locationForBigDataKey, locationForBigData).apply();
    }

    /**
     * Requires a signed-in user since the key ends with getCurrentUser().getId().
     */
    public void setAgreementStatus(boolean agreed) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(agreementStatusKey + getCurrentUser().getId(), agreed).apply();
    }

    /**
     * Removes the first task with the id, then saves the same list through saveCompletedTasks; a
     * null or empty list saves nothing.
     */
    public void removeCompletedTask(List<TaskItem> tasks, int taskId) {
        if (tasks != null && tasks.size() != 0) {
            Iterator<TaskItem> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == taskId) {
                    iterator.remove();
                    break;
                }
            }
            getInstance().saveCompletedTasks(tasks);
        }
    }

    public int getCurrentInviteReward() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(currentInviteRewardKey, 0);
    }

    /**
     * Returns null whenever the login setting is off, even if a user is cached; otherwise the
     * cached user, loaded once from LoginClient. A null load leaves the cache null, so the next
     * call tries again.
     */
    public UserInfo getCurrentUser() {
        if (!isAppReady()) {
            return null;
        }
        UserInfo user = currentUser;
        if (user != null) {
            return user;
        }
        return currentUser = LoginClient.loadUserInfo(context);
    }

    /**
     * The air advanced-set values live in preferences owned by AirAdvancedSet, keyed by a fixed
     * prefix plus the remote id.
     */
    public void setAirCountNumber(String remoteId, int count) {
        AirAdvancedSet.getInstance().getCountPrefs().edit().putInt("air_advanceset_count_number" + remoteId, count).apply();
    }

    public void setLuckyDrawState(int state) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(luckyDrawStateKey, state).apply();
    }

    /**
     * Null stores an empty string rather than removing the key.
     */
    public void saveUserBoughtInfo(UserBoughtInfo info) {
        String json = info != null ? JSON.toJSONString(info) : "";
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(userBoughtInfoKey, json).apply();
    }

    /**
     * Requires a signed-in user; false for a user never recorded.
     */
    public boolean getAgreementStatus() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(agreementStatusKey + getCurrentUser().getId(), false);
    }

    public boolean isRemoteUploaded(String remoteId) {
        return remoteId != null && !remoteId.equals("") && SharedPrefsHelper.getInstance().getRemoteCountPrefs().getBoolean(remoteId + "&uploaded", false);
    }

    public void setAirSendsCountNumber(String remoteId, int count) {
        AirAdvancedSet.getInstance().getSendsCountPrefs().edit().putInt("air_advanceset_count_sends_number" + remoteId, count).apply();
    }

    public void setMainPageTabIndex(int index) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(mainPageTabIndexKey, index).apply();
    }

    public void setUserFirstTime(long userFirstTime) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(userFirstTimeKey, userFirstTime).apply();
    }

    /**
     * Day count kept by updateActiveDays; 0 before the first count.
     */
    public int getActiveDays() {
        int days = SharedPrefsHelper.getInstance().getPrefs().getInt(activeDaysKey, 0);
        Logger.d(logTag, "getActiveDays..............获取app活跃天数.....days = " + days);
        return days;
    }

    /**
     * 2 is returned when no type was stored.
     */
    public int getLastVideoAdType() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(lastVideoAdTypeKey, 2);
    }

    /**
     * A new empty info when nothing is stored, so callers get an object rather than null in that
     * case.
     */
    public UserBoughtInfo getUserBoughtInfo() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(userBoughtInfoKey, null);
        if (json == null) {
            return new UserBoughtInfo();
        }
        return JSON.parseObject(json, UserBoughtInfo.class);
    }

    public boolean isRepeatVibratable() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(repeatVibratableKey, false);
    }

    public void setAirSubtractCountNumber(String remoteId, int count) {
        AirAdvancedSet.getInstance().getSubtractCountPrefs().edit().putInt("air_advanceset_count_subtract_number" + remoteId, count).apply();
    }

    /**
     * One id per user; without a signed-in user the call does nothing.
     */
    public void setMewAuthId(int mewAuthId) {
        if (getCurrentUser() == null) {
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(mewAuthIdKey + getCurrentUser().getId(), mewAuthId).apply();
    }

    /**
     * Requires a signed-in user since the key ends with that user's id.
     */
    public void setUserServicePosition(String servicePosition) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(userServicePositionKey + getCurrentUser().getId(), servicePosition).apply();
    }

    public long getUserFirstTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(userFirstTimeKey, 0);
    }

    /**
     * Flag written by saveSysRotateState; false when it never ran or the setting was missing.
     */
    public boolean isSysRotateBeforeStartup() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(sysRotateBeforeStartupKey, false);
    }

    public void setAirIntervalTime(String remoteId, long time) {
        AirAdvancedSet.getInstance().getIntervalPrefs().edit().putLong("air_advanceset_interval_time" + remoteId, time).apply();
    }

    /**
     * Loads the snapshot, marks it checked and saves it, so isMoneyInfoChanged returns false until
     * the assets differ again; with no snapshot nothing happens.
     */
    public void setMoneyInfoChecked() {
        MoneyInfo info = getMoneyInfo();
        moneyInfo = info;
        if (info != null) {
            info.setChecked(true);
            saveMoneyInfo(moneyInfo);
        }
    }

    /**
     * Null removes the key so getUserVerify returns null.
     */
    public void setUserVerify(String userVerify) {
        if (userVerify == null) {
            SharedPrefsHelper.getInstance().getPrefs().edit().remove(userVerifyKey).apply();
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(userVerifyKey, userVerify).apply();
    }

    /**
     * Parses the stored list each call; a parse failure is printed and gives null.
     */
    public List<AdEntity> getAdTips() {
        String adTipsJson = SharedPrefsHelper.getInstance().getPrefs().getString(adTipsKey, null);
        try {
            return JSON.parseObject(adTipsJson, new TypeReference<List<AdEntity>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getLocalContactsData() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(localContactsDataKey, "");
    }

    /**
     * Requires a signed-in user; null when no position was stored for that user.
     */
    public String getUserServicePosition() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(userServicePositionKey + getCurrentUser().getId(), null);
    }

    public boolean isShortcutCreated() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(shortcutKey, false);
    }

    public void setAirOperation(String remoteId, boolean operation) {
        AirAdvancedSet.getInstance().getOperationPrefs().edit().putBoolean("air_advanceset_isoperation" + remoteId, operation).apply();
    }

    public void setMoneyInfoGuideShown() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(moneyInfoGuideKey, true).apply();
    }

    /**
     * One time per id under childTasteKey plus the id; getChildTaste returns 0 for ids never set.
     */
    public void setChildTaste(long id, long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(childTasteKey + id, time).apply();
    }

    public int getAirCountNumber(String remoteId) {
        return AirAdvancedSet.getInstance().getCountPrefs().getInt("air_advanceset_count_number" + remoteId, 0);
    }

    /**
     * Maps a message type to an Advertisement: most types first look up a stored message by a
     * fixed id and otherwise build a default with fixed links; a few types always build a fresh
     * message, MSG_TYPE_CUSTOM returns only the stored message, possibly null, and unknown types
     * give null.
     */
    public Advertisement getMessage(int msgType) {
        switch (msgType) {
            // Stored id "1" answers this type as well as MSG_TYPE_SOCKET and MSG_TYPE_USB, so one
            // stored message serves all three.
            case MSG_TYPE_SOCKET_WELCOME: {
                Advertisement msg = getMessageById("1");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setType(MSG_TYPE_SOCKET_WELCOME);
                // The default's id and type both equal the MSG_TYPE_SOCKET_WELCOME value, keeping
                // it apart from stored ids.
                defaultMsg.setId("10000");
                defaultMsg.setAd_link(socketDemoUrl);
                defaultMsg.setImg_url("@drawable/welcomepage3_1");
                defaultMsg.setLink("http://h5.m.taobao.com/awp/core/detail.htm?id=20325736252");
                defaultMsg.setLink_en("http://www.ebay.com/itm/331785952774?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1558.l2649");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.6.G2BF0b&id=536506141953");
                defaultMsg.setLink_jd("http://item.jd.com/1653837162.html");
                defaultMsg.setLink_taobao("https://s.click.taobao.com/GQPChNx");
                defaultMsg.setLink_ebay("http://www.ebay.com/itm/331785952774?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1558.l2649");
                defaultMsg.setLink_aliexpress("http://www.aliexpress.com/store/product/Free-shipping-New-brandremote-Mini-Universal-Remote-Adapter-for/528609_32585672508.html");
                defaultMsg.setLink_amazon("https://www.amazon.com/dp/B01MXNWX6H");
                return defaultMsg;
            }
            // Stored id "3" is shared by this type, MSG_TYPE_AIR_PLUG, MSG_TYPE_USB_A and
            // MSG_TYPE_USB_B.
            case MSG_TYPE_USB_WELCOME: {
                Advertisement msg = getMessageById("3");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setType(MSG_TYPE_USB_WELCOME);
                defaultMsg.setId("10001");
                // The default ad link is the socket demo page here too, not the USB demo page.
                defaultMsg.setAd_link(socketDemoUrl);
                defaultMsg.setImg_url("@drawable/welcomepage3_2");
                defaultMsg.setLink("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_en("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.3.R1jDEy&id=536497281814");
                defaultMsg.setLink_jd("http://item.jd.com/10135438692.html");
                defaultMsg.setLink_taobao("https://s.click.taobao.com/XP1ChNx");
                defaultMsg.setLink_ebay("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_aliexpress("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_amazon("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                return defaultMsg;
            }
            // Only this default carries image URLs for both languages; the other stored-id-3
            // defaults set no image.
            case MSG_TYPE_AIR_PLUG: {
                Advertisement msg = getMessageById("3");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setType(MSG_TYPE_AIR_PLUG);
                defaultMsg.setId("10002");
                defaultMsg.setAd_link(socketDemoUrl);
                defaultMsg.setImg_url("http://imgs.oss.example/ads/airplug1.jpg");
                defaultMsg.setImg_url_en("http://imgs.oss.example/ads/airplug1.jpg");
                defaultMsg.setLink("http://h5.m.taobao.com/awp/core/detail.htm?id=20325736252");
                defaultMsg.setLink_en("http://www.ebay.com/itm/331785952774?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1558.l2649");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.3.R1jDEy&id=536497281814");
                defaultMsg.setLink_jd("http://item.jd.com/1653837162.html");
                defaultMsg.setLink_taobao("https://s.click.taobao.com/XP1ChNx");
                defaultMsg.setLink_ebay("http://www.ebay.com/itm/331785952774?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1558.l2649");
                defaultMsg.setLink_aliexpress("http://www.aliexpress.com/store/product/Free-shipping-New-brandremote-Mini-Universal-Remote-Adapter-for/528609_32585672508.html");
                defaultMsg.setLink_amazon("http://www.amazon.com/dp/B01CNL4QVW");
                return defaultMsg;
            }
            case MSG_TYPE_USB_A: {
                Advertisement msg = getMessageById("3");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setType(MSG_TYPE_USB_A);
                defaultMsg.setId("10003");
                defaultMsg.setAd_link(socketDemoUrl);
                defaultMsg.setLink("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_en("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.3.R1jDEy&id=536497281814");
                defaultMsg.setLink_jd("http://item.jd.com/10135438692.html");
                defaultMsg.setLink_taobao("https://s.click.taobao.com/XP1ChNx");
                defaultMsg.setLink_ebay("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_aliexpress("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_amazon("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                return defaultMsg;
            }
            case MSG_TYPE_USB_B: {
                Advertisement msg = getMessageById("3");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setType(MSG_TYPE_USB_B);
                defaultMsg.setId("10004");
                defaultMsg.setAd_link(socketDemoUrl);
                defaultMsg.setLink("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_en("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.3.R1jDEy&id=536497281814");
                defaultMsg.setLink_jd("http://item.jd.com/10135438692.html");
                defaultMsg.setLink_taobao("https://s.click.taobao.com/XP1ChNx");
                defaultMsg.setLink_ebay("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_aliexpress("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                defaultMsg.setLink_amazon("http://h5.m.taobao.com/awp/core/detail.htm?id=526051050559");
                return defaultMsg;
            }
            // Always built fresh; no stored message can replace it.
            case MSG_TYPE_AC_REMOTE: {
                Advertisement msg = new Advertisement();
                msg.setType(MSG_TYPE_AC_REMOTE);
                msg.setId("10005");
                msg.setAd_link(socketDemoUrl);
                msg.setLink("http://item.jd.com/10030975097.html");
                msg.setLink_en("http://www.aliexpress.com/store/product/Tim-home-air-conditioning-universal-infrared-remote-control-TV-shake/528609_2008318319.html");
                msg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.12.yiGpPD&id=536401075087");
                msg.setLink_jd("http://item.jd.com/10030975097.html");
                msg.setLink_taobao("https://s.click.taobao.com/CYeBhNx");
                msg.setLink_ebay("http://www.ebay.com/itm/231853440538?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1555.l2649");
                msg.setLink_aliexpress("http://www.aliexpress.com/store/product/Tim-home-air-conditioning-universal-infrared-remote-control-TV-shake/528609_2008318319.html");
                msg.setLink_amazon("http://www.amazon.com/dp/B01CNTBB26");
                return msg;
            }
            // Falls back to a default with id 10006 when stored id "1" is missing.
            case MSG_TYPE_SOCKET: {
                Advertisement msg = getMessageById("1");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setId("10006");
                defaultMsg.setType(MSG_TYPE_SOCKET);
                defaultMsg.setAd_link(socketDemoUrl);
                defaultMsg.setLink("http://h5.m.taobao.com/awp/core/detail.htm?id=20325736252");
                defaultMsg.setLink_en("http://www.ebay.com/itm/331785952774?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1558.l2649");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.6.G2BF0b&id=536506141953");
                defaultMsg.setLink_jd("http://item.jd.com/1653837162.html");
                defaultMsg.setLink_taobao("https://s.click.taobao.com/GQPChNx");
                defaultMsg.setLink_ebay("http://www.ebay.com/itm/331785952774?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1558.l2649");
                defaultMsg.setLink_aliexpress("http://www.aliexpress.com/store/product/Free-shipping-New-brandremote-Mini-Universal-Remote-Adapter-for/528609_32585672508.html");
                defaultMsg.setLink_amazon("https://www.amazon.com/dp/B01MXNWX6H");
                return defaultMsg;
            }
            // Same stored id "1" as the socket types, but the default points its ad link at
            // usbDemoUrl.
            case MSG_TYPE_USB: {
                Advertisement msg = getMessageById("1");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setId("10007");
                defaultMsg.setType(MSG_TYPE_USB);
                defaultMsg.setAd_link(usbDemoUrl);
                defaultMsg.setLink("http://h5.m.taobao.com/awp/core/detail.htm?id=20325736252");
                defaultMsg.setLink_en("http://www.aliexpress.com/store/product/Free-shipping-New-brandremote-Mini-Universal-Remote-Adapter-for/528609_32585672508.html");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a220o.1000855.w4023-14776824992.6.G2BF0b&id=536506141953");
                defaultMsg.setLink_jd("http://item.jd.com/1653837162.html");
                defaultMsg.setLink_taobao("https://s.click.taobao.com/GQPChNx");
                defaultMsg.setLink_ebay("http://www.ebay.com/itm/331785952774?ssPageName=STRK:MESELX:IT&_trksid=p3984.m1558.l2649");
                defaultMsg.setLink_aliexpress("http://www.aliexpress.com/store/product/Free-shipping-New-brandremote-Mini-Universal-Remote-Adapter-for/528609_32585672508.html");
                defaultMsg.setLink_amazon("https://www.amazon.com/dp/B01MXNWX6H");
                return defaultMsg;
            }
            // Stored id "4"; the default fills only the generic, JD, AliExpress and Amazon links.
            case MSG_TYPE_EDA: {
                Advertisement msg = getMessageById("4");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setId("10008");
                defaultMsg.setType(MSG_TYPE_EDA);
                defaultMsg.setAd_link(edaDemoUrl);
                defaultMsg.setLink("http://z.jd.com/project/details/65297.html");
                defaultMsg.setLink_jd("http://z.jd.com/project/details/65297.html");
                defaultMsg.setLink_aliexpress("https://it.aliexpress.com/store/product/BrandRemoteControl-super-remote-control-all-kinds-of-infrared-appliances/528609_32751001244.html");
                defaultMsg.setLink_amazon("https://www.amazon.com/dp/B01M6UPF1P");
                return defaultMsg;
            }
            // Built fresh with only id, type and the promotion page.
            case MSG_TYPE_PROMOTION: {
                Advertisement msg = new Advertisement();
                msg.setId("10009");
                msg.setType(MSG_TYPE_PROMOTION);
                msg.setAd_link(promotionUrl);
                return msg;
            }
            // Built fresh with only id, type and the charity index page.
            case MSG_TYPE_CHARITY: {
                Advertisement msg = new Advertisement();
                msg.setId("10010");
                msg.setType(MSG_TYPE_CHARITY);
                msg.setAd_link(charityIndexUrl);
                return msg;
            }
            // Unlike the other defaults, this one uses id "5", the same as the stored id it stands
            // in for.
            case MSG_TYPE_SWITCH: {
                Advertisement msg = getMessageById("5");
                if (msg != null) {
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setId("5");
                defaultMsg.setType(MSG_TYPE_SWITCH);
                defaultMsg.setAd_link(switchIndexUrl);
                defaultMsg.setLink("https://detail.tmall.com/item.htm?spm=a1z10.3-b.w4011-14798173850.59.Vv2KnN&id=542550221934&rn=d8b31a243cabc75987fcfe31757c6930&abbucket=5");
                defaultMsg.setLink_en("https://www.amazon.com/dp/B01N6ELVS5");
                defaultMsg.setLink_tianmao("https://detail.tmall.com/item.htm?spm=a1z10.3-b.w4011-14798173850.59.Vv2KnN&id=542550221934&rn=d8b31a243cabc75987fcfe31757c6930&abbucket=5");
                defaultMsg.setLink_jd("https://item.jd.com/11191136545.html");
                defaultMsg.setLink_taobao("https://item.taobao.com/item.htm?spm=2013.1.0.0.vYGsn9&id=542542202367");
                defaultMsg.setLink_aliexpress("https://www.aliexpress.com/store/product/Brand-smart-home-switch-Removable-switch-without-wires-remote-control-up-to-30m-signal-wear-walls/528609_32777876538.html?spm=2114.12010608.0.0.9Apqxq");
                defaultMsg.setLink_amazon("https://www.amazon.com/dp/B01N6ELVS5");
                return defaultMsg;
            }
            // A stored message is kept but gets ubangUrl when its ad link is empty, so callers
            // always receive an ad link for this type.
            case MSG_TYPE_UBANG: {
                Advertisement msg = getMessageById("6");
                if (msg != null) {
                    if (TextUtils.isEmpty(msg.getAd_link())) {
                        msg.setAd_link(ubangUrl);
                    }
                    return msg;
                }
                Advertisement defaultMsg = new Advertisement();
                defaultMsg.setId("10012");
                defaultMsg.setType(MSG_TYPE_UBANG);
                defaultMsg.setAd_link(ubangUrl);
                return defaultMsg;
            }
            // The user id is appended as a query parameter only when a user with a token is signed
            // in; otherwise the bare page is used.
            case MSG_TYPE_ELECTRICIAN: {
                Advertisement msg = new Advertisement();
                msg.setId("10013");
                msg.setType(MSG_TYPE_ELECTRICIAN);
                if (getInstance().isAppReady() && getInstance().getCurrentUser() != null && getInstance().getCurrentUser().getToken() != null) {
                    msg.setAd_link("https://h5.mall.example/h5/app/icontrol/electrician/index.html?userid="
                            + getInstance().getCurrentUser().getId());
                    return msg;
                }
                msg.setAd_link("https://h5.mall.example/h5/app/icontrol/electrician/index.html");
                return msg;
            }
            case MSG_TYPE_DEMO_VIDEO: {
                Advertisement msg = new Advertisement();
                msg.setId("10014");
                msg.setType(MSG_TYPE_DEMO_VIDEO);
                msg.setAd_link(demoVideoUrl);
                return msg;
            }
            // No default: returns whatever is stored under id "18", or null.
            case MSG_TYPE_CUSTOM:
                return getMessageById("18");
            default:
                return null;
        }
    }

    public String getUserVerify() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(userVerifyKey, null);
    }

    /**
     * The first call ever stamps now and returns whether the user has the IR_USER tag; afterwards
     * a stamp from today gives false, otherwise it stamps now and returns true. Because the stamp
     * is written before returning, asking twice on a new day gives true then false.
     */
    public boolean isNeedGetDailyReward() {
        long rewardTime = SharedPrefsHelper.getInstance().getPrefs().getLong(getDailyRewardKey, 0);
        if (rewardTime == 0) {
            saveDailyRewardTime();
            return UserTagHelper.INSTANCE.hasTag(UserType.IR_USER.getValue());
        }
        if (DateUtils.isToday(rewardTime)) {
            return false;
        }
        saveDailyRewardTime();
        return true;
    }

    /**
     * The list is stored as JSON per remote; getAirSendsStateList parses it back.
     */
    public void setAirSendsStateList(String remoteId, List<AirSendsState> states) {
        String json = JSON.toJSONString(states);
        AirAdvancedSet.getInstance().getSendsStatePrefs().edit().putString("air_advanceset_sends_state_list" + remoteId, json).apply();
    }

    /**
     * Empty string from getMyInviteCode until a code is stored.
     */
    public void setMyInviteCode(String code) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(myInviteCodeKey, code).apply();
    }

    public void setNoticeBg(int noticeBg) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(noticeBgKey, noticeBg).apply();
    }

    public int getAirSendsCountNumber(String remoteId) {
        return AirAdvancedSet.getInstance().getSendsCountPrefs().getInt("air_advanceset_count_sends_number" + remoteId, 0);
    }

    /**
     * Loads the stored snapshot only while the cache is empty; an empty stored string leaves it
     * null.
     */
    public MoneyInfo getMoneyInfo() {
        if (moneyInfo == null) {
            String json = SharedPrefsHelper.getInstance().getPrefs().getString(moneyInfoKey, null);
            if (json != null && !TextUtils.isEmpty(json)) {
                moneyInfo = JSON.parseObject(json, MoneyInfo.class);
            }
        }
        return moneyInfo;
    }

    public int getNoticeBg() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(noticeBgKey, 0);
    }

    /**
     * Stores the day number, epoch milliseconds divided by dayMillis, so the day changes at UTC
     * midnight rather than local midnight; for example, 172800000 ms is day 2. The first call with
     * a new number writes it and returns true.
     */
    public boolean isFirstOpenToday() {
        long lastDay = SharedPrefsHelper.getInstance().getPrefs().getLong(lastOpenTimeDayKey, 0);
        long today = new Date().getTime() / dayMillis;
        if (today != lastDay) {
            SharedPrefsHelper.getInstance().getPrefs().edit().putLong(lastOpenTimeDayKey, today).apply();
            return true;
        }
        return false;
    }

    /**
     * In-memory value, 0 in a new instance.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Marks today as checked for isAppUpdateCheckNeeded.
     */
    public void saveAppUpdateTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(appUpdateTimeKey, new Date().getTime()).apply();
    }

    /**
     * isUserVibratable defaults to true, so vibration is on until this writes false.
     */
    public void saveUserVibratable(boolean isVibratable) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(vibratableKey, isVibratable).apply();
    }

    public int getAirSubtractCountNumber(String remoteId) {
        return AirAdvancedSet.getInstance().getSubtractCountPrefs().getInt("air_advanceset_count_subtract_number" + remoteId, 0);
    }

    public boolean isLocationDenyDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(locationDenyDialogShowKey, false);
    }

    public String getWeixinQrcodeUrl() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(weixinQrcodeUrlKey, null);
    }

    public boolean isBuyed() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(booleanBuyedKey, false);
    }

    /**
     * Null params store an empty string, which getAppParams turns back into null.
     */
    public void setAppParams(JSONObject params) {
        String json = params == null ? "" : params.toJSONString();
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(appParamsKey, json).apply();
    }

    /**
     * Paired with isNeedLogin; false by default.
     */
    public void setNeedLogin(boolean needLogin) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(needLoginKey, needLogin).apply();
    }

    /**
     * Paired with isVoicePrompt; off by default.
     */
    public void saveUserVoicePrompt(boolean isVoicePrompt) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(voicePromptKey, isVoicePrompt).apply();
    }

    /**
     * 0 when no interval was stored for the remote.
     */
    public long getAirIntervalTime(String remoteId) {
        return AirAdvancedSet.getInstance().getIntervalPrefs().getLong("air_advanceset_interval_time" + remoteId, 0);
    }

    public String getLocationForBigData() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(locationForBigDataKey, "");
    }

    /**
     * 95 by default, which is one of the keys in widgetAlphaMap.
     */
    public int getWidgetBackgroundAlpha() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(widgetBackgroundAlphaKey, 95);
    }

    public boolean isUserVibratable() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(vibratableKey, true);
    }

    public void setAppParamsTime(long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(appParamsTimeKey, time).apply();
    }

    /**
     * Paired with isNeedPreload; false by default.
     */
    public void setNeedPreload(boolean needPreload) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(needPreloadKey, needPreload).apply();
    }

    /**
     * getWidgetBackgroundRes looks the stored value up in widgetAlphaMap, whose keys are 5, 15 and
     * so on up to 95.
     */
    public void setWidgetBackgroundAlpha(int alpha) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putInt(widgetBackgroundAlphaKey, alpha).apply();
    }

    /**
     * Defaults to true for a remote with nothing stored.
     */
    public boolean isAirOperation(String remoteId) {
        return AirAdvancedSet.getInstance().getOperationPrefs().getBoolean("air_advanceset_isoperation" + remoteId, true);
    }

    /**
     * Falls back to BaseRemoteActivity.TAB_REMOTE when no tab was saved.
     */
    public int getMainPageTabIndex() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(mainPageTabIndexKey, BaseRemoteActivity.TAB_REMOTE);
    }

    /**
     * Fills the map if needed and returns the drawable for the stored alpha; for example, the
     * default 95 gives the _5 image.
     */
    public int getWidgetBackgroundRes() {
        initWidgetAlphaMap();
        int alpha = getWidgetBackgroundAlpha();
        Logger.w("WidgetAlpha", "Widget Backgroud Alpha is " + alpha);
        return widgetAlphaMap.get(alpha).intValue();
    }

    public boolean isVoicePrompt() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(voicePromptKey, false);
    }

    /**
     * Writes the setting that isAppReady reads, and so gates getCurrentUser.
     */
    public void setLogin(boolean login) {
        SettingsUtil.setLogin(IControlApplication.getAppContext(), login);
    }

    /**
     * isNeedShowDailyTaskDialog defaults to true.
     */
    public void setNeedShowDailyTaskDialog(boolean isShowed) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(needShowDailyTaskDialogKey, isShowed).apply();
    }

    /**
     * Keeps the first four ids when given more, unlike addWidgetRemoteId, which drops the oldest;
     * the list must not be null, and widgets are refreshed after the write.
     */
    public void saveWidgetRemoteIds(List<String> remoteIds) {
        List<String> ids = remoteIds.size() > 4 ? remoteIds.subList(0, 4) : remoteIds;
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(widgetRemoteIdsKey, JSON.toJSONString(ids)).apply();
        WidgetSendHelper.getInstance().initWidgetRemotes();
    }

    /**
     * Null when nothing is stored or the JSON does not parse.
     */
    public List<AirSendsState> getAirSendsStateList(String remoteId) {
        String json = AirAdvancedSet.getInstance().getSendsStatePrefs().getString("air_advanceset_sends_state_list" + remoteId, null);
        try {
            return JSON.parseArray(json, AirSendsState.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks one message for a position by weight: it sums the levels of the filtered messages,
     * then walks them round-robin and accepts each with a chance of about level over the total,
     * drawn in hundredths. One filtered message is returned directly, and none, or several with a
     * zero total, give null.
     */
    public Advertisement getRandomMessage(int position) {
        List<Advertisement> msgs = getMessages();
        if (msgs != null && msgs.size() != 0) {
            List<Advertisement> filterMsgs = AdClickHandler.filterByPosition(msgs, position);
            int it_index = 0;
            int msg_weights = 0;
            for (int i = filterMsgs.size() - 1; i >= 0; i--) {
                msg_weights += filterMsgs.get(i).getLevel();
            }
            Logger.d(logTag,
                    "getMessage............######..............\u8fc7\u6ee4\u65e0\u6548\u6570\u636e\u540e msgs.size = "
                            + msgs.size() + " , msg_weights = " + msg_weights);
            Random r = new Random();
            if (filterMsgs.size() > 1 && msg_weights > 0) {
                // 按权重随机选取一条
                while (true) {
                    Advertisement rand_msg = filterMsgs.get(it_index % filterMsgs.size());
                    // For example, levels 1 and 3 give a total of 4: the first is accepted when
                    // nextInt(100) is below 25, and the second when it is below 75.
                    float weight = rand_msg.getLevel() * 1.0F / msg_weights;
                    if (r.nextInt(100) * 1.0F / 100.0F < weight) {
                        Logger.i(logTag,
                                "getMessage............######..............msg: " + rand_msg.getName()
                                        + " \u88ab\u968f\u673a\u9009\u4e2d\uff0c\u8fd4\u56de");
                        return rand_msg;
                    }
                    it_index++;
                }
            }
            if (filterMsgs.size() == 1) {
                Logger.i(logTag,
                        "getMessage............######..............\u53ea\u6709\u4e00\u4e2a\u63a8\u9001\u6d88\u606f\u6570\u636e\uff0c\u8fd4\u56de ");
                return filterMsgs.get(0);
            }
            Logger.w(logTag, "getMessage............@@@@@@@......\u8fd4\u56de\u7a7a");
            return null;
        }
        Logger.w(logTag,
                "getMessage............######..............\u65e0\u63a8\u9001\u6d88\u606f\uff08\u6b22\u8fce\u9875\u9762\u5e7f\u544a\uff09");
        return null;
    }

    /**
     * An empty list when nothing is stored, so callers can add to the result.
     */
    public List<String> getWidgetRemoteIds() {
        List<String> list = new ArrayList<>();
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(widgetRemoteIdsKey, null);
        return json != null ? JSON.parseObject(json, new TypeReference<List<String>>() {
        }) : list;
    }

    /**
     * Clears the login setting first, then logs the user out through LoginClient and clears data
     * held by many managers. It also broadcasts a logout intent, closes a connected socket or
     * super device, clears the user's Google login flag and sends event 50001. currentUser is not
     * set to null here, but getCurrentUser returns null once the login setting is off.
     */
    public void logout() {
        getInstance().setLogin(false);
        new LoginClient(IControlApplication.getAppContext()).logout(currentUser);
        ScaleDataManager.getInstance().clear();
        getInstance().setFirstGold(0);
        ControlModeManager.getInstance().setMode(3);
        Intent intent = new Intent("com.elnotra.broadcast.logout");
        // Limits the logout broadcast to receivers in this package.
        intent.setPackage(IControlApplication.getPackageNameCached());
        IControlApplication.getApp().sendBroadcast(intent);
        WifiPlugManager.getInstance().clear();
        RfDeviceManager.getInstance().clear();
        SmartSceneData.getInstance().clear();
        WifiPlugManager.getInstance().setCurrentData(new PlugCurrentData());
        getInstance().clearFreeOrder();
        getInstance().setWeixinQrcodeUrl(null);
        PayManager.getInstance().setPayInfo(null);
        IrHelpDataStore.INSTANCE.clear();
        // Only the two listed device types are closed and released; another connected device stays
        // as it is.
        if (DeviceManager.getInstance().isConnected()) {
            DeviceType devType = DeviceManager.getInstance().getCurrentDeviceType();
            Log.e(logTag, "UpDeviceInfo....devType=" + devType);
            if (devType == DeviceType.TQ_IR_SOCKET_OUTLET && DeviceManager.getInstance().getCurrentDevice() != null) {
                DeviceManager.getInstance().getCurrentDevice().close();
                DriveSettings.setSocketDriveSetting(null);
                DeviceManager.getInstance().releaseDevice(UserInfoActivity.class);
            } else if (devType == DeviceType.TQ_SUPER && DeviceManager.getInstance().getCurrentDevice() != null) {
                DeviceManager.getInstance().getCurrentDevice().close();
                DriveSettings.setSocketDriveSetting(null);
                DeviceManager.getInstance().releaseDevice(UserInfoActivity.class);
            }
        }
        getInstance().setUserGoogleLogin(false);
        new Event(50001).send();
    }

    public void saveAutoOpenBt(boolean isAutoOpen) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(autoOpenBtKey, isAutoOpen).apply();
    }

    public void setNeedShowWelcomePage(boolean show) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(needShowWelcomePageKey, show).apply();
    }

    /**
     * Uses the cached list while the soft reference still holds a non-empty list; otherwise it
     * parses every string value in the message preferences and caches the result. An empty store
     * gives null. AdClickHandler.checkMessages runs before each return of a list, twice after a
     * rebuild.
     */
    public List<Advertisement> getMessages() {
        List<Advertisement> msgs;
        if (messagesCache.get() != null && messagesCache.get().size() > 0) {
            msgs = messagesCache.get();
        } else {
            msgs = new ArrayList<>();
            Map<String, ?> msgMap = SharedPrefsHelper.getInstance().getMessagePrefs().getAll();
            Logger.d(logTag, "getMessage............######..............msgMap = " + msgMap);
            if (msgMap == null || msgMap.size() == 0) {
                Logger.w(logTag,
                        "getMessage............######..............\u65e0\u63a8\u9001\u6d88\u606f\uff08\u6b22\u8fce\u9875\u9762\u5e7f\u544a\uff09");
                return null;
            }
            Logger.d(logTag, "getMessage............######..............msgMap.size = " + msgMap.size());
            for (Object msg_str : msgMap.values()) {
                Logger.d(logTag, "getMessage............######..............msg_json = " + msg_str);
                // Values that are not strings are skipped, so only entries written by saveMessage
                // become messages.
                if (msg_str != null && msg_str instanceof String) {
                    Advertisement msg = JSON.parseObject((String) msg_str, Advertisement.class);
                    msgs.add(msg);
                    Logger.d(logTag, "getMessage............######..............msg = " + msg + " , msgs.size = " + msgs.size());
                }
            }
            AdClickHandler.checkMessages(msgs);
            messagesCache = new SoftReference<>(msgs);
        }
        AdClickHandler.checkMessages(msgs);
        return msgs;
    }

    /**
     * Null both when the id has no entry and when its JSON fails to parse.
     */
    public Advertisement getMessageById(String id) {
        String message_str = SharedPrefsHelper.getInstance().getMessagePrefs().getString(id, null);
        if (message_str == null) {
            return null;
        }
        try {
            return JSON.parseObject(message_str, Advertisement.class);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isBigDataGuideShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(hasShowBigDataGuideKey, false);
    }

    /**
     * Reads preferences directly rather than the cache; with no stored order or no update date it
     * counts as expired, otherwise it expires when the update date is not today.
     */
    public boolean isFreeOrderExpired() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(freeOrderInfoKey, null);
        if (json != null) {
            FreeOrder order = JSON.parseObject(json, FreeOrder.class);
            if (order.getUpdateDate() == null) {
                return true;
            }
            return !DateUtils.isToday(order.getUpdateDate().getTime());
        }
        return true;
    }

    public void setBpAgeShow(boolean show) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(bpAgeShowKey, show).apply();
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Filters by position, then sorts by id text, not number, so "10" comes before "9"; null when
     * there are no messages at all.
     */
    public List<Advertisement> getSortedMessages(int position) {
        List<Advertisement> msgs = getMessages();
        if (msgs != null && msgs.size() != 0) {
            List<Advertisement> filterMsgs = AdClickHandler.filterByPosition(msgs, position);
            Collections.sort(filterMsgs, new Comparator<Advertisement>() {
                @Override
                public int compare(Advertisement lhs, Advertisement rhs) {
                    return lhs.getId().compareTo(rhs.getId());
                }
            });
            Logger.d(logTag,
                    "getMessage............######..............\u8fc7\u6ee4\u65e0\u6548\u6570\u636e\u540e msgs.size = "
                            + filterMsgs.size());
            return filterMsgs;
        }
        Logger.w(logTag,
                "getMessage............######..............\u65e0\u63a8\u9001\u6d88\u606f\uff08\u6b22\u8fce\u9875\u9762\u5e7f\u544a\uff09");
        return null;
    }

    /**
     * Expired when the tips were not saved today or no tips are stored.
     */
    public boolean isAdTipsExpired() {
        return !DateUtils.isToday(SharedPrefsHelper.getInstance().getPrefs().getLong(adTipsSaveTimeKey, 0))
                || SharedPrefsHelper.getInstance().getPrefs().getString(adTipsKey, null) == null;
    }

    public void setBtGuideShown(boolean show) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(btGuideShowKey, show).apply();
    }

    /**
     * Also makes isOfficialBuild true for every flavor.
     */
    public void setNoticeDataTraffic() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(needNoticeDataTrafficKey, true).apply();
    }

    /**
     * Null when nothing or an empty string is stored.
     */
    public JSONObject getAppParams() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(appParamsKey, "");
        if (json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json);
    }

    /**
     * 0 when no user is signed in or none was stored for this user.
     */
    public int getMewAuthId() {
        if (getCurrentUser() == null) {
            return 0;
        }
        return SharedPrefsHelper.getInstance().getPrefs().getInt(mewAuthIdKey + getCurrentUser().getId(), 0);
    }

    /**
     * Login state comes from SettingsUtil, which setLogin writes; getCurrentUser and many per-user
     * methods depend on it.
     */
    public boolean isAppReady() {
        return SettingsUtil.isLogin(IControlApplication.getAppContext());
    }

    /**
     * While the counter is 0 or 1, shows when no time is stored or the stored time is from another
     * day; once the counter reaches 2 it never shows.
     */
    public boolean isNeedShowWxLogin() {
        long loginTime = SharedPrefsHelper.getInstance().getPrefs().getLong(wxLoginTimeKey, 0);
        if (SharedPrefsHelper.getInstance().getPrefs().getInt(wxLoginCountKey, 0) <= 1) {
            if (loginTime == 0) {
                return true;
            }
            return !DateUtils.isToday(loginTime);
        }
        return false;
    }

    /**
     * One-way flag read by isCleanOfficalPosition.
     */
    public void setCleanOfficalPosition() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(cleanOfficalPositionKey, true).apply();
    }

    public void setNewsConfig(String newsConfig) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(newsConfigKey, newsConfig).apply();
    }

    public long getAppParamsTime() {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(appParamsTimeKey, 0);
    }

    public String getMyInviteCode() {
        return SharedPrefsHelper.getInstance().getPrefs().getString(myInviteCodeKey, "");
    }

    /**
     * Defaults to true; isBluetoothAutoConnect reads the same flag.
     */
    public boolean isAutoOpenBt() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(autoOpenBtKey, true);
    }

    /**
     * Replaces every occurrence of the old id in place, keeping positions; both ids must be
     * non-empty, and an empty list is not written back. Widgets are not refreshed here, unlike add
     * and remove.
     */
    public void refreshWidgetRemoteId(String oldRemoteId, String newRemoteId) {
        Logger.d(logTag,
                "refrashWidgetRemoteId................old_remote_id = " + oldRemoteId + ",new_remote_id = " + newRemoteId);
        Logger.e("123456",
                "refrashWidgetRemoteId................old_remote_id = " + oldRemoteId + ",new_remote_id = " + newRemoteId);
        if (oldRemoteId != null && !"".equals(oldRemoteId) && newRemoteId != null && !"".equals(newRemoteId)) {
            List<String> list = getWidgetRemoteIds();
            if (list != null && list.size() != 0) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    String id = list.get(i);
                    if (id != null && id.equals(oldRemoteId)) {
                        Logger.w(logTag,
                                "refrashWidgetRemoteId...............\u627e\u5230\u9700\u8981\u5237\u65b0\u7684\u684c\u9762\u63d2\u4ef6\u9065\u63a7\u5668id.....");
                        list.remove(i);
                        list.add(i, newRemoteId);
                    }
                }
                SharedPrefsHelper.getInstance().getPrefs().edit().putString(widgetRemoteIdsKey, JSON.toJSONString(list)).apply();
            }
        }
    }

    /**
     * Null stores an empty string, which getCompletedTasks reads back as null.
     */
    public void saveCompletedTasks(List<TaskItem> tasks) {
        if (tasks == null) {
            SharedPrefsHelper.getInstance().getPrefs().edit().putString(completedTaskKey, "").apply();
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(completedTaskKey, JSON.toJSONString(tasks)).apply();
    }

    public void setUpdateNiceTag(boolean tag) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(updateNiceTagKey, tag).apply();
    }

    public int getAppRunTimes() {
        return SharedPrefsHelper.getInstance().getPrefs().getInt(appRunTimesKey, 0);
    }

    public boolean isNeedLogin() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(needLoginKey, false);
    }

    public boolean isCleanOfficalPosition() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(cleanOfficalPositionKey, false);
    }

    /**
     * A null info is ignored and the stored one stays.
     */
    public void saveControlSuccessInfo(ControlSuccessInfo controlSuccessInfo) {
        if (controlSuccessInfo == null) {
            return;
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(controlSuccessInfoKey, JSON.toJSONString(controlSuccessInfo)).apply();
    }

    public void setNotificationNoIrFirstBack() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(notificationNoIrFirstBackKey, true).apply();
    }

    /**
     * Null when nothing or an empty string is stored.
     */
    public AppUpdateInfo getAppUpdateInfo() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(appUpdateVersionKey, null);
        if (json != null && json.length() != 0) {
            return JSON.parseObject(json, AppUpdateInfo.class);
        }
        return null;
    }

    public boolean isNeedPreload() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(needPreloadKey, false);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Stamps now for isNeedGetDailyReward.
     */
    public void saveDailyRewardTime() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(getDailyRewardKey, new Date().getTime()).apply();
    }

    public void setNoIrVsDialogShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(noIrVsDialogShowKey, shown).apply();
    }

    public boolean isBpAgeShow() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(bpAgeShowKey, false);
    }

    /**
     * Defaults to true until setNeedShowDailyTaskDialog stores false.
     */
    public boolean isNeedShowDailyTaskDialog() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(needShowDailyTaskDialogKey, true);
    }

    /**
     * Defaults to true.
     */
    public boolean isDigitalHead() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(digitalHeadKey, true);
    }

    /**
     * Removes the first matching id and rewrites the list, then refreshes widgets; the break right
     * after list.remove keeps the iterator from moving on over the changed list.
     */
    public void removeWidgetRemoteId(String remoteId) {
        if (remoteId == null) {
            return;
        }
        List<String> list = getWidgetRemoteIds();
        if (list != null) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (id != null && id.equals(remoteId)) {
                    list.remove(id);
                    break;
                }
            }
        }
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(widgetRemoteIdsKey, JSON.toJSONString(list)).apply();
        WidgetSendHelper.getInstance().initWidgetRemotes();
    }

    public void setDailyTaskShowTime(long time) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putLong(dailyTaskShowTimeKey, time).apply();
    }

    public void setNoIrZeroDialogShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(noIrZeroDialogShowKey, shown).apply();
    }

    public boolean isBtGuideShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(btGuideShowKey, false);
    }

    /**
     * Defaults to true; setShowPrivacyPolicy writes the same flag.
     */
    public boolean isNeedShowWelcomePage() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(needShowWelcomePageKey, true);
    }

    /**
     * Defaults to true until setEmptyRemoteConfig(false).
     */
    public boolean isEmptyRemoteConfig() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(emptyRemoteConfigKey, true);
    }

    /**
     * Zeroes the use count, clears the uploaded flag and refreshes widgets; empty or null ids are
     * ignored.
     */
    public void resetRemoteUseCount(String remoteId) {
        if (remoteId != null && !remoteId.equals("")) {
            SharedPrefsHelper.getInstance().getRemoteCountPrefs().edit().putInt(remoteId, 0).apply();
            setRemoteUploaded(remoteId, false);
            WidgetSendHelper.getInstance().initWidgetRemotes();
        }
    }

    /**
     * Sets the in-memory flag read by isStarted; onMainPageCreated calls this.
     */
    public void markStarted() {
        started = true;
    }

    /**
     * Writes true under the same per-position key read by isForceDefaultPosition.
     */
    public void setForceDefaultPosition(String position) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(forceDefaultPositionKey + position, true).apply();
    }

    public long getChildTaste(long id) {
        return SharedPrefsHelper.getInstance().getPrefs().getLong(childTasteKey + id, 0);
    }

    public boolean isNoIrVsDialogShown() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(noIrVsDialogShowKey, false);
    }

    /**
     * 首次调用返回 true，之后返回 false
     */
    public boolean isFirstDiyRuleTip() {
        // The default of true makes the first read see true and flip the flag to false.
        if (SharedPrefsHelper.getInstance().getPrefs().getBoolean(diyFirstRuleTipDialogKey, true)) {
            SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(diyFirstRuleTipDialogKey, false).apply();
            return true;
        }
        return false;
    }

    /**
     * Stamps the save time for isAdTipsExpired together with the list; a null or empty list saves
     * neither.
     */
    public void saveAdTips(List<AdEntity> adEntityList) {
        if (adEntityList != null && adEntityList.size() != 0) {
            SharedPrefsHelper.getInstance().getPrefs().edit().putString(adTipsKey, JSON.toJSONString(adEntityList)).apply();
            SharedPrefsHelper.getInstance().getPrefs().edit().putLong(adTipsSaveTimeKey, System.currentTimeMillis()).apply();
        }
    }

    public void setDigitalHead(boolean digitalHead) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(digitalHeadKey, digitalHead).apply();
    }

    public void setNoDeviceNotice(boolean noDeviceNotice) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(noDeviceNoticeKey, noDeviceNotice).apply();
    }

    public static LocationInfo getLocation(Context context) {
        return getCurrentLocation(context);
    }

    public static LocationInfo getLocationInfo(Context context) {
        return getCurrentLocation(context);
    }

    /**
     * The remotes bought in the mall are part of the cloud settings once the user has bought.
     */
    public static boolean isBuyedRemotesEnabled() {
        // Returns the flag written by setBuyed, onPaySucceeded or onPaySuccess.
        return getInstance().isBuyed();
    }

    /**
     * Connects the saved Bluetooth devices again, when Bluetooth is on. A device the connection
     * manager can't take gets its profiles connected.
     */
    public static void startBluetoothAutoConnect() {
        // Without an adapter or with Bluetooth off it returns before touching any saved device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        for (String address : getInstance().getBluetoothDeviceAddresses()) {
            // Malformed addresses are skipped because getRemoteDevice throws
            // IllegalArgumentException for them.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                continue;
            }
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // When the connection manager does not take the device, the profile connector tries
            // instead.
            if (!BluetoothConnectionManager.getInstance().tryConnect(device)) {
                BluetoothProfileConnector.getInstance(IControlApplication.getAppContext()).connect(device);
            }
        }
    }

    /**
     * The addresses of the saved Bluetooth devices, each once. Never null.
     */
    public List<String> getBluetoothDeviceAddresses() {
        // Keeps the first occurrence of each non-null address in store order; null devices and
        // null addresses are skipped.
        List<String> addresses = new ArrayList<>();
        List<BluetoothDeviceInfo> devices = BluetoothAppStore.getDevices();
        if (devices != null) {
            for (BluetoothDeviceInfo device : devices) {
                if (device != null && device.getAddress() != null && !addresses.contains(device.getAddress())) {
                    addresses.add(device.getAddress());
                }
            }
        }
        return addresses;
    }

    /**
     * Same flag as isAutoOpenBt, true by default.
     */
    public boolean isBluetoothAutoConnect() {
        return isAutoOpenBt();
    }

    public boolean isBluetoothPermissionRequested() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(bluetoothPermissionRequestedKey, false);
    }

    public void setBluetoothPermissionRequested(boolean requested) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(bluetoothPermissionRequestedKey, requested).apply();
    }

    /**
     * The external-device dialog stops once the user chose not to be asked again.
     */
    public boolean isExternalDeviceDialogShown() {
        // Reads the flag written by setRotateNoMoreNotify.
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(rotateNoMoreNotifyKey, false);
    }

    /**
     * Signing in sets the login flag, signing out clears it.
     */
    public void applySystemSetting(boolean login) {
        // Writes the same login setting as setLogin and setLoggedIn.
        setLogin(login);
    }

    public void setLoggedIn(boolean login) {
        setLogin(login);
    }

    /**
     * isLoggedIn, isLogin and isUserLoggedIn all give the same result as hasLoggedInUser.
     */
    public boolean isLoggedIn() {
        return hasLoggedInUser();
    }

    public boolean isLogin() {
        return hasLoggedInUser();
    }

    public boolean isUserLoggedIn() {
        return hasLoggedInUser();
    }

    /**
     * getUser, getLoginUser and getUserInfo all return getCurrentUser.
     */
    public UserInfo getUser() {
        return getCurrentUser();
    }

    public UserInfo getLoginUser() {
        return getCurrentUser();
    }

    /**
     * The current user; it carries the mall bought info too.
     */
    public UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public void setCurrentUser(UserInfo userInfo) {
        // Same as saveUserInfo: a null user is ignored.
        saveUserInfo(userInfo);
    }

    /**
     * Records the bought info of the user. When it is the user account itself, the account is
     * saved too.
     */
    public void saveUserInfo(com.ixtetro.mall.model.UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // Records the bought fields first; only when the object is also the remote UserInfo type
        // is it saved as the account and marked logged in.
        saveUserBoughtInfo(userInfo);
        if (userInfo instanceof UserInfo) {
            saveUserInfo((UserInfo) userInfo);
        }
    }

    /**
     * Keeps the bought fields of the info as the stored bought info.
     */
    public void saveUserBoughtInfo(com.ixtetro.mall.model.UserInfo userInfo) {
        if (userInfo == null) {
            // The cast selects the UserBoughtInfo overload, which stores an empty string for null.
            saveUserBoughtInfo((UserBoughtInfo) null);
            return;
        }
        // Copies three bought fields into a new UserBoughtInfo and saves it as JSON.
        UserBoughtInfo info = new UserBoughtInfo();
        info.setGetBoughtInfoTime(userInfo.getGetBoughtInfoTime());
        info.setUserBought(userInfo.isUserBought());
        info.setFrom(userInfo.getFrom());
        saveUserBoughtInfo(info);
    }

    public void setUserBoughtInfo(UserBoughtInfo info) {
        saveUserBoughtInfo(info);
    }

    public void logoutAndClear() {
        // Same as logout, with no extra clearing.
        logout();
    }

    public boolean isGoogleLogin() {
        return isUserGoogleLogin();
    }

    public void setGoogleLogin(boolean login) {
        setUserGoogleLogin(login);
    }

    /**
     * What a sign-in tells the server about this client.
     */
    public ClientInfo getClientId() {
        // A new ClientInfo on each call; getLanguage returns the same kind of object.
        return new ClientInfo();
    }

    /**
     * The client info sent with a sign-in, as getClientId.
     */
    public ClientInfo getLanguage() {
        return getClientId();
    }

    public boolean isVibratable() {
        return isUserVibratable();
    }

    public Advertisement getIxtetroMessage(int msgType) {
        return getMessage(msgType);
    }

    public Advertisement getAdvertisement(int msgType) {
        return getMessage(msgType);
    }

    public boolean isIxtetroMessageExpired() {
        return isMessageExpired();
    }

    public void saveIxtetroMessages(List<Advertisement> messages) {
        saveMessages(messages);
    }

    public void saveIxtetroMessageLoadTime() {
        saveMessageLoadTime();
    }

    public FreeOrder getFreeOrderInfo() {
        return getFreeOrder();
    }

    public void saveFreeOrderInfo(FreeOrder freeOrder) {
        saveFreeOrder(freeOrder);
    }

    public void clearFreeOrderInfo() {
        clearFreeOrder();
    }

    public boolean isFreeOrderInfoExpired() {
        return isFreeOrderExpired();
    }

    /**
     * The gold kept on the phone for a user who is not signed in.
     */
    public int getGoldScore() {
        // Same stored value as getFirstGold, 0 by default.
        return getFirstGold();
    }

    public List<TaskItem> getTaskList() {
        // Returns the completed-task list, null when none is stored.
        return getCompletedTasks();
    }

    public void onPaySucceeded() {
        // onPaySucceeded and onPaySuccess both set the same bought flag.
        setBuyed();
    }

    public void onPaySuccess() {
        setBuyed();
    }

    public boolean isAddressImgTipNeeded() {
        return isNeedOrderAddressImgTip();
    }

    public void setOrderAddressImgTip() {
        setOrderAddressImgTipShown();
    }

    /**
     * Whether the order was reminded of on this calendar day.
     */
    public boolean isOrderRemindToday(long orderId) {
        // Calendar-day rule, unlike the rolling 24 hours of isOrderRemindedRecently; an order
        // never reminded gives false.
        long remindTime = SharedPrefsHelper.getInstance().getOrderPrefs().getLong(orderRemindTimeKey + orderId, 0);
        return DateUtils.isToday(remindTime);
    }

    /**
     * The displayed remote of the room is a Wi-Fi device (displayed remote type 1).
     */
    public boolean isBaseRemoteMode() {
        // Compares the displayed remote type of the current application instance with 1.
        return IControlApplication.peekInstance().getDisplayedRemoteType() == 1;
    }

    public boolean isHasSbtRemote() {
        return hasSbtRemote();
    }

    public boolean isLocationPromptDisabled() {
        return isLocationDenyDialogShown();
    }

    public boolean isNeedShowGoMarkets() {
        return isNeedShowGoMarket();
    }

    public void saveMarketShowTime(Date date) {
        saveLastShowMarketTime(date);
    }

    public boolean isNoIrNotificationShown() {
        return isNotificationNoIrFirstBack();
    }

    public void setNoIrNotificationShown() {
        setNotificationNoIrFirstBack();
    }

    public boolean isPreloaded() {
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(preloadedKey, false);
    }

    public void markPreloaded() {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(preloadedKey, true).apply();
    }

    /**
     * The data-traffic notice was confirmed, so it is not asked again.
     */
    public void setNoticeConfirmed() {
        // Writes preloadedKey, so isPreloaded returns true afterwards.
        markPreloaded();
    }

    /**
     * "Never show again": the data-traffic notice is off for good.
     */
    public void setNoticeNeverShow() {
        // Stores needNoticeDataTrafficKey, which also makes isOfficialBuild return true.
        setNoticeDataTraffic();
    }

    public void onMainPageCreated() {
        markStarted();
    }

    /**
     * Calendar-day rule on the time the Wi-Fi login switch was last fetched.
     */
    public boolean isWxLoginConfigExpired() {
        // Calendar-day rule on wxLoginTimeKey, the same time that isNeedShowWxLogin reads.
        return !DateUtils.isToday(SharedPrefsHelper.getInstance().getPrefs().getLong(wxLoginTimeKey, 0));
    }

    public void setShowWxLogin(boolean show) {
        // Same counter rules as updateWxLoginCount.
        updateWxLoginCount(show);
    }

    /**
     * Stores the app parameters with the time they were fetched.
     */
    public void saveAppParams(JSONObject params) {
        // Stores the params, an empty string for null, and then stamps the fetch time read by
        // getAppParamsTime.
        setAppParams(params);
        setAppParamsTime(new Date().getTime());
    }

    public void saveNewsConfig(String newsConfig) {
        setNewsConfig(newsConfig);
    }

    public void saveStbLocationMap(String remoteId, LocationInfo locationInfo) {
        // Adds or replaces the remote's entry in the location map and saves the whole map.
        saveLocationForKey(remoteId, locationInfo);
    }

    public int getDeviceIndex() {
        // In-memory value, 0 in a new instance.
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    /**
     * The ids of the remotes of the current scene after a restore from the cloud.
     */
    public void setMainRemoteIds(List<String> remoteIds) {
        // Null stores an empty string; otherwise the ids are stored as a JSON array.
        String json = remoteIds == null ? "" : JSON.toJSONString(remoteIds);
        SharedPrefsHelper.getInstance().getPrefs().edit().putString(mainRemoteIdsKey, json).apply();
    }

    public void setServicePhoneCalled(String phone, int type, String position) {
        // Stamps the call time under the joined phone, type and position key.
        saveServicePhoneCalledTime(phone, type, position);
    }

    /**
     * The privacy page is the welcome page: agreeing to it ends the first run.
     */
    public void setShowPrivacyPolicy(boolean show) {
        // Writes the welcome-page flag, which defaults to true until set.
        setNeedShowWelcomePage(show);
    }

    /**
     * Record stored as JSON by saveSamsungDevice and read by isNeedCheckSamsungDevice and
     * getSamsungDevice; the JSONField names fix the JSON keys device, rom and time, so renaming
     * the fields keeps stored text readable.
     */
    static class SamsungDriverStub implements IJsonable {
        @JSONField(name = "device")
        int device;
        @JSONField(name = "rom")
        String rom;
        @JSONField(name = "time")
        Date time;

        public int getDevice() {
            return device;
        }

        public String getRom() {
            return rom;
        }

        public Date getTime() {
            return time;
        }

        public void setDevice(int device) {
            this.device = device;
        }

        public void setRom(String rom) {
            this.rom = rom;
        }

        public void setTime(Date time) {
            this.time = time;
        }
    }
}
