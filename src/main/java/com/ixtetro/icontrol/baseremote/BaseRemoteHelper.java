package com.ixtetro.icontrol.baseremote;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.ott.OttDevice;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TV boxes (BaseRemote) added to the scenes. Each scene keeps its boxes and the one it shows
 * (its current base remote) in preferences: the boxes as JSON under "base_remotes_" + scene number
 * (id, name, ip, kind of box, connected), the current one's id under "base_remote_current_" +
 * scene number. Once read, a scene's boxes stay the same objects, so a state set on one
 * (connected) is seen by everyone holding it.
 */
public class BaseRemoteHelper {

    private static final String REMOTES_KEY = "base_remotes_";
    private static final String CURRENT_KEY = "base_remote_current_";

    private static final Map<Integer, List<BaseRemote>> cache = new HashMap<Integer, List<BaseRemote>>();

    /**
     * The boxes of the scene; an empty list for none or no scene.
     */
    public static synchronized List<BaseRemote> getBaseRemotes(Scene scene) {
        if (scene == null) {
            return new ArrayList<BaseRemote>();
        }
        return new ArrayList<BaseRemote>(load(scene.getNo()));
    }

    /**
     * The boxes of all scenes, each once.
     */
    public static synchronized List<BaseRemote> getBaseRemotes() {
        List<BaseRemote> remotes = new ArrayList<BaseRemote>();
        List<Scene> scenes = RemoteManager.getInstance().getScenes();
        if (scenes == null) {
            return remotes;
        }
        for (Scene scene : scenes) {
            if (scene == null) {
                continue;
            }
            for (BaseRemote remote : load(scene.getNo())) {
                if (indexOf(remotes, remote.getId()) < 0) {
                    remotes.add(remote);
                }
            }
        }
        return remotes;
    }

    /**
     * Adds the box to the scene (a box with the same id is replaced).
     */
    public static synchronized void addRemote(Scene scene, BaseRemote remote) {
        if (scene == null || remote == null) {
            return;
        }
        saveRemote(scene.getNo(), remote);
    }

    /**
     * Stores the box in the scene with this number, replacing the one with the same id.
     */
    public static synchronized void saveRemote(int sceneNo, BaseRemote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        List<BaseRemote> remotes = load(sceneNo);
        int index = indexOf(remotes, remote.getId());
        if (index >= 0) {
            remotes.set(index, remote);
        } else {
            remotes.add(remote);
        }
        store(sceneNo, remotes);
    }

    /**
     * Puts this box in place of the one with the same id in every scene that has it.
     */
    public static synchronized void updateRemote(BaseRemote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        List<Scene> scenes = RemoteManager.getInstance().getScenes();
        if (scenes == null) {
            return;
        }
        for (Scene scene : scenes) {
            if (scene == null) {
                continue;
            }
            List<BaseRemote> remotes = load(scene.getNo());
            int index = indexOf(remotes, remote.getId());
            if (index >= 0) {
                remotes.set(index, remote);
                store(scene.getNo(), remotes);
            }
        }
    }

    /**
     * Makes the box the one the scene shows, adding it to the scene first when needed.
     */
    public static synchronized void bindRemoteToScene(Scene scene, BaseRemote remote) {
        if (scene == null || remote == null) {
            return;
        }
        setCurrentBaseRemote(scene.getNo(), remote);
    }

    /**
     * Same as bindRemoteToScene: the room shows this box.
     */
    public static void attachToRoom(Scene room, BaseRemote remote) {
        bindRemoteToScene(room, remote);
    }

    /**
     * The box the scene shows; null when it shows none (or it is no longer in the scene).
     */
    public static synchronized BaseRemote getSceneRemote(Scene scene) {
        if (scene == null) {
            return null;
        }
        String id = prefs().getString(CURRENT_KEY + scene.getNo(), null);
        if (id == null) {
            return null;
        }
        List<BaseRemote> remotes = load(scene.getNo());
        int index = indexOf(remotes, id);
        return index >= 0 ? remotes.get(index) : null;
    }

    /**
     * The box the current scene shows.
     */
    public static BaseRemote getCurrentBaseRemote() {
        return getSceneRemote(RemoteManager.getInstance().getCurrentScene());
    }

    /**
     * Makes the box the one the scene with this number shows, adding it to the scene first when
     * needed.
     */
    public static synchronized void setCurrentBaseRemote(int sceneNo, BaseRemote remote) {
        if (remote == null || remote.getId() == null) {
            return;
        }
        if (indexOf(load(sceneNo), remote.getId()) < 0) {
            saveRemote(sceneNo, remote);
        }
        prefs().edit().putString(CURRENT_KEY + sceneNo, remote.getId()).apply();
    }

    /**
     * Makes the box the one the current scene shows.
     */
    public static void setCurrentBaseRemote(Context context, BaseRemote remote) {
        Scene scene = RemoteManager.getInstance().getCurrentScene();
        if (scene != null) {
            setCurrentBaseRemote(scene.getNo(), remote);
        }
    }

    /**
     * Whether any scene has a box with this id.
     */
    public static synchronized boolean isAdded(BaseRemote remote) {
        return remote != null && indexOf(getBaseRemotes(), remote.getId()) >= 0;
    }

    private static SharedPreferences prefs() {
        return SharedPrefsHelper.getInstance().getPrefs();
    }

    private static int indexOf(List<BaseRemote> remotes, String id) {
        for (int i = 0; i < remotes.size(); i++) {
            if (remotes.get(i).getId() != null && remotes.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static List<BaseRemote> load(int sceneNo) {
        List<BaseRemote> remotes = cache.get(sceneNo);
        if (remotes != null) {
            return remotes;
        }
        remotes = new ArrayList<BaseRemote>();
        String json = prefs().getString(REMOTES_KEY + sceneNo, null);
        if (json != null) {
            JSONArray array = JSON.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                OttDevice ott = new OttDevice(item.getString("id"), item.getString("name"), item.getString("ip"), item.getString("type"));
                BaseRemote remote = new BaseRemote(ott);
                remote.setConnected(item.getBooleanValue("connected"));
                remotes.add(remote);
            }
        }
        cache.put(sceneNo, remotes);
        return remotes;
    }

    private static void store(int sceneNo, List<BaseRemote> remotes) {
        cache.put(sceneNo, remotes);
        JSONArray array = new JSONArray();
        for (BaseRemote remote : remotes) {
            OttDevice ott = remote.getOtt();
            JSONObject item = new JSONObject();
            item.put("id", ott.getId());
            item.put("name", ott.getName());
            item.put("ip", ott.getIp());
            item.put("type", kindOf(ott));
            item.put("connected", remote.isConnected());
            array.add(item);
        }
        prefs().edit().putString(REMOTES_KEY + sceneNo, array.toJSONString()).apply();
    }

    /**
     * The kind of box as OttDevice names it.
     */
    private static String kindOf(OttDevice ott) {
        if (ott.isYun()) {
            return "yun";
        } else if (ott.isAdb()) {
            return "adb";
        } else if (ott.isXm()) {
            return "xm";
        } else if (ott.isHw()) {
            return "hw";
        } else if (ott.isLeTv()) {
            return "letv";
        }
        return null;
    }
}
