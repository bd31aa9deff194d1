package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.elnotra.SingleClickListener;
import com.elnotra.db.helper.RemoteDbHelper;
import com.elnotra.dev.BluetoothUtil;
import com.elnotra.dev.DeviceCheck;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.IControlIRData;
import com.elnotra.dev.IrDeviceHelper;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.UpDownEditText;
import com.elnotra.entity.remote.AcMode;
import com.elnotra.entity.remote.PowerSwitch;
import com.elnotra.entity.remote.WindSpeed;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.HelpUtil;
import com.elnotra.util.LayoutUtils;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.InfraredListeningDialog;
import com.elnotra.view.KeyListAdapter;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.NoticeDialog;
import com.elnotra.view.RecInfrareds_ChoseKeyFunctionView;
import com.elnotra.view.ReceivedExpandableAdapter;
import com.elnotra.view.ReceivedInfraredSignalDialog;
import com.elnotra.voice.util.VoiceHelper;
import com.elnotra.widget.CustomStyleSpan;
import com.elnotra.widget.statusbar.StatusBarHelper;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.ReleaseUtils;
import com.ixtetro.icontrol.util.SDKVersionHelper;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields used here but declared elsewhere, namely deviceManager, application, appProfile,
 * databaseHelper, isLoading, previousActivityName, okButtonText and cancelButtonText, come from
 * IControlBaseActivity or its ancestors.
 */
public class DiyStepTwoActivity extends IControlBaseActivity {

    /**
     * Log tag for nearly all Logger calls in this class; findArrayIndex and createSingleKey also
     * log under literal tags of their own.
     */
    private static final String TAG6 = "DiyStepTwoActivity";

    /**
     * Codes for messages posted to messageHandler. ReceiveTask, setDiyMode, the button handlers,
     * onCreate and AppStateReceiver send them, and the handleMessage built in onCreate dispatches
     * on msg.what. Code 0 announces a freshly received signal, which ReceiveTask stores in
     * receivedData before sending.
     */
    private static final int MSG_DATA_RECEIVED = 0;
    /**
     * Sent by ReceiveTask when a receive returns quality -1 or -2 or an empty buffer while
     * isWaitingSignal is still true. The handler then queues ReceiveTask again, so listening goes
     * on without the user doing anything.
     */
    private static final int MSG_REDIY_NEEDED = 6512;
    /**
     * Sent by ReceiveTask when the receive call returns null. The handler resets the device and
     * shows a notice only if the activity was still waiting for a signal at that moment.
     */
    private static final int MSG_REC_EXCEPTION = -9;
    /**
     * Sent when checkMode reports 0 inside ReceiveTask, or when setDiyMode finds no available
     * device; the handler shows the device-invalid notice.
     */
    private static final int MSG_DEVICE_INVALID = -8;
    /**
     * Sent when checkMode reports -1 inside ReceiveTask; the handler shows the device-not-inserted
     * notice, but only while the app is in the foreground.
     */
    private static final int MSG_DEVICE_NOT_INSERTED = -10;
    /**
     * Carries a reason in arg1. -1 selects the not-connected text. -2 is what the button handlers,
     * onCreate and setDiyMode send when the device is missing or lacks learning support. Any other
     * value is the checkMode state that setDiyMode got back after trying to switch modes.
     */
    private static final int MSG_SET_DIY_FAILED = -1;
    /**
     * Sent by setDiyMode when checkMode returns 1 after the switch. handleMessage has no branch of
     * its own for it; the loading dialog is cancelled at the top of handleMessage for every
     * message, and that is all this code does.
     */
    private static final int MSG_SUCCESS = 1;
    /**
     * Sent by AppStateReceiver with arg1 1 when the app came to the foreground and 0 when it left;
     * leaving while a signal is awaited ends listening.
     */
    private static final int MSG_APP_STATE_CHANGED = 100;

    /**
     * Name typed for a custom key. findKeyIndex matches custom key types by it, and
     * fillCurrentInfrared passes it through presetKeyName as a new custom key's name.
     * resetSelection puts the sentinel "-9999" here, cancelling the name dialog leaves an empty
     * string, and confirming an empty field leaves a single space.
     */
    private String memoryKeyName;
    /**
     * Name fillCurrentInfrared picks for a key that may be created: "A" for most signals, the
     * temperature as text for temperature keys, and memoryKeyName for custom ones. Only custom key
     * types copy it into the new key's name and remarks; every other new key gets empty strings.
     */
    private String presetKeyName;
    /**
     * Starts true in onCreate. The cancel handlers of the key list chooser and the key function
     * dialog re-show receivedSignalDialog when it is true and set it to true when it is not, so
     * the same received signal can be assigned again after a cancelled choice.
     */
    private boolean showReceivedDialog;
    private Button startListeningButton;
    private TextView finishTextView;
    /**
     * Key function picker placed inside keyFunctionDialog. initDialogs builds it for the remote's
     * type and key-list flag, and the dialog's OK reads the chosen key type from it and, for
     * custom keys outside key-list mode, the typed name.
     */
    private RecInfrareds_ChoseKeyFunctionView keyFunctionView;
    /**
     * Shown while a signal is awaited. Its cancel callback ends listening. handleMessage cancels
     * it when data or a receive error arrives, and AppStateReceiver dismisses it on the red-light
     * action or when the screen turns off.
     */
    private InfraredListeningDialog listeningDialog;
    /**
     * Shared dialog that shows a received signal's quality whenever clickPosition is not 1.
     * Confirming it opens the key list chooser for key-list remotes and keyFunctionDialog for all
     * others.
     */
    private ReceivedInfraredSignalDialog receivedSignalDialog;
    /**
     * Dialog around keyFunctionView for remotes that are not in key-list mode; created once in
     * initDialogs and shown again for each confirmed signal.
     */
    private CommonDialog keyFunctionDialog;
    private LoadingDialog loadingDialog;
    /**
     * Key list chooser for remotes in key-list mode, rebuilt by every showKeyFunctionChooser call.
     * The mode, wind, power and temperature sub-dialogs dismiss it after storing, and
     * fillCurrentInfrared dismisses it when a needed choice is missing.
     */
    private CommonDialog choseKeyDialog;
    /**
     * Main-thread handler created in onCreate and set to null in onDestroy, which is why
     * ReceiveTask checks it for null before each send.
     */
    private Handler messageHandler;
    private Remote remote;
    /**
     * A HandlerThread and its Handler, created together by the first startListening call and
     * stopped in onDestroy.
     */
    private HandlerThread listeningThread;
    private Handler listeningHandler;
    /**
     * Spinner position last confirmed in the temperature dialog, restored the next time that
     * dialog opens so the user keeps the same warm or cold choice.
     */
    private int selectedModeIndex;
    /**
     * Last signal accepted by ReceiveTask. It is written on the executor thread just before
     * MSG_DATA_RECEIVED is posted, then read on the main thread by handleMessage,
     * fillCurrentInfrared and showReceivedSignalDialog.
     */
    private IControlIRData receivedData;
    /**
     * Signal being assigned to a key. startListening replaces it with an empty code,
     * fillCurrentInfrared rebuilds it from receivedData and the selections, and createOrUpdateKey,
     * createSingleKey, findFuncIndex and findFuncMarkIndex read its fields.
     */
    private InfraredCode currentInfrared;
    /**
     * Key type copied from selectedKeyType, or from keyFunctionView, when a choice is confirmed;
     * the key function dialog passes it to createSingleKey.
     */
    private int pendingKeyType;
    /**
     * Single-thread pool shared by setDiyMode and startReceiveTask, so a learning-mode switch and
     * the receive tasks run one at a time in the order they were queued.
     */
    private ExecutorService singleExecutor;
    /**
     * A separate single-thread pool for cancelReceiving. A cancel queued on singleExecutor would
     * wait behind the very ReceiveTask it is meant to stop.
     */
    private ExecutorService endListeningExecutor;
    /**
     * True until the first startListening call, which is the only one that may show the
     * pre-listening notice.
     */
    private boolean isFirstListen;
    /**
     * True from startReceiveTask until listening ends. It is volatile because ReceiveTask reads it
     * on the executor thread while the main thread clears it. The retry and error-notice paths act
     * only while it is true.
     */
    private volatile boolean isWaitingSignal;
    /**
     * A single ReceiveTask instance, created lazily and queued again for every listen and every
     * retry.
     */
    private ReceiveTask receiveTask;
    /**
     * Read from the launch intent and handed unchanged to DiyStepFourActivity, as are brandId and
     * modelName.
     */
    private boolean diyForCommit;
    private AppStateReceiver appStateReceiver;
    private long brandId;
    private String modelName;
    TextView typeNameView;
    private ExpandableListView receivedListView;
    CardView startCard;
    private ReceivedExpandableAdapter receivedAdapter;
    CardView continueCard;
    /**
     * Set when the user closes the listening or received-signal dialog. onDestroy then reads and
     * discards leftover data, but only for the USB device type it checks.
     */
    private boolean needsSignalFlush;
    Button continueButton;
    private TextView modeTextView;
    private RelativeLayout qualityLayout;
    private ListView keyListView;
    /**
     * Mode, wind speed and power choices from the sub-dialogs. Null means nothing chosen, which
     * the confirm handlers reject with a toast.
     */
    private AcMode selectedMode;
    Dialog qualityDialog;
    private WindSpeed selectedWind;
    Dialog doneDialog;
    private PowerSwitch selectedPower;
    private KeyListAdapter keyListAdapter;
    private IrDeviceHelper deviceHelper;
    private String selectedItemValue;
    /**
     * Two entries built in onCreate from the warm and cold mode strings. showTempDialog adds 3 to
     * an entry's index, which lines it up with positions 3 and 4 of modeItems for
     * AcMode.fromIndex.
     */
    private String[] tempModes;
    /**
     * Five entries in onCreate order: auto, wind, drying, warm, cold. The tapped position goes
     * straight to AcMode.fromIndex, so reordering these strings changes which mode a tap selects.
     */
    private String[] modeItems;
    private String[] noticeItems;
    /**
     * Four wind labels whose positions go to WindSpeed.fromIndex; switchItems holds open, then
     * close, for PowerSwitch.fromIndex.
     */
    private String[] windItems;
    private String[] switchItems;
    private Context activityContext;
    private Spinner tempModeSpinner;
    private UpDownEditText tempNumberEdit;
    /**
     * Chosen temperature. -1 means unset, and the confirm checks reject 0 as well. Picking mode
     * position 3 presets 20 and position 4 presets 26, the temperature dialog stores the number
     * entered, and resetSelection puts it back to -1.
     */
    private int tempValue;
    /**
     * Last temperature confirmed in showTempDialog, used as the next dialog's starting value. Its
     * initial value 0 makes the dialog fall back to 22.
     */
    private int defaultTemp;
    /**
     * Key type picked in the chooser or the key function dialog. -1 means none, which the confirm
     * handlers reject. resetSelection leaves it unchanged.
     */
    private int selectedKeyType = -1;
    /**
     * The handlers compare it with 0 and 1. At 0 a confirmed choice only builds currentInfrared
     * and closes the dialogs without storing. At 1 a received signal opens a fresh one-off dialog.
     * Every handler in this class sets it back to -1.
     */
    private int clickPosition = -1;
    /**
     * Row indices last tapped in the mode and power dialogs; resetSelection clears only
     * switchIndex.
     */
    private int modeIndex = -1;
    private int switchIndex = -1;

    /**
     * Main-looper handler used only for the keep-screen-on timeout.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Drops FLAG_KEEP_SCREEN_ON. keepScreenOn posts it 60 seconds after the latest interaction,
     * and releaseScreenOn removes it early.
     */
    private Runnable clearScreenRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    /**
     * 根据列表项数量调整列表高度。
     */
    private void adjustListHeight(int count, View view) {
        // Tablets get half the shorter screen side, whatever the count. Phones with more than 10
        // items get two thirds of the longer side. Smaller phone lists wrap their content. On a
        // 1080x1920 phone with 12 items the height is 1920 * 2 / 3 = 1280 px; on a 1600x2560
        // tablet it is 1600 / 2 = 800 px.
        int height;
        if (ScreenUtil.isTablet()) {
            int width = ScreenUtil.screenWidth;
            int screenHeight = ScreenUtil.screenHeight;
            if (width < screenHeight) {
                height = ScreenUtil.screenWidth / 2;
            } else {
                height = screenHeight / 2;
            }
        } else if (count > 10) {
            int width = ScreenUtil.screenWidth;
            int screenHeight = ScreenUtil.screenHeight;
            if (width > screenHeight) {
                height = ScreenUtil.screenWidth * 2 / 3;
            } else {
                height = screenHeight * 2 / 3;
            }
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The height is written into the view's existing layout params and set back, which makes
        // the list request a new layout; showKeyFunctionChooser calls this after setting the
        // adapter.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        Logger.error(TAG6, "adaptertListHeight...###########..height=" + height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Call after every change to the adapter's key list. The adapter redraws, and updateEmptyViews
     * swaps the start and continue cards when the list goes from empty to non-empty or back.
     */
    private void refreshReceivedList() {
        receivedAdapter.notifyDataSetChanged();
        updateEmptyViews();
    }

    /**
     * 清理并发送停止接收指令。
     */
    private void cancelReceiving() {
        // Both callers run this on pool threads: endListening's executor and ReceiveTask after a
        // null receive.
        Logger.debug(TAG6, "cancel_diy.#####.....\u53d6\u6d88\u63a5\u6536\u6570\u636e");
        deviceHelper.cancelReceive();
    }

    /**
     * 添加信号完毕之后把相关的选择都重置
     */
    private void resetSelection(Integer keyType) {

        // Clears the choices once a signal is stored or a choice is rejected, so the next signal
        // starts fresh. selectedKeyType, modeIndex and selectedItemValue are left as they are;
        // fillCurrentInfrared clears the label itself.
        selectedWind = null;

        selectedPower = null;

        switchIndex = -1;

        // A sentinel rather than an empty string, so findKeyIndex cannot match a custom key by the
        // previous name unless some key was given exactly this name.
        memoryKeyName = "-9999";

        tempValue = -1;
        selectedMode = null;

    }

    private void copyInfraredToOpposite(InfraredCode ir) {
        /*如果按了调温键则同步一份给对应的反向调温键*/
        if (ir.getKey_type() != 811 && ir.getKey_type() != 812) {
            return;
        }

        // Swaps the pair: 811 gives 812 and 812 gives 811.
        int exTempType = ir.getKey_type() == 811 ? 812 : 811;
        Integer exTempTypeValue = exTempType;

        Logger.warn(TAG6, "copyInfraredToOpposite...................DIY \u7684\u4fe1\u53f7\u6309\u952e\u7c7b\u578b -> " + ir.getKey_type() + ", \u5bf9\u5e94\u7684\u53cd\u5411\u6e29\u5ea6+- \u7c7b\u578b -> " + exTempTypeValue);

        InfraredCode exTemp_ir;
        RemoteKey matchExKey;
        // 811 and 812 are not custom types, so findKeyIndex matches by key type alone and
        // memoryKeyName plays no part. A key whose signal list is null is not found, and a new key
        // is built further down instead.
        int pos = findKeyIndex(exTempTypeValue);
        if (pos != -1) {
            Logger.debug(TAG6, "copyInfraredToOpposite...................\u5df2\u7ecf\u6709\u6b64\u6309\u94ae");
            matchExKey = receivedAdapter.getKeys().get(pos);

            List<InfraredCode> infrareds = matchExKey.getInfrareds();
            if (infrareds != null) {
                Logger.debug(TAG6, "copyInfraredToOpposite...................\u5df2\u7ecfDIY\u8fc7\u6b64\u6a21\u5f0f\u4e0b\u7684\u5347\u6e29\u6216\u51cf\u6e29\u952e......\u5224\u65ad\u662f\u5426\u5df2\u6709\u6b64\u4fe1\u53f7");
                exTemp_ir = null;
                // A signal with the same temperature (mark) and the same mode (func) is the one to
                // replace; the first match wins.
                for (InfraredCode infraredCode : infrareds) {
                    if (infraredCode.getMark() == ir.getMark() && infraredCode.getFunc() == ir.getFunc()) {
                        exTemp_ir = infraredCode;
                        break;
                    }
                }

                if (exTemp_ir == null) {
                    Logger.info(TAG6, "copyInfraredToOpposite...................\u6ca1\u6709DIY\u6b64\u6e29\u5ea6\u4fe1\u53f7");
                    exTemp_ir = new InfraredCode();
                    exTemp_ir.setFunc(ir.getFunc());
                    exTemp_ir.setData(ir.getData());
                    exTemp_ir.setKey_type(exTempType);
                    exTemp_ir.setQuality(ir.getQuality());
                    exTemp_ir.setFreq(ir.getFreq());
                    exTemp_ir.setMark(ir.getMark());
                    infrareds.add(exTemp_ir);
                    matchExKey.setInfrareds(infrareds);
                } else {
                    Logger.error(TAG6, "copyInfraredToOpposite...................\u5df2\u7ecf\u5b58\u5728\u6b64\u4fe1\u53f7\uff0c\u53ef\u6267\u884c\u66ff\u6362\u4fe1\u53f7");
                    // The old copy is removed and a new one appended, so the replaced signal moves
                    // to the end of the list instead of keeping its slot.
                    infrareds.remove(exTemp_ir);
                    exTemp_ir = new InfraredCode();
                    exTemp_ir.setFunc(ir.getFunc());
                    exTemp_ir.setData(ir.getData());
                    exTemp_ir.setKey_type(exTempType);
                    exTemp_ir.setQuality(ir.getQuality());
                    exTemp_ir.setFreq(ir.getFreq());
                    exTemp_ir.setMark(ir.getMark());
                    infrareds.add(exTemp_ir);
                    matchExKey.setInfrareds(infrareds);
                }

            } else {
                Logger.verbose(TAG6, "copyInfraredToOpposite..................\u8fd8\u6ca1\u6709DIY\u6b64\u6a21\u5f0f\u4e0b\u7684\u5347\u6e29\u6216\u51cf\u6e29\u952e....\u65b0\u5efa\u5e76\u6dfb\u52a0");
                infrareds = new ArrayList<>();
                exTemp_ir = new InfraredCode();
                exTemp_ir.setFunc(ir.getFunc());
                exTemp_ir.setData(ir.getData());
                exTemp_ir.setKey_type(exTempType);
                exTemp_ir.setMark(ir.getMark());
                exTemp_ir.setQuality(ir.getQuality());
                exTemp_ir.setFreq(ir.getFreq());
                infrareds.add(exTemp_ir);
                matchExKey.setInfrareds(infrareds);
            }
        } else {
            Logger.verbose(TAG6, "copyInfraredToOpposite.................\u6ca1\u6709\u53cd\u5411\u6309\u952e\uff0c\u65b0\u5efa");
            // No key of the opposite type yet. A new key gets a fresh id from LocalIrDb, the copy
            // is tied to it through key_id, and the key is appended to the adapter's list, so one
            // temperature signal can produce two keys.
            matchExKey = new RemoteKey();
            matchExKey.setType(exTempType);
            matchExKey.setId(LocalIrDb.nextId());

            List<InfraredCode> infrareds = new ArrayList<>();
            exTemp_ir = new InfraredCode();
            exTemp_ir.setFunc(ir.getFunc());
            exTemp_ir.setData(ir.getData());
            exTemp_ir.setKey_type(exTempType);
            exTemp_ir.setMark(ir.getMark());
            exTemp_ir.setQuality(ir.getQuality());
            exTemp_ir.setFreq(ir.getFreq());
            exTemp_ir.setKey_id(matchExKey.getId());
            infrareds.add(exTemp_ir);
            matchExKey.setInfrareds(infrareds);
            receivedAdapter.getKeys().add(matchExKey);
        }
    }

    private void addKeyToRemote(InfraredCode ir) {
        // Builds a one-signal key with a fresh id and appends it to remote.getKeys() directly, not
        // to the adapter's list.
        RemoteKey key = new RemoteKey();
        int type = ir.getKey_type();
        key.setType(type);
        key.setId(LocalIrDb.nextId());
        key.setName(RemoteNameUtil.getKeyName(ir.getKey_type()));
        // The name from RemoteNameUtil is overwritten either way. Custom types (-100 to -90, 815,
        // 816) take memoryKeyName as name and remarks, and every other type gets empty strings.
        if (type == -99 || type == -100 || type == -98 || type == -97 || type == -96 || type == -95 || type == -94 || type == -93 || type == -92 || type == -91 || type == -90 || type == 815 || type == 816) {
            key.setName(memoryKeyName);
            key.setRemarks(memoryKeyName);
        } else {
            key.setName("");
            key.setRemarks("");
        }
        if (RemoteManager.getInstance().isKeyListMode(remote) && (ir.getKey_type() == 811 || ir.getKey_type() == 812)) {
            List<InfraredCode> infrareds = new ArrayList<>();
            infrareds.add(ir);
            key.setInfrareds(infrareds);
            remote.getKeys().add(key);
            return;
        }
        List<InfraredCode> infrareds = new ArrayList<>();
        infrareds.add(ir);
        key.setInfrareds(infrareds);
        remote.getKeys().add(key);
    }

    private boolean deleteInfrared(RemoteKey key, InfraredCode ir) {
        InfraredCode previous;
        Logger.verbose(TAG6, ".deleteInfrared........................key.getId()=" + key.getId() + ",infrared.getKey_id()=" + ir.getKey_id());
        // Returns false when the key has no signal list or the signal's key_id points at another
        // key. Otherwise it removes the first signal whose ir_mark equals the given one, and
        // returns true only if something was removed.
        if (key.getInfrareds() == null) {
            return false;
        }
        if (key.getId() == ir.getKey_id()) {
            previous = null;
            for (InfraredCode exIr : key.getInfrareds()) {
                Logger.debug(TAG6, "\u67e5\u627e\u8981\u5220\u9664\u7684\u4fe1\u53f7\uff1a\u5f53\u524d\u4fe1\u53f7\uff1air.keyType=" + exIr.getKey_type() + ",ir.remarks=" + exIr.getMark());
                // Compares ir_mark, not mark or func, so two signals of one key are told apart by
                // that field alone.
                if (exIr.getIr_mark() == ir.getIr_mark()) {
                    Logger.debug(TAG6, "deleteInfrared..key.keyType=" + key.getType() + "......\u627e\u5230\u5bf9\u5e94\u7684\u4fe1\u53f7\uff1akeytype=" + exIr.getKey_type() + ",functionType=" + exIr.getFunc() + ",remarks=" + exIr.getIr_mark());
                    previous = exIr;
                    break;
                }
            }

            if (previous != null) {
                key.getInfrareds().remove(previous);
                return true;
            }
        }
        return false;
    }

    private int findFuncIndex(List<InfraredCode> infrareds) {
        // Returns the index of the last signal whose func equals currentInfrared's func, or -1.
        // The loop does not break, so with funcs [2, 5, 2] and a current func of 2 the result is
        // 2. currentInfrared must already be filled.
        int _ex = -1;
        int i = -1;

        for (InfraredCode exIr : infrareds) {
            i++;
            if (exIr.getFunc() == currentInfrared.getFunc()) {

                _ex = i;
            }
        }
        return _ex;
    }

    /**
     * 找到按键类型对应的位置，自定义键还要比较名称
     */
    private int findKeyIndex(Integer keytype) {

        // Returns the first matching index in the adapter's key list, or -1. Null keys and keys
        // whose signal list is null are skipped, so any caller that gets an index can rely on a
        // non-null list.
        List<RemoteKey> keys = receivedAdapter.getKeys();

        Logger.debug(TAG6, "\u65b0\u9009\u62e9\u7684\u6309\u94ae\u7c7b\u578b\u4e3a\uff1a" + keytype.toString() + ",\u73b0\u68c0\u67e5\u6b64\u6309\u94ae\u662f\u5426\u5df2\u7ecfDIY\u8fc7\uff01\u4e0a\u6b21\u8f93\u5165\u7684\u6807\u8bb0\u4e3a\uff1a" + memoryKeyName);
        for (int i = 0; i < keys.size(); i++) {
            RemoteKey key = keys.get(i);

            if (key != null && key.getInfrareds() != null) {
                Logger.error(TAG6, "\u5339\u914d\u7d22\u5f15 i = " + i);
                // Custom types (-100 to -90, 815, 816) can occur on several keys. A key matches
                // only if one of its signals has this type and the key's name equals
                // memoryKeyName, so two custom keys with different names stay separate.
                if ((keytype == -99) || (keytype == -100) || (keytype == -98) || (keytype == -97) || (keytype == -96) || (keytype == -95) || (keytype == -94) || (keytype == -93) || (keytype == -92) || (keytype == -91) || (keytype == -90) || (keytype == 815) || (816 == keytype)) {
                    Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002extisKeyInfrared\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002memorykey_Name=" + memoryKeyName);
                    for (InfraredCode ir : key.getInfrareds()) {
                        if ((ir.getKey_type() == keytype && key.getName() != null && key.getName().equals(memoryKeyName))) {

                            Logger.info(TAG6, "\u53d1\u73b0\u5df2DIY\u7684\u5339\u914d\u4fe1\u53f7:ir.getKeyType()==keytype&&ir.getRemarks().equals(memorykey_Name),\u7d22\u5f15 i = " + i);

                            return i;
                        }
                    }
                } else {
                    // Every other type matches the first key of that type, whatever its name or
                    // signals.
                    if (key.getType() == keytype) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    private int findFuncMarkIndex(List<InfraredCode> infrareds) {
        // Like findFuncIndex, but the mark must match too; for temperature keys the mark holds the
        // temperature. The last match wins, and -1 means none.
        int _ex = -1;
        int i = -1;
        for (InfraredCode exIr : infrareds) {
            i++;
            if (exIr.getFunc() == currentInfrared.getFunc() && exIr.getMark() == currentInfrared.getMark()) {
                _ex = i;
            }
        }
        return _ex;
    }

    private void fillCurrentInfrared() {

        // Starts from a new code each time, so nothing from the previous signal carries over. When
        // receivedData is null, data, frequency and quality stay unset.
        currentInfrared = new InfraredCode();
        currentInfrared.setKey_type(selectedKeyType);
        if (receivedData != null) {
            Logger.debug(TAG6, "fillInfrared.....@@@@@@@@@@@@@@@@@@@@@@@......freq = " + receivedData.getFreq() + "quality=" + receivedData.getQuality());
            currentInfrared.setData(receivedData.getBuffer());
            currentInfrared.setFreq(receivedData.getFreq());
            currentInfrared.setQuality(receivedData.getQuality());
        }
        // The chooser branch that opened a sub-dialog wrote this label. 832 sets the label tested
        // here, 833 the one tested next, 811 and 812 labels that all begin with the prefix tested
        // third, 800 the fourth, and the two custom paths the last two. Each branch sets func and
        // mark from the matching selection.
        if (selectedItemValue != null && selectedItemValue.equals("\u6a21\u5f0f")) {
            // Missing mode: the choices are cleared, the chooser closes, and the method returns
            // with selectedItemValue still set and currentInfrared only partly filled.
            if (selectedMode == null) {

                resetSelection(selectedKeyType);

                choseKeyDialog.dismiss();

                return;
            } else {

                currentInfrared.setFunc(selectedMode.getValue());
                // Cold and warm keep the temperature as mark; every other mode gets -9999. For
                // example, cold at 26 gives func equal to cold's value and mark 26.
                if (selectedMode == AcMode.cold || selectedMode == AcMode.warm) {
                    currentInfrared.setMark(tempValue);
                } else {
                    currentInfrared.setMark(-9999);
                }

                presetKeyName = "A";
            }
        } else if (selectedItemValue != null && selectedItemValue.equals("\u98ce\u91cf")) {
            // Without a wind choice the selections are cleared and the chooser closes, but the
            // method goes on to clear the label at the end.
            if (selectedWind == null) {
                resetSelection(selectedKeyType);
                choseKeyDialog.dismiss();
            } else {
                // The wind speed's value becomes func, with mark 1 and key name "A".
                currentInfrared.setFunc(selectedWind.getValue());

                currentInfrared.setMark(1);

                presetKeyName = "A";
            }
        } else if (selectedItemValue != null && selectedItemValue.startsWith("\u6e29\u5ea6")) {

            // Missing mode clears the choices, closes the chooser and returns early, as in the
            // first branch.
            if (selectedMode == null) {

                resetSelection(selectedKeyType);
                choseKeyDialog.dismiss();
                return;
            } else {
                // Temperature keys take the mode chosen in the spinner of showTempDialog, which
                // sets it just before this call. func gets the mode, mark gets the temperature,
                // and the key name is the temperature as text, for example "24".
                currentInfrared.setFunc(selectedMode.getValue());
                currentInfrared.setMark(tempValue);
                presetKeyName = "" + (tempValue);
            }

        } else if (selectedItemValue != null && selectedItemValue.equals("\u5f00\u673a-\u5173\u673a")) {
            if (selectedPower == null) {

                resetSelection(selectedKeyType);

                choseKeyDialog.dismiss();
            } else {
                // The on or off value becomes func, with mark 1 and key name "A".
                currentInfrared.setFunc(selectedPower.getValue());
                currentInfrared.setMark(1);

                presetKeyName = "A";
            }

        } else if (selectedItemValue != null && selectedItemValue.equals("\u81ea\u5b9a\u4e49")) {
            // Custom key from keyFunctionView: fixed func -9999 and mark 1, named by
            // memoryKeyName, so findKeyIndex tells custom keys apart by name rather than by func.
            currentInfrared.setMark(1);
            currentInfrared.setFunc(-9999);

            presetKeyName = memoryKeyName;

        } else if (selectedItemValue != null && selectedItemValue.equals("\u7a7a\u8c03\u81ea\u5b9a\u4e49")) {

            // Custom key from the key list chooser, set up the same way.
            currentInfrared.setFunc(-9999);
            currentInfrared.setMark(1);
            presetKeyName = memoryKeyName;

        } else {
            // Any other key type gets the fixed func -9999 and mark 1. A second signal for such a
            // key therefore has the same func, and findFuncIndex treats it as a replacement.
            currentInfrared.setFunc(-9999);
            currentInfrared.setMark(1);
            presetKeyName = "A";
        }

        // Clearing the label means a later call without a new chooser pick falls to the default
        // branch.
        selectedItemValue = "";
    }

    private CommonDialog.DialogBuilder createDialogBuilder(String title) {
        // Dialog builder with a title string; the mode and temperature dialogs use it.
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitleText(title);

        return builder;
    }

    /**
     * 查找字符串在数组中的索引
     */
    private int findArrayIndex(String sn, String[] modes) {
        // Linear scan with equals. Returns the first matching index, or -1 when the loop runs off
        // the end. With tempModes and the cold label it returns 1, which showTempDialog turns into
        // mode index 4.
        int index = 0;
        for (; index < modes.length; index++) {
            if (modes[index].equals(sn)) break;
        }
        if (index == modes.length) {
            index = -1;
        }
        Logger.info("\u53d6\u5f97tempModeArr\u4e2d\u7684\u7d22\u5f15\uff1a", index + "");
        return index;
    }

    private List<Integer> listCustomKeyTypes() {

        // Collects the type of each key in the adapter's list, leaving out types -100 to -90. 815
        // and 816 are kept, and duplicates stay. initDialogs hands the result to keyFunctionView
        // before showing the key function dialog.
        List<Integer> existKeys = new ArrayList<>();

        for (RemoteKey key : receivedAdapter.getKeys()) {
            int keyType = key.getType();
            if (keyType == -100 || keyType == -99 || keyType == -98 || keyType == -97
                    || keyType == -96 || keyType == -95 || keyType == -94 || keyType == -93
                    || keyType == -92 || keyType == -91 || keyType == -90) {
                continue;
            }
            existKeys.add(key.getType());
        }

        return existKeys;
    }

    private void showKeyFunctionChooser() {

        // Builds a fresh list dialog on each call. It is reached only from the received-signal
        // dialog's confirm, and only for remotes in key-list mode.
        View keyFunctionLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.diy_rec_infrareds_chose_key_funciton, null);
        keyListView = (ListView) keyFunctionLayout.findViewById(R.id.listview_rec_infrared_chose_function);
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);

        builder.setTitle(R.string.public_dialog_tittle_select);
        builder.setView(keyFunctionLayout);


        // Types of the remote's keys whose protocol is above 0 are handed to the adapter as the
        // existing types.
        List<Integer> _existsKeyTypes = new ArrayList<>();
        for (RemoteKey remoteKey : remote.getKeys()) {
            if (remoteKey != null) {
                if (remoteKey.getProtocol() > 0) {
                    _existsKeyTypes.add(remoteKey.getType());
                }
            }
        }

        boolean specialMode = RemoteManager.getInstance().isKeyListMode(remote);
        // The adapter holds the list view through a SoftReference and loads its rows before the
        // list gets it.
        keyListAdapter = new KeyListAdapter(getApplicationContext(), new SoftReference<ListView>(keyListView), _existsKeyTypes, specialMode);
        keyListAdapter.loadData();
        keyListView.setAdapter(keyListAdapter);

        adjustListHeight(keyListAdapter.getCount(), keyListView);

        // In single-temperature mode the same protocol-filtered types also go to keyFunctionView.
        if (RemoteManager.getInstance().isSingleTempMode(remote)) {
            List<Integer> _existsPressKeyTypes = new ArrayList<>();
            for (RemoteKey remoteKey : remote.getKeys()) {
                if (remoteKey.getProtocol() > 0) {
                    _existsPressKeyTypes.add(remoteKey.getType());
                }
            }

            keyFunctionView.setExistKeyTypes(_existsPressKeyTypes);
        }

        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                // The row's holder toggles its check box and the adapter remembers the position,
                // so one row shows as chosen. The item map's "keytype" entry is the key type.
                KeyListAdapter.KeyItemHolder holder = (KeyListAdapter.KeyItemHolder) view.getTag();
                keyListAdapter.setSelectedPosition(which);
                keyListView.postInvalidate();
                holder.checkView.toggle();
                Map<String, Object> v = (Map<String, Object>) keyListAdapter.getItem(which);

                selectedKeyType = (Integer) v.get("keytype");


                String info = "\u88ab\u70b9\u51fb\u7684\u6309\u952e\u7c7b\u578b\u662f:" + selectedKeyType;
                // Types with extra parameters open a sub-dialog and set the label that
                // fillCurrentInfrared branches on: 832 the mode list, 833 the wind list, 811 and
                // 812 the temperature dialog, 800 the power list.
                if (selectedKeyType == 832) {
                    /*模式键，选择模式*/
                    selectedItemValue = "\u6a21\u5f0f";
                    showModeDialog();

                } else if (selectedKeyType == 833) {

                    /*风量键，选择风量*/
                    selectedItemValue = "\u98ce\u91cf";
                    showWindDialog();

                } else if (selectedKeyType == 811) {
                    // In single-temperature mode both 811 and 812 use the plain temperature label;
                    // otherwise each gets its own. All three begin with the prefix
                    // fillCurrentInfrared tests with startsWith.
                    if (RemoteManager.getInstance().isSingleTempMode(remote)) {
                        selectedItemValue = "\u6e29\u5ea6";
                        showTempDialog("\u6e29\u5ea6");
                    } else {
                        selectedItemValue = "\u6e29\u5ea6+";
                        showTempDialog("\u6e29\u5ea6+");
                    }


                } else if (selectedKeyType == 812) {
                    if (RemoteManager.getInstance().isSingleTempMode(remote)) {
                        selectedItemValue = "\u6e29\u5ea6";
                        showTempDialog("\u6e29\u5ea6");
                    } else {
                        selectedItemValue = "\u6e29\u5ea6-";
                        showTempDialog("\u6e29\u5ea6-");
                    }

                } else if (selectedKeyType == 800) {
                    /*开关机键，选择开或关*/
                    selectedItemValue = "\u5f00\u673a-\u5173\u673a";
                    showSwitchDialog();
                } else if (selectedKeyType != -99 && selectedKeyType != -93 && selectedKeyType != -92
                        && selectedKeyType != -94 && selectedKeyType != -96 && selectedKeyType != -91
                        && selectedKeyType != -97 && selectedKeyType != -95 && selectedKeyType != -100
                        && selectedKeyType != -98) {
                    selectedItemValue = "";
                } else {
                    /*自定义键，弹出自定义键名输入框*/
                    selectedItemValue = "\u7a7a\u8c03\u81ea\u5b9a\u4e49";
                    showMemoryKeyNameDialog();
                }
                Logger.error(TAG6, "\u70b9\u51fb\u7684\u6309\u94ae\uff1a" + info + ",selectItemValue = " + selectedItemValue);
                keyListAdapter.notifyDataSetChanged();
            }
        });

        /*确认存入信号*/
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Types with a sub-dialog normally store from that dialog, which also dismisses
                // this one. The checks below catch a press here after a sub-dialog was cancelled
                // or never confirmed, and each failed check clears the choices.
                if (selectedKeyType == -1) {
                    Toast.makeText(DiyStepTwoActivity.this, R.string.toast_no_select_key, Toast.LENGTH_SHORT).show();
                    return;
                }

                pendingKeyType = selectedKeyType;

                if (selectedKeyType == 833) {
                    if (selectedWind == null) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_wind, Toast.LENGTH_LONG).show();
                        resetSelection(selectedKeyType);
                        return;
                    }
                } else if (selectedKeyType == 832) {
                    if (selectedMode == null) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_mode, Toast.LENGTH_LONG).show();
                        resetSelection(selectedKeyType);
                        return;
                    }
                } else if (selectedKeyType == 800) {
                    if (selectedPower == null) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_openOrclose, Toast.LENGTH_LONG).show();
                        resetSelection(selectedKeyType);
                        return;

                    }
                } else if (selectedKeyType == 812 || selectedKeyType == 811) {

                    // Both 0 and -1 count as no temperature.
                    if (tempValue == 0 || tempValue == -1) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_input_current_temp, Toast.LENGTH_LONG).show();
                        resetSelection(selectedKeyType);
                        return;
                    }
                }
                fillCurrentInfrared();
                // At clickPosition 0 the chooser closes without storing. Otherwise createSingleKey
                // stores the signal, or asks how to merge it, and dismisses this dialog itself.
                if (clickPosition == 0) {
                    clickPosition = -1;
                    choseKeyDialog.dismiss();
                } else {
                    createSingleKey(selectedKeyType, choseKeyDialog);
                }
                startListeningButton.setText(R.string.DiyStepTwoActivity_listening_bttn_txt);
            }
        });


        /*取消存入信号*/
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling clears the choices and, while showReceivedDialog is true, reopens the
                // received-signal dialog so the same signal can be assigned again.
                choseKeyDialog.dismiss();
                resetSelection(selectedKeyType);


                if (clickPosition >= 0) {
                    clickPosition = -1;
                }

                if (showReceivedDialog) {
                    receivedSignalDialog.show();
                }
                if (!showReceivedDialog) {
                    showReceivedDialog = true;
                }
            }

        });

        choseKeyDialog = builder.create();

        // Outside touches do not close the chooser.
        choseKeyDialog.setCanceledOnTouchOutside(false);
        choseKeyDialog.show();


    }

    private void updateEmptyViews() {
        // With at least one adapter group, the finish text and continue card show and the start
        // card hides; with none it is the other way round.
        if (receivedAdapter.getGroupCount() > 0) {
            finishTextView.setVisibility(View.VISIBLE);
            continueCard.setVisibility(View.VISIBLE);
            startCard.setVisibility(View.GONE);
            return;
        }
        finishTextView.setVisibility(View.GONE);
        continueCard.setVisibility(View.GONE);
        startCard.setVisibility(View.VISIBLE);
    }

    /**
     * 显示自定义键名输入框。
     */
    private void showMemoryKeyNameDialog() {
        // Asks for a custom key's name and stores it in memoryKeyName. It stores no signal itself;
        // the chooser's OK does that later through fillCurrentInfrared.
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.RecInfrareds_ChoseKeyFunctionView_input_key_name);

        View nameView = LayoutInflater.from(this).inflate(R.layout.diy_memory_key_name, null);
        final EditText nameEdit = (EditText) nameView.findViewById(R.id.memoroykey_name);
        builder.setView(nameView);

        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves an empty name, which then becomes the name of a key created from
                // this choice.
                memoryKeyName = "";
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The name is trimmed before the checks. It is rejected when
                // AppLauncher.getStringLength reports more than 60, or when it contains any of ^ "
                // ' | @ & ! % ?. In either case a toast appears and memoryKeyName keeps the
                // rejected text; dismiss is called only for a valid name.
                memoryKeyName = nameEdit.getText().toString().trim();

                Logger.error(TAG6, "initCustomKeyDialog........memorykey_Name=" + memoryKeyName);
                if (memoryKeyName != null && !memoryKeyName.equals("")) {
                    if (AppLauncher.getStringLength(memoryKeyName) > 60) {
                        Toast.makeText(getApplicationContext(), R.string.RecInfrareds_ChoseKeyFunctionView_input_length_notice, Toast.LENGTH_SHORT).show();

                    } else if (!memoryKeyName.matches("[^\\^\"^'^|^@^&^!^%^?]+")) {
                        Toast.makeText(getApplicationContext(), R.string.RecInfrareds_ChoseKeyFunctionView_input_error_notice, Toast.LENGTH_SHORT).show();

                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                    startListeningButton.setText(R.string.DiyStepTwoActivity_listening_bttn_txt);
                    Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5......initCustomKeyDialog....memorykey_Name=" + memoryKeyName);
                    return;
                }
                // An empty field becomes a single space, which passes the non-empty checks
                // elsewhere.
                memoryKeyName = " ";
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        Dialog nameDialog = builder.create();
        // Neither back nor an outside touch closes it, so one of the buttons must be pressed.
        nameDialog.setCancelable(false);
        nameDialog.setCanceledOnTouchOutside(false);
        nameDialog.show();
    }

    /**
     * 实例化多个对话框。
     */
    private void initDialogs() {
        // keyFunctionView is built on the application context and gets the activity context
        // separately, then loads key types for the remote's type and key-list flag. remote must
        // already be set, which is why onCreate runs initContentView first.
        keyFunctionView = new RecInfrareds_ChoseKeyFunctionView(getApplicationContext(), null);
        keyFunctionView.setActivityContext(activityContext);

        boolean isSpecial = RemoteManager.getInstance().isKeyListMode(remote);
        keyFunctionView.initKeyTypes(remote.getType(), isSpecial);
        Logger.warn(TAG6, "initDialogView........\u521d\u59cb\u5316\u5bf9\u8bdd\u6846\u53ca\u5b83\u4eec\u4f7f\u7528\u7684\u51e0\u4e2a view......machine_type = " + remote.getType());

        listeningDialog = new InfraredListeningDialog(this, new InfraredListeningDialog.CancelListener() {
            @Override
            public void cancel() {
                // Closing the listening dialog marks leftover data for the flush in onDestroy and
                // cancels the receive.
                needsSignalFlush = true;
                endListening();
                clickPosition = -1;
            }

        });

        receivedSignalDialog = new ReceivedInfraredSignalDialog(this);
        receivedSignalDialog.setCancelable(false);
        receivedSignalDialog.setCanceledOnTouchOutside(false);

        receivedSignalDialog.setListener(new ReceivedInfraredSignalDialog.SignalDialogListener() {
            @Override
            public void onConfirm() {
                // Key-list remotes go to the key list chooser. The others get keyFunctionView with
                // the current non-custom types, and the device is put back into learning mode when
                // checkMode does not report 1.
                receivedSignalDialog.cancel();

                if (RemoteManager.getInstance().isKeyListMode(remote)) {
                    showKeyFunctionChooser();
                    return;
                }
                keyFunctionView.setExistKeyTypes(listCustomKeyTypes());
                DeviceManager manager = DeviceManager.getInstance();
                if (manager.checkMode(DeviceMode.diy) != 1) {
                    DeviceManager.getInstance().setMode(DeviceMode.diy, true);
                }
                keyFunctionDialog.show();

            }

            @Override
            public void close() {
                needsSignalFlush = true;
                endListening();
                clickPosition = -1;
            }

        });


        CommonDialog.DialogBuilder functionBuilder = new CommonDialog.DialogBuilder(this);
        functionBuilder.setTitle(R.string.public_dialog_tittle_select);

        functionBuilder.setView(keyFunctionView);

        functionBuilder.setNegativeButtonText(cancelButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same as the chooser's cancel: reopen the received-signal dialog so the signal
                // can be assigned again.
                if (showReceivedDialog) {
                    receivedSignalDialog.show();
                }
                if (!showReceivedDialog) {
                    showReceivedDialog = true;
                }

                clickPosition = -1;
            }
        });

        functionBuilder.setPositiveButtonText(okButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The view's chosen type becomes both pendingKeyType and selectedKeyType, so
                // createSingleKey and fillCurrentInfrared see the same value.
                pendingKeyType = keyFunctionView.getSelectedKeyFunction();
                selectedKeyType = pendingKeyType;
                Logger.error(TAG6, "....submitBtn.setOnClickListener(new OnClickListener()..............");
                // Types 815, 816 and -100 to -91 need a name. Outside key-list mode it is read
                // from the view, and an empty one stops here with a toast.
                if (selectedKeyType == 815 || selectedKeyType == 816
                        || selectedKeyType == -100 || selectedKeyType == -99
                        || selectedKeyType == -98 || selectedKeyType == -97
                        || selectedKeyType == -96 || selectedKeyType == -95
                        || selectedKeyType == -94 || selectedKeyType == -93
                        || selectedKeyType == -92 || selectedKeyType == -91) {
                    selectedItemValue = "\u81ea\u5b9a\u4e49";
                    if (!RemoteManager.getInstance().isKeyListMode(remote)) {

                        memoryKeyName = keyFunctionView.getRemark();
                    }
                    if (memoryKeyName == null || memoryKeyName.equals("") || memoryKeyName.length() == 0) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_set_name_for_custome_key, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (selectedKeyType == -1) {
                    Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_keyType, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same ending as the chooser's OK: clickPosition 0 only closes the dialog, and
                // anything else stores through createSingleKey.
                fillCurrentInfrared();
                if (clickPosition == 0) {
                    clickPosition = -1;
                    keyFunctionDialog.dismiss();
                } else {
                    createSingleKey(pendingKeyType, keyFunctionDialog);
                }
                startListeningButton.setText(R.string.DiyStepTwoActivity_listening_bttn_txt);
            }
        });
        keyFunctionDialog = functionBuilder.create();
        // Not cancelable by back or outside touch, so the user must choose OK or cancel.
        keyFunctionDialog.setCancelable(false);
        keyFunctionDialog.setCanceledOnTouchOutside(false);

    }

    private void showModeDialog() {

        // Lets the user pick one of the five modes and stores a mode key's signal directly,
        // without going back to the chooser's OK.
        CommonDialog.DialogBuilder modelBuild = createDialogBuilder(getString(R.string.DiyStepTwoActivity_mode_set));

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_activity_update_diy, null);
        modelBuild.setView(view);

        SingleChoiceAdapter<String> tempModeAdapter = new SingleChoiceAdapter<>(activityContext, modeItems);
        ListView modeListView = (ListView) view.findViewById(R.id.itemlistview);
        modeListView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.list_divider)));
        modeListView.setDividerHeight(1);
        modeListView.setAdapter(tempModeAdapter);
        modeListView.setItemsCanFocus(false);
        modeListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
                // The tapped position maps to AcMode through fromIndex. Positions 3 and 4, warm
                // and cold in modeItems, preset 20 and 26, so those modes carry a temperature as
                // mark.
                modeIndex = which;
                selectedMode = AcMode.fromIndex(modeIndex);
                if (modeIndex == 3) {
                    tempValue = 20;
                } else if (modeIndex == 4) {
                    tempValue = 26;
                }
            }
        });

        modelBuild.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                Logger.debug(TAG6, "modelBuild.setPositiveButton.....model=" + selectedMode + ",temp_number=" + tempValue);
                // A cold or warm choice without a temperature is refused with a toast, and nothing
                // is dismissed.
                if ((tempValue == 0 || tempValue == -1) && (selectedMode == AcMode.cold || selectedMode == AcMode.warm)) {

                    Logger.error(TAG6, "modelBuild.setPositiveButton.........@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    Toast.makeText(activityContext, R.string.DiyStepTwoActivity_input_current_temp, Toast.LENGTH_LONG).show();

                } else {
                    pendingKeyType = selectedKeyType;

                    if (selectedMode == null) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_mode, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (selectedKeyType == -1) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_keyType, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // currentInfrared is rebuilt from the choice. createOrUpdateKey then returns
                    // false when a signal with the same func was replaced, and the toast reports
                    // that.
                    fillCurrentInfrared();
                    if (clickPosition == 0) {
                        clickPosition = -1;
                        dialog.dismiss();
                        choseKeyDialog.dismiss();

                    } else {
                        if (createOrUpdateKey(selectedKeyType)) {
                            refreshReceivedList();
                            dialog.dismiss();
                            choseKeyDialog.dismiss();


                        } else {
                            Toast.makeText(activityContext, R.string.DiyStepTwoActivity_keyType_diyed_replace, Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            choseKeyDialog.dismiss();

                        }
                        // The choices are cleared only on the storing path; at clickPosition 0
                        // they stay set.
                        resetSelection(selectedKeyType);
                    }
                    // Runs after both paths: the list refreshes and both dialogs are dismissed,
                    // including after the clickPosition 0 branch.
                    refreshReceivedList();
                    dialog.dismiss();
                    choseKeyDialog.dismiss();
                    startListeningButton.setText(R.string.DiyStepTwoActivity_listening_bttn_txt);
                }
            }
        });

        modelBuild.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel clears the temperature only if it came with cold or warm, then clears the
                // mode.
                if (selectedMode == AcMode.cold || selectedMode == AcMode.warm) {
                    tempValue = -1;
                }
                selectedMode = null;
                clickPosition = -1;

            }
        });

        Dialog modelDialog = modelBuild.create();
        modelDialog.setCancelable(false);
        modelDialog.setCanceledOnTouchOutside(false);
        modelDialog.show();

    }

    /**
     * 显示开关机选择对话框。
     */
    private void showSwitchDialog() {

        // Power key dialog. The tapped row (open first, then close) becomes selectedPower through
        // PowerSwitch.fromIndex, and OK stores the signal the same way the mode dialog does.
        CommonDialog.DialogBuilder switchBuild = new CommonDialog.DialogBuilder(activityContext);

        LayoutInflater inflater = LayoutInflater.from(activityContext);

        View view = inflater.inflate(R.layout.layout_activity_update_diy, null);

        switchBuild.setTitle(R.string.public_dialog_tittle_select);

        SingleChoiceAdapter<String> tempModeAdapter = new SingleChoiceAdapter<>(activityContext, switchItems);

        ListView modeListView = (ListView) view.findViewById(R.id.itemlistview);

        modeListView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.list_divider)));
        modeListView.setDividerHeight(1);
        modeListView.setAdapter(tempModeAdapter);
        modeListView.setItemsCanFocus(false);
        modeListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
                switchIndex = which;
                selectedPower = PowerSwitch.fromIndex(switchIndex);
            }
        });

        switchBuild.setView(view);
        switchBuild.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                pendingKeyType = selectedKeyType;

                // No row tapped yet: a toast appears, and the method returns without clearing the
                // choices.
                if (selectedPower == null) {
                    Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_openOrclose, Toast.LENGTH_SHORT).show();
                    return;
                }


                if (selectedKeyType == -1) {
                    Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_keyType, Toast.LENGTH_SHORT).show();
                    resetSelection(selectedKeyType);
                    return;
                }

                fillCurrentInfrared();
                if (clickPosition == 0) {
                    clickPosition = -1;
                    dialog.dismiss();
                    choseKeyDialog.dismiss();
                } else {
                    // false means an existing signal with the same func was replaced rather than a
                    // new one added.
                    if (createOrUpdateKey(selectedKeyType)) {
                        refreshReceivedList();
                        dialog.dismiss();
                        choseKeyDialog.dismiss();


                    } else {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_keyType_diyed_replace, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        choseKeyDialog.dismiss();

                    }

                    resetSelection(selectedKeyType);
                }
                startListeningButton.setText(R.string.DiyStepTwoActivity_listening_bttn_txt);

            }
        });
        switchBuild.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                /* 取消，将选择重置为空。 */
                selectedPower = null;
                clickPosition = -1;
            }
        });

        Dialog switchDialog = switchBuild.create();
        switchDialog.setCancelable(false);
        switchDialog.setCanceledOnTouchOutside(false);

        switchDialog.show();
    }

    /**
     * 显示缺省温度输入对话框。
     */
    private void showDefaultTempDialog() {
        // Temperature input limited to 16 to 31 with 22 preset. OK only stores the number in
        // tempValue, and cancel resets clickPosition.
        CommonDialog.DialogBuilder tempBuild = createDialogBuilder(getString(R.string.layout_display_tmp_text));
        View view = LayoutInflater.from(this).inflate(R.layout.diy_model, null);
        tempBuild.setView(view);
        tempNumberEdit = (UpDownEditText) view.findViewById(R.id.diy_temp_number);
        tempNumberEdit.setDefaultNum(22);
        tempNumberEdit.initView();
        tempNumberEdit.setRange(16, 31);
        tempBuild.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                tempValue = tempNumberEdit.getInputNum();
                dialog.dismiss();
            }
        });
        tempBuild.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                clickPosition = -1;
            }
        });
        tempBuild.create().show();
    }

    /**
     * 显示风量选择对话框。
     */
    private void showWindDialog() {

        // Wind key dialog. Position 0 to 3 of windItems goes to WindSpeed.fromIndex, and OK stores
        // the signal through fillCurrentInfrared and createOrUpdateKey.
        CommonDialog.DialogBuilder windBuild = new CommonDialog.DialogBuilder(activityContext);

        View view = LayoutInflater.from(activityContext).inflate(R.layout.layout_activity_update_diy, null);

        windBuild.setTitle(R.string.public_dialog_tittle_select);

        SingleChoiceAdapter<String> windAdapter = new SingleChoiceAdapter<>(activityContext, windItems);

        ListView windListView = (ListView) view.findViewById(R.id.itemlistview);

        windListView.setDivider(new ColorDrawable(-2434342));
        windListView.setDividerHeight(1);
        windListView.setAdapter(windAdapter);
        windListView.setItemsCanFocus(false);
        windListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        windListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
                selectedWind = WindSpeed.fromIndex(which);
            }
        });

        windBuild.setView(view);
        windBuild.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel clears the wind choice, so the chooser's OK check rejects the key.
                clickPosition = -1;
                selectedWind = null;
            }
        });
        windBuild.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (selectedWind == null) {
                    Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_wind, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (selectedKeyType == -1) {
                    Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_wind, Toast.LENGTH_SHORT).show();
                    resetSelection(selectedKeyType);
                    return;
                }

                fillCurrentInfrared();
                if (clickPosition == 0) {
                    clickPosition = -1;
                    dialog.dismiss();
                    choseKeyDialog.dismiss();
                } else {
                    if (createOrUpdateKey(selectedKeyType)) {
                        refreshReceivedList();
                        dialog.dismiss();
                        choseKeyDialog.dismiss();
                    } else {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_keyType_diyed_replace, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        choseKeyDialog.dismiss();
                    }
                    resetSelection(selectedKeyType);
                }
                startListeningButton.setText(R.string.DiyStepTwoActivity_listening_bttn_txt);
            }
        });

        Dialog windDialog = windBuild.create();
        windDialog.setCancelable(false);
        windDialog.setCanceledOnTouchOutside(false);
        windDialog.show();
    }

    /**
     * 显示温度设置对话框。
     */
    private void showTempDialog(String tempValue1) {

        // Temperature dialog for the 811 and 812 keys: a spinner for warm or cold and a number
        // field limited to 16 to 31.
        CommonDialog.DialogBuilder tempBuild = createDialogBuilder(getString(R.string.DiyStepTwoActivity_inittempDialog_temp_set));
        View view = LayoutInflater.from(this).inflate(R.layout.diy_temperature_up_or_down, null);
        tempBuild.setView(view);
        tempModeSpinner = (Spinner) view.findViewById(R.id.temp_mode_spinner);
        ArrayAdapter<String> tempModeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tempModes);
        tempModeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        tempModeSpinner.setAdapter(tempModeAdapter);

        tempNumberEdit = (UpDownEditText) view.findViewById(R.id.diy_temp_number);
        tempNumberEdit.initView();
        tempNumberEdit.setRange(16, 31);
        // Starts from the last confirmed temperature, or from 22 before any has been confirmed.
        if (defaultTemp == 0) {
            tempNumberEdit.setDefaultNum(22);
        } else {
            tempNumberEdit.setDefaultNum(defaultTemp);
        }
        // Restores the spinner to its last confirmed position.
        tempModeSpinner.setSelection(selectedModeIndex, true);

        tempBuild.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (("" + tempNumberEdit.getInputNum()).trim().equals("")) {
                    Toast.makeText(activityContext, R.string.DiyStepTwoActivity_input_temp, Toast.LENGTH_LONG).show();
                } else {
                    // The spinner entry maps to AcMode index 3 or 4 through findArrayIndex + 3.
                    // Cold is entry 1, giving index 4, the same mode as the fifth row of the mode
                    // dialog.
                    String selectedItem = (String) tempModeSpinner.getSelectedItem();
                    selectedModeIndex = (int) tempModeSpinner.getSelectedItemId();
                    selectedMode = AcMode.fromIndex(findArrayIndex(selectedItem, tempModes) + 3);
                    tempValue = tempNumberEdit.getInputNum();
                    defaultTemp = tempValue;
                    pendingKeyType = selectedKeyType;
                    // currentInfrared is rebuilt before the checks below, so a rejected confirm
                    // still replaces it.
                    fillCurrentInfrared();

                    if (selectedKeyType == -1) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_select_keyType, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (tempValue == -1 || tempValue == 0) {
                        Toast.makeText(activityContext, R.string.DiyStepTwoActivity_havnt_set_temp, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (clickPosition == 0) {
                        clickPosition = -1;
                        dialog.dismiss();
                        choseKeyDialog.dismiss();
                    } else {
                        // createOrUpdateKey matches temperature signals by mode and temperature,
                        // then mirrors the signal onto the opposite step key.
                        if (createOrUpdateKey(selectedKeyType)) {
                            refreshReceivedList();
                        } else {
                            Toast.makeText(activityContext, R.string.DiyStepTwoActivity_keyType_diyed_replace, Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                        choseKeyDialog.dismiss();
                        resetSelection(selectedKeyType);
                    }
                }
                startListeningButton.setText(R.string.DiyStepTwoActivity_listening_bttn_txt);
            }
        });

        tempBuild.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel clears both the mode and the temperature, so the chooser's OK rejects a
                // temperature key afterwards.
                dialog.dismiss();
                selectedMode = null;
                tempValue = -1;
                clickPosition = -1;
            }
        });

        Dialog tempDialog = tempBuild.create();
        tempDialog.setCancelable(false);
        tempDialog.setCanceledOnTouchOutside(false);
        tempDialog.show();
    }

    /**
     * 让外设进入DIY模式。
     */
    private void setDiyMode() {
        // The loading dialog is created once and shown for each attempt; handleMessage cancels it
        // whatever message comes back.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            loadingDialog.setMessage(R.string.DiyStepTwoActivity_go_in_diy_mode);
        }
        loadingDialog.show();
        // Without an available device the invalid-device message is sent at once. A device that
        // lacks learning support gets MSG_SET_DIY_FAILED with arg1 -2.
        if (DeviceManager.getInstance().getDevice() != null && DeviceManager.getInstance().getDevice().isAvailable()) {
            if (!DeviceManager.getInstance().getDevice().isDiySupported()) {
                Logger.warn(TAG6, "setDiyMode.............\u8bbe\u5907 -> " + DeviceManager.getInstance().getDeviceType() + " \u4e0d\u652f\u6301DIY");
                Message msg = new Message();
                msg.what = MSG_SET_DIY_FAILED;
                msg.arg1 = -2;
                messageHandler.sendMessage(msg);
                return;
            }
            Logger.info(TAG6, "setDiyMode.............\u8bbe\u5907 -> " + DeviceManager.getInstance().getDeviceType() + " \u652f\u6301DIY");
            if (singleExecutor == null) {
                singleExecutor = Executors.newFixedThreadPool(1);
            }
            singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Pool threads are reused, and calling Looper.prepare a second time on the
                    // same thread throws, so the check prevents that.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    DeviceManager manager = deviceManager;
                    DeviceMode diy = DeviceMode.diy;
                    // Switches to learning mode, then reads the result back with checkMode. 1
                    // means success, and any other state is passed on in arg1.
                    manager.setMode(diy, false);
                    int state = deviceManager.checkMode(diy);
                    Message msg = new Message();
                    if (state == 1) {
                        msg.what = MSG_SUCCESS;
                    } else {
                        msg.arg1 = state;
                        msg.what = MSG_SET_DIY_FAILED;
                    }
                    // No message is sent once the activity is destroyed.
                    if (!isDestroyed()) {
                        messageHandler.sendMessage(msg);
                    }
                }
            });
            return;
        }
        Logger.error(TAG6, "setDiyMode.............\u65e0\u8fde\u63a5\u8bbe\u5907 ");
        Message msg = new Message();
        msg.what = MSG_DEVICE_INVALID;
        messageHandler.sendMessage(msg);
    }

    private void showDiyDoneDialog() {

        // The dialog is built once and reused. The continue button only dismisses it, and the done
        // button finishes the recording.
        final List<RemoteKey> keyList = receivedAdapter.getKeys();

        if (doneDialog == null) {
            doneDialog = new Dialog(DiyStepTwoActivity.this, R.style.Dialog_No_Bg);

            LayoutInflater layoutInflater = LayoutInflater.from(DiyStepTwoActivity.this);

            View view = layoutInflater.inflate(R.layout.dialog_step_two_diy_done, null);

            Button btn_done = (Button) view.findViewById(R.id.btn_done);
            Button btn_diy = (Button) view.findViewById(R.id.btn_diy);

            btn_diy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doneDialog.dismiss();
                }
            });
            btn_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishRecording();
                    doneDialog.dismiss();
                }
            });

            doneDialog.setContentView(view);
        }

        if (!doneDialog.isShowing()) {
            // diyItemCount counts signals and diyKeyCount counts keys with at least one signal;
            // keys holding 2, 1 and 0 signals give 3 and 2.
            int diyItemCount = 0;
            int diyKeyCount = 0;
            for (RemoteKey key : keyList) {
                if (key == null || key.getInfrareds() == null || key.getInfrareds().isEmpty()) {
                    continue;
                }
                diyItemCount += key.getInfrareds().size();
                diyKeyCount++;
            }
            TextView textTip = (TextView) doneDialog.findViewById(R.id.text_diy_tip);
            // A complete layout shows the finished tip. Otherwise the tip shows how many are still
            // missing: with a layout of 20 keys and 14 learned keys it shows 6.
            if (LayoutUtils.isComplete(remote.getLayout_id(), keyList)) {
                // Both tip branches colour two parts: the perfect_code text inside the ending
                // string, and the first place the count's digits occur inside the counting string.
                CustomStyleSpan codeSpan = new CustomStyleSpan(Typeface.NORMAL, this, R.color.color_484c5b, Typeface.NORMAL, true);
                String _tips1 = getString(R.string.diy_perfect_done_tip_end);
                SpannableStringBuilder endBuilder = new SpannableStringBuilder(_tips1);
                // indexOf locates the text to colour, so the ending string must contain the
                // perfect_code text.
                int b = _tips1.indexOf(getString(R.string.perfect_code));
                endBuilder.setSpan(codeSpan, b, b + getString(R.string.perfect_code).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                CustomStyleSpan countSpan = new CustomStyleSpan(Typeface.NORMAL, this, R.color.color_484c5b, Typeface.NORMAL, true);
                String _tips = getString(R.string.diy_perfect_done_tip, diyItemCount);
                SpannableStringBuilder builder = new SpannableStringBuilder(_tips);
                int a = _tips.indexOf(diyItemCount + "");
                builder.setSpan(countSpan, a, a + (diyItemCount + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder tipBuilder = new SpannableStringBuilder();
                tipBuilder.append(builder);
                tipBuilder.append(endBuilder);
                textTip.setText(tipBuilder);
            } else {
                LayoutUtils.LayoutCounter counter = LayoutUtils.LayoutCounter.forLayout(remote.getLayout_id());

                CustomStyleSpan codeSpan = new CustomStyleSpan(Typeface.NORMAL, this, R.color.color_484c5b, Typeface.NORMAL, true);
                String _tips1 = getString(R.string.diy_more_to_perfect_end);
                SpannableStringBuilder endBuilder = new SpannableStringBuilder(_tips1);
                int b = _tips1.indexOf(getString(R.string.perfect_code));
                endBuilder.setSpan(codeSpan, b, b + getString(R.string.perfect_code).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                CustomStyleSpan countSpan = new CustomStyleSpan(Typeface.NORMAL, this, R.color.color_484c5b, Typeface.NORMAL, true);
                String _tips = getString(R.string.diy_more_to_perfect, counter.getKeyCount() - diyKeyCount);
                SpannableStringBuilder builder = new SpannableStringBuilder(_tips);
                int a = _tips.indexOf((counter.getKeyCount() - diyKeyCount) + "");
                builder.setSpan(countSpan, a, a + ((counter.getKeyCount() - diyKeyCount) + "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder tipBuilder = new SpannableStringBuilder();
                tipBuilder.append(builder);
                tipBuilder.append(endBuilder);
                textTip.setText(tipBuilder);
            }
            doneDialog.show();
        }
    }

    private void openHelp() {
        HelpUtil.showDiyHelp(this);
    }

    /**
     * 显示信号质量说明对话框。
     */
    private void showQualityDialog() {
        // Built once and reused; it is shown only if not already showing.
        if (qualityDialog == null) {
            qualityDialog = new Dialog(DiyStepTwoActivity.this, R.style.Dialog_No_Bg);

            LayoutInflater layoutInflater = LayoutInflater.from(DiyStepTwoActivity.this);

            View view = layoutInflater.inflate(R.layout.dialog_remote_quality, null);

            TextView warnText = (TextView) view.findViewById(R.id.text_warn);
            final int iconSize = ScreenUtil.dip2px(this, 14.0F);
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // Each img tag's src is parsed as a drawable resource id, and each icon is
                    // scaled to a 14 dp square.
                    int drawableResId = Integer.parseInt(source);
                    Drawable drawable = getResources().getDrawable(drawableResId);
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    return drawable;
                }
            };

            // img 标签中的 src 为图标资源 id
            String htmlTxt = "<img src=\"2131231899\">";
            String greenTxt = "<img src=\"2131231854\">";
            // The two img tags are passed as format arguments, so the tip string decides where the
            // icons sit inside the text.
            String tipTxt = getResources().getString(R.string.infrared_quality_warn_tip, htmlTxt, greenTxt);

            Spanned spanned = Html.fromHtml(tipTxt, 0, imageGetter, null);
            warnText.setText(spanned);


            qualityDialog.setContentView(view);
        }

        if (!qualityDialog.isShowing()) {
            qualityDialog.show();
        }

    }

    /**
     * 开始监听红外线信号，HTC设备首次可能先弹出提示框。
     */
    private void startListening() {
        // Each listen starts with an empty currentInfrared.
        currentInfrared = new InfraredCode();

        // The HandlerThread and its Handler are created together on the first call and kept until
        // onDestroy.
        if (listeningThread == null && listeningHandler == null) {
            listeningThread = new HandlerThread("listeningHandlerThread");
            listeningThread.start();

            listeningHandler = new Handler(listeningThread.getLooper());

        }

        Logger.info(TAG6, "\u901a\u77e5\u5916\u8bbe\u63a5\u6536app\u63a5\u6536\u7ea2\u5916\u6570\u636e\u6210\u529f...");

        Logger.verbose(TAG6, "DIY Step two ...show listeningDialog..");

        Logger.verbose(TAG6, "DIY Step two ...startListening() method..");
        // Only the first call can show the notice, and only for the device types tested here while
        // the app setting still asks for it. Later calls show the listening dialog and queue
        // ReceiveTask at once.
        if (isFirstListen) {
            isFirstListen = false;
            if (deviceManager.getDeviceType() == DeviceType.HTC || deviceManager.getDeviceType() == DeviceType.HTC_MIXED
                    || deviceManager.getDeviceType() == DeviceType.HTC_MIXED2) {
                if (!application.shouldShowHtcDiyNotice()) {
                    listeningDialog.show();

                    Logger.verbose(TAG6, "DIY Step two ...start listening animation..");
                    startReceiveTask();
                } else {

                    // The notice has only an OK button, and listening starts after it is pressed.
                    // A ticked box turns the notice off for later sessions.
                    CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
                    View htcDiyNoticeLayout = getLayoutInflater().inflate(R.layout.layout_htc_diy_notice, null);
                    builder.setView(htcDiyNoticeLayout);

                    final CheckBox enableCheckBox = (CheckBox) htcDiyNoticeLayout.findViewById(R.id.checkbox_htc_diy_notice_enable_showing);
                    builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            listeningDialog.show();

                            Logger.verbose(TAG6, "DIY Step two ...start listening animation..");

                            startReceiveTask();

                            dialog.dismiss();

                            if (enableCheckBox.isChecked()) {
                                application.setShowHtcDiyNotice(!enableCheckBox.isChecked());
                            }

                        }
                    });

                    CommonDialog noticeDialog = builder.create();

                    noticeDialog.show();
                }
            } else {

                listeningDialog.show();

                Logger.verbose(TAG6, "DIY Step two ...start listening animation..");

                startReceiveTask();
            }
        } else {
            listeningDialog.show();
            Logger.verbose(TAG6, "DIY Step two ...start listening animation..");

            startReceiveTask();
        }

    }

    @Override
    protected void initContentView() {
        // Reads the launch extras; brandId, modelName and diyForCommit are only forwarded to the
        // next step in finishRecording.
        Intent intent = getIntent();
        diyForCommit = intent.getBooleanExtra("intent_params_diy_remote_for_commit", false);
        brandId = intent.getLongExtra("BrandId", 0L);
        modelName = intent.getStringExtra("Model");
        boolean isNew = intent.getBooleanExtra("ISNEWDIY", true);
        VoiceHelper.init(this, ScreenUtil.getScreenSize());

        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });


        startListeningButton = (Button) findViewById(R.id.bttn_diy_step_two_start_listening);
        continueButton = (Button) findViewById(R.id.btn_continue);
        startCard = (CardView) findViewById(R.id.card_start);
        continueCard = (CardView) findViewById(R.id.card_continue);
        // A new recording gets an empty remote. Its type comes from the machineType extra (default
        // -100), its sub type is that raw value, and its layout is select_model_id. Otherwise the
        // current remote from RemoteManager is edited.
        if (isNew) {
            remote = new Remote();
            remote.setKeys(new ArrayList<RemoteKey>());
            startListeningButton.setEnabled(false);
            RemoteManager.getInstance().setCurrentRemote(null);
            int machineTypeValue = intent.getIntExtra("machineType", -100);
            Integer machineType = machineTypeValue;
            appProfile.setMachineType(machineType, null);

            startListeningButton.setEnabled(true);

            int select_model_id = intent.getIntExtra("select_model_id", 0);
            Logger.warn(TAG6, "DiyStepTwo.........select_model_id = " + select_model_id);

            remote.setType(RemoteDbHelper.getRemoteType(machineType));
            remote.setSub_type(machineTypeValue);
            remote.setLayout_id(select_model_id);
        } else {
            remote = RemoteManager.getInstance().getCurrentRemote();
            Logger.warn(TAG6, "initWidget.........\u6e05\u7406\u9065\u63a7\u5668\u4e2d\u7684\u8bb0\u5fc6\u952e\u53ca\u65e0\u4fe1\u53f7\u952e.....diyRemote = " + remote);
        }
        ImageView machine_type_img = (ImageView) findViewById(R.id.imgView_diy_step_two_ctr_type);
        modeTextView = (TextView) findViewById(R.id.textView_diy_step_two_ctr_mode);
        typeNameView = (TextView) findViewById(R.id.text_type_name);
        machine_type_img.setImageResource(RemoteIconLoader.getIcon(remote.getType(), false));

        // The layout name is shown in simplified Chinese, traditional Chinese or English,
        // depending on the current language.
        Language language = Language.getCurrent();
        if (language == Language.SIMPLIFIED_CHINESE) {
            modeTextView.setText(LayoutUtils.getSimplifiedName(remote.getLayout_id()));
        } else if (language == Language.TRADITIONAL_CHINESE) {
            modeTextView.setText(LayoutUtils.getTraditionalName(remote.getLayout_id()));
        } else {
            modeTextView.setText(LayoutUtils.getEnglishName(remote.getLayout_id()));
        }

        typeNameView.setText(RemoteNameUtil.getMachineTypeName(remote.getType()));

        receivedListView = (ExpandableListView) findViewById(R.id.listview_show_recevied);
        receivedListView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.list_divider)));
        receivedListView.setDividerHeight(1);
        receivedListView.setChildDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.list_divider)));
        if (SDKVersionHelper.getSdkInt() >= 11) {
            receivedListView.setSelector(R.drawable.selector_list_item);
        }
        receivedListView.setHeaderDividersEnabled(false);

        // The adapter is built on the remote and holds the list view through a SoftReference; its
        // getKeys() list is where learned keys collect.
        receivedAdapter = new ReceivedExpandableAdapter(getApplicationContext(), new SoftReference<>(receivedListView), remote);

        receivedListView.setAdapter(receivedAdapter);
        //移除indicator
        receivedListView.setGroupIndicator(null);
        // Expanding one group collapses every other, so at most one key's signals are open at a
        // time.
        receivedListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < receivedAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        receivedListView.collapseGroup(i);
                    }
                }
            }
        });


        Logger.error(TAG6, "diy_step_two_show_received_listview register longclick event...");

        finishTextView = (TextView) findViewById(R.id.bttn_diy_step_two_all_finished);
        startListeningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A disconnected device triggers a connect attempt. Listening then starts only if
                // the current device supports learning; otherwise MSG_SET_DIY_FAILED with arg1 -2
                // leads to the explanation.
                if (!DeviceManager.getInstance().isConnected()) {
                    BluetoothUtil.connect(DiyStepTwoActivity.this);
                }

                if (deviceManager.getDevice() != null && deviceManager.getDevice().isDiySupported()) {
                    startListening();
                } else {

                    Logger.warn(TAG6, "setDiyMode.............\u8bbe\u5907 -> " + DeviceManager.getInstance().getDeviceType() + " \u4e0d\u652f\u6301DIY");
                    Message msg = new Message();

                    msg.what = MSG_SET_DIY_FAILED;
                    msg.arg1 = -2;
                    messageHandler.sendMessage(msg);
                }

            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the start button, without the connect attempt.
                if (deviceManager.getDevice() != null && deviceManager.getDevice().isDiySupported()) {
                    startListening();
                } else {

                    Message msg = new Message();

                    msg.what = MSG_SET_DIY_FAILED;
                    msg.arg1 = -2;
                    messageHandler.sendMessage(msg);
                }
            }
        });

        finishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing needs at least one key with a signal. For a signed-in user in
                // simplified Chinese, on an unowned or own remote of known type, the done dialog
                // opens. Otherwise a confirm dialog shows the number of keys in the list, empty
                // ones included. With no key holding a signal, only a toast appears.
                final List<RemoteKey> s = receivedAdapter.getKeys();
                if (s != null) {
                    for (RemoteKey key : s) {
                        if (key != null && key.getInfrareds() != null
                                && key.getInfrareds().size() > 0) {
                            if (VariableManager.getInstance().isAppReady()
                                    && VariableManager.getInstance().getCurrentUser() != null
                                    && Language.getCurrent() == Language.SIMPLIFIED_CHINESE
                                    && (remote.getAuthor_id() == 0L || remote.getAuthor_id() == VariableManager.getInstance().getCurrentUser().getId())
                                    && remote.getType() != -1) {
                                showDiyDoneDialog();
                                return;
                            } else {
                                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(DiyStepTwoActivity.this);
                                builder.setTitle(R.string.public_dialog_tittle_notice);
                                builder.setMessageText(String.format(getString(R.string.DiyStepTFActivity_finish_notice), s.size()));
                                builder.setNegativeButtonText(IControlBaseActivity.cancelButtonText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.setPositiveButtonText(IControlBaseActivity.okButtonText, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishRecording();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                                return;
                            }
                        }
                    }

                }
                Toast.makeText(DiyStepTwoActivity.this, R.string.DiyStepTwoActivity_havnt_diy_any_key, Toast.LENGTH_LONG).show();

            }
        });


        qualityLayout = (RelativeLayout) findViewById(R.id.rlayout_quality);

        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });
        Logger.warn(TAG6, "initWidget..2.@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@....diyRemote.keys.size = " + remote.getKeys().size());


        // Shows the start or continue card for whatever keys the adapter already holds.
        updateEmptyViews();
    }

    public void keepScreenOn() {
        // Acts only while a device is connected. It sets keep-screen-on and restarts the 60 second
        // timer, so after a tap at second 0 the flag drops at second 60 unless another interaction
        // comes first.
        if (DeviceManager.getInstance().isConnected()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            uiHandler.removeCallbacks(clearScreenRunnable);
            uiHandler.postDelayed(clearScreenRunnable, 60 * 1000L);
        }
    }

    /**
     * 保存信号，当前键类型已存在时替换同功能的信号或追加信号，不存在时新建按键。
     *
     * @return 替换了已有同功能信号时返回false，否则返回true。
     */
    protected boolean createOrUpdateKey(int keyType) {

        Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002createKey--01");

        // Copies the assigned signal into a fresh code, so later changes to currentInfrared do not
        // reach the stored one.
        InfraredCode ir = new InfraredCode();
        ir.setFunc(currentInfrared.getFunc());
        ir.setKey_type(currentInfrared.getKey_type());
        ir.setMark(currentInfrared.getMark());
        ir.setQuality(currentInfrared.getQuality());
        ir.setFreq(currentInfrared.getFreq());
        ir.setData(currentInfrared.getData());

        RemoteKey matchKey;
        int pos = findKeyIndex(keyType);
        boolean added = true;
        boolean isNewKeyType;
        // No matching key, so a new key with a fresh id is built. Only custom types take
        // presetKeyName as name and remarks.
        if (pos == -1) {
            isNewKeyType = true;
            matchKey = new RemoteKey();
            matchKey.setType(keyType);
            matchKey.setId(LocalIrDb.nextId());
            if (keyType == -99 || keyType == -100 || keyType == -98 || keyType == -97 || keyType == -96 || keyType == -95 || keyType == -94 || keyType == -93 || keyType == -92 || keyType == -91 || keyType == -90 || keyType == 815 || 816 == keyType) {
                matchKey.setName(presetKeyName);
                matchKey.setRemarks(presetKeyName);
            } else {
                matchKey.setName("");
                matchKey.setRemarks("");
            }
        } else {
            isNewKeyType = false;
            // findKeyIndex returns only keys whose signal list is not null, so the list read below
            // exists.
            matchKey = receivedAdapter.getKeys().get(pos);

        }

        ir.setKey_id(matchKey.getId());
        // Non-temperature keys hold one signal per func. A signal with the same func is replaced
        // in its slot and the method returns false; otherwise the new signal is appended.
        if (keyType != 811 && keyType != 812) {

            Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5~~~~~~~~~~~~~~~~~~~~01");

            if (isNewKeyType) {
                List<InfraredCode> infrareds = new ArrayList<>();
                infrareds.add(ir);
                matchKey.setInfrareds(infrareds);
                receivedAdapter.getKeys().add(matchKey);
            } else {

                List<InfraredCode> infrareds = matchKey.getInfrareds();

                int functionIndex = findFuncIndex(infrareds);
                if (functionIndex == -1) {
                    infrareds.add(ir);

                    // The key is removed and appended, so an updated key moves to the end of the
                    // list.
                    receivedAdapter.getKeys().remove(pos);
                    receivedAdapter.getKeys().add(matchKey);
                } else {
                    infrareds.remove(functionIndex);
                    infrareds.add(functionIndex, ir);
                    receivedAdapter.getKeys().remove(pos);
                    receivedAdapter.getKeys().add(matchKey);
                    added = false;
                }
            }

        } else if (isNewKeyType) {

            // Temperature keys hold one signal per mode and temperature pair.
            List<InfraredCode> infrareds = new ArrayList<>();
            infrareds.add(ir);
            matchKey.setInfrareds(infrareds);
            receivedAdapter.getKeys().add(matchKey);
        } else {

            List<InfraredCode> infrareds = matchKey.getInfrareds();

            if (infrareds != null) {
                // The same mode and temperature is replaced in place and anything else is
                // appended. On this path added stays true even after a replacement.
                int functionMarkIndex = findFuncMarkIndex(infrareds);

                if (functionMarkIndex >= 0) {

                    infrareds.remove(functionMarkIndex);
                    infrareds.add(functionMarkIndex, ir);

                } else {
                    infrareds.add(ir);

                }

                receivedAdapter.getKeys().remove(pos);
                receivedAdapter.getKeys().add(matchKey);

            } else {
                List<InfraredCode> list = new ArrayList<>();
                list.add(ir);
                matchKey.setInfrareds(list);
                receivedAdapter.getKeys().remove(pos);
                receivedAdapter.getKeys().add(matchKey);
            }
        }

        //调温键的信号同步一份给反向调温键
        copyInfraredToOpposite(ir);

        Logger.error(TAG6, "@@@@@@@@@@@@@@@@@@@@@@@.............createKey......notifyDataSetChanged");
        // The refresh comes after both the key and its mirror are stored.
        refreshReceivedList();
        return added;
    }

    /**
     * 保存单个按键的信号，已有信号时弹框让用户选择替换或添加。
     */
    protected void createSingleKey(Integer keyType, final CommonDialog dialog) {

        // Called by the chooser's OK and the key function dialog's OK. Unlike createOrUpdateKey,
        // it asks the user what to do when the key already holds signals.
        Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002createSingleKey--01");
        final InfraredCode ir = new InfraredCode();
        ir.setFunc(currentInfrared.getFunc());
        ir.setKey_type(currentInfrared.getKey_type());
        ir.setMark(currentInfrared.getMark());
        ir.setQuality(currentInfrared.getQuality());
        ir.setFreq(currentInfrared.getFreq());
        ir.setData(currentInfrared.getData());
        // Located by the same rules as in createOrUpdateKey, so custom keys match by
        // memoryKeyName.
        int existKeyIndex = findKeyIndex(keyType);
        Logger.info("\u521b\u5efa\u5355\u4e2a\u6309\u952e", "\u4f20\u5165\u7684\u6309\u952e\u7c7b\u578b\u662f\uff1a" + RemoteNameUtil.getKeyName(keyType) + ",\u5728\u96c6\u5408\u4e2d\u7684\u4f4d\u7f6e\uff1a" + existKeyIndex + ",\u96c6\u5408\u4e2d\u6309\u952e\u7684\u6570\u91cf\uff1a" + remote.getKeys().size());
        Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002createSingleKey--01" + "..........position=" + existKeyIndex);

        if (existKeyIndex == -1) {
            // No match: a new key with this one signal is appended, the choices are cleared and
            // the calling dialog closes.
            RemoteKey currentKey = new RemoteKey();
            currentKey.setId(LocalIrDb.nextId());
            ir.setKey_id(currentKey.getId());
            List<InfraredCode> infrareds = new ArrayList<>();
            infrareds.add(ir);

            currentKey.setInfrareds(infrareds);

            int type = ir.getKey_type();
            currentKey.setType(type);
            if (type == -99 || type == -100 || type == -98 || type == -97 || type == -96 || type == -95 || type == -94 || type == -93 || type == -92 || type == -91 || type == -90 || type == 815 || type == 816) {
                currentKey.setName(presetKeyName);
                currentKey.setRemarks(presetKeyName);
            } else {
                currentKey.setName("");
                currentKey.setRemarks("");
            }
            receivedAdapter.getKeys().add(currentKey);

            refreshReceivedList();
            resetSelection(selectedKeyType);
            dialog.dismiss();
            Logger.warn(TAG6, ".......createSigleKey......currentKey.remarks=" + currentKey.getRemarks());

        } else {

            Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002createSingleKey--02");
            // The calling dialog closes before the replace-or-add question.
            dialog.dismiss();
            final RemoteKey currentKey = receivedAdapter.getKeys().get(existKeyIndex);
            if (currentKey.getInfrareds() != null && currentKey.getInfrareds().size() != 0) {
                final int position = existKeyIndex;
                final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
                builder.setTitle(R.string.public_dialog_tittle_notice);
                final List<InfraredCode> infrareds = currentKey.getInfrareds();

                ir.setKey_id(currentKey.getId());

                // A key with exactly one signal, other than types 834 and 835, may take a second
                // one, and the user picks replace or add.
                if (infrareds.size() < 2 && keyType != 834 && keyType != 835) {
                    builder.setMessage(R.string.DiyStepTwoActivity_key_already_have_a_infrared);

                    builder.setPositiveButton(R.string.DiyStepTwoActivity_key_already_have_a_infrared_select_replace, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            // Replace keeps the key at its position, holding only the new signal,
                            // and stores the mark as text in remarks.
                            List<InfraredCode> infrareds = new ArrayList<>();
                            infrareds.add(ir);

                            currentKey.setInfrareds(infrareds);
                            currentKey.setType(ir.getKey_type());
                            currentKey.setRemarks(ir.getMark() + "");
                            receivedAdapter.getKeys().remove(position);
                            receivedAdapter.getKeys().add(position, currentKey);

                            resetSelection(selectedKeyType);
                            refreshReceivedList();
                            builder.dismiss();
                        }

                    });
                    builder.setNegativeButton(R.string.DiyStepTwoActivity_key_already_have_a_infrared_select_add, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {

                            InfraredCode existInfrard = null;

                            int existAB = -1;
                            //判断已经有的信号是A码还是B码
                            Logger.debug(TAG6, "\u9009\u62e9\u6dfb\u52a0..........\u5224\u65ad\u5f53\u524d\u5df2\u6709\u7684\u90a3\u4e2a\u4fe1\u53f7\u662f\u201cA\u201d\u8fd8\u662f\u201cB\u201d");
                            // Add marks the two signals 1 and 2. The existing signal is found by
                            // func: if its mark is 1 the new one gets 2, if 2 the new one gets 1,
                            // otherwise the new one gets 2 and the existing one is set to 1. A key
                            // with one default signal of mark 1 receives the new signal as mark 2.
                            int existIndex = findFuncIndex(infrareds);


                            if (existIndex != -1) {
                                existInfrard = infrareds.get(existIndex);
                                existAB = existInfrard.getMark();
                            }

                            if (existAB == 1) {
                                ir.setMark(2);
                            } else if (existAB == 2) {
                                ir.setMark(1);
                            } else {
                                ir.setMark(2);
                                if (existInfrard != null) {
                                    existInfrard.setMark(1);
                                }
                            }

                            Logger.debug(TAG6, "\u9009\u62e9\u6dfb\u52a0..........existAB=" + existAB);

                            infrareds.add(ir);
                            currentKey.setType(ir.getKey_type());
                            refreshReceivedList();

                            resetSelection(selectedKeyType);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Two or more signals, or types 834 and 835: OK replaces after confirmation,
                    // and cancel only clears the choices.
                    Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002createSingleKey--03");
                    builder.setMessageText(getString(R.string.DiyStepTwoActivity_keyType_already_diyed));
                    builder.setPositiveButtonText(okButtonText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            int keyTypeNow = currentKey.getType();
                            // Key-list remotes with a positive key type drop the signal with the
                            // same func (the last one if several) and append the new one, keeping
                            // the rest. Every other case replaces the whole list with the new
                            // signal.
                            if (RemoteManager.getInstance().isKeyListMode(remote) && keyTypeNow > 0) {
                                int pos = findFuncIndex(infrareds);

                                if (pos != -1) {
                                    infrareds.remove(pos);

                                    Logger.warn("dev log==\u4e00\u5bf9\u4e00\u91cd\u590d", "\u5df2\u5b58\u5728\u4fe1\u53f7\uff0c\u7d22\u5f15\u662f\uff1a" + pos);
                                }

                                infrareds.add(ir);

                                currentKey.setInfrareds(infrareds);
                                currentKey.setType(ir.getKey_type());
                                receivedAdapter.getKeys().remove(position);
                                receivedAdapter.getKeys().add(position, currentKey);
                                Logger.error(TAG6, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@\u66ff\u6362");
                            } else {

                                List<InfraredCode> infrareds = new ArrayList<>();
                                infrareds.add(ir);

                                currentKey.setInfrareds(infrareds);
                                currentKey.setType(ir.getKey_type());
                                currentKey.setRemarks(ir.getMark() + "");
                                receivedAdapter.getKeys().remove(position);
                                receivedAdapter.getKeys().add(position, currentKey);
                            }
                            resetSelection(selectedKeyType);
                            dialog.dismiss();
                            dialogInterface.dismiss();
                            refreshReceivedList();
                        }
                    });
                    builder.setNegativeButtonText(cancelButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            resetSelection(selectedKeyType);
                        }
                    });
                }
                Logger.error(TAG6, "\u81ea\u5b9a\u4e49\u952e\u8986\u76d6\u6d4b\u8bd5\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002createSingleKey--04");
                Dialog sigleDiyExistDialog = builder.create();

                sigleDiyExistDialog.setCanceledOnTouchOutside(false);
                sigleDiyExistDialog.show();
            } else {
                // A matched key with an empty list simply takes the signal; the choices are not
                // cleared on this path.
                if (currentKey.getInfrareds() == null) {
                    currentKey.setInfrareds(new ArrayList<InfraredCode>());
                }
                currentKey.getInfrareds().add(ir);
                refreshReceivedList();
            }
        }
    }

    public void endListening() {

        Logger.verbose(TAG6, "DIY Step Two ...endListening..");

        // Cleared first, so a retry or error report arriving after this point no longer restarts
        // listening or shows a notice.
        isWaitingSignal = false;

        if (endListeningExecutor == null) {
            endListeningExecutor = Executors.newFixedThreadPool(1);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                cancelReceiving();
            }
        };
        // The cancel runs on its own pool because singleExecutor may still be busy with
        // ReceiveTask.
        endListeningExecutor.execute(runnable);

    }

    /**
     * Diy完毕后，跳转到DiyStepFourActivity。
     */
    protected void finishRecording() {

        Logger.warn(TAG6, "finishRec...@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@....diyRemote.keys.size = " + remote.getKeys().size());
        List<RemoteKey> keyList = receivedAdapter.getKeys();
        // A new DIY remote stays new: the remote manager falls back to the room's first remote
        // when none is current.
        if (!getIntent().getBooleanExtra("ISNEWDIY", true) && RemoteManager.getInstance().getCurrentRemote() != null) {

            // Edits keep the current remote and stamp only the modified time. New recordings stamp
            // both times on the remote built in initContentView.
            remote = RemoteManager.getInstance().getCurrentRemote();
            remote.setModified_time(new Date());
            Logger.warn(TAG6, "finishRec.!!!!1.@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@....diyRemote.keys.size = " + remote.getKeys().size());
        } else {

            Logger.warn(TAG6, "finishRec.!!!!.2.@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@....diyRemote.keys.size = " + remote.getKeys().size());
            remote.setCreate_time(new Date());
            remote.setModified_time(new Date());
        }
        //转存按键
        if (keyList != null && keyList.size() > 0) {
            // A remote with an empty key list takes the adapter's list as it is.
            if (remote.getKeys() != null && remote.getKeys().size() <= 0) {
                remote.setKeys(keyList);
            } else {
                // Otherwise each learned key is matched to a remote key by id, or by type when the
                // learned key has no signals. The match takes the learned key's signal list and,
                // when that name is not empty, its name.
                for (RemoteKey key : keyList) {
                    boolean found = false;
                    for (int i = 0; i < remote.getKeys().size(); i++) {
                        RemoteKey remoteKey = remote.getKeys().get(i);
                        if (key.getId() == remoteKey.getId() || (key.getType() == remoteKey.getType() && (key.getInfrareds() == null || key.getInfrareds().size() == 0))) {
                            found = true;
                            remoteKey.setInfrareds(key.getInfrareds());
                            if (key.getName() != null && key.getName().length() > 0) {

                                remoteKey.setName(key.getName());
                            }
                            break;
                        }
                    }

                    // An unmatched key is added only when the remote has an id and the key's
                    // remote_id differs from it; the key then takes the remote's id. A remote
                    // whose id is null receives no unmatched keys.
                    if (!found && remote.getId() != null && !remote.getId().equals(key.getRemote_id())) {
                        key.setRemote_id(remote.getId());
                        remote.getKeys().add(key);
                    }
                }
            }
        }
        Logger.warn(TAG6, "finishRec..2.@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@....diyRemote.keys.size = " + remote.getKeys().size());
        // Updates the layout through databaseHelper, refreshes names for remote types other than
        // 2, and marks the remote when the device manager reports isUei.
        databaseHelper.updateLayout(remote.getLayout_id());
        Logger.warn(TAG6, "finishRec.3..@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@....diyRemote.keys.size = " + remote.getKeys().size());
        Logger.warn(TAG6, "finishRec.......diyRemote.keys.size = " + remote.getKeys().size());
        if (remote.getType() != 2) {
            RemoteNameUtil.getInstance(getApplicationContext()).updateRemote(remote);
        }
        if (DeviceManager.getInstance().isUei()) {
            remote.setUei(true);
        }
        // The merged remote becomes current, the diy info is cleared, and DiyStepFourActivity
        // starts with the scene, machine type, brand json, commit flag, brand id and model
        // forwarded. This activity is not finished here.
        RemoteManager.getInstance().setCurrentRemote(remote);

        Logger.error(TAG6, "finishRec.......diyRemote.keys.size = " + remote.getKeys().size() + "..diyRemote.Model=" + remote.getModel() + ",modelType=" + remote.getType());

        application.setDiyInfo(null);

        Intent intent = new Intent(this, DiyStepFourActivity.class);
        Intent launchIntent = getIntent();
        intent.putExtra("intent_params_scene_id", launchIntent.getIntExtra("intent_params_scene_id", -1));
        intent.putExtra("intent_params_machine_type", launchIntent.getIntExtra("intent_params_machine_type", 0));
        Logger.error(TAG6, "...........INTENT_PARAMS_BRAND_JSON = " + getIntent().getStringExtra("intent_params_brand_json"));
        intent.putExtra("intent_params_brand_json", launchIntent.getStringExtra("intent_params_brand_json"));
        intent.putExtra("intent_params_diy_remote_for_commit", diyForCommit);
        intent.putExtra("BrandId", brandId);
        intent.putExtra("Model", modelName);
        startActivity(intent);
    }

    public void releaseScreenOn() {
        // Cancels the pending timeout and drops the flag at once, but only while a device is
        // connected.
        if (DeviceManager.getInstance().isConnected()) {
            uiHandler.removeCallbacks(clearScreenRunnable);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 显示接收到的遥控数据对话框。
     */
    public void showReceivedSignalDialog() {
        // One-off dialog used when clickPosition is 1. Confirming only refreshes the list without
        // opening a chooser, and closing ends listening the same way the shared dialog does.
        final ReceivedInfraredSignalDialog dialog = new ReceivedInfraredSignalDialog(this);

        dialog.setListener(new ReceivedInfraredSignalDialog.SignalDialogListener() {
            @Override
            public void onConfirm() {
                clickPosition = -1;
                dialog.dismiss();
                refreshReceivedList();

            }

            @Override
            public void close() {
                needsSignalFlush = true;
                endListening();
                clickPosition = -1;

            }

        });
        // Shows the quality of the last received signal for the remote's type.
        dialog.setSignal(remote.getType(), receivedData);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling the device is switched back to local mode and the
        // activity finishes.
        super.onBackPressed();
        //退出前切回Local模式
        if (deviceManager != null) {
            Logger.error(TAG6, "onBackPressed.....!!!!....\u8bbe\u7f6eLocal\u6a21\u5f0f");
            deviceManager.setMode(DeviceMode.local, true);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The label arrays are built before the isLoading check, and their order is what the
        // AcMode, WindSpeed and PowerSwitch indices are read against.
        super.onCreate(savedInstanceState);
        tempModes = new String[]{getString(R.string.AirConditionnerMode_mode_warm), getString(R.string.AirConditionnerMode_mode_cold)};
        modeItems = new String[]{getString(R.string.AirConditionnerMode_mode_auto), getString(R.string.AirConditionnerMode_mode_wind), getString(R.string.AirConditionnerMode_mode_drying), getString(R.string.AirConditionnerMode_mode_warm), getString(R.string.AirConditionnerMode_mode_cold)};
        noticeItems = new String[]{getString(R.string.DiyStepTwoActivity_notice_select_mode)};
        windItems = new String[]{getString(R.string.Amountwind_one), getString(R.string.Amountwind_two), getString(R.string.Amountwind_three),
                getString(R.string.Amountwind_auto)};

        switchItems = new String[]{getString(R.string.OpenOrClose_open), getString(R.string.OpenOrClose_close)};
        // When the base activity's isLoading flag is set, no view, dialog, receiver or handler is
        // created.
        if (isLoading) {
            return;
        }
        previousActivityName = "DiyStepTwoActivity";

        Logger.warn(TAG6, "DiyStepTwoActivity.......................onCreate...");

        setContentView(R.layout.diy_step_two);
        StatusBarHelper.apply(this);
        AppStateUtil.init(getApplicationContext());
        showReceivedDialog = true;
        // activityContext must be set before initDialogs hands it to keyFunctionView, and remote
        // must exist before initDialogs, so initContentView runs first.
        activityContext = this;

        deviceHelper = IrDeviceHelper.getInstance();
        initContentView();
        initDialogs();


        isFirstListen = true;

        tempValue = -1;


        // Registers for the app-state action, three light actions and screen off. AppStateReceiver
        // reacts only to the app-state, red-light and screen-off ones.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_aciton_app_state_changed");
        intentFilter.addAction("intent_action_green_light");
        intentFilter.addAction("intent_action_red_light");
        intentFilter.addAction("intent_action_yellow_light");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        appStateReceiver = new AppStateReceiver();
        DeviceUtils.registerReceiver(this, appStateReceiver, intentFilter, true);

        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread. Every message closes the loading dialog first.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Logger.debug(TAG6, "###############.................msg.what=" + msg.what + ",msg.arg1=" + msg.arg1);
                // Messages that arrive after destruction are ignored.
                if (isDestroyed()) {
                    return;
                }
                /*一进来就关闭加载框*/
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }

                if (msg.what == MSG_DATA_RECEIVED) {
                    if (listeningDialog != null && listeningDialog.isShowing()) {
                        listeningDialog.cancel();
                    }
                    isWaitingSignal = false;
                    // clickPosition 1 opens a new one-off dialog. Otherwise the shared dialog is
                    // updated with the signal and shown. Both happen only while the app is in the
                    // foreground.
                    if (clickPosition == 1) {

                        Logger.error(TAG6, "dialogHandler.......click_position == 1...........");
                        if (application.isInForeground()) {
                            showReceivedSignalDialog();
                        }
                    } else {

                        if (application.isInForeground()) {

                            Logger.error(TAG6, "dialogHandler.......\u5728\u6536\u5230\u4fe1\u53f7\u7a97\u53e3\u4e2d\u5237\u65b0\u4fe1\u53f7\u8d28\u91cf\u72b6\u6001...........");
                            receivedSignalDialog.setSignal(remote.getType(), receivedData);
                            receivedSignalDialog.show();
                        }
                    }
                } else if (msg.what == MSG_DEVICE_NOT_INSERTED) {
                    isWaitingSignal = false;
                    Dialog noticeDialog = new CommonDialog.DialogBuilder(DiyStepTwoActivity.this).setTitle(R.string.public_dialog_tittle_notice).setMessage(R.string.DiyStepTwoActivity_notice_device_not_inserted).setNegativeButtonText(okButtonText, null).create();
                    if (application.isInForeground()) {
                        noticeDialog.show();
                    }

                } else if (msg.what == MSG_DEVICE_INVALID) {
                    Logger.error(TAG6, "DEV_INVALID..............................\u8bbe\u5907\u4e0d\u53ef\u7528....");
                    isWaitingSignal = false;

                    Dialog noticeDialog = new CommonDialog.DialogBuilder(DiyStepTwoActivity.this).setTitle(R.string.public_dialog_tittle_notice).setMessage(R.string.DeviceWorkingModeManager_device_invalid).setNegativeButtonText(okButtonText, null).create();
                    noticeDialog.show();


                } else if (msg.what == MSG_REC_EXCEPTION) {

                    if (listeningDialog != null && listeningDialog.isShowing()) {
                        listeningDialog.cancel();
                    }

                    Logger.error(TAG6, "REC_EXCEPTION.............................\u63a5\u6536diy\u6570\u636e\u5f02\u5e38\uff0c\u4e00\u822c\u662f\u8bbe\u5907\u65ad\u5f00....");
                    // The device is reset on every receive error. The notice appears only if a
                    // signal was still awaited, so a receive that ends after endListening cleared
                    // the flag shows nothing.
                    deviceManager.resetDevice();
                    if (isWaitingSignal) {
                        isWaitingSignal = false;
                        // For the manufacturer checked here, on a phone with built-in IR, a
                        // dedicated notice appears; otherwise the generic receive-error notice
                        // shows, in the foreground only.
                        if (Build.MANUFACTURER.toLowerCase().contains("huawei") && DeviceCheck.hasBuiltInIr()) {
                            new CommonDialog.DialogBuilder(DiyStepTwoActivity.this).setTitle(R.string.public_dialog_tittle_notice);

                            NoticeDialog noticeDialog = new NoticeDialog(DiyStepTwoActivity.this, R.string.diy_not_support_in_huawei);

                            noticeDialog.build().show();
                        } else {
                            Dialog noticeDialog = new CommonDialog.DialogBuilder(DiyStepTwoActivity.this).setTitle(R.string.public_dialog_tittle_notice).setMessage(R.string.DiyStepTwoActivity_notice_receive_error).setNegativeButtonText(okButtonText, null).create();
                            if (application.isInForeground()) {
                                noticeDialog.show();
                            }
                        }

                    }
                } else if (msg.what == MSG_SET_DIY_FAILED) {
                    Logger.error(TAG6, "SET_DIY_STATE_FAILURE..............................\u8bbe\u7f6e\u5916\u8bbe\u8fdb\u5165diy\u72b6\u6001\u5931\u8d25....");
                    NoticeDialog noticeDialog = new NoticeDialog(DiyStepTwoActivity.this);
                    // showNotice false means the help page opens instead of the notice. arg1 -1,
                    // the last device-type fallback and any other reason go to help; arg1 -2 shows
                    // a notice chosen by device type.
                    boolean showNotice = true;
                    if (msg.arg1 == -1) {
                        Logger.warn(TAG6, "SET_DIY_STATE_FAILURE..............................\u6ca1\u6709\u8bbe\u5907...");
                        noticeDialog.setNotice(R.string.DiyStepTwoActivity_notice_device_not_connected);
                        showNotice = false;
                    } else if (msg.arg1 == -2) {
                        Logger.warn(TAG6, "SET_DIY_STATE_FAILURE.............................\u6a21\u5f0f\u4e0d\u5bf9..");

                        if (deviceManager.getDeviceType() == DeviceType.SMART_ZAZA || deviceManager.getDeviceType() == DeviceType.SMART_ZAZA
                                || deviceManager.getDeviceType() == DeviceType.POWER_ZAZA) {
                            noticeDialog.setNotice(R.string.DiyStepTwoActivity_notice_device_not_work_ie_uart);
                        } else if (deviceManager.getDeviceType() == DeviceType.HTC || deviceManager.getDeviceType() == DeviceType.HTC_MIXED
                                || deviceManager.getDeviceType() == DeviceType.HTC_MIXED2) {
                            noticeDialog.setNotice(R.string.DiyStepTwoActivity_notice_device_htc_not_work);

                        } else if (deviceManager.getDeviceType() == DeviceType.IE_UART || deviceManager.getDeviceType() == DeviceType.IE_UART2) {
                            noticeDialog.setNotice(R.string.DiyStepTwoActivity_notice_device_not_work_ie_uart);

                        } else if (deviceManager.getDeviceType() == DeviceType.HONOR7) {
                            noticeDialog.setNotice(R.string.DiyStepTwoActivity_notice_device_not_work_honor7);

                        } else if (!DeviceCheck.hasBuiltInIr()) {
                            noticeDialog.setNotice(R.string.DiyStepTwoActivity_notice_device_not_work_bbs);
                        } else {
                            noticeDialog.setNotice(R.string.DiyStepTwoActivity_notice_device_not_work);
                            showNotice = false;
                        }

                    } else {
                        Logger.warn(TAG6, "SET_DIY_STATE_FAILURE............................\u8bbe\u5907\u4e0d\u53ef\u7528..");
                        noticeDialog.setNotice(R.string.DeviceWorkingModeManager_device_invalid);
                        showNotice = false;
                    }


                    if (application.isInForeground()) {
                        if (showNotice) {
                            noticeDialog.build().show();
                        } else {
                            openHelp();
                        }
                    }

                } else if (msg.what == MSG_APP_STATE_CHANGED) {

                    // Going to the background while a signal is awaited ends listening.
                    if (msg.arg1 == 0) {
                        Logger.verbose(TAG6, "\u63a5\u6536\u5230app\u5207\u51fa\u5e7f\u64ad.....isWaitingSignal=" + isWaitingSignal);
                        if (isWaitingSignal) {
                            Logger.debug(TAG6, "DIY\u5904\u4e8e\u7b49\u5f85\u4fe1\u53f7\u72b6\u6001\uff0c\u53d6\u6d88\u6b64\u72b6\u6001.....");
                            endListening();
                            isWaitingSignal = false;
                        }
                    } else if (msg.arg1 == 1) {
                        Logger.verbose(TAG6, "\u63a5\u6536\u5230app\u5207\u5165\u5e7f\u64ad.....");
                    }
                } else if (msg.what == MSG_REDIY_NEEDED) {
                    Logger.error(TAG6, "REC_DIY_DATA_ERROR_REDIY..............................\u91cd\u65b0\u53d1\u9001DIY\u6307\u4ee4....");
                    //重新发送DIY指令
                    if (isWaitingSignal) {
                        startReceiveTask();
                    }

                }
            }
        };

        // Learning mode is requested right away when the device supports it; otherwise the same
        // unsupported-device message as the buttons is sent.
        if (deviceManager.getDevice() != null && deviceManager.getDevice().isDiySupported()) {
            deviceManager.setMode(DeviceMode.diy, true);
        } else {

            Logger.warn(TAG6, "setDiyMode.............\u8bbe\u5907 -> " + DeviceManager.getInstance().getDeviceType() + " \u4e0d\u652f\u6301DIY");
            Message msg = new Message();

            msg.what = MSG_SET_DIY_FAILED;
            msg.arg1 = -2;
            messageHandler.sendMessage(msg);
        }

    }

    @Override
    public void onDestroy() {
        // Releases dialogs, views, adapters and data and sets the fields to null. messageHandler
        // is nulled early, so later ReceiveTask results are not sent, and a send already under way
        // runs into the isDestroyed check in handleMessage.
        Logger.error(TAG6, "DiyStepTwoActivity.......................onDestroy...");
        super.onDestroy();

        ReleaseUtils.release(keyFunctionDialog);
        keyFunctionDialog = null;

        ReleaseUtils.release(loadingDialog);
        loadingDialog = null;

        ReleaseUtils.release(modeTextView);
        modeTextView = null;

        ReleaseUtils.release(currentInfrared);
        currentInfrared = null;

        ReleaseUtils.release(receivedData);
        receivedData = null;

        ReleaseUtils.release(messageHandler);
        messageHandler = null;

        ReleaseUtils.release(finishTextView);
        finishTextView = null;

        // Unregisters the receiver registered in onCreate.
        if (appStateReceiver != null) {
            unregisterReceiver(appStateReceiver);
            appStateReceiver = null;
        }

        if (receivedListView != null) {
            receivedListView.removeAllViewsInLayout();
            ReleaseUtils.release(receivedListView);
            receivedListView = null;
        }

        ReleaseUtils.release(startListeningButton);
        startListeningButton = null;


        if (listeningDialog != null) {
            listeningDialog.cancel();
            ReleaseUtils.release(listeningDialog);
            listeningDialog = null;
        }

        ReleaseUtils.release(listeningHandler);
        listeningHandler = null;


        // quit stops the thread's looper; messages still queued on it are dropped.
        if (listeningThread != null) {
            listeningThread.quit();
            ReleaseUtils.release(listeningThread);
            listeningThread = null;
        }

        /* 退出DIY前再接收一次USB通道中可能多余的信号数据并丢弃 */
        if (deviceHelper != null && needsSignalFlush && DeviceManager.getInstance().getDeviceType() == DeviceType.USB_IXTETRO) {
            Logger.error(TAG6, "DiyStepTwoActivity.....!!!!.....onDestroy...USB\u63a5\u6536\u53ef\u80fd\u5b58\u5728\u7684\u591a\u4f59DIY\u4fe1\u53f7\u6570\u636e");
            deviceHelper.prepareReceive();
            deviceHelper.receive(300L, 0);
        }

        // shutdown accepts no new tasks but lets a running ReceiveTask finish; it does not
        // interrupt it.
        if (singleExecutor != null) {
            singleExecutor.shutdown();
            ReleaseUtils.release(singleExecutor);
            singleExecutor = null;
        }

        if (endListeningExecutor != null) {
            endListeningExecutor.shutdown();
            endListeningExecutor = null;
        }

        ReleaseUtils.release(choseKeyDialog);
        choseKeyDialog = null;

        if (keyListAdapter != null) {
            keyListAdapter.release();
            ReleaseUtils.release(keyListAdapter);
            keyListAdapter = null;
        }

        if (receivedAdapter != null) {
            receivedAdapter.release();
            ReleaseUtils.release(receivedAdapter);
            receivedAdapter = null;
        }

        ReleaseUtils.release(keyListView);
        keyListView = null;


        ReleaseUtils.release(receiveTask);
        receiveTask = null;


        ReleaseUtils.release(noticeItems);
        noticeItems = null;
        ReleaseUtils.release(windItems);
        windItems = null;
        ReleaseUtils.release(tempModes);
        tempModes = null;

        ReleaseUtils.release(remote);
        remote = null;


        if (keyFunctionView != null) {
            keyFunctionView.release();
            ReleaseUtils.release(keyFunctionView);
            keyFunctionView = null;
        }


        // Only asks the VM to collect garbage; the VM may do nothing.
        System.gc();

        Logger.error(TAG6, "DiyStepTwoActivity...onDestroy...");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A paused screen drops keep-screen-on at once; onResume and every user interaction set it
        // again.
        releaseScreenOn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While loading, registerDiyReceiver is skipped, matching onCreate's early return.
        if (isLoading) {
            return;
        }
        registerDiyReceiver();

        Logger.warn(TAG6, "DiyStepTwoActivity.......................onStart...");

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOn();
    }

    /**
     * 在线程池中执行接收信号任务。
     */
    public void startReceiveTask() {

        // Queues the shared ReceiveTask behind anything already on singleExecutor, such as a
        // setDiyMode switch, then marks a signal as awaited. The executor and the task are created
        // when missing.
        Logger.error(TAG6, "DIY Step Two ...startListening..");

        if (singleExecutor == null) {
            singleExecutor = Executors.newFixedThreadPool(1);
        }

        if (receiveTask == null) {
            receiveTask = new ReceiveTask();
        }

        Executor executor = singleExecutor;
        if (executor != null) {
            executor.execute(receiveTask);
        }

        isWaitingSignal = true;

        Logger.error(TAG6, "DIY Step Two ...execute.Listening.");
    }

    private class AppStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Turns the app-state broadcast into MSG_APP_STATE_CHANGED, with arg1 1 for foreground
            // and 0 otherwise, so handleMessage handles it on the main thread.
            String intentAction = intent.getAction();
            if (intentAction.equals("intent_aciton_app_state_changed")) {
                Logger.verbose(TAG6, "intent.getAction()==AppStateObserver.INTENT_ACTION_APP_STATE_CHANGED");
                int currentAppEnabled = intent.getBooleanExtra("ISFOREGROUND", false) ? 1 : 0;

                Message msg = new Message();
                msg.what = MSG_APP_STATE_CHANGED;
                msg.arg1 = currentAppEnabled;
                messageHandler.sendMessage(msg);
                return;
            }
            // The red-light action or screen off ends a running listen and closes its dialog; the
            // other registered actions do nothing here.
            if ((intentAction.equals("intent_action_red_light") || Intent.ACTION_SCREEN_OFF.equals(intentAction))
                    && listeningDialog != null && listeningDialog.isShowing()) {
                endListening();
                listeningDialog.dismiss();
            }

        }
    }

    private class ReceiveTask implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();

            int checkRs = deviceManager.checkMode(DeviceMode.diy);
            Logger.debug(TAG6, "checkRs=" + checkRs);

            // checkMode -1 and 0 end the run with a device message; any other result goes on to
            // the receive.
            if (checkRs == -1) {
                msg.what = MSG_DEVICE_NOT_INSERTED;
                if (messageHandler != null) {
                    messageHandler.sendMessage(msg);
                }
            } else if (checkRs == 0) {
                msg.what = MSG_DEVICE_INVALID;
                if (messageHandler != null) {
                    messageHandler.sendMessage(msg);
                }
            } else {

                Logger.error(TAG6, "receiving....infrared signal....");

                IControlIRData rsData = deviceHelper.receive(0L, 0);
                Logger.info(TAG6, "receiving.......rsData = " + rsData);
                // A null result counts as a receive failure. The receive is cancelled, the task
                // waits 20 ms, and then it reports MSG_REC_EXCEPTION through a handler reference
                // copied to a local first.
                if (rsData == null) {

                    Logger.error(TAG6, "ReceiveDiyData..######......rsData = null");

                    msg.what = MSG_REC_EXCEPTION;
                    Handler handler = messageHandler;
                    if (handler != null) {

                        Logger.warn(TAG6, "receiving....@@@....rsData == null....msg=REC_EXCEPTION");

                        cancelReceiving();
                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }
                } else if (rsData.getQuality() == -1 || rsData.getQuality() == -2) {
                    Logger.warn(TAG6, "ReceiveDiyData..######..rsData.quality=" + rsData.getQuality()
                            + " , isWaitingSignal = " + isWaitingSignal);
                    if (isWaitingSignal) {
                        msg.what = MSG_REDIY_NEEDED;
                        if (messageHandler != null) {
                            messageHandler.sendMessage(msg);
                        }
                    }
                } else if (rsData.getBuffer() == null || rsData.getBuffer().length == 0) {

                    Logger.warn(TAG6, "ReceiveDiyData..######..rsData.getBuffer()=" + Arrays.toString(rsData.getBuffer())
                            + " , isWaitingSignal = " + isWaitingSignal);
                    if (isWaitingSignal) {
                        msg.what = MSG_REDIY_NEEDED;
                        if (messageHandler != null) {
                            messageHandler.sendMessage(msg);
                        }
                    }
                } else if (rsData.getBuffer().length > 0) {

                    // Stored before the message is sent, so handleMessage finds the new signal.
                    receivedData = rsData;

                    Logger.info(TAG6, "\u6536\u5230\u6570\u636e..-> " + AppLauncher.toHexString(receivedData.getBuffer()));

                    msg.what = MSG_DATA_RECEIVED;
                    if (messageHandler != null) {
                        messageHandler.sendMessage(msg);
                    }

                    Logger.debug(TAG6, "\u5207\u6362dialog\u5230\u6536\u5230\u4fe1\u53f7\u754c\u9762");
                }
            }
        }
    }

    /**
     * Single-choice rows on the platform layout with dark text at 17 sp; the mode, power and wind
     * dialogs use it.
     */
    public static class SingleChoiceAdapter<T> extends ArrayAdapter<T> {
        private Context context;

        public SingleChoiceAdapter(Context context, T[] items) {
            super(context, android.R.layout.simple_list_item_single_choice, items);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_head_black));
            textView.setTextSize(17.0F);
            return view;
        }
    }

    /**
     * Spinner rows. The closed view uses textSize, which is 17 unless given, and adds 20 px by 10
     * px padding only at 17. Drop-down rows always have a white background, 17 sp text and fixed
     * padding.
     */
    public static class SpinnerAdapter<T> extends ArrayAdapter<T> {
        private int textSize;
        private Context context;

        /**
         * The array constructors use the app's own simple_spinner_item layout; the List
         * constructor uses the platform's.
         */
        public SpinnerAdapter(Context context, T[] items) {
            super(context, R.layout.simple_spinner_item, items);
            textSize = 17;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View dropDownView = super.getDropDownView(position, convertView, parent);
            // -1 is opaque white as an ARGB colour int.
            dropDownView.setBackgroundColor(-1);
            dropDownView.setPadding(20, 20, 0, 20);
            TextView textView = (TextView) dropDownView.findViewById(android.R.id.text1);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_head_black));
            textView.setTextSize(17.0F);
            return dropDownView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (textSize == 17) {
                view.setPadding(20, 10, 20, 10);
            }
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_head_black));
            textView.setTextSize(textSize);
            return view;
        }

        public SpinnerAdapter(Context context, List<T> items) {
            super(context, android.R.layout.simple_spinner_item, items);
            textSize = 17;
            this.context = context;
        }

        /**
         * Any size other than 17 keeps the row layout's own padding in the closed view.
         */
        public SpinnerAdapter(Context context, T[] items, int textSize) {
            super(context, R.layout.simple_spinner_item, items);
            this.textSize = textSize;
            this.context = context;
        }
    }

    /**
     * Same rows as SpinnerAdapter, under the name the suggestion screen uses.
     */
    public static class TextSpinnerAdapter<T> extends SpinnerAdapter<T> {

        /**
         * Passes through to the array constructor, so text is 17 sp on the app's spinner layout.
         */
        public TextSpinnerAdapter(Context context, T[] items) {
            super(context, items);
        }
    }
}
