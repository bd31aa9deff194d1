/*
 * Pairs the scene edit page with its presenter: the page forwards taps, text changes and events to
 * SmartScenePresenter, and the presenter answers only through SmartSceneView calls.
 */
package com.ixtetro.smartscene.addscene;

import android.content.Intent;
import android.widget.TextView;

import com.elnotra.app.Event;
import com.ixtetro.smartscene.bean.SmartScene;
import com.ixtetro.smartscene.bean.SmartSceneCondition;
import com.ixtetro.smartscene.bean.SmartSceneTask;

import java.util.List;

/**
 * Adding or editing a smart scene: its name, trigger condition and tasks.
 */
public interface SmartSceneContract {

    /**
     * Page side, driven by the presenter; showTasks receives the presenter's own list, which it
     * later changes in place.
     */
    interface SmartSceneView {
        void showSceneInfo(SmartScene scene);

        void showCondition(SmartSceneCondition condition);

        void showTasks(List<SmartSceneTask> sceneTasks);

        void enableTaskEditing();

        void setRightButtonVisible(boolean visible);

        void showLoadingRemote();

        void showSubmitting();

        void showToast(String tips);

        void showErrorAndDismiss(String title);

        void showExitConfirm();

        void showPieceTimeDialog(TextView anchorView, int titleResId);

        void openTriggerPage(SmartSceneCondition condition);

        void openDetectorCondition(SmartSceneCondition condition);

        void openTaskConfig(SmartSceneTask sceneTask);

        void openSecurityTaskConfig(SmartSceneTask sceneTask);

        void addShortcut(SmartScene scene);

        void removeShortcut(SmartScene scene);

        void goBack();

        void finishPage();
    }

    /**
     * Page events in; loadIntent has to come first, as the other calls read the scene it sets up.
     */
    interface SmartScenePresenter {
        void loadIntent(Intent intent);

        void onSceneBound(SmartScene scene);

        void onNameChanged(String name);

        void onPushToggle(boolean push);

        void onConditionClick();

        /**
         * alias holds the entered seconds as text; SmartSceneAddPresenter reads only that
         * argument.
         */
        void onPieceTimeSet(String alias, String indexStart, String indexEnd);

        void onEditTask(SmartSceneTask task);

        void onAddTask();

        void onTaskSwitch(SmartSceneTask task);

        void deleteTask(SmartSceneTask task);

        void deleteScene();

        void addToDesktop();

        void onSaveClick();

        void onBackClick();

        void onEventMainThread(Event event);
    }
}
