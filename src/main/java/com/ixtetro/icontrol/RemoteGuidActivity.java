/*
 * Serves as the guide screen shown before any remote is added. It starts loading TV data on a
 * worker thread when RemoteManager is not yet initialized, listens for a broadcast that switches
 * the device into control mode, and offers buttons to add a remote, open help or open the mine
 * tab. On builds that are neither official nor preloaded, the add button starts disabled and each
 * onResume posts MSG_SHOW_NOTICE to the handler created in setupViews. The notice dialog that
 * handler builds re-enables the button when confirmed. The leaving flag is set in onDestroy and
 * cleared in onResume; it stops the dialog from showing and broadcasts from being sent once the
 * screen is torn down.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.CommonDialog;
import com.elnotra.tv.TvManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;

public class RemoteGuidActivity extends BaseActivity {

    private static final String logTag = "com.ixtetro.icontrol.RemoteGuidActivity";

    public static final int MSG_SHOW_NOTICE = 1111105;
    public static final int MSG_SECOND_CODE = 1111106;

    public static final String EXTRA_FROM_GUID = "intent_params_from_guid";
    public static final String EXTRA_LAUNCH = "intent_params_launch";

    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity currentActivity;


    private BroadcastReceiver greenLightReceiver;

    private Handler handler;
    CommonDialog noticeDialog;
    /**
     * Read through isLeaving by the handler and directly by broadcastAction.
     */
    private boolean leaving = false;

    @Override
    public void onBackPressed() {
        // The exit broadcast is sent before finish, while leaving is still false; after onDestroy,
        // broadcastAction sends nothing.
        broadcastAction("com.elnotra.broadcast.exit");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_guid);
        StatusBarUtil.setStatusBar(this);

        ScreenUtil.getInstance(this).init(this);

        setupViews();

        currentActivity = this;
        // The TV data load runs only when the remote manager is not initialized, and it runs on a
        // plain thread so onCreate does not wait for it.
        if (!RemoteManager.getInstance().isInitialized() ) {
            startBackgroundTask();
        }
        // onDestroy unregisters the receiver only if it was created here.
        registerGreenLightReceiver();
    }

    private void registerGreenLightReceiver() {
        greenLightReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug(logTag, "mBroadcastReceiver...onReceive...action = " + intent.getAction());
                if (intent.getAction().equals("intent_action_green_light")) {
                    // Requests control mode, then checks the stored result: 1 is logged as success
                    // and any other value as failure.
                    DeviceManager.getInstance().setMode(DeviceMode.control, false);
                    if (DeviceManager.getInstance().getModeResult(DeviceMode.control) == 1) {
                        Logger.info(logTag, "mBroadcastReceiver......##################....设置“遥控模式”成功，亮绿灯....");
                    } else {
                        Logger.error(logTag, "mBroadcastReceiver.....................设置模式失败!!!");
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_green_light");
        // Only the green light action passes this filter, so the equals check in onReceive is a
        // second guard.
        DeviceUtils.registerReceiver(this, greenLightReceiver, filter, false);
    }

    private void startBackgroundTask() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                TvManager.getInstance().load();
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentActivity = null;
        leaving = true;
        if (greenLightReceiver != null) {
            unregisterReceiver(greenLightReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause; onResume posts the message again under the same build condition, so
        // the notice is rebuilt on return.
        if(noticeDialog!=null && noticeDialog.isShowing()){
            noticeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The login icon is refreshed on every resume, so it reflects readiness after coming back
        // from the mine tab.
        if(VariableManager.getInstance().isAppReady())
            ((ImageView)findViewById(R.id.imgview_login)).setImageResource(R.drawable.img_user_loged_icon);
        else
            ((ImageView)findViewById(R.id.imgview_login)).setImageResource(R.drawable.img_user_login_1_icon);

        if(!VariableManager.getInstance().isOfficialBuild() && !VariableManager.getInstance().isPreloaded()){
            // Posted rather than shown directly, so the dialog is built after onResume returns.
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_NOTICE));
        }
        leaving = false;
    }

    protected void setupViews() {
        // The handler is bound to the looper of the thread running setupViews, which is called
        // from onCreate, so it exists before onResume posts to it.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_SHOW_NOTICE){
                    if(!isLeaving(RemoteGuidActivity.this)){
                        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(RemoteGuidActivity.this);
                        builder.setTitle(R.string.public_dialog_tittle_notice);
                        View view = getLayoutInflater().inflate(R.layout.dialog_notice_date_traffic_layout, null);
                        TextView message = (TextView) view.findViewById(R.id.txtView_notice_data_traffic);
                        // One app owner value gets its own message text; all others share the
                        // default text.
                        switch (IControlApplication.appOwner){
                            case ZTE:
                                message.setText(R.string.dialog_notice_data_traffic_assistant);
                                break;
                            default:
                                message.setText(R.string.dialog_notice_data_traffic_zaza);
                                break;
                        }
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_notice_data_traffic);
                        builder.setView(view);
                        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ticking the box stores never-show; confirming in either case
                                // records the confirmation and enables the add button that
                                // setupViews disabled.
                                if(checkBox.isChecked()){
                                    VariableManager.getInstance().setNoticeNeverShow();
                                }
                                VariableManager.getInstance().setNoticeConfirmed();
                                dialog.dismiss();
                                findViewById(R.id.btn_remote_guid_add).setEnabled(true);
                                Language.getCurrentLanguage();
                                Language language = Language.SIMPLIFIED_CHINESE;
                            }
                        });
                        builder.setNegativeButton(R.string.public_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled by back or by an outside touch,
                                // so these two buttons are the only way to close it.
                                finish();
                                dialog.dismiss();
                            }
                        });
                        noticeDialog = builder.create();
                        noticeDialog.setCancelable(false);
                        noticeDialog.setCanceledOnTouchOutside(false);
                        if(!isLeaving(RemoteGuidActivity.this))
                            noticeDialog.show();
                    }
                }
            }
        };
        // Same build condition as in onResume: the add button stays disabled until the notice is
        // confirmed.
        if(!VariableManager.getInstance().isOfficialBuild() && !VariableManager.getInstance().isPreloaded()){
            findViewById(R.id.btn_remote_guid_add).setEnabled(false);
        }
        findViewById(R.id.btn_remote_guid_add).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(RemoteGuidActivity.this, MachineTypeSelectActivity.class);
                // The current scene number is passed only when a scene exists; the guide screen
                // finishes after the launch.
                if(RemoteManager.getInstance().getCurrentScene()!=null)
                    intent.putExtra("intent_params_scene_id",RemoteManager.getInstance().getCurrentScene().getNo());
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.btn_remote_guid_help).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(RemoteGuidActivity.this, HelpActivity.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.imgview_login).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Started from the application context with a new-task flag, opening the main
                // screen on its mine tab; the guide screen is not finished here.
                Intent intent = new Intent(IControlApplication.getAppContext(), BaseRemoteActivity.class);
                intent.putExtra("tab_index", BaseRemoteActivity.TAB_MINE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IControlApplication.getAppContext().startActivity(intent);
            }
        });

        ImageView imageView = findViewById(R.id.imgview_wave);
        ImageView deviceImageView = findViewById(R.id.imgview_device);
        ((AnimationDrawable) imageView.getDrawable()).start();
        ((AnimationDrawable) deviceImageView.getDrawable()).start();
    }

    protected void broadcastAction(String action) {
        // Nothing is sent once onDestroy has run; the intent is limited to this app's package.
        if(leaving)
            return;
        Intent intent = new Intent(action);
        intent.setPackage(IControlApplication.getPackageNameCached());
        Logger.error(logTag, "发出广播.....action="+ action);
        sendBroadcast(intent);
    }

    /**
     * Sends the same exit broadcast without the leaving check or the log line.
     */
    public void broadcastExit() {
        Intent intent = new Intent("com.elnotra.broadcast.exit");
        intent.setPackage(IControlApplication.getPackageNameCached());
        sendBroadcast(intent);
    }
    static boolean isLeaving(RemoteGuidActivity activity) {
        return activity.leaving;
    }

    static String getTag() {
        return logTag;
    }
}
