package com.ixtetro.smartscene.data;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.bean.SmartScene;
import com.ixtetro.smartscene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's smart scenes and the default (preset) scenes, kept as JSON in the "smart_scenes"
 * preferences under "scenes" and "default_scenes". reload and refresh read them again, clear and
 * clearScenes drop the user's scenes (on logout).
 */
public class SmartSceneData {

    private static final String PREFS_NAME = "smart_scenes";
    private static final String KEY_SCENES = "scenes";
    private static final String KEY_DEFAULT_SCENES = "default_scenes";

    private static SmartSceneData instance;

    private List<SmartScene> scenes = new ArrayList<SmartScene>();
    private List<SmartScene> defaultScenes = new ArrayList<SmartScene>();

    private SmartSceneData() {
        reload();
    }

    public static synchronized SmartSceneData getInstance() {
        if (instance == null) {
            instance = new SmartSceneData();
        }
        return instance;
    }

    /**
     * Reads the stored scenes again.
     */
    public synchronized void reload() {
        scenes = read(KEY_SCENES);
        defaultScenes = read(KEY_DEFAULT_SCENES);
    }

    /**
     * Same as reload; called after login.
     */
    public void refresh() {
        reload();
    }

    /**
     * The user's scenes as last loaded.
     */
    public synchronized List<SmartScene> getScenes() {
        return new ArrayList<SmartScene>(scenes);
    }

    /**
     * Keeps the user's scenes as the server answered them, in memory and stored.
     */
    public synchronized void setScenes(List<SmartScene> list) {
        scenes = list == null ? new ArrayList<SmartScene>() : new ArrayList<SmartScene>(list);
        SharedPrefsHelper.getInstance().getPrefs(PREFS_NAME).edit().putString(KEY_SCENES, JSON.toJSONString(scenes)).apply();
    }

    /**
     * The stored scene with this id, or null.
     */
    public synchronized SmartScene findScene(int id) {
        for (SmartScene scene : scenes) {
            if (scene.getId() == id) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Drops the user's scenes, in memory and stored.
     */
    public synchronized void clearScenes() {
        scenes = new ArrayList<SmartScene>();
        SharedPrefsHelper.getInstance().getPrefs(PREFS_NAME).edit().remove(KEY_SCENES).apply();
    }

    /**
     * Same as clearScenes; the default scenes stay.
     */
    public void clear() {
        clearScenes();
    }

    /**
     * A default scene is one whose name is the name of a preset scene.
     */
    public synchronized boolean isDefaultScene(SmartScene scene) {
        if (scene == null || scene.getName() == null) {
            return false;
        }
        for (SmartScene defaultScene : defaultScenes) {
            if (scene.getName().equals(defaultScene.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The icon of the scene's trigger, as the scene page shows it: manual, timing, or the kind of
     * detector (6 body, 5 general, 3 door, 12 gas, 11 smoke). A scene without a trigger gets the
     * manual icon.
     */
    public int getSceneIconRes(SmartScene scene) {
        SmartSceneCondition condition = scene.getCondition();
        if (condition == null || condition.getType() == 0) {
            return R.drawable.scene_btn_manual;
        }
        if (condition.getType() == 1) {
            return R.drawable.scene_btn_timing;
        }
        switch (condition.getRf_device_type()) {
            case 6:
                return R.drawable.scene_btn_body;
            case 3:
                return R.drawable.scene_btn_door;
            case 12:
                return R.drawable.scene_btn_gas;
            case 11:
                return R.drawable.scene_btn_smoke;
            default:
                return R.drawable.scene_btn_general;
        }
    }

    private List<SmartScene> read(String key) {
        String json = SharedPrefsHelper.getInstance().getPrefs(PREFS_NAME).getString(key, null);
        List<SmartScene> list = null;
        if (json != null) {
            list = JSON.parseArray(json, SmartScene.class);
        }
        return list == null ? new ArrayList<SmartScene>() : list;
    }
}
