/*
 * Drives the learning of one infrared code from the current device. It first puts the device into
 * learn mode, then runs a blocking receive on a single background thread and reports each outcome
 * to a main-thread Handler as a message code. attach must be called first, because it builds the
 * wait dialog, the broadcast receiver and the handler that the other methods use; release
 * unregisters the receiver and shuts down the executors. A received code is sent out as an Event
 * with id 201, and the waitingForSignal flag, read by both the handler and the worker, decides
 * whether an empty read restarts listening.
 */
package com.elnotra.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceCheck;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.IControlIRData;
import com.elnotra.dev.IrDeviceHelper;
import com.elnotra.entity.CommonDialog;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.InfraredCode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiyLearnController {

    private final static String LOG_TAG = "LearnIr";

    public IControlApplication app;

    private IControlBaseActivity activity;
    /**
     * Stays true until learn mode is first entered or learning is first started directly; only
     * startLearnIr reads it, to show the HTC notice at most once per controller.
     */
    private boolean firstTime = true;   //是否进入Diy时显示通知

    private StateReceiver stateReceiver;

    public String okText;
    public String cancelText;

    /******** 收红外 变量相关 ********/

    private CommonDialog waitDialog; //等待接收红外数据的对话框
    private RecInfrareds_ListeningView listeningView;
    private IControlIRData irData;

    /**
     * Set by startLearning and cleared by cancelLearning and by the error cases. The worker and
     * the MSG_NO_DATA case check it, so a read that ends with no data loops back into
     * startLearning only while it is still set.
     */
    private boolean waitingForSignal; //标志位，表示是否处于等待接收红外数据状态

    /*********一个后台线程执行器********/

    private ExecutorService diyExecutor;
    /**
     * Stopping runs on its own single thread, so the stop is not queued behind a receive that may
     * still be blocking the only thread of diyExecutor.
     */
    private ExecutorService stopExecutor;
    private IrDataTask dataTask;
    private LoadingDialog progressDialog;

    private Handler handler;

    /**
     * Negative codes are failures. MSG_SET_DIY_FAILED carries the status code in arg1, and
     * MSG_APP_STATE carries the foreground flag in arg1.
     */
    private static final int MSG_RECEIVE_ERROR = -9;  //接收红外出错
    private static final int MSG_DEV_INVALID = -8;   //设备无效
    private static final int MSG_DIY_ENTERED = 1;
    private static final int MSG_DATA_READY = 0;
    private static final int MSG_SET_DIY_FAILED = -1;
    private static final int MSG_APP_STATE = 100;
    private static final int MSG_NO_DATA = 6512;
    private static final int MSG_DEV_NOT_INSERTED = -10;

    /**
     * Set only when the user presses Cancel on the wait dialog; release checks it to flush
     * leftover USB data.
     */
    private boolean diyStarted;


    /**
     * Called off the main thread, either from stopExecutor or from the worker after a failed read.
     */
    private void stopIrReceiving() {
        IrDeviceHelper.getInstance().stopReceiving();
    }

    /**
     * Shows the progress dialog, then checks the device on the calling thread. A missing or
     * unavailable device posts MSG_DEV_INVALID. A device without learn support posts
     * MSG_SET_DIY_FAILED with arg1 -2. Otherwise the mode switch runs on diyExecutor. The handler
     * cancels the progress dialog for every message it handles, so each branch closes it.
     */
    private void enterDiyMode() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.DiyStepTwoActivity_go_in_diy_mode);
        }
        progressDialog.show();
        if(DeviceManager.getInstance().getCurrentDevice() == null
                || !DeviceManager.getInstance().getCurrentDevice().isAvailable()){
            Message msg = new Message();
            msg.what = MSG_DEV_INVALID;
            handler.sendMessage(msg);
        } else if (!DeviceManager.getInstance().getCurrentDevice().supportsDiy()) {
            Logger.warn(LOG_TAG,
                    "setDiyMode.............设备 -> "
                            + DeviceManager.getInstance().getDeviceType() + " 不支持DIY");
            Message msg = new Message();
            msg.what = MSG_SET_DIY_FAILED;
            msg.arg1 = -2;
            handler.sendMessage(msg);
        } else {
            if (diyExecutor == null) {
                diyExecutor = Executors.newFixedThreadPool(1);
            }
            diyExecutor.execute(new Runnable() {
                public void run() {
                    // Looper.prepare throws if it is called twice on one thread, so this check
                    // keeps the reused pool thread from failing on later runs.
                    if (Looper.myLooper() == null) Looper.prepare();
                    DeviceManager.getInstance().setDeviceMode(DeviceMode.diy, false);

                    // 1 means the device is now in learn mode. Any other value goes in arg1, where
                    // the handler maps -1 to the not-connected text, -2 to device-specific text,
                    // and anything else to the invalid-device text.
                    int result = DeviceManager.getInstance().checkDeviceStatus(DeviceMode.diy);
                    Message msg = new Message();
                    if (result == 1) {
                        msg.what = MSG_DIY_ENTERED;
                    } else {
                        msg.arg1 = result;
                        msg.what = MSG_SET_DIY_FAILED;
                    }
                    // The worker can finish after the screen is gone, so no message is sent once
                    // the activity is destroyed.
                    if (!activity.isDestroyed()) {
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Clears the flag at once on the calling thread, so a pending or later MSG_NO_DATA no longer
     * restarts listening. The actual stop then happens on stopExecutor.
     */
    public void cancelLearning() {
        waitingForSignal = false;

        if (stopExecutor == null) {
            stopExecutor = Executors.newFixedThreadPool(1);
        }

        stopExecutor.execute(new Runnable() {
            public void run() {
                stopIrReceiving();
            }
        });
    }


    /**
     * Must run, on the main thread, before any other method, since those methods use the dialogs,
     * handler and app set up here.
     */
    public void attach(IControlBaseActivity act) {
        activity = act;

        okText = activity.getString(R.string.public_ok);
        cancelText = activity.getString(R.string.public_cancel);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_aciton_app_state_changed");
        filter.addAction("intent_action_green_light");
        filter.addAction("intent_action_red_light");
        filter.addAction("intent_action_yellow_light");
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        stateReceiver = new StateReceiver();
        DeviceUtils.registerReceiver(activity, stateReceiver, filter, true);


        //=====================  接收红外时 显示的等待对话框 =====================

        listeningView = new RecInfrareds_ListeningView(activity.getApplicationContext(), null);
        listeningView.setText(R.string.assist_text_info);

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity);
        builder.setTitle(R.string.DiyStepTwoActivity_receive_signal);
        builder.setView(listeningView);
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Records a user cancel so that release flushes leftover USB signal data.
                diyStarted = true;
                cancelLearning();
            }
        });
        waitDialog = builder.create();
        // The wait dialog closes only through its Cancel button or through code: the handler, the
        // receiver, or a finished read.
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);

        app = (IControlApplication) activity.getApplicationContext();
        // The no-argument Handler binds to the looper of the thread calling attach, which is why
        // attach has to be called from the main thread before dialogs are shown from here.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Background tasks can still post messages after the activity is destroyed; those
                // messages are dropped here.
                if(activity.isDestroyed()) return;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                switch (msg.what) {
                    case MSG_DATA_READY:
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.cancel();
                        }
                        // Stops the receiver and clears waitingForSignal, so no further read is
                        // restarted after a code arrives.
                        cancelLearning();
                        Event eve = new Event();
                        // irData is assigned by the worker just before it sends MSG_DATA_READY, so
                        // the event carries the code that was just received.
                        eve.setId(201);
                        eve.setObject(irData);
                        eve.send();
                        break;
                    case MSG_DIY_ENTERED:
                        firstTime = false;
                        startLearning();
                        break;
                    // Forms the listening loop. For example, a read with status -2 while waiting
                    // posts MSG_NO_DATA; that calls startLearning, which queues the same task
                    // again. The loop ends once cancelLearning has cleared the flag.
                    case MSG_NO_DATA:
                        if (waitingForSignal) {
                            startLearning();
                        }
                        break;
                    case MSG_RECEIVE_ERROR:
                        waitingForSignal = false;
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.cancel();
                        }
                        // After a receive error the device's learn-mode state is cleared here
                        // before the notice is shown.
                        DeviceManager.getInstance().clearDiyState();

                        // Huawei devices with the device check enabled get a dedicated notice; all
                        // others get the generic receive-error notice.
                        if (Build.MANUFACTURER.toLowerCase().contains("huawei") && DeviceCheck.isDeviceCheckNeeded()) {
                            CommonDialog.DialogBuilder builder = new NoticeDialog(activity, R.string.diy_not_support_in_huawei);
                            // Notices in this handler are shown only while app.hasActiveHelper()
                            // is true; the MSG_DEV_INVALID case is the exception and shows its
                            // notice unconditionally.
                            if (app.hasActiveHelper()) {
                                builder.create().show();
                            }
                        } else {
                            CommonDialog dialog = new CommonDialog.DialogBuilder(activity).setTitle(R.string.public_dialog_tittle_notice).setMessage(R.string.DiyStepTwoActivity_notice_receive_error).setNegativeButton(okText, null).create();
                            if (app.hasActiveHelper()) {
                                dialog.show();
                            }
                        }
                        break;
                    case MSG_DEV_NOT_INSERTED:
                        waitingForSignal = false;
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.cancel();
                        }

                        CommonDialog dialog = new CommonDialog.DialogBuilder(activity).setTitle(R.string.public_dialog_tittle_notice).setMessage(R.string.DiyStepTwoActivity_notice_device_not_inserted).setNegativeButton(okText, null).create();
                        if (app.hasActiveHelper()) {
                            dialog.show();
                        }
                        break;
                    case MSG_DEV_INVALID:
                        Logger.error(LOG_TAG, "DEV_INVALID..............................设备不可用....");
                        waitingForSignal = false;
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.cancel();
                        }
                        new CommonDialog.DialogBuilder(activity).setTitle(R.string.public_dialog_tittle_notice).setMessage(R.string.DeviceWorkingModeManager_device_invalid).setNegativeButton(okText, null).create().show();
                        break;
                    case MSG_SET_DIY_FAILED:
                        Logger.error(LOG_TAG, "SET_DIY_STATE_FAILURE..............................设置外设进入diy状态失败....");
                        NoticeDialog noticeDialog = new NoticeDialog(activity);

                        // arg1 is the status from checkDeviceStatus, or -2 from the unsupported
                        // branch of enterDiyMode. For example, a device reporting -1 gets the
                        // not-connected text.
                        if (msg.arg1 == -1) {
                            Logger.warn(LOG_TAG, "SET_DIY_STATE_FAILURE..............................没有设备...");
                            noticeDialog.setNoticeText(R.string.DiyStepTwoActivity_notice_device_not_connected);
                        } else if (msg.arg1 == -2) {
                            // For -2 the text depends on the device type, tested in order; when no
                            // type matches, the device-check setting decides between the two
                            // remaining texts.
                            if (
                                    DeviceManager.getInstance().getDeviceType() == DeviceType.SMART_ZAZA
                                            || DeviceManager.getInstance().getDeviceType() == DeviceType.SMART_ZAZA
                                            || DeviceManager.getInstance().getDeviceType() == DeviceType.POWER_ZAZA
                                    ) {
                                noticeDialog.setNoticeText(R.string.DiyStepTwoActivity_notice_device_not_work_ie_uart);
                            } else if (
                                    DeviceManager.getInstance().getDeviceType() == DeviceType.HTC
                                            || DeviceManager.getInstance().getDeviceType() == DeviceType.HTC_MIXED
                                            || DeviceManager.getInstance().getDeviceType() == DeviceType.HTC_MIXED2

                                    ) {
                                noticeDialog.setNoticeText(R.string.DiyStepTwoActivity_notice_device_htc_not_work);
                            } else if (
                                    DeviceManager.getInstance().getDeviceType() == DeviceType.IE_UART
                                            || DeviceManager.getInstance().getDeviceType() == DeviceType.IE_UART2
                                    ) {
                                noticeDialog.setNoticeText(R.string.DiyStepTwoActivity_notice_device_not_work_ie_uart);
                            } else if (DeviceManager.getInstance().getDeviceType() == DeviceType.HONOR7) {
                                noticeDialog.setNoticeText(R.string.DiyStepTwoActivity_notice_device_not_work_honor7);
                            } else if (!DeviceCheck.isDeviceCheckNeeded()) {
                                noticeDialog.setNoticeText(R.string.DiyStepTwoActivity_notice_device_not_work_bbs);
                            } else {
                                noticeDialog.setNoticeText(R.string.DiyStepTwoActivity_notice_device_not_work);
                            }
                            noticeDialog.setTitle(R.string.public_dialog_tittle_notice);
                        } else {
                            Logger.warn(LOG_TAG, "SET_DIY_STATE_FAILURE............................设备不可用..");
                            noticeDialog.setNoticeText(R.string.DeviceWorkingModeManager_device_invalid);
                        }
                        if (app.hasActiveHelper()) {
                            noticeDialog.create().show();
                        }
                        break;
                    // Going to the background while waiting stops the receive, so the device is
                    // not left listening.
                    case MSG_APP_STATE://应用前后台状态变化，arg1为0表示转入后台
                        if (msg.arg1 == 0 && waitingForSignal) {
                            Logger.info(LOG_TAG, "DIY处于等待信号状态，取消此状态.....");
                            cancelLearning();
                            waitingForSignal = false;
                        }
                        break;
                }
            }
        };
    }


    /**
     * Call once when the screen is finished; it undoes attach and drops both executors.
     */
    public void release() {

        // 注销广播
        if (stateReceiver != null) {
            activity.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

        //清除USB接收可能存在的多余DIY信号数据
        if (IrDeviceHelper.getInstance() != null) {
            // Applies only after a user cancel on a USB_IXTETRO device: the buffer is cleared and
            // one more receive call is made with 300L to drain data that arrived late.
            if (diyStarted && DeviceManager.getInstance().getDeviceType() == DeviceType.USB_IXTETRO) {
                Logger.error(LOG_TAG, "DiyStepTwoActivity.....!!!!.....onDestroy...USB接收可能存在的多余DIY信号数据");
                IrDeviceHelper.getInstance().clearIrBuffer();
                IrDeviceHelper.getInstance().receiveIrData(300L, 0);
            }
        }

        // shutdown lets already queued tasks finish but takes no new ones. Setting the fields to
        // null makes startLearning and enterDiyMode create fresh executors if they are used again.
        if (diyExecutor != null) {
            diyExecutor.shutdown();
            diyExecutor = null;
        }
        if (stopExecutor != null) {
            stopExecutor.shutdown();
            stopExecutor = null;
        }
    }

    /**
     * Reuses a single IrDataTask; each call queues one more blocking read and shows the wait
     * dialog with its listening animation. It is called again for every empty read, so the dialog
     * is shown repeatedly while the loop runs.
     */
    public void startLearning() {
        if (diyExecutor == null) {
            diyExecutor = Executors.newFixedThreadPool(1);
        }
        if (dataTask == null) {
            dataTask = new IrDataTask();
        }
        waitingForSignal = true;
        if (diyExecutor != null) diyExecutor.execute(dataTask);

        waitDialog.show();
        listeningView.startListening();
    }

    /**
     * Entry point. The status check runs on the calling thread. If the device is not yet in learn
     * mode, it enters the mode first, and the resulting MSG_DIY_ENTERED starts learning. Otherwise
     * learning starts now, possibly after the HTC notice.
     */
    public void startLearnIr() {
        InfraredCode irCode = new InfraredCode();

        int result = DeviceManager.getInstance().checkDeviceStatus(DeviceMode.diy);
        if (result != 1) {
            enterDiyMode();//尚未处于DIY模式时，先进入DIY模式
        } else {
            if (firstTime) {
                firstTime = false;
                // Only HTC types, and only while the app still allows the notice, wait for the
                // notice to be confirmed before listening; all other devices start at once.
                if ((
                        DeviceManager.getInstance().getDeviceType() == DeviceType.HTC
                                || DeviceManager.getInstance().getDeviceType() == DeviceType.HTC_MIXED
                                || DeviceManager.getInstance().getDeviceType() == DeviceType.HTC_MIXED2
                        )
                        && app.shouldShowHtcDiyNotice()) {//HTC设备第一次进入时，显示提醒信息

                    CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(activity);
                    View view = activity.getLayoutInflater().inflate(R.layout.layout_htc_diy_notice, null);
                    builder.setView(view);
                    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_htc_diy_notice_enable_showing);

                    builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startLearning();
                            if (checkBox.isChecked()) {
                                // Ticking the box stores false, so the notice is not offered on
                                // later first entries.
                                app.setShowHtcDiyNotice(!checkBox.isChecked());//不再显示
                            }
                        }
                    });
                    builder.create().show();
                } else {
                    startLearning();
                }
            } else {//进入DIY非第一次
                startLearning();
            }
        }
    }

    /**
     * Forwards foreground changes to the handler as MSG_APP_STATE. A red-light broadcast or the
     * screen turning off while the wait dialog is showing stops learning and closes the dialog.
     */
    private class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("intent_aciton_app_state_changed")) {
                Logger.debug(LOG_TAG, "intent.getAction()==AppStateObserver.INTENT_ACTION_APP_STATE_CHANGED");
                boolean isInForeground = intent.getBooleanExtra("ISFOREGROUND", false);
                Message msg = new Message();
                msg.what = MSG_APP_STATE;
                msg.arg1 = isInForeground ? 1 : 0;
                handler.sendMessage(msg);

            } else if (action.equals("intent_action_red_light")
                    || Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    cancelLearning();
                    waitDialog.dismiss();
                }
            }
        }
    }

    /**
     * Performs one status check and one blocking read per run, and reports the result as exactly
     * one message, or none when an empty read arrives after waiting has stopped.
     */
    private class IrDataTask implements Runnable {

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            int result = DeviceManager.getInstance().checkDeviceStatus(DeviceMode.diy);
            // -1 means not inserted and 0 means invalid; every other status goes on to the read.
            if (result == -1) {//设备未连接
                msg.what = MSG_DEV_NOT_INSERTED;
                handler.sendMessage(msg);
                return;
            } else if (result == 0) {
                msg.what = MSG_DEV_INVALID;
                handler.sendMessage(msg);
                return;
            }

            IControlIRData data = IrDeviceHelper.getInstance().receiveIrData(0L, 0);

            // A null result is treated as a receive error. The receiver is stopped on this thread
            // and there is a short pause before the error is reported.
            if (data == null) {
                msg.what = MSG_RECEIVE_ERROR; //代表接收错误
                stopIrReceiving();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
                return;
            } else if (data.getStatus() == -1 || data.getStatus() == -2) {
                if (waitingForSignal) {
                    msg.what = MSG_NO_DATA;
                    handler.sendMessage(msg);
                }
            } else if (data.getData() == null || data.getData().length == 0) {
                if (waitingForSignal) {
                    msg.what = MSG_NO_DATA;
                    handler.sendMessage(msg);
                }
            } else if (data.getData().length > 0) {
                // Written on the worker thread and read by the handler after the message arrives.
                irData = data;
                msg.what = MSG_DATA_READY;  //获取到按键
                handler.sendMessage(msg);
            }
        }
    }


}
