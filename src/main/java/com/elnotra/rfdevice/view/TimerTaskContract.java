package com.elnotra.rfdevice.view;

import android.content.Intent;

import com.elnotra.app.Event;
import com.elnotra.entity.PlugTimerTask;
import com.ixtetro.plug.bean.PlugTimer;
import com.ixtetro.wifi.TimerTaskResult;

import java.util.List;

/**
 * Timer tasks of a plug: the task list screen and the screen that edits one timer share this
 * contract.
 */
public interface TimerTaskContract {

    /**
     * Each of the two screens shows only its own part, so every method has an empty default and a
     * screen overrides what it shows.
     */
    interface TimerTaskView {
        // task list
        default void setViewState(int state) {
        }

        default void setRightBtnVisible(boolean visible) {
        }

        default void showTasks(List<PlugTimerTask> tasks) {
        }

        default void showTimerTasks(List<PlugTimer> timerList) {
        }

        default void refreshTaskList() {
        }

        default void showWeekTimerTip() {
        }

        // one timer
        default void showTimer(PlugTimer plugTimer) {
        }

        default void showTimerMode(int mode) {
        }

        default void showMinutes(int minutes) {
        }

        default void showRepeatType(PlugTimer.TimerType repeatType) {
        }

        default void showInfraredDesc(String desc) {
        }

        default void showLoading() {
        }

        default void showNoNetwork() {
        }

        default void showLateMaxTip() {
        }

        default void showSelectKeyTip() {
        }

        default void showUseTimeTip() {
        }

        default void onNoSignal() {
        }

        default void onSaveSuccess() {
        }

        default void showSaveError(int errorCode) {
        }
    }

    interface TimerTaskPresenter {
        // task list
        void loadTasks();

        void pause();

        void resume();

        void onEventMainThread(TimerTaskResult result);

        void onEventMainThread(Event event);

        // one timer
        void start();

        void bindTimer(PlugTimer plugTimer);

        void setTimerMode(int mode);

        void setRepeatType(PlugTimer.TimerType repeatType);

        void setDaysInWeek(boolean[] days);

        void setTimeText(String text);

        void setMinutes(int minutes);

        void increaseMinutes();

        void decreaseMinutes();

        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void save();

        void delete();
    }
}
