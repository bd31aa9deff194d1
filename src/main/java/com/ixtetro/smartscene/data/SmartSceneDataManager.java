package com.ixtetro.smartscene.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.ixtetro.client.impl.BaseClient;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.bean.SmartScene;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's smart scenes on the server: list, create, edit, delete and pin to the top of the
 * scene page. Every answer that changes the list is kept in SmartSceneData and announced as
 * event 32116. Requests go to "scene/&lt;route&gt;"; success is code 0.
 */
public class SmartSceneDataManager extends BaseClient {

    public static final int EVENT_SCENES_CHANGED = 32116;

    private static SmartSceneDataManager instance;

    public interface ScenesCallback {
        void onScenes(int code, List<SmartScene> scenes);
    }

    public interface SceneCallback {
        void onScene(int code, SmartScene scene);
    }

    private SmartSceneDataManager(Context context) {
        super(context);
    }

    public static synchronized SmartSceneDataManager getInstance() {
        if (instance == null) {
            instance = new SmartSceneDataManager(IControlApplication.getAppContext());
        }
        return instance;
    }

    private long userId() {
        UserInfo user = LoginClient.getUserInfo(context);
        return user == null ? 0 : user.getId();
    }

    /**
     * Loads the scenes again (after login); the result lands in SmartSceneData.
     */
    public void refresh() {
        loadScenes(null);
    }

    /**
     * The user's scenes from the server; on success they replace the stored ones.
     */
    public void loadScenes(final ScenesCallback callback) {
        post("scene/list", body("user_id", userId()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                List<SmartScene> scenes = null;
                if (code == 0) {
                    scenes = JSON.parseArray(reply.getString("data"), SmartScene.class);
                    if (scenes == null) {
                        scenes = new ArrayList<SmartScene>();
                    }
                    SmartSceneData.getInstance().setScenes(scenes);
                    new Event(EVENT_SCENES_CHANGED).send();
                }
                if (callback != null) {
                    callback.onScenes(code, scenes);
                }
            }
        });
    }

    /**
     * Creates the scene (id 0) or changes it; answers the stored scene with its id.
     */
    public void saveScene(SmartScene scene, final SceneCallback callback) {
        String route = scene.getId() == 0 ? "scene/create" : "scene/edit";
        post(route, body("user_id", userId(), "scene", scene), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                SmartScene saved = null;
                if (code == 0 && reply.getJSONObject("data") != null) {
                    saved = reply.getJSONObject("data").toJavaObject(SmartScene.class);
                }
                answered(code, saved, callback);
            }
        });
    }

    public void deleteScene(SmartScene scene, final SceneCallback callback) {
        post("scene/delete", body("user_id", userId(), "id", scene.getId()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                answered(code, null, callback);
            }
        });
    }

    /**
     * Pins the scene to the top of the scene page, or takes it off.
     */
    public void pinScene(SmartScene scene, boolean top, final SceneCallback callback) {
        post("scene/pin", body("user_id", userId(), "id", scene.getId(), "top", top), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                SmartScene saved = null;
                if (code == 0 && reply.getJSONObject("data") != null) {
                    saved = reply.getJSONObject("data").toJavaObject(SmartScene.class);
                }
                answered(code, saved, callback);
            }
        });
    }

    /**
     * After a change the list is loaded again, then the caller hears the result.
     */
    private void answered(final int code, final SmartScene scene, final SceneCallback callback) {
        if (code != 0) {
            if (callback != null) {
                callback.onScene(code, scene);
            }
            return;
        }
        loadScenes(new ScenesCallback() {
            @Override
            public void onScenes(int listCode, List<SmartScene> scenes) {
                if (callback != null) {
                    callback.onScene(code, scene);
                }
            }
        });
    }
}
