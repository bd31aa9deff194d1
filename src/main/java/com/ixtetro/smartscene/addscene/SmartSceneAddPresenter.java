/*
 * Presenter behind the scene edit page: loadIntent fills scene and a private task list, the view's
 * callbacks edit them and set the changed flag, and results from other pages arrive through
 * onEventMainThread and go to putTask or the condition. loadIntent must run before any other
 * method, because nearly all of them read scene without a null check. onSaveClick writes the task
 * list into the scene and hands it to SmartSceneDataManager, and the page closes only when the
 * server answers code 0.
 */
package com.ixtetro.smartscene.addscene;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.bean.SecurityStatus;
import com.ixtetro.smartscene.bean.SmartScene;
import com.ixtetro.smartscene.bean.SmartSceneCondition;
import com.ixtetro.smartscene.bean.SmartSceneTask;
import com.ixtetro.smartscene.data.SmartSceneDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one scene: its name, notice, trigger and tasks, then saves it on the server. Tasks come
 * back from the task pages as event 32113 (the task), the trigger as event 32114 (the
 * condition), a security state as event 32220. A task being edited is replaced by the one that
 * comes back; any other is added.
 */
public class SmartSceneAddPresenter implements SmartSceneContract.SmartScenePresenter {

    /**
     * Matched against Event.getId() in onEventMainThread; the object each event carries is cast
     * without a check, so a sender must attach the matching type.
     */
    public static final int EVENT_TASK = 32113;
    public static final int EVENT_CONDITION = 32114;
    public static final int EVENT_SECURITY = 32220;

    /** A pause between tasks; data is the seconds. */
    public static final int CMD_DELAY = 1000;
    /**
     * Only a security task is opened with openSecurityTaskConfig, and only a power task whose data
     * is a Number reacts to onTaskSwitch.
     */
    public static final int CMD_SECURITY = 110;
    public static final int CMD_POWER = 1302;

    SmartSceneContract.SmartSceneView view;
    SmartScene scene;
    /**
     * The presenter's own working copy of the tasks; loadIntent copies the scene's list into it,
     * and it goes back into the scene only in onSaveClick, so leaving without saving leaves the
     * scene's list as it was.
     */
    List<SmartSceneTask> tasks = new ArrayList<SmartSceneTask>();
    /**
     * Task opened for editing; putTask replaces it by position, and both onAddTask and putTask
     * reset it so the next result is appended.
     */
    SmartSceneTask editingTask;
    /**
     * Keeps the right button visible and makes back ask for confirmation; only a successful save
     * clears it.
     */
    boolean changed = false;

    public SmartSceneAddPresenter(SmartSceneContract.SmartSceneView view) {
        this.view = view;
    }

    private String getString(int resId) {
        return IControlApplication.getAppContext().getString(resId);
    }

    /**
     * An existing scene comes as JSON in "intent_param_scene"; without it a new manual scene is
     * made.
     */
    @Override
    public void loadIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(SmartSceneAddActivity.INTENT_PARAM_SCENE);
        if (json != null) {
            scene = JSON.parseObject(json, SmartScene.class);
        }
        // The new scene has id 0, so saving it creates it, and its manual trigger (type 0) makes
        // onConditionClick open the trigger page.
        if (scene == null) {
            scene = new SmartScene();
            SmartSceneCondition condition = new SmartSceneCondition();
            condition.setType(0);
            scene.setCondition(condition);
        }
        if (scene.getTasks() != null) {
            tasks = new ArrayList<SmartSceneTask>(scene.getTasks());
        }
        view.showSceneInfo(scene);
    }

    @Override
    public void onSceneBound(SmartScene scene) {
        view.showTasks(tasks);
        view.enableTaskEditing();
        // A scene with id 0 always shows the right button, so it can be saved before any edit.
        view.setRightButtonVisible(scene.getId() == 0 || changed);
    }

    private void markChanged() {
        changed = true;
        view.setRightButtonVisible(true);
    }

    @Override
    public void onNameChanged(String name) {
        // Null-safe comparison, so setting the same text again does not mark the scene changed.
        if (!TextUtils.equals(name, scene.getName())) {
            scene.setName(name);
            markChanged();
        }
    }

    @Override
    public void onPushToggle(boolean push) {
        scene.setNotify(push);
        markChanged();
    }

    /**
     * A detector trigger (type above 1) opens the detector page, manual and timing the trigger page.
     */
    @Override
    public void onConditionClick() {
        SmartSceneCondition condition = scene.getCondition();
        // A missing condition also goes to the trigger page, passed as null.
        if (condition != null && condition.getType() > 1) {
            view.openDetectorCondition(condition);
        } else {
            view.openTriggerPage(condition);
        }
    }

    /**
     * Adds a pause of the entered seconds after the tasks so far.
     */
    @Override
    public void onPieceTimeSet(String alias, String indexStart, String indexEnd) {
        int seconds;
        try {
            // Text that is not a whole number counts as 0 and, like a negative count, adds
            // nothing: "abc" and "-5" return, "30" appends a 30-second pause.
            seconds = Integer.parseInt(alias);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        if (seconds <= 0) {
            return;
        }
        SmartSceneTask task = new SmartSceneTask();
        task.setCmd(CMD_DELAY);
        task.setData(seconds);
        task.setDevice(getString(R.string.add_piece_time));
        task.setDesc(IControlApplication.getAppContext().getString(R.string.num_of_second, String.valueOf(seconds)));
        task.setDriver("");
        tasks.add(task);
        view.showTasks(tasks);
        markChanged();
    }

    @Override
    public void onEditTask(SmartSceneTask task) {
        // Pause tasks cannot be opened, and editingTask keeps its previous value for them.
        if (task.getCmd() == CMD_DELAY) {
            return;
        }
        editingTask = task;
        if (task.getCmd() == CMD_SECURITY) {
            view.openSecurityTaskConfig(task);
        } else {
            view.showLoadingRemote();
            view.openTaskConfig(task);
        }
    }

    /**
     * A new task is added, not put in place of a task that was opened and left without saving.
     */
    @Override
    public void onAddTask() {
        editingTask = null;
    }

    /**
     * The switch of a power task turns the socket on or off instead.
     */
    @Override
    public void onTaskSwitch(SmartSceneTask task) {
        if (task.getCmd() != CMD_POWER || !(task.getData() instanceof Number)) {
            return;
        }
        // Flips 1 to 0 and any other number to 1, e.g. data 2 becomes 1 and reads as power on; the
        // task is changed in place, so the list already holds the new state.
        int power = ((Number) task.getData()).intValue() == 1 ? 0 : 1;
        task.setData(power);
        task.setDesc(getString(power == 1 ? R.string.socket_power_on : R.string.socket_power_off));
        view.showTasks(tasks);
        markChanged();
    }

    @Override
    public void deleteTask(SmartSceneTask task) {
        // remove matches by equals, which SmartSceneTask does not override, so only this very
        // instance goes.
        tasks.remove(task);
        view.showTasks(tasks);
        markChanged();
    }

    @Override
    public void deleteScene() {
        // A scene never saved has nothing on the server to delete, so the page just closes.
        if (scene.getId() == 0) {
            view.finishPage();
            return;
        }
        view.showSubmitting();
        SmartSceneDataManager.getInstance().deleteScene(scene, new SmartSceneDataManager.SceneCallback() {
            @Override
            public void onScene(int code, SmartScene result) {
                if (code == 0) {
                    view.removeShortcut(scene);
                    view.finishPage();
                } else {
                    view.showErrorAndDismiss(getString(R.string.get_something_failed));
                }
            }
        });
    }

    /**
     * Only a saved scene can be put on the home screen.
     */
    @Override
    public void addToDesktop() {
        if (scene.getId() == 0) {
            view.showToast(IControlApplication.getAppContext().getString(R.string.smartscene_not_already, scene.getName() == null ? "" : scene.getName()));
            return;
        }
        view.addShortcut(scene);
    }

    @Override
    public void onSaveClick() {
        if (TextUtils.isEmpty(scene.getName())) {
            view.showToast(getString(R.string.SceneActivity_notice_rename_scene_input_error));
            return;
        }
        // An empty task list stops the save with the same smartscene_not_already text that
        // addToDesktop shows.
        if (tasks.isEmpty()) {
            view.showToast(IControlApplication.getAppContext().getString(R.string.smartscene_not_already, scene.getName()));
            return;
        }
        // From here the scene and the presenter share one list object, so later task edits also
        // reach the scene.
        scene.setTasks(tasks);
        view.showSubmitting();
        SmartSceneDataManager.getInstance().saveScene(scene, new SmartSceneDataManager.SceneCallback() {
            @Override
            public void onScene(int code, SmartScene saved) {
                if (code == 0) {
                    // On failure changed stays true, so back still asks before dropping the edits.
                    changed = false;
                    view.finishPage();
                } else {
                    view.showErrorAndDismiss(getString(R.string.get_something_failed));
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        if (changed) {
            view.showExitConfirm();
        } else {
            view.goBack();
        }
    }

    private void putTask(SmartSceneTask task) {
        // indexOf works by identity here, as SmartSceneTask has no equals; with tasks [A, B, C]
        // and B being edited, a result D gives [A, D, C]. If B was deleted meanwhile or nothing
        // was being edited, D is appended.
        int index = editingTask == null ? -1 : tasks.indexOf(editingTask);
        if (index >= 0) {
            tasks.set(index, task);
        } else {
            tasks.add(task);
        }
        editingTask = null;
        view.showTasks(tasks);
        markChanged();
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case EVENT_TASK:
                putTask((SmartSceneTask) event.getObject());
                break;
            case EVENT_CONDITION:
                scene.setCondition((SmartSceneCondition) event.getObject());
                view.showCondition(scene.getCondition());
                markChanged();
                break;
            case EVENT_SECURITY: {
                SecurityStatus status = (SecurityStatus) event.getObject();
                SmartSceneTask task = new SmartSceneTask();
                task.setCmd(CMD_SECURITY);
                task.setData(status);
                int type = status.getType();
                // type 1 reads as security on, 0 as off, any other value as custom.
                task.setDesc(type == 1 ? getString(R.string.smartscene_security_on)
                        : type == 0 ? getString(R.string.smartscene_security_off)
                        : getString(R.string.smartscene_security_custom));
                task.setDevice(getString(R.string.smartscene_security_response));
                task.setDriver("");
                putTask(task);
                break;
            }
            default:
                break;
        }
    }
}
