package com.elnotra.util;

import android.content.SharedPreferences;

import com.elnotra.db.DbManager;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteGroup;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the remote pages show: the scenes (rooms) with their remotes as loaded from DbManager, the
 * current scene and remote, the remote being made or matched, and the working state of each
 * air conditioner. The current scene and the remote shown in each scene are kept across starts.
 */
public class RemoteManager {

    private static final String PREFS_NAME = "remote_manager";
    private static final String CURRENT_SCENE_KEY = "current_scene_no";
    private static final String SCENE_REMOTE_KEY = "scene_remote_";

    private static RemoteManager instance;

    private final List<Scene> scenes = new ArrayList<>();
    /**
     * One instance per remote id: the remotes of the scenes and the stored ones without a scene.
     */
    private final Map<String, Remote> remotes = new LinkedHashMap<>();
    private final Map<String, AirState> airStates = new HashMap<>();
    private boolean loaded = false;

    private Scene currentScene;
    private Remote currentRemote;
    private RemoteKey currentKey;
    private Remote selectedRemote;
    /**
     * The remote waiting for a scene to be made for it.
     */
    private Remote pendingRemote;
    private Remote diyRemote;

    private RemoteManager() {
    }

    public synchronized static RemoteManager getInstance() {
        if (instance == null) {
            instance = new RemoteManager();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return SharedPrefsHelper.getInstance().getPrefs(PREFS_NAME);
    }

    // ------------------------------------------------------------------ loading

    /**
     * Loads the scenes, the remotes and the air-conditioner states from the database again. The
     * current scene is the one chosen last, else the first.
     */
    public synchronized void reload() {
        DbManager dbManager = DbManager.getInstance();
        List<Scene> loadedScenes = dbManager.getScenes();
        Map<String, Remote> loadedRemotes = new LinkedHashMap<>();
        for (Scene scene : loadedScenes) {
            List<Remote> list = scene.getRemotes();
            for (int i = 0; i < list.size(); i++) {
                Remote remote = list.get(i);
                Remote same = loadedRemotes.get(remote.getId());
                if (same != null) {
                    list.set(i, same);
                } else {
                    loadedRemotes.put(remote.getId(), remote);
                }
            }
        }
        for (String id : dbManager.getRemoteIds()) {
            if (!loadedRemotes.containsKey(id)) {
                Remote remote = dbManager.getRemote(id);
                if (remote != null) {
                    loadedRemotes.put(id, remote);
                }
            }
        }
        scenes.clear();
        scenes.addAll(loadedScenes);
        remotes.clear();
        remotes.putAll(loadedRemotes);
        airStates.clear();
        airStates.putAll(dbManager.getAirStates());

        int sceneNo = getPrefs().getInt(CURRENT_SCENE_KEY, -1);
        currentScene = findScene(sceneNo);
        if (currentScene == null && !scenes.isEmpty()) {
            currentScene = scenes.get(0);
        }
        if (currentRemote != null) {
            currentRemote = remotes.get(currentRemote.getId());
        }
        loaded = true;
    }

    public void reloadData() {
        reload();
    }

    public void refresh() {
        reload();
    }

    private void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized boolean isDataLoaded() {
        return loaded;
    }

    public synchronized boolean isInitialized() {
        return loaded;
    }

    /**
     * The id of the user the local data was stored for last, 0 when none.
     */
    public long getUserIdentity() {
        return DbManager.getInstance().getLastUserId();
    }

    // ------------------------------------------------------------------ scenes

    private Scene findScene(int sceneNo) {
        for (Scene scene : scenes) {
            if (scene != null && scene.getNo() == sceneNo) {
                return scene;
            }
        }
        return null;
    }

    /**
     * The list the manager holds; callers may add a new scene to it.
     */
    public synchronized List<Scene> getScenes() {
        ensureLoaded();
        return scenes;
    }

    public List<Scene> getUserScenes() {
        return getScenes();
    }

    /**
     * The scene list seen as remote groups; it is the same list as getScenes().
     */
    @SuppressWarnings("unchecked")
    public List<RemoteGroup> getRemoteGroups() {
        return (List<RemoteGroup>) (List<?>) getScenes();
    }

    public synchronized Scene getScene(int sceneNo) {
        ensureLoaded();
        return findScene(sceneNo);
    }

    public Scene getSceneById(int sceneNo) {
        return getScene(sceneNo);
    }

    /**
     * The first scene, or null when there is none.
     */
    public synchronized Scene getDefaultScene() {
        ensureLoaded();
        return scenes.isEmpty() ? null : scenes.get(0);
    }

    public synchronized Scene getCurrentScene() {
        ensureLoaded();
        if (currentScene != null && !scenes.contains(currentScene)) {
            currentScene = findScene(currentScene.getNo());
        }
        if (currentScene == null) {
            currentScene = scenes.isEmpty() ? null : scenes.get(0);
        }
        return currentScene;
    }

    public Scene getCurrentRoom() {
        return getCurrentScene();
    }

    public Scene getCurrentRemoteGroup() {
        return getCurrentScene();
    }

    public Scene getCurrentRemoteNo() {
        return getCurrentScene();
    }

    public Scene newRemoteNo() {
        return getCurrentScene();
    }

    /**
     * Makes the scene current and keeps the choice across starts.
     */
    public synchronized void setCurrentScene(Scene scene) {
        ensureLoaded();
        if (scene == null) {
            return;
        }
        Scene own = findScene(scene.getNo());
        currentScene = own != null ? own : scene;
        getPrefs().edit().putInt(CURRENT_SCENE_KEY, scene.getNo()).apply();
    }

    public void selectGroup(RemoteGroup group) {
        if (group instanceof Scene) {
            setCurrentScene((Scene) group);
        }
    }

    /**
     * Stores the scene row and makes it current.
     */
    public void saveScene(Scene scene) {
        if (scene == null) {
            return;
        }
        DbManager.getInstance().saveScene(scene);
        setCurrentScene(scene);
    }

    /**
     * The scene of the selected remote, else the current scene.
     */
    public synchronized Scene getSelectedScene() {
        ensureLoaded();
        if (selectedRemote != null) {
            for (Scene scene : scenes) {
                if (containsId(scene, selectedRemote.getId())) {
                    return scene;
                }
            }
        }
        return getCurrentScene();
    }

    private static boolean containsId(Scene scene, String remoteId) {
        if (scene == null || scene.getRemotes() == null || remoteId == null) {
            return false;
        }
        for (Remote remote : scene.getRemotes()) {
            if (remote != null && remoteId.equals(remote.getId())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ current remote

    /**
     * The remote shown in the scene: the one shown there last, else its first remote. Null for
     * a scene without remotes.
     */
    public synchronized Remote getCurrentRemote(Scene scene) {
        ensureLoaded();
        if (scene == null || scene.getRemotes() == null || scene.getRemotes().isEmpty()) {
            return null;
        }
        String remoteId = getPrefs().getString(SCENE_REMOTE_KEY + scene.getNo(), null);
        if (remoteId != null) {
            for (Remote remote : scene.getRemotes()) {
                if (remote != null && remoteId.equals(remote.getId())) {
                    return remote;
                }
            }
        }
        return scene.getRemotes().get(0);
    }

    public Remote findRemote(Scene scene) {
        return getCurrentRemote(scene);
    }

    /**
     * The remote set last, else the one shown in the current scene.
     */
    public synchronized Remote getCurrentRemote() {
        if (currentRemote != null) {
            return currentRemote;
        }
        return getCurrentRemote(getCurrentScene());
    }

    public Remote fetchCurrentRemote() {
        return getCurrentRemote();
    }

    public synchronized void setCurrentRemote(Remote remote) {
        currentRemote = remote;
    }

    /**
     * The id of the remote shown last in the scene, or null.
     */
    public String getSceneRemoteId(int sceneNo) {
        return getPrefs().getString(SCENE_REMOTE_KEY + sceneNo, null);
    }

    /**
     * Remembers the remote as the one shown in the scene.
     */
    public void saveSceneRemoteId(int sceneNo, String remoteId) {
        getPrefs().edit().putString(SCENE_REMOTE_KEY + sceneNo, remoteId).apply();
    }

    /**
     * Makes the remote current and remembers it as the one shown in the scene that holds it
     * (the current scene first).
     */
    public synchronized void saveLastRemote(Remote remote) {
        ensureLoaded();
        if (remote == null || remote.getId() == null) {
            return;
        }
        currentRemote = remote;
        Scene scene = getCurrentScene();
        if (!containsId(scene, remote.getId())) {
            scene = null;
            for (Scene s : scenes) {
                if (containsId(s, remote.getId())) {
                    scene = s;
                    break;
                }
            }
        }
        if (scene != null) {
            getPrefs().edit().putString(SCENE_REMOTE_KEY + scene.getNo(), remote.getId()).apply();
        }
    }

    /**
     * Remembers the remote as the set-top box remote shown in the scene.
     */
    public synchronized void setStbRemote(Scene scene, Remote remote) {
        if (scene == null || remote == null || remote.getId() == null) {
            return;
        }
        getPrefs().edit().putString(SCENE_REMOTE_KEY + scene.getNo(), remote.getId()).apply();
        if (currentScene != null && currentScene.getNo() == scene.getNo()) {
            currentRemote = remote;
        }
    }

    public synchronized void setSelectedRemote(Remote remote) {
        selectedRemote = remote;
        currentRemote = remote;
    }

    public synchronized void rememberRemote(Remote remote) {
        selectedRemote = remote;
    }

    public synchronized void setPendingRemote(Remote remote) {
        pendingRemote = remote;
    }

    public void setTempRemote(Remote remote) {
        setPendingRemote(remote);
    }

    public void selectRemote(Remote remote) {
        setPendingRemote(remote);
    }

    public void setSelection(Remote remote) {
        setPendingRemote(remote);
    }

    public synchronized void setDiyRemote(Remote remote) {
        diyRemote = remote;
    }

    /**
     * The remote being written; the learning screen hands it over as the current remote.
     */
    public synchronized Remote getDiyRemote() {
        return diyRemote != null ? diyRemote : currentRemote;
    }

    /**
     * The remote and key a key fix (matching) works on.
     */
    public synchronized void prepareRemote(Remote remote) {
        currentRemote = remote;
    }

    public synchronized void prepareKey(RemoteKey key) {
        currentKey = key;
    }

    public synchronized RemoteKey getCurrentKey() {
        return currentKey;
    }

    // ------------------------------------------------------------------ remotes

    /**
     * The remotes of all scenes, each once.
     */
    public synchronized List<Remote> getRemotes() {
        ensureLoaded();
        Map<String, Remote> inScenes = new LinkedHashMap<>();
        for (Scene scene : scenes) {
            if (scene.getRemotes() == null) {
                continue;
            }
            for (Remote remote : scene.getRemotes()) {
                if (remote != null && remote.getId() != null && !inScenes.containsKey(remote.getId())) {
                    inScenes.put(remote.getId(), remote);
                }
            }
        }
        return new ArrayList<>(inScenes.values());
    }

    /**
     * Every remote the manager holds, also those in no scene.
     */
    public synchronized List<Remote> getAllRemotes() {
        ensureLoaded();
        return new ArrayList<>(remotes.values());
    }

    public List<Remote> getAirRemotes() {
        List<Remote> airRemotes = new ArrayList<>();
        for (Remote remote : getRemotes()) {
            if (isAirRemote(remote)) {
                airRemotes.add(remote);
            }
        }
        return airRemotes;
    }

    /**
     * The held remote, or null.
     */
    public synchronized Remote findRemote(String remoteId) {
        ensureLoaded();
        return remoteId == null ? null : remotes.get(remoteId);
    }

    /**
     * The held remote, else the stored one (which is held from then on).
     */
    public synchronized Remote getRemoteById(String remoteId) {
        Remote remote = findRemote(remoteId);
        if (remote == null && remoteId != null) {
            remote = DbManager.getInstance().getRemote(remoteId);
            if (remote != null) {
                remotes.put(remoteId, remote);
            }
        }
        return remote;
    }

    public Remote getRemote(String remoteId) {
        return getRemoteById(remoteId);
    }

    public synchronized boolean containsRemote(String remoteId) {
        ensureLoaded();
        return remoteId != null && remotes.containsKey(remoteId);
    }

    public synchronized void addRemote(Remote remote) {
        ensureLoaded();
        if (remote != null && remote.getId() != null) {
            remotes.put(remote.getId(), remote);
        }
    }

    /**
     * Puts this instance in place of the held copies (in the scenes too).
     */
    public synchronized void updateRemote(Remote remote) {
        ensureLoaded();
        if (remote == null || remote.getId() == null) {
            return;
        }
        remotes.put(remote.getId(), remote);
        for (Scene scene : scenes) {
            if (scene.getRemotes() == null) {
                continue;
            }
            for (int i = 0; i < scene.getRemotes().size(); i++) {
                Remote r = scene.getRemotes().get(i);
                if (r != null && remote.getId().equals(r.getId())) {
                    scene.getRemotes().set(i, remote);
                }
            }
        }
        if (currentRemote != null && remote.getId().equals(currentRemote.getId())) {
            currentRemote = remote;
        }
    }

    /**
     * Stores the remote with its keys and holds this instance.
     */
    public void saveRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        DbManager.getInstance().cacheRemote(remote);
        updateRemote(remote);
    }

    /**
     * Forgets the remote: it leaves every scene and its air state is dropped.
     */
    public synchronized void delete(Remote remote) {
        ensureLoaded();
        if (remote == null || remote.getId() == null) {
            return;
        }
        for (Scene scene : scenes) {
            removeFromScene(scene, remote.getId());
        }
        remotes.remove(remote.getId());
        airStates.remove(remote.getId());
        if (currentRemote != null && remote.getId().equals(currentRemote.getId())) {
            currentRemote = null;
        }
    }

    /**
     * Takes the remote out of the scene; it is forgotten when no other scene holds it.
     */
    public synchronized void removeRemote(Scene scene, Remote remote) {
        ensureLoaded();
        if (scene == null || remote == null || remote.getId() == null) {
            return;
        }
        Scene own = findScene(scene.getNo());
        removeFromScene(scene, remote.getId());
        if (own != null && own != scene) {
            removeFromScene(own, remote.getId());
        }
        for (Scene s : scenes) {
            if (containsId(s, remote.getId())) {
                return;
            }
        }
        remotes.remove(remote.getId());
        if (currentRemote != null && remote.getId().equals(currentRemote.getId())) {
            currentRemote = null;
        }
    }

    /**
     * The remote was replaced in the scene by a new one: it leaves the scene.
     */
    public void replaceSceneRemote(Scene scene, Remote remote) {
        removeRemote(scene, remote);
    }

    private static void removeFromScene(Scene scene, String remoteId) {
        if (scene.getRemotes() != null) {
            for (int i = scene.getRemotes().size() - 1; i >= 0; i--) {
                Remote r = scene.getRemotes().get(i);
                if (r != null && remoteId.equals(r.getId())) {
                    scene.getRemotes().remove(i);
                }
            }
        }
        if (scene.getRemote_ids() != null) {
            scene.getRemote_ids().remove(remoteId);
        }
    }

    /**
     * Binds the remote to the scene (stored and held) and gives an air conditioner its working
     * state.
     */
    public synchronized void addRemoteToScene(Scene scene, Remote remote) {
        ensureLoaded();
        if (scene == null || remote == null || remote.getId() == null) {
            return;
        }
        Scene own = findScene(scene.getNo());
        DbManager.getInstance().addRemoteToScene(own != null ? own : scene, remote);
        if (own != null && own != scene) {
            DbManager.getInstance().addRemoteToScene(scene, remote);
        }
        remotes.put(remote.getId(), remote);
        if (isAirRemote(remote)) {
            getAirState(remote);
        }
    }

    public void addRemoteToScene(Remote remote, Scene scene) {
        addRemoteToScene(scene, remote);
    }

    public void bindRemoteToScene(Scene scene, Remote remote) {
        addRemoteToScene(scene, remote);
    }

    /**
     * Puts the remote in the held scene, in place of its old copy or last.
     */
    public synchronized void updateSceneRemote(Scene scene, Remote remote) {
        ensureLoaded();
        if (scene == null || remote == null || remote.getId() == null) {
            return;
        }
        Scene own = findScene(scene.getNo());
        Scene target = own != null ? own : scene;
        if (target.getRemotes() == null) {
            target.setRemotes(new ArrayList<Remote>());
        }
        boolean found = false;
        for (int i = 0; i < target.getRemotes().size(); i++) {
            Remote r = target.getRemotes().get(i);
            if (r != null && remote.getId().equals(r.getId())) {
                target.getRemotes().set(i, remote);
                found = true;
            }
        }
        if (!found) {
            target.getRemotes().add(remote);
        }
        remotes.put(remote.getId(), remote);
    }

    public synchronized boolean isRemoteInScene(Remote remote) {
        return remote != null && containsId(getCurrentScene(), remote.getId());
    }

    // ------------------------------------------------------------------ keys

    /**
     * Gives the macro key to the held remote it belongs to (in place of a key with its id).
     */
    public synchronized void addMacroKey(RemoteKey key) {
        ensureLoaded();
        if (key == null || key.getRemote_id() == null) {
            return;
        }
        Remote remote = remotes.get(key.getRemote_id());
        if (remote == null) {
            return;
        }
        if (remote.getKeys() == null) {
            remote.setKeys(new ArrayList<RemoteKey>());
        }
        for (int i = remote.getKeys().size() - 1; i >= 0; i--) {
            if (remote.getKeys().get(i).getId() == key.getId()) {
                remote.getKeys().remove(i);
            }
        }
        remote.getKeys().add(key);
    }

    /**
     * A favourite-channel key: it carries the channel number and sends the codes of the remote's
     * digit keys (keys named "0" to "9") one after the other. Without a digit key for every digit
     * the key gets no codes.
     */
    public void bindKeyToNumber(Remote remote, RemoteKey key, int number) {
        if (remote == null || key == null) {
            return;
        }
        key.setRemote_id(remote.getId());
        key.setRemarks(String.valueOf(number));
        if (remote.getKeys() == null) {
            return;
        }
        List<InfraredCode> infrareds = new ArrayList<>();
        for (char digit : String.valueOf(Math.abs(number)).toCharArray()) {
            InfraredCode code = null;
            for (RemoteKey k : remote.getKeys()) {
                if (k.getName() != null && k.getName().trim().equals(String.valueOf(digit))
                        && k.getInfrareds() != null && !k.getInfrareds().isEmpty()) {
                    code = k.getInfrareds().get(0);
                    break;
                }
            }
            if (code == null) {
                return;
            }
            InfraredCode copy = new InfraredCode();
            copy.setKey_id(key.getId());
            copy.setKey_type(key.getType());
            copy.setData(code.getData());
            copy.setFreq(code.getFreq());
            copy.setFunc(code.getFunc());
            copy.setMark(code.getMark());
            copy.setIr_mark(code.getIr_mark());
            copy.setQuality(code.getQuality());
            infrareds.add(copy);
        }
        key.setInfrareds(infrareds);
    }

    // ------------------------------------------------------------------ air conditioners

    /**
     * The working state of the air conditioner; a new one (off, auto, 26 degrees) is made and
     * stored the first time.
     */
    public synchronized AirState getAirState(Remote remote) {
        if (remote == null || remote.getId() == null) {
            return null;
        }
        AirState state = airStates.get(remote.getId());
        if (state == null) {
            state = new AirState();
            airStates.put(remote.getId(), state);
            DbManager.getInstance().saveAirState(remote.getId(), state);
        }
        return state;
    }

    /**
     * Air conditioners have a working state.
     */
    public boolean hasAirState(Remote remote) {
        return isAirRemote(remote);
    }

    /**
     * Reads the stored states again.
     */
    public synchronized void refreshAirStates() {
        airStates.clear();
        airStates.putAll(DbManager.getInstance().getAirStates());
    }

    /**
     * Stores the held states (after a key changed one).
     */
    public synchronized void refreshState() {
        for (Map.Entry<String, AirState> entry : airStates.entrySet()) {
            DbManager.getInstance().saveAirState(entry.getKey(), entry.getValue());
        }
    }

    // ------------------------------------------------------------------ kinds of remote

    public boolean isAirRemote(Remote remote) {
        return remote != null && remote.getType() == 2;
    }

    /**
     * Air conditioners are laid out by their state (mode, temperature, wind).
     */
    public boolean isMultiModel(Remote remote) {
        return isAirRemote(remote);
    }

    /**
     * An air conditioner made on a layout template is learned key by key: each key keeps its own
     * codes.
     */
    public boolean isKeyListMode(Remote remote) {
        return isAirRemote(remote) && remote.getLayout_id() > 0;
    }

    /**
     * A key-by-key air conditioner without a "temperature down" key (812): its one temperature
     * key holds a code per temperature.
     */
    public boolean isSingleTempMode(Remote remote) {
        if (!isKeyListMode(remote)) {
            return false;
        }
        if (remote.getKeys() != null) {
            for (RemoteKey key : remote.getKeys()) {
                if (key.getType() == 812) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Air conditioners and UEI-format remotes keep their layout: keys can't be swapped or added.
     */
    public boolean isFixedLayout(Remote remote) {
        return remote != null && (isAirRemote(remote) || remote.isUei());
    }

    /**
     * A remote whose keys are all power keys (800).
     */
    public boolean isPowerRemote(Remote remote) {
        if (remote == null || remote.getKeys() == null || remote.getKeys().isEmpty()) {
            return false;
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key.getType() != 800) {
                return false;
            }
        }
        return true;
    }

    /**
     * An air conditioner whose working state is known, so its page can show it.
     */
    public synchronized boolean isViewingScreenRemote(Remote remote) {
        return isAirRemote(remote) && airStates.containsKey(remote.getId());
    }

    /**
     * An air conditioner that has no working state yet, which adding it to a scene gives it.
     */
    public synchronized boolean isSpecialRemote(Remote remote) {
        return isAirRemote(remote) && !airStates.containsKey(remote.getId());
    }

    public boolean needAddToScene(Remote remote) {
        return isSpecialRemote(remote);
    }

    public boolean needsAddToScene(Remote remote) {
        return isSpecialRemote(remote);
    }

    /**
     * Remotes no single key can be taken from: air conditioners (state codes), UEI-format
     * remotes and remotes without keys.
     */
    public boolean isExcluded(Remote remote) {
        return remote == null || isAirRemote(remote) || remote.isUei()
                || remote.getKeys() == null || remote.getKeys().isEmpty();
    }

    public boolean isExcludedRemote(Remote remote) {
        return isExcluded(remote);
    }

    /**
     * 3 for an air conditioner made by DIY (its keys hold learned codes, none a protocol), which
     * the standard remote can't take; 0 for any other remote.
     */
    public int getRemoteCategory(Remote remote) {
        if (!isAirRemote(remote) || remote.getKeys() == null) {
            return 0;
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key.getProtocol() > 0) {
                return 0;
            }
        }
        return 3;
    }
}
