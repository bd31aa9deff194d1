/*
 * Builds SceneItem lists from SmartSceneData, splitting out the pinned scenes, and hands them to
 * the view. Server loads and pin changes go through SmartSceneDataManager, whose callbacks here
 * only report failures. The grids are redrawn only by showScenes, which runs at load time and when
 * EVENT_SCENES_CHANGED arrives, reading SmartSceneData again. Running a scene stores its id in
 * runningSceneId until the matching result event comes back. editMode is kept here and mirrored to
 * the view on each change.
 */
package com.ixtetro.smartscene.main;

import android.content.Intent;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.bean.SceneItem;
import com.ixtetro.smartscene.bean.SmartScene;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.ixtetro.smartscene.data.SmartSceneDataManager;
import com.ixtetro.smartscene.shortcut.StartSmartSceneIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's scenes from the server into the full list and the pinned list, pins and unpins
 * them, and runs a scene through StartSmartSceneIntentService, whose result comes back as event
 * 32115 (scene id, result code).
 */
public class SmartSceneMainPresenter implements SmartSceneMainContract.Presenter {

    SmartSceneMainContract.View view;
    boolean editMode = false;
    /** The scene being run, or 0. */
    int runningSceneId;

    public SmartSceneMainPresenter(SmartSceneMainContract.View view) {
        this.view = view;
        // The view gets its presenter from this constructor, so creating the presenter is enough
        // to wire both sides.
        view.setPresenter(this);
    }

    /**
     * Shows the stored scenes at once, then the server's.
     */
    @Override
    public void loadScenes() {
        showScenes(SmartSceneData.getInstance().getScenes());
        // On success nothing is drawn here; the lists change on screen only when
        // EVENT_SCENES_CHANGED makes showScenes read the store again.
        SmartSceneDataManager.getInstance().loadScenes(new SmartSceneDataManager.ScenesCallback() {
            @Override
            public void onScenes(int code, List<SmartScene> scenes) {
                if (code != 0) {
                    view.showToast(IControlApplication.getAppContext().getString(R.string.load_failed));
                }
            }
        });
    }

    private void showScenes(List<SmartScene> scenes) {
        List<SceneItem> all = new ArrayList<SceneItem>();
        List<SceneItem> top = new ArrayList<SceneItem>();
        // The same SceneItem object goes into both lists, so a pinned scene also appears in the
        // full grid.
        for (SmartScene scene : scenes) {
            SceneItem item = new SceneItem();
            item.setScene(scene);
            all.add(item);
            if (scene.isTop()) {
                top.add(item);
            }
        }
        view.setSceneList(all);
        view.setTopSceneList(top);
        view.refreshAdapters();
        // With two pinned scenes the second argument is true; with none it is false.
        view.updateTopVisibility(editMode, top.size() > 0);
    }

    /**
     * The first scene starts from the page that tells what scenes can do.
     */
    @Override
    public void addScene() {
        if (SmartSceneData.getInstance().getScenes().isEmpty()) {
            view.openSmartSceneAbility();
        } else {
            view.openNewScene();
        }
    }

    @Override
    public void editScene(SmartScene smartScene) {
        view.openAddScene(smartScene);
    }

    /**
     * A scene without tasks asks to be configured first.
     */
    @Override
    public void executeScene(SceneItem sceneItem) {
        SmartScene scene = sceneItem.getScene();
        if (scene == null) {
            return;
        }
        if (scene.getTasks() == null || scene.getTasks().isEmpty()) {
            view.showNotConfiguredDialog(scene);
            return;
        }
        // Remembered so the result event can be matched to this run; results for any other scene
        // id are ignored.
        runningSceneId = scene.getId();
        view.showProgress(R.string.public_loading);
        // The service runs the tasks off the main thread; the outcome arrives only as
        // EVENT_SCENE_RUN.
        Intent intent = new Intent(IControlApplication.getAppContext(), StartSmartSceneIntentService.class);
        intent.putExtra(StartSmartSceneIntentService.EXTRA_SCENE_ID, scene.getId());
        IControlApplication.getAppContext().startService(intent);
    }

    @Override
    public void addTopScene(SceneItem sceneItem) {
        pin(sceneItem, true);
    }

    @Override
    public void removeTopScene(SceneItem sceneItem) {
        pin(sceneItem, false);
    }

    private void pin(SceneItem sceneItem, boolean top) {
        // Skips the server call when the scene already has the wanted pin state, e.g. pinning a
        // scene whose isTop() is already true.
        if (sceneItem.getScene() == null || sceneItem.getScene().isTop() == top) {
            return;
        }
        // The local pin flag isn't changed here; only a failure is reported, and a success shows
        // once the stored scenes are redrawn.
        SmartSceneDataManager.getInstance().pinScene(sceneItem.getScene(), top, new SmartSceneDataManager.SceneCallback() {
            @Override
            public void onScene(int code, SmartScene scene) {
                if (code != 0) {
                    view.showToast(IControlApplication.getAppContext().getString(R.string.get_something_failed));
                }
            }
        });
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        view.setEditMode(editMode);
    }

    @Override
    public void handleBack() {
        // Back first leaves edit mode; only a back press outside edit mode closes the page.
        if (editMode) {
            setEditMode(false);
        } else {
            view.goBack();
        }
    }

    /**
     * In edit mode the right button finishes editing; otherwise it syncs the scenes.
     */
    @Override
    public void handleRightAction() {
        if (editMode) {
            setEditMode(false);
        } else {
            loadScenes();
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case SmartSceneDataManager.EVENT_SCENES_CHANGED:
                showScenes(SmartSceneData.getInstance().getScenes());
                break;
            case StartSmartSceneIntentService.EVENT_SCENE_RUN:
                // Ignores the result when no run is pending or when event.getObject() isn't this
                // scene's id as an Integer, e.g. a run of another scene.
                if (runningSceneId == 0 || !Integer.valueOf(runningSceneId).equals(event.getObject())) {
                    break;
                }
                // Cleared before showing the outcome, so a repeated event for the same scene is
                // ignored.
                runningSceneId = 0;
                // Code 0 means success; any other value, including -1 or a missing second object,
                // shows failure.
                if (Integer.valueOf(0).equals(event.getObject2())) {
                    view.showControlOk();
                } else {
                    view.showControlFail();
                }
                break;
            default:
                break;
        }
    }
}
