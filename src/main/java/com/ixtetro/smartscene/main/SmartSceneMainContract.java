/*
 * Couples the scene page's view, which shows the full and pinned grids, progress, run results and
 * navigation, with a presenter that loads, runs, pins and edits scenes and handles back and
 * right-button presses and app events.
 */
package com.ixtetro.smartscene.main;

import com.elnotra.app.Event;
import com.ixtetro.smartscene.bean.SceneItem;
import com.ixtetro.smartscene.bean.SmartScene;

import java.util.List;

/**
 * The list of smart scenes, the ones pinned to the top and running a scene.
 */
public interface SmartSceneMainContract {

    interface View {
        void setPresenter(Presenter presenter);

        void setSceneList(List<SceneItem> scenes);

        void setTopSceneList(List<SceneItem> topScenes);

        void refreshAdapters();

        /**
         * editMode and withTopScenes together decide how the pinned grid is shown;
         * SmartSceneMainPresenter passes true for withTopScenes when at least one scene is pinned.
         */
        void updateTopVisibility(boolean editMode, boolean withTopScenes);

        void setEditMode(boolean editMode);

        /**
         * Takes a string resource id; the presenter passes R.string.public_loading.
         */
        void showProgress(int style);

        void onProgressUpdate(int percent);

        void showControlOk();

        void showControlFail();

        void showToast(String error);

        void showNotConfiguredDialog(SmartScene smartScene);

        void openAddScene(SmartScene smartScene);

        void openNewScene();

        void openSmartSceneAbility();

        void goBack();
    }

    /**
     * Called by the page for user actions; results come back through the View methods.
     */
    interface Presenter {
        void loadScenes();

        void addScene();

        void editScene(SmartScene smartScene);

        void executeScene(SceneItem sceneItem);

        void addTopScene(SceneItem sceneItem);

        void removeTopScene(SceneItem sceneItem);

        void setEditMode(boolean editMode);

        void handleBack();

        void handleRightAction();

        void onEventMainThread(Event event);
    }
}
