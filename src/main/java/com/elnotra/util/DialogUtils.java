/*
 * Builds and shows the app's notices, prompts and pop-up menus as static helpers that keep no
 * state of their own. They read shared singletons instead: UserDataManager for user flags,
 * DeviceManager for the current IR device, and IControlApplication.appOwner for the flavour. Each
 * helper inflates or builds its view, wires button listeners, then shows the result. The listeners
 * dismiss the dialog and either open a web page or activity, store a flag in UserDataManager, or
 * report an analytics event through NotificationHelper. Several helpers return early for a null or
 * dying activity, and the no-IR dialogs store a shown flag so their deduplicated show event is
 * reported only once.
 */
package com.elnotra.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.BluetoothUtil;
import com.elnotra.entity.AppFlavor;
import com.elnotra.entity.ChooseDialog;
import com.elnotra.dev.Device;
import com.elnotra.dev.DeviceManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.CustomDialog;
import com.elnotra.view.RateDialog;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.AdActivity;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.mall.main.MallShopMainActivity;
import com.ixtetro.mall.view.MallBrowserActivity;

import pl.droidsonroids.gif.GifImageView;

public class DialogUtils {

    /**
     * A notice with the message and an OK button that closes it.
     */
    public static void showMessage(Context context, int msgId) {
        // Every notice built this way shares the same notice title string, and the caller supplies
        // only the message resource.
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The first-use guide of the main screen: how to send, add remotes and switch rooms.
     */
    public static void showNewUserGuide(Activity activity) {
        // Returning here avoids attaching a dialog window to an activity that is already going
        // away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showMessage(activity, R.string.new_user_guide);
    }

    /**
     * Tells which IR device sends the keys and whether it answers, after the remotes have been
     * used a number of times.
     */
    public static void showDeviceStateDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Device device = DeviceManager.getInstance().getCurrentDevice();
        // A placeholder name stands in when no device is current, so the format string below
        // always receives its argument.
        String name = device == null ? activity.getString(R.string.device_state_none) : device.getName();
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        // Connection state picks which of two format strings is used, and the device name fills
        // both. For example, a connected device named "TV" gives device_state_working formatted
        // with "TV".
        builder.setMessage(activity.getString(DeviceManager.getInstance().isConnected()
                ? R.string.device_state_working : R.string.device_state_not_connected, name));
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 显示DIY不可用提示弹框，点击购买跳转商城
     *
     * @param context
     */
    public static void showDiyNotWorkDialog(Context context) {
        final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        // The layout is inflated with no parent, so its root layout params are not applied until
        // the builder places the view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_diy_notice, null);
        Button btnError = view.findViewById(R.id.btn_error);
        final Button btnGetFree = view.findViewById(R.id.btn_get_free);
        // The second button's label is replaced at run time, whatever text the layout gives it.
        btnGetFree.setText(R.string.buy_now);
        // The dialog is dismissed before the help page opens in an external browser.
        btnError.setOnClickListener(v -> {
            builder.dismiss();
            UrlNavigator.openBrowserUrl("https://h5.shop.example/h5/mall/diy_not_work_help.html");
        });
        btnGetFree.setOnClickListener(v -> {
            // The activity is started from the application context rather than an activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is required.
            Intent intent = new Intent(IControlApplication.getAppContext(), MallShopMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IControlApplication.peekInstance().startActivity(intent);
            builder.dismiss();
        });
        builder
                .setView(view);
        builder.create().show();
    }

    /**
     * Shows the mobile-data notice, which the user must answer: OK can store an opt-out from the
     * checkbox, and Exit broadcasts the app's exit action.
     */
    public static void showDataTrafficNotice(final Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_notice_date_traffic_layout, null);
        TextView tView = (TextView) view.findViewById(R.id.txtView_notice_data_traffic);

        // default shares the IXTETRO branch, so every flavour except ZTE gets the zaza text.
        switch (IControlApplication.appOwner) {
            case IXTETRO:
            default:
                tView.setText(R.string.dialog_notice_data_traffic_zaza);
                break;
            case ZTE:
                tView.setText(R.string.dialog_notice_data_traffic_assistant);
                break;
        }

        // The checkbox is read only when OK is pressed, so ticking it and then choosing Exit
        // stores nothing.
        final CheckBox checkBoxNoNotice = (CheckBox) view.findViewById(R.id.checkbox_notice_data_traffic);

        builder.setView(view);
        builder.setPositiveButton(R.string.public_ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkBoxNoNotice.isChecked()) {
                            // The stored setting is only set here; leaving the box unticked leaves
                            // whatever was stored before.
                            UserDataManager.getInstance().setNoticeDataTraffic();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.public_exit,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent("com.elnotra.broadcast.exit");
                        // Limiting the broadcast to the app's own package means only receivers
                        // inside the app get the exit action.
                        intent.setPackage(IControlApplication.getPackageNameCached());
                        activity.sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });
        Dialog dr = builder.create();
        // With both of these off, neither Back nor a tap outside closes the dialog, so one of the
        // two buttons must be pressed.
        dr.setCancelable(false);
        dr.setCanceledOnTouchOutside(false);
        dr.show();
    }

    /**
     * Shows the rating prompt, which also cannot be dismissed by Back or an outside tap, once the
     * flavour and the UserDataManager checks allow it.
     */
    public static void showRateDialog(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        // The rating prompt is limited to the IXTETRO flavour and to users for whom UserDataManager
        // still wants a market visit.
        if (IControlApplication.appOwner != AppFlavor.IXTETRO) {
            return;
        }

        if (!UserDataManager.getInstance().isNeedShowGoMarkets()) {
            return;
        }

        // The show event is reported each time the checks pass, just before the dialog appears.
        NotificationHelper.reportEvent("求好评", "展示");
        Dialog dr = new RateDialog(activity);
        dr.setCanceledOnTouchOutside(false);
        dr.setCancelable(false);
        dr.show();
    }

    public static void showPopupMenu(View anchor, ListAdapter adapter,
                                     final AdapterView.OnItemClickListener listener) {
        int scrWidth;
        // Using the smaller screen side keeps the menu width the same in portrait and landscape.
        scrWidth = Math.min(ScreenUtil.screenWidth, ScreenUtil.screenHeight);

        // Integer arithmetic is used here. For example, a 1080 by 1920 screen gives 1080 * 3 / 7 =
        // 3240 / 7 = 462 pixels.
        int menuWidth = scrWidth * 3 / 7;
        View layoutMenu = LayoutInflater.from(anchor.getContext()).inflate(
                R.layout.layout_controller_menu, null);
        final PopupWindow popup = new PopupWindow(layoutMenu, menuWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a background drawable are set together so that a tap outside
        // the popup or Back closes it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        ListView listView = (ListView) layoutMenu
                .findViewById(R.id.listview_contoller_menu_opts);
        // The list selector is applied only on API level 11 and above.
        if (SystemUtils.getSdkVersion() >= 11) {
            listView.setSelector(R.drawable.selector_list_item);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup is closed before the caller's listener runs, so a listener that opens
                // another screen leaves no menu behind.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                listener.onItemClick(parent, view, position, id);
            }
        });

        if (popup.isShowing()) {
            popup.dismiss();
        }
        // The menu drops below the anchor, moved up 7 pixels so it slightly overlaps it.
        popup.showAsDropDown(anchor, 0, -7);
    }

    /**
     * Shows a full-screen transparent no-IR guide. Its close button runs dismissCallback, and its
     * other button opens the comparison page in MallBrowserActivity.
     */
    public static void showNoIrTips(final Activity activity, String from, final DismissCallback dismissCallback) {
        if (activity == null) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen_transparent);
        View view = LayoutInflater.from(activity).inflate(R.layout.no_ir_tips_in_chinese, null);

        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The callback is optional and runs only from the close button, after the dialog
                // has been dismissed; the try button does not call it.
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });

        view.findViewById(R.id.layoutTry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, MallBrowserActivity.class);
                intent.putExtra("intent_param_url", "https://h5.shop.example/h5/mall/contrast.html");
                activity.startActivity(intent);
                NotificationHelper.reportEventDetail("无红外提醒引导", "配件对比前置页", "去看看", "");
            }
        });

        dialog.setContentView(view);
        dialog.show();

        // The caller's from value is reported with the show event, after the dialog is on screen.
        NotificationHelper.reportEventDetail("无红外提醒引导", "配件对比前置页", "from", from);
    }

    public static void showNoIrFreeDialog(final Activity activity, String from, boolean isDIYDevice) {//无红外免费领弹机窗
        if (activity == null) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
        String BRAND = Build.BRAND;
        String MODEL = Build.MODEL;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_no_ir_tip_free_support, null);
        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        //标题
        TextView title = (TextView) view.findViewById(butterknife.R.id.title);
        // The DIY flag only chooses which of two title strings is shown.
        title.setText(isDIYDevice ? R.string.none_support_diy : R.string.has_no_ir_device);
        final TextView otgTipView = (TextView) view.findViewById(R.id.text_otg_tip);
        // Tapping the title area reveals the hidden OTG tip and reports the help tap each time.
        llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otgTipView.setVisibility(View.VISIBLE);
                NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "免费领", "点击帮助logo", "N/A");
            }
        });
        final Button usbShowButton = (Button) view.findViewById(R.id.btn_usb_show);
        usbShowButton.setText(R.string.free_product);
        final Button aroundShopButton = (Button) view.findViewById(R.id.btn_around_shop);

        // The nearby-shop button stays visible only for users whose UserDataManager record says
        // they joined a shop.
        if (!UserDataManager.getInstance().isJoinShop()) {
            aroundShopButton.setVisibility(View.GONE);
        }

        //---打印错误信息---
        title.getPaint().setFakeBoldText(true); //加粗
        TextView tvAT = (TextView) view.findViewById(R.id.text_title);
        // Letv devices get a fixed warning. All others get ixtetro_no_ir formatted with brand then
        // model, so that string must take two arguments in this order.
        if (android.os.Build.MANUFACTURER.equals("Letv")) {
            tvAT.setText(activity.getString(R.string.letv_phone_warning));
        } else {
            tvAT.setText(String.format(activity.getString(R.string.ixtetro_no_ir), BRAND, MODEL));
        }
        aroundShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click event is reported only the first time, guarded by a stored flag, while
                // the shop page opens on every click.
                if (!UserDataManager.getInstance().isEventShown(NotificationHelper.EVENT_AROUND_SHOP)) {
                    NotificationHelper.reportEventDetail("店铺加盟", "无红外弹框", "点击附近加盟店", "N/A");
                    UserDataManager.getInstance().setEventShown(NotificationHelper.EVENT_AROUND_SHOP);
                }
                UrlNavigator.openUrl("https://h5.shop.example/h5/goods_agent/around_shop.html");
            }
        });
        usbShowButton.setOnClickListener(new com.elnotra.SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String url = "https://h5.shop.example/h5/FreeOrder/orderfree.html";
                Intent intent = new Intent(activity, MallBrowserActivity.class);
                intent.putExtra("intent_param_url", url);
                activity.startActivity(intent);

                // The browser activity is started before the dialog is dismissed, and the click is
                // reported afterwards.
                builder.dismiss();
                NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "免费领", "点击免费领", "N/A");

                // An extra event is reported when login is required and a current user exists.
                if (UserDataManager.getInstance().isNeedLogin() && UserDataManager.getInstance().getCurrentUser() != null) {
                    NotificationHelper.reportEventDetail("微信强制登录成功", "0元产品", "展现", "N/A");
                }
            }
        });

        builder.setView(view);
        // This dialog is built with createWithStyle and the MaterialDialogSheet style instead of
        // the plain create() used elsewhere.
        builder.createWithStyle(R.style.MaterialDialogSheet).show();

        // The plain show event is reported every time. The deduplicated one fires only while the
        // stored flag is false, and the flag is set immediately, so later calls skip it.
        NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "免费领", "展示", "N/A");
        if (!UserDataManager.getInstance().isNoIrZeroDialogShown()) {
            NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "免费领", "展示(去重)", "N/A");
            UserDataManager.getInstance().setNoIrZeroDialogShown(true);

            if (UserDataManager.getInstance().isNeedLogin() && UserDataManager.getInstance().getCurrentUser() != null) {
                NotificationHelper.reportEventDetail("微信强制登录成功", "0元产品", "展现", "N/A");
            }
        }
    }

    /**
     * 无红外虚拟体验弹框
     *
     * @param activity
     */
    public static void showNoIrVirtualDialog(final Activity activity, String from, boolean isHdmiDevice) {
        // Builds the no-IR virtual-experience dialog, whose two buttons open advertisement pages
        // for USB and socket accessories in AdActivity.
        if (activity == null) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
        String BRAND = Build.BRAND;
        String MODEL = Build.MODEL;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_no_ir_tip, null);
        LinearLayout llayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        //标题
        TextView title = (TextView) view.findViewById(butterknife.R.id.title);
        // The HDMI flag selects between the same two title strings that the DIY flag selects in
        // showNoIrFreeDialog.
        title.setText(isHdmiDevice ? R.string.none_support_diy : R.string.has_no_ir_device);
        GifImageView ubangGifImg = (GifImageView) view.findViewById(R.id.gif_ubang);
        RelativeLayout ubangRlayout = (RelativeLayout) view.findViewById(R.id.rlayout_ubang);
        final TextView otgTipView = (TextView) view.findViewById(R.id.text_otg_tip);
        llayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otgTipView.setVisibility(View.VISIBLE);
            }
        });
        // The buttons are stored as plain View because only their click listeners are needed.
        final View usbShowButton = (Button) view.findViewById(R.id.btn_usb_show);
        final View socketShowButton = (Button) view.findViewById(R.id.btn_socket_show);

        //---打印错误信息---
        TextView tvAT = (TextView) view.findViewById(R.id.text_title);
        if (android.os.Build.MANUFACTURER.equals("Letv")) {
            tvAT.setText(activity.getString(R.string.letv_phone_warning));
        } else {
            tvAT.setText(String.format(activity.getString(R.string.ixtetro_no_ir), BRAND, MODEL));
        }
        usbShowButton.setOnClickListener(new com.elnotra.SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The stored USB advertisement supplies the link, and fastjson serialises the
                // whole record into a string extra for AdActivity.
                Advertisement advertisement = UserDataManager.getInstance().getIxtetroMessage(VariableManager.MSG_TYPE_USB);
                Intent intent = new Intent(activity, AdActivity.class);
                intent.putExtra("intent_param_url", advertisement.getAd_link());
                intent.putExtra("intent_param_ad_data", JSON.toJSONString(advertisement));
                intent.putExtra("intent_url_type", VariableManager.MSG_TYPE_USB);
                activity.startActivity(intent);
                builder.dismiss();
                NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "虚拟体验", "点击体验", "OTG配件");
            }
        });

        socketShowButton.setOnClickListener(new com.elnotra.SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Advertisement advertisement = UserDataManager.getInstance().getIxtetroMessage(VariableManager.MSG_TYPE_UBANG);
                // The socket button opens AdActivity only when the advertisement has a non-empty
                // link. The dialog is dismissed and the click reported either way.
                if (!TextUtils.isEmpty(advertisement.getAd_link())) {
                    Intent intent = new Intent(activity, AdActivity.class);
                    intent.putExtra("intent_param_url", advertisement.getAd_link());
                    intent.putExtra("intent_param_ad_data", JSON.toJSONString(advertisement));
                    intent.putExtra("intent_param_from", "新用户引导页面");
                    intent.putExtra("intent_url_type", VariableManager.MSG_TYPE_UBANG);
                    activity.startActivity(intent);
                }
                builder.dismiss();
                NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "虚拟体验", "点击体验", "U棒");
            }
        });

        builder.setView(view);
        builder.create().show();
        NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "虚拟体验", "展示", "N/A");
        // The deduplicated show event follows the same once-only flag pattern as in
        // showNoIrFreeDialog, but uses its own flag.
        if (!UserDataManager.getInstance().isNoIrVsDialogShown()) {
            NotificationHelper.reportEventDetail("无红外提醒弹窗Android", "虚拟体验", "展示(去重)", "N/A");
            UserDataManager.getInstance().setNoIrVsDialogShown(true);
        }
    }

    public static void showNoIrVirtualTip(final Activity activity, String from, boolean isHdmiDevice) {
        if (activity == null) {
            return;
        }
        // The Bluetooth device check runs before the dialog is built and shown.
        BluetoothUtil.checkDevice(activity);
        showNoIrVirtualDialog(activity, from, isHdmiDevice);
    }

    public static void showUCoinDialog(Context context, double point) {//弹框
        final ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_feature_layout_no_u, null);
        TextView quimal = (TextView) view.findViewById(R.id.text_u_qiuma);
        // A negative point value hides the line, although its text is still set below.
        if (point < 0) {
            quimal.setVisibility(View.GONE);
        } else {
            quimal.setVisibility(View.VISIBLE);
        }
        // The value is formatted to two decimals in the default locale. For example, 3.456 is
        // shown as "3.46".
        quimal.setText(view.getResources().getString(R.string.umoney_to_qiuma, String.format("%.2f", point)));
        ImageView imageView = (ImageView) view.findViewById(R.id.img_qiuma_help);
        imageView.setOnClickListener((v) -> {
            String url = "https://h5.shop.example/h5/mall/coinandpoint.html";
            UrlNavigator.openUrl(url);
        }
        );
        builder.setView(view);
        // The positive button opens the U-coin page first and then closes the dialog.
        builder.setPositiveButton(R.string.get_u, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UrlNavigator.openGetUCoin();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, null);
        builder.create().show();
    }

    public static void showNotEnoughGoldsandsDialog(final Activity activity, final int index) {
        // The dialog uses the no-background style, so the inflated layout provides the whole
        // visible frame.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_No_Bg);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_not_enough_goldsands, null);
        Button btnGet = (Button) view.findViewById(R.id.btn_get);
        ImageView imgClose = (ImageView) view.findViewById(R.id.img_close);

        imgClose.setOnClickListener((v) -> dialog.dismiss());
        btnGet.setOnClickListener((v) -> {
            // The index is saved in UserDataManager before BaseRemoteActivity starts on the mall
            // helper tab.
            UserDataManager.getInstance().setCurrentIndex(index);
            Intent intent = new Intent(activity, BaseRemoteActivity.class);
            intent.putExtra("tab_index", BaseRemoteActivity.TAB_MALL_HELPER);
            intent.putExtra("foundPageTab", 1005);
            activity.startActivity(intent);
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The caller supplies this to showNoIrTips, which calls it only after the close button
     * dismisses the dialog.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
