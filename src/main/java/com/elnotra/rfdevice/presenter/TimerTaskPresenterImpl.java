/*
 * One presenter serves both the timer list and the timer editor, with the plug and its api fixed
 * at construction from the current data. The list path runs loadTasks, which shows the locally
 * kept delay periods and asks the plug for its timers; the answer is cached on success, posted on
 * the EventBus, and comes back through onEventMainThread(TimerTaskResult). pause followed by
 * resume reloads the list. The editor fills its fields through start or bindTimer, the setters and
 * handleActivityResult. save checks them, builds a PlugTimer and stores it on the plug. A saved
 * delay timer also has its minutes kept locally under the id the plug returns.
 */
package com.elnotra.rfdevice.presenter;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.PlugTimerTask;
import com.elnotra.rfdevice.RfDevice2;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.view.TimerTaskContract;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.plug.bean.PlugActionDesc;
import com.ixtetro.plug.bean.PlugActionInfo;
import com.ixtetro.plug.bean.PlugTimer;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.wifi.TimerTaskResult;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugLocalStore;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.tiaqiaa.plug.PlugCallbacks;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Timer tasks stored on the current plug. The list screen loads them from the plug (the answer
 * is posted as a TimerTaskResult); the edit screen builds one timer: a time of day repeated once,
 * daily or on week days (mode 0), or a delay in minutes (mode 1), with an IR key (action 1202) or
 * an RF command (action 1208) to send, and stores it on the plug.
 */
public class TimerTaskPresenterImpl implements TimerTaskContract.TimerTaskPresenter {

    /**
     * These ids go into PlugTimer.Action and are compared with the "id" extra returned by the key
     * screen.
     */
    public static final int ACTION_IR = 1202;
    public static final int ACTION_RF = 1208;
    /**
     * Only results with this request code are read as a chosen key.
     */
    private static final int REQUEST_SELECT_KEY = 101;
    /**
     * A delay is capped at 1440 minutes; both increaseMinutes and save enforce the cap.
     */
    private static final int MAX_LATE_MINUTES = 24 * 60;
    private static final int DEFAULT_LATE_MINUTES = 30;

    private final TimerTaskContract.TimerTaskView view;
    /**
     * The one-argument constructor passes -1, meaning a new timer; only values above 0 load or
     * delete an existing timer.
     */
    private final int idSeq;
    private final WifiPlug plug;
    private final WifiPlugApi api;

    /**
     * resume reloads only after a pause, so the first resume does not load the list twice.
     */
    private boolean paused;
    /**
     * 0 means a time of day; 1 means a delay in minutes.
     */
    private int mode;
    private PlugTimer.TimerType repeatType = PlugTimer.TimerType.Once;
    private boolean[] days = new boolean[7];
    private String timeText;
    private int minutes = DEFAULT_LATE_MINUTES;
    /**
     * Stays null until a key is chosen or bindTimer runs; save refuses to go on while it is null.
     */
    private PlugTimer.Action action;

    public TimerTaskPresenterImpl(TimerTaskContract.TimerTaskView view) {
        this(view, -1);
    }

    public TimerTaskPresenterImpl(TimerTaskContract.TimerTaskView view, int idSeq) {
        this.view = view;
        this.idSeq = idSeq;
        this.plug = WifiPlugManager.getInstance().getCurrentData().getWifiPlug();
        this.api = WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()), plug,
                IControlApplication.getAppContext());
    }

    // ---- task list ----

    @Override
    public void loadTasks() {
        // The cached periods are shown at once, before the plug answers.
        view.setViewState(0);
        List<PlugTimerTask> periods = WifiPlugLocalStore.INSTANCE.getTimerTasks(plug.getToken());
        WifiPlugManager.getInstance().getCurrentData().setLateTimerTaskPeriods(periods);
        view.showTasks(periods);
        api.loadTimers(new WifiPlugApi.TimerListCallback() {
            @Override
            public void onTimers(int code, List<PlugTimer> timers) {
                TimerTaskResult result = new TimerTaskResult();
                result.errCode = code;
                result.list = timers;
                // Only successful answers are cached, but failures are still posted so the list
                // can show the error state.
                if (code == 0) {
                    WifiPlugLocalStore.INSTANCE.saveTimerTask(plug.getToken(), result);
                }
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    public void pause() {
        paused = true;
    }

    /**
     * Coming back (from editing a timer) reads the timers again.
     */
    @Override
    public void resume() {
        if (paused) {
            paused = false;
            loadTasks();
        }
    }

    @Override
    public void onEventMainThread(TimerTaskResult result) {
        if (result.errCode != 0) {
            view.setViewState(-1);
            view.setRightBtnVisible(false);
            return;
        }
        // A null list counts as empty and gives state 2 with the right button hidden.
        List<PlugTimer> timers = result.list == null ? new ArrayList<PlugTimer>() : result.list;
        if (timers.isEmpty()) {
            view.setViewState(2);
            view.setRightBtnVisible(false);
        } else {
            view.setViewState(1);
            view.setRightBtnVisible(true);
        }
        view.showTimerTasks(timers);
        for (PlugTimer timer : timers) {
            // The week tip appears at most once: the stored flag is cleared the first time a
            // weekly time-of-day timer is found, and the break stops the search.
            if (timer.getTimerType() == 0 && timer.getType() == PlugTimer.TimerType.Week
                    && WifiPlugLocalStore.INSTANCE.getUbangTimerWeekTip()) {
                WifiPlugLocalStore.INSTANCE.setUbangTimerWeekTip(false);
                view.showWeekTimerTip();
                break;
            }
        }
    }

    /**
     * 12002: the plug could not be reached.
     */
    @Override
    public void onEventMainThread(Event event) {
        // Only failures for this plug, matched by token, switch the view to error.
        if (event.getId() == 12002 && event.getObject() instanceof WifiPlug
                && plug.getToken().equals(((WifiPlug) event.getObject()).getToken())) {
            view.setViewState(-1);
        }
    }

    // ---- one timer ----

    /**
     * An existing timer (idSeq above 0) is shown as last read from the plug; a new one starts as a
     * one-off timer, with a 30 minute delay offered.
     */
    @Override
    public void start() {
        // If the cache has no timer with this idSeq, the screen falls back to a new timer's
        // defaults.
        if (idSeq > 0) {
            TimerTaskResult result = WifiPlugLocalStore.INSTANCE.getTimerTask(plug.getToken());
            if (result != null && result.list != null) {
                for (PlugTimer timer : result.list) {
                    if (timer.getId_seq() == idSeq) {
                        view.showTimer(timer);
                        return;
                    }
                }
            }
        }
        // Both setters also update the view, so the defaults are shown and not only stored.
        setTimerMode(0);
        setRepeatType(PlugTimer.TimerType.Once);
        view.showMinutes(minutes);
    }

    @Override
    public void bindTimer(PlugTimer plugTimer) {
        action = plugTimer.getAction();
        // A null type keeps the current repeat type.
        if (plugTimer.getType() != null) {
            repeatType = plugTimer.getType();
        }
        for (int i = 0; i < 7; i++) {
            // Bit i of wkm sets days[i] directly; for example, wkm 5 (binary 101) marks days 0 and
            // 2.
            days[i] = ((plugTimer.getWkm() >> i) & 0x01) == 1;
        }
    }

    @Override
    public void setTimerMode(int mode) {
        this.mode = mode;
        view.showTimerMode(mode);
    }

    @Override
    public void setRepeatType(PlugTimer.TimerType repeatType) {
        this.repeatType = repeatType;
        view.showRepeatType(repeatType);
    }

    /**
     * Local week days, index 0 Sunday.
     */
    @Override
    public void setDaysInWeek(boolean[] days) {
        // A null array or one not 7 long is ignored, and the previous days stay.
        if (days != null && days.length == 7) {
            this.days = days;
        }
    }

    /**
     * "HH:mm".
     */
    @Override
    public void setTimeText(String text) {
        timeText = text;
    }

    @Override
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    @Override
    public void increaseMinutes() {
        // At 1440 the count stays and a tip is shown instead.
        if (minutes >= MAX_LATE_MINUTES) {
            view.showLateMaxTip();
            return;
        }
        minutes++;
        view.showMinutes(minutes);
    }

    @Override
    public void decreaseMinutes() {
        // The delay cannot go below 1, and no tip is shown there.
        if (minutes > 1) {
            minutes--;
            view.showMinutes(minutes);
        }
    }

    /**
     * The key chosen on the key screen: an RF command (id 1208) or a remote's IR key.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_KEY || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PlugTimer.Action chosen = new PlugTimer.Action();
        String desc;
        // A missing "id" extra counts as an IR key.
        if (data.getIntExtra("id", ACTION_IR) == ACTION_RF) {
            RfDevice2 command = JSON.parseObject(data.getStringExtra("key"), RfDevice2.class);
            if (command == null) {
                view.onNoSignal();
                return;
            }
            PlugActionDesc actionDesc = new PlugActionDesc();
            actionDesc.setDesc(command.getDesc());
            actionDesc.setPckt(RfDeviceFactory.buildPacket(command));
            List<PlugActionDesc> values = new ArrayList<>();
            values.add(actionDesc);
            chosen.setId(ACTION_RF);
            chosen.setValue(values);
            desc = command.getDesc();
        } else {
            Remote remote = JSON.parseObject(data.getStringExtra("remote"), Remote.class);
            RemoteKey key = JSON.parseObject(data.getStringExtra("key"), RemoteKey.class);
            // A key with no IR codes is treated as having no signal, and the current action is
            // left as it was.
            if (key == null || key.getInfrareds() == null || key.getInfrareds().isEmpty()) {
                view.onNoSignal();
                return;
            }
            // The description is the remote's name, a space, and the key name, or just the key
            // name when the remote or its name is missing. For example, a remote "TV" and key
            // "Power" give "TV Power".
            desc = (remote == null || remote.getName() == null ? "" : remote.getName() + " ") + key.getName();
            List<PlugActionInfo> values = new ArrayList<>();
            // One PlugActionInfo is made for each IR code of the key, all with the same
            // description.
            for (InfraredCode code : key.getInfrareds()) {
                PlugActionInfo info = new PlugActionInfo();
                info.setDescription(desc);
                info.setFreq(code.getFreq());
                info.setWave(code.getData());
                values.add(info);
            }
            chosen.setId(ACTION_IR);
            chosen.setValue(values);
        }
        action = chosen;
        view.showInfraredDesc(desc);
    }

    @Override
    public void save() {
        if (action == null) {
            view.showSelectKeyTip();
            return;
        }
        if (!SystemUtils.isNetworkAvailable()) {
            view.showNoNetwork();
            return;
        }
        final PlugTimer timer = new PlugTimer();
        // A new timer goes out with id 0; an existing one keeps its idSeq so the plug replaces it.
        timer.setId_seq(idSeq > 0 ? idSeq : 0);
        timer.setAction(action);
        // Times are sent to the plug in epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        if (mode == 1) {
            // The delay is checked again here because setMinutes accepts any value.
            if (minutes <= 0) {
                view.showUseTimeTip();
                return;
            }
            if (minutes > MAX_LATE_MINUTES) {
                view.showLateMaxTip();
                return;
            }
            timer.setTimerType(1);
            // For example, a 30 minute delay at now = 1000 gives at = 2800; the 60L keeps the
            // product a long.
            timer.setAt(now + minutes * 60L);
        } else {
            Calendar at = timeOfDay();
            if (at == null) {
                view.showUseTimeTip();
                return;
            }
            // A one-off time that has already passed today moves to tomorrow; for example, 08:00
            // chosen at 09:15 fires tomorrow at 08:00. Daily and weekly timers keep today's date.
            if (repeatType == PlugTimer.TimerType.Once && at.getTimeInMillis() / 1000 <= now) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            timer.setTimerType(0);
            timer.setType(repeatType);
            timer.setAt(at.getTimeInMillis() / 1000);
            if (repeatType == PlugTimer.TimerType.Week) {
                byte wkm = gmtWeekMask(at);
                // With no days chosen the mask is 0 and the save stops with a tip.
                if (wkm == 0) {
                    view.showUseTimeTip();
                    return;
                }
                timer.setWkm(wkm);
            }
        }
        view.showLoading();
        api.saveTimer(timer, new WifiPlugApi.TimerSaveCallback() {
            @Override
            public void onSaved(int code, int savedId) {
                if (code != 0) {
                    view.showSaveError(code);
                    return;
                }
                // Only delay timers have their minutes kept locally, under the id the plug
                // returned.
                if (timer.getTimerType() == 1) {
                    keepLateMinutes(savedId, minutes);
                }
                view.onSaveSuccess();
            }
        });
    }

    /**
     * Today at the chosen "HH:mm", or null when no valid time was chosen.
     */
    private Calendar timeOfDay() {
        // One or two digits are accepted on each side, so "7:5" becomes 07:05, and "24:00" fails
        // the range check below.
        if (timeText == null || !timeText.matches("\\d{1,2}:\\d{1,2}")) {
            return null;
        }
        String[] parts = timeText.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        if (hour > 23 || minute > 59) {
            return null;
        }
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /**
     * The plug keeps week days in GMT: a local day whose time falls on another GMT day moves with
     * it (the edit screen shifts them back the same way).
     */
    private byte gmtWeekMask(Calendar at) {
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(at.getTimeInMillis());
        // The shift is the GMT weekday minus the local weekday of the same instant. For example,
        // local Saturday 20:00 at GMT-8 is Sunday 04:00 GMT, which gives 1 - 7 = -6, so Saturday
        // (index 6) lands on bit (6 - 6 + 7) % 7 = 0.
        int offset = gmt.get(Calendar.DAY_OF_WEEK) - at.get(Calendar.DAY_OF_WEEK);
        int mask = 0;
        for (int j = 0; j < 7; j++) {
            if (days[j]) {
                // Adding 7 keeps the operand positive for shifts down to -6 before the modulo.
                int i = (j + offset + 7) % 7;
                mask |= 1 << i;
            }
        }
        // Only the low seven bits can be set, so the byte cast loses nothing.
        return (byte) mask;
    }

    private void keepLateMinutes(int savedId, int minutes) {
        List<PlugTimerTask> periods = WifiPlugLocalStore.INSTANCE.getTimerTasks(plug.getToken());
        // The loop runs backwards so removals do not skip entries; any earlier entry for the same
        // id is replaced.
        for (int i = periods.size() - 1; i >= 0; i--) {
            if (periods.get(i).getId_seq() == savedId) {
                periods.remove(i);
            }
        }
        PlugTimerTask task = new PlugTimerTask();
        task.setId_seq(savedId);
        task.setMinutes(minutes);
        periods.add(task);
        WifiPlugLocalStore.INSTANCE.saveTimerTasks(plug.getToken(), periods);
        WifiPlugManager.getInstance().getCurrentData().setLateTimerTaskPeriods(periods);
    }

    @Override
    public void delete() {
        // A new timer has nothing on the plug to delete.
        if (idSeq <= 0) {
            return;
        }
        view.showLoading();
        api.deleteTimer(idSeq, new PlugCallbacks.Callback() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    // A deletion reuses the save-success path to leave the editor.
                    view.onSaveSuccess();
                } else {
                    view.showSaveError(code);
                }
            }
        });
    }
}
