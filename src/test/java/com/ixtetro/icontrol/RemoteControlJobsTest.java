package com.ixtetro.icontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.db.DbManager;
import com.elnotra.util.IrSenderTest;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.VariableManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.widget.AppWidgetForTvService;
import com.elnotra.widget.ConstantsWidget;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.elnotra.dev.ConfigDevice;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.remote.data.RemoteDataManager;
import com.elnotra.app.IControlApplication;
import com.elnotra.view.remotelayout.KeyView;
import com.ixtetro.ircode.impl.IrCodeBuilder;
import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.KeyPosition;
import com.elnotra.util.ScreenUtil;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Operating IR remotes from the Remote tab, with a remote in the database the way the matching
 * screens store it. The phone's emitter is IrSenderTest's shadow, which records what is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrSenderTest.ShadowIrEmitter.class)
public class RemoteControlJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        // The IR-drive settings keep the first test's preferences in a static field.
        DriveSettings.prefs = null;
        IrSenderTest.ShadowIrEmitter.patterns.clear();
        IrSenderTest.ShadowIrEmitter.frequencies.clear();
        // The app's preferences outlive one test (see AppDriver): no remote starts on the widget.
        for (String id : new java.util.ArrayList<>(VariableManager.getInstance().getWidgetRemoteIds())) {
            VariableManager.getInstance().removeWidgetRemoteId(id);
        }
    }

    @After
    public void stop() {
        app.close();
    }

    /** Stores the stand-in server's remote as the matching screens do: remote, keys, scene, shown remote. */
    private Remote putRemote(String id) {
        return store(row("remotes", "id", id).toJavaObject(Remote.class));
    }

    private JSONObject row(String table, String field, Object value) {
        JSONArray rows = app.server.table(table);
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(value).equals(rows.getJSONObject(i).getString(field))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static Remote store(Remote remote) {
        Scene scene = RemoteManager.getInstance().getCurrentScene();
        if (scene == null) {
            scene = AppDriver.addRoom(0, "Living room");
            RemoteManager.getInstance().setCurrentScene(scene);
        }
        DbManager.getInstance().insertRemote(remote);
        DbManager.getInstance().insertRemoteKeys(remote);
        DbManager.getInstance().addRemoteToScene(scene, remote);
        IControlApplication.peekInstance().saveRoomRemoteId(scene.getNo(), remote.getId());
        return remote;
    }


    /** Logs the seed user in as the login screen leaves it: the user stored and the login flag set. */
    private void logIn(long userId) {
        UserInfo user = row("users", "id", userId).toJavaObject(UserInfo.class);
        VariableManager.getInstance().setCurrentUser(user);
        VariableManager.getInstance().setLogin(true);
    }

    /** Taps the row or view showing text: on the open popup menu, else on the dialog or screen. */
    private void tapRow(String text) throws Exception {
        View found = null;
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            found = AppDriver.findByText(popup.getContentView(), text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (found == null && dialog != null && dialog.isShowing()) {
            found = AppDriver.findByText(dialog.getWindow().getDecorView(), text);
        }
        if (found == null) {
            found = AppDriver.findByText(app.current.getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new AssertionError("no row shows " + text + ": " + app.texts());
        }
        View row = found;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            app.tapRow(row);
        } else {
            app.click(found);
        }
    }

    /** Opens the remote page's menu (the header's right button) and picks the entry. */
    private void menu(String entry) throws Exception {
        app.click(R.id.rlayout_right_btn);
        tapRow(entry);
    }

    private <V extends View> V inDialog(int id) {
        return (V) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The shown fragment of this type, in the screen or in the fragments it holds. */
    private <T> T page(Class<T> type) {
        return page(((FragmentActivity) app.current).getSupportFragmentManager(), type);
    }

    private <T> T page(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? page(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    public static KeyView keyView(View view, int type) {
        if (view instanceof KeyView && ((KeyView) view).getKey() != null && ((KeyView) view).getKey().getType() == type) {
            return (KeyView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                KeyView found = keyView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private RemoteKey key(Remote remote, int type) {
        for (RemoteKey k : remote.getKeys()) {
            if (k.getType() == type) {
                return k;
            }
        }
        return null;
    }

    /** The Remote tab shows the stored TV remote; tapping Power sends its code through ConsumerIrManager. */
    @Test
    public void remoteTabShowsTheStoredRemoteAndAKeyTapSendsItsPattern() throws Exception {
        Remote tv = putRemote("10001");
        app.launch("Remote");
        assertTrue(page(NormalIrRemoteFragment.class) != null);
        KeyView power = keyView(app.current.getWindow().getDecorView(), 800);
        app.click(power);
        assertEquals(1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertArrayEquals(IrCodeBuilder.toPattern(key(tv, 800).getInfrareds().get(0).getData()),
                IrSenderTest.ShadowIrEmitter.patterns.get(0));
    }

    /** Rename in the remote menu stores the new name of the remote. */
    @Test
    public void renameFromTheMenuStoresTheNewName() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        menu("Rename");
        ((EditText) inDialog(R.id.edittext_rename_remote)).setText("Bedroom TV");
        app.tap("Ok");
        assertEquals("Bedroom TV", DbManager.getInstance().getRemoteById("10001").getName());
    }

    /** An empty name is refused and the stored name stays. */
    @Test
    public void renameRefusesAnEmptyName() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        menu("Rename");
        ((EditText) inDialog(R.id.edittext_rename_remote)).setText("  ");
        app.tap("Ok");
        assertEquals("Sony RM-SO01", DbManager.getInstance().getRemoteById("10001").getName());
    }

    /** A logged-in user uploads the remote he made; the server stores it under his id. */
    @Test
    public void uploadSendsTheUsersRemoteToTheServer() throws Exception {
        logIn(1001);
        Remote own = row("remotes", "id", "10001").toJavaObject(Remote.class);
        own.setId("20001");
        own.setAuthor_id(1001);
        own.setUploaded(false);
        store(own);
        app.launch("Remote");
        menu("Upload");
        app.tap("Ok");
        JSONObject stored = row("remotes", "id", "20001");
        assertEquals(1001, stored.getLongValue("author_id"));
        assertEquals(13, stored.getJSONArray("keys").size());
    }

    /** A library remote of another author is refused by the server and the user told so. */
    @Test
    public void uploadOfAnotherAuthorsRemoteFails() throws Exception {
        logIn(1001);
        putRemote("10001");
        app.launch("Remote");
        menu("Upload");
        app.tap("Ok");
        assertEquals(0, row("remotes", "id", "10001").getLongValue("author_id"));
        assertEquals(app.current.getString(R.string.UploadDiyActivity_notice_upload_failure), ShadowToast.getTextOfLatestToast());
    }

    /** The driver chosen in the menu is stored for this remote in this scene. */
    @Test
    public void driverChoiceIsStoredForTheRemote() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        menu("Default IR device");
        tapRow(app.current.getString(R.string.adapter_phone_ir));
        ConfigDevice chosen = DriveSettings.getRemoteDriveSetting(RemoteManager.getInstance().getCurrentScene().getNo(), "10001");
        assertEquals(DeviceType.GOOGLE, chosen.getDeviceType());
    }

    /** The remote put on the home-screen widget from the menu; the widget's Vol+ key sends that key's pattern. */
    @Test
    @SuppressWarnings("unchecked")
    public void widgetHoldsTheRemoteAndAWidgetKeySendsIr() throws Exception {
        // The remote with its brand, as the server hands it to the matching screens.
        Remote tv = row("remotes", "id", "10001").toJavaObject(Remote.class);
        tv.setBrand(row("brands", "id", 1).toJavaObject(com.ixtetro.remote.entity.Brand.class));
        store(tv);
        // The widget helper is a singleton holding the context of the test that made it first.
        java.lang.reflect.Field helper = com.elnotra.widget.WidgetSendHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        org.robolectric.shadows.ShadowAppWidgetManager home = shadowOf(android.appwidget.AppWidgetManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()));
        int widget = home.createWidget((Class<? extends android.appwidget.AppWidgetProvider>) Class.forName("com.elnotra.widget.WidgetUpdater$Provider"), R.layout.widget_add);
        app.launch("Remote");
        menu("Add to widget");
        assertTrue(VariableManager.getInstance().getWidgetRemoteIds().contains("10001"));
        // the home screen (the widget's host) is no screen of the app: its key is pressed there
        home.getViewFor(widget).findViewById(R.id.widget_key_vol_up).performClick();
        app.follow();
        app.runServices();
        assertEquals(1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertArrayEquals(IrCodeBuilder.toPattern(key(tv, 809).getInfrareds().get(0).getData()),
                IrSenderTest.ShadowIrEmitter.patterns.get(0));
    }

    /** An air conditioner (category 0) shows on the new IR page; Mode steps auto to cool and sends the cool code. */
    @Test
    public void airConditionerPageSendsTheCodeOfTheNewState() throws Exception {
        Remote ac = putRemote("10021");
        app.launch("Remote");
        assertTrue(page(NewIrRemoteFragment.class) != null);
        app.click(keyView(app.current.getWindow().getDecorView(), 832));
        InfraredCode cool = null;
        for (InfraredCode code : key(ac, 832).getInfrareds()) {
            if (code.getFunc() == AirMode.COOL.value()) {
                cool = code;
            }
        }
        assertEquals(1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertArrayEquals(IrCodeBuilder.toPattern(cool.getData()), IrSenderTest.ShadowIrEmitter.patterns.get(0));
    }

    /** The set-top-box screen shows the displayed scene's remote; a key sends IR. */
    @Test
    public void stbRemoteScreenSendsTheRoomRemotesKeys() throws Exception {
        Remote stb = putRemote("10018");
        app.launch("Remote");
        app.current.startActivity(new Intent(app.current, StbRemoteActivity.class));
        app.follow();
        assertEquals(StbRemoteActivity.class, app.current.getClass());
        app.click(keyView(app.current.getWindow().getDecorView(), 800));
        assertArrayEquals(IrCodeBuilder.toPattern(key(stb, 800).getInfrareds().get(0).getData()),
                IrSenderTest.ShadowIrEmitter.patterns.get(0));
    }

    /** The floating panel, opened as the float view opens it, shows the pinned TV; its power key sends IR. */
    @Test
    public void floatingPanelSendsThePinnedRemotesKey() throws Exception {
        Remote tv = putRemote("10001");
        app.launch("Remote");
        menu("Add to widget");
        Intent open = new Intent().setClassName(app.current, "com.ixtetro.icontrol.RemoteDialogActivity").putExtra("POSITION", 1);
        app.current.startActivity(open);
        app.follow();
        assertTrue(app.shows("Sony RM-SO01"));
        app.click(R.id.tv_dianyuan);
        assertEquals(1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertArrayEquals(IrCodeBuilder.toPattern(key(tv, 800).getInfrareds().get(0).getData()),
                IrSenderTest.ShadowIrEmitter.patterns.get(0));
    }

    /** After a remote is added the page shows the sync banner; a logged-out tap opens the login screen. */
    @Test
    public void syncBannerSendsALoggedOutUserToLogin() throws Exception {
        putRemote("10001");
        RemoteDataManager.INSTANCE.setDataState(2);
        app.launch("Remote");
        app.click(app.current.findViewById(R.id.text_config_right));
        assertEquals(TiQiaLoginActivity.class, app.current.getClass());
    }

    /** A key picked from another remote of the scene is added to the shown remote with that key's code. */
    @Test
    public void addKeyCopiesAKeyFromAnotherRemote() throws Exception {
        Remote samsung = putRemote("10006");
        putRemote("10001");
        ListView types = keyTypesForSamsungPower();
        // The notice names the remote the key comes from, and the list of what it is added as
        // shows below the key, not clipped away by a list 0 high; the type chosen there is stored
        View notice = AppDriver.findByText(app.current.getWindow().getDecorView(), "New key copied from Samsung RM-SA01");
        assertTrue(app.texts().toString(), notice != null && notice.getGlobalVisibleRect(new android.graphics.Rect()));
        View mute = AppDriver.rowOf(types, "Mute");
        assertTrue(mute.getGlobalVisibleRect(new android.graphics.Rect()));
        app.tapRow(mute);
        app.tap("Finish");
        byte[] copied = key(samsung, 800).getInfrareds().get(0).getData();
        int found = 0;
        int type = 0;
        for (RemoteKey k : DbManager.getInstance().getRemoteById("10001").getKeys()) {
            if (k.getInfrareds() != null && !k.getInfrareds().isEmpty() && Arrays.equals(copied, k.getInfrareds().get(0).getData())) {
                found++;
                type = k.getType();
            }
        }
        assertEquals(1, found);
        assertEquals(804, type);
    }

    /** From the Remote tab: Add key, the Samsung remote's Power key; the list of what it is added as. */
    private ListView keyTypesForSamsungPower() throws Exception {
        app.launch("Remote");
        app.tap("Add key");
        tapRow("Samsung RM-SA01");
        tapRow("Power");
        return app.current.findViewById(R.id.listview_addkey_select_new_keytype);
    }

    /** A key copied as a custom key is new, without a place on the face; the custom-keys grid then shows it. */
    @Test
    public void keyCopiedAsACustomKeyShowsInTheCustomKeys() throws Exception {
        putRemote("10006");
        putRemote("10001");
        ListView types = keyTypesForSamsungPower();
        app.tapRow(AppDriver.rowOf(types, app.current.getString(R.string.util_key_custom) + " Power"));
        app.tap("Finish");
        Dialog grid = ShadowDialog.getLatestDialog();
        assertTrue(grid != null && grid.isShowing());
        assertTrue(AppDriver.findByText(grid.getWindow().getDecorView(), "Power") != null);
    }

    /** A macro key made of a scene remote's keys, from the page's favourites key, is saved on the shown remote. */
    @Test
    public void macroKeyIsSavedOnTheRemote() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        app.tap("Favourites", "Add channel", "Set up a macro key");
        tapRow("Vol+");
        app.tap("Ok");
        ((EditText) app.current.findViewById(R.id.edittext_macro_key_setting_name)).setText("Louder");
        app.tap("Save");
        RemoteKey saved = null;
        for (RemoteKey k : DbManager.getInstance().getRemoteById("10001").getKeys()) {
            if (k.getType() == -90) {
                saved = k;
            }
        }
        assertEquals("Louder", saved.getName());
    }

    /** "Standard remote" in the menu of a TV's page lays its keys on the standard remote's slots. */
    @Test
    public void standardRemoteTakesATvRemote() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        menu("Standard remote");
        assertEquals(com.elnotra.standardremote.StandardRemoteInfoActivity.class, app.current.getClass());
        // The slot's key picker lists the TV's 13 keys and keeps its Ok shown
        ViewGroup face = app.current.findViewById(R.id.layout_draw);
        View firstSlot = null;
        for (int i = face.getChildCount() - 1; i >= 0; i--) {
            if (face.getChildAt(i) instanceof android.widget.ImageView) {
                firstSlot = face.getChildAt(i);
            }
        }
        app.click(firstSlot);
        app.tapRow("Power");
        app.tap("Ok");
        app.tap("Download");
        assertEquals(101, com.elnotra.standard.StandardKeys.load(app.current, DbManager.getInstance().getRemoteById("10001"), 0).get(0).getKeyId());
    }

    /** The left menu lists the scene's remotes; picking the air conditioner shows its page. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void leftMenuSwitchesToThePickedRemotesPage() throws Exception {
        putRemote("10021");
        putRemote("10001");
        app.launch("Remote");
        assertTrue(page(NormalIrRemoteFragment.class) != null && page(NewIrRemoteFragment.class) == null);
        app.tapInLeftMenu("Gree YBGR1F");
        assertTrue(page(NewIrRemoteFragment.class) != null);
        assertEquals("10021", RemoteManager.getInstance().getCurrentRemote().getId());
    }

    /** Another room picked in the left menu heads the Remote page with its name. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void leftMenuRoomPickedHeadsThePageWithItsName() throws Exception {
        putRemote("10001");
        Scene living = RemoteManager.getInstance().getCurrentScene();
        RemoteManager.getInstance().setCurrentScene(AppDriver.addRoom(1, "Hall"));
        putRemote("10021");
        RemoteManager.getInstance().setCurrentScene(living);
        app.launch("Remote");
        app.tapInLeftMenu("Hall");
        assertEquals("Hall", ((android.widget.TextView) app.current.findViewById(R.id.txtview_scene_name)).getText().toString());
    }

    /** The phone's volume-up key sends the shown remote's Vol+ code. */
    @Test
    public void hardwareVolumeKeySendsTheVolumeCode() throws Exception {
        Remote tv = putRemote("10001");
        app.launch("Remote");
        assertTrue(app.current.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1, IrSenderTest.ShadowIrEmitter.patterns.size());
        assertArrayEquals(IrCodeBuilder.toPattern(key(tv, 809).getInfrareds().get(0).getData()),
                IrSenderTest.ShadowIrEmitter.patterns.get(0));
    }

    /** A logged-in user confirms the banner's upload; the server keeps his rooms with the new remote. */
    @Test
    public void syncBannerUploadsTheRoomsOfALoggedInUser() throws Exception {
        logIn(1002);
        putRemote("10001");
        RemoteDataManager.INSTANCE.setDataState(2);
        app.launch("Remote");
        app.click(app.current.findViewById(R.id.text_config_right));
        ((CheckBox) inDialog(R.id.check_box)).setChecked(true);
        app.tap("Ok");
        JSONObject settings = row("settings", "user_id", 1002);
        JSONArray scenes = settings.getJSONArray("scenes");
        assertTrue(scenes.getJSONObject(0).getJSONArray("remote_ids").contains("10001"));
    }

    /**
     * User 1001, whose cloud holds his room 0 and a room "Den" (no 7, [10021]) that the phone
     * lacks, with [10001] in the phone's room 0, taps Sync → Ok with "Replace the cloud copy" left
     * unchecked.
     */
    private void syncLeftUncheckedWithACloudOnlyDen() throws Exception {
        logIn(1001);
        putRemote("10001");
        JSONObject den = new JSONObject();
        den.put("no", 7);
        den.put("name", "Den");
        den.put("remote_ids", new JSONArray(java.util.Collections.singletonList("10021")));
        row("settings", "user_id", 1001).getJSONArray("scenes").add(den);
        RemoteDataManager.INSTANCE.setDataState(2);
        app.launch("Remote");
        app.click(app.current.findViewById(R.id.text_config_right));
        app.tap("Ok");
    }

    /**
     * Sync with "Replace the cloud copy" left unchecked: the phone's copy of a room the cloud
     * holds wins, and the room only the cloud holds stays.
     */
    @Test
    public void syncLeftUncheckedUploadsThePhonesCopyOfEachRoom() throws Exception {
        syncLeftUncheckedWithACloudOnlyDen();
        JSONArray scenes = row("settings", "user_id", 1001).getJSONArray("scenes");
        assertEquals(scenes.toString(), 2, scenes.size());
        assertEquals("[\"10001\"]", scenes.getJSONObject(0).getJSONArray("remote_ids").toString());
        assertEquals("[\"10021\"]", scenes.getJSONObject(1).getJSONArray("remote_ids").toString());
    }

    /**
     * The same sync, refused by the server, is retried from its error row as the same
     * join, so the room only the cloud holds stays.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void failedUncheckedSyncIsRetriedKeepingTheCloudOnlyRooms() throws Exception {
        java.lang.reflect.Field routes = stubserver.StubServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        stubserver.StubServer.Route upload = ((java.util.Map<String, stubserver.StubServer.Route>) routes.get(app.server)).get("remote/uploadSettings");
        app.server.route("remote/uploadSettings", body -> stubserver.StubServer.answer(500, "refused", null));
        syncLeftUncheckedWithACloudOnlyDen();
        assertTrue(app.texts().toString(), app.shows("Couldn't merge your remotes with the cloud"));
        app.server.route("remote/uploadSettings", upload);
        app.click(app.current.findViewById(R.id.rl_config_error));
        JSONArray scenes = row("settings", "user_id", 1001).getJSONArray("scenes");
        assertEquals(scenes.toString(), 2, scenes.size());
    }

    /** "Perfect code" opens the code library searching this remote's type, brand and model. */
    @Test
    public void perfectCodeOpensTheLibraryForThisModel() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        menu("Perfect code");
        assertEquals(RemotesLibActivity.class, app.current.getClass());
        assertEquals("RM-SO01", app.current.getIntent().getStringExtra("intent_params_keywords"));
        assertEquals(1, app.current.getIntent().getIntExtra("intent_params_machine_type", -1));
    }

    /** Arrange keys, drag Power down, OK: the stored layout keeps Power's new row. */
    @Test
    public void relayoutStoresTheDraggedKeysPosition() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        menu("Arrange keys");
        KeyView power = keyView(app.current.getWindow().getDecorView(), 800);
        KeyPosition position = (KeyPosition) power.getTag();
        int row = position.getRow();
        int unit = ScreenUtil.gridUnit;
        long t = android.os.SystemClock.uptimeMillis();
        power.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        power.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 5 + 12 * unit, 0));
        power.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5 + 12 * unit, 0));
        app.follow();
        View ok = null;
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (Object root : (java.util.List<?>) views.get(global)) {
            View found = ((View) root).findViewById(R.id.btn_relayout_ok);
            if (found != null) {
                ok = found;
            }
        }
        app.click(ok);
        int stored = -1;
        for (RemoteKey k : DbManager.getInstance().getRemoteById("10001").getKeys()) {
            if (k.getType() == 800 && k.getPositions() != null && !k.getPositions().isEmpty()) {
                stored = k.getPositions().get(0).getRow();
            }
        }
        assertEquals(row + 12, stored);
    }

    /** Delete in the remote menu removes the shown remote from the database; the tab shows the room's other remote and the delete hint. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void deleteFromTheMenuRemovesTheRemote() throws Exception {
        putRemote("10006");
        putRemote("10001");
        app.launch("Remote");
        menu("Delete");
        assertEquals(null, DbManager.getInstance().getRemoteById("10001"));
        assertEquals("10006", RemoteManager.getInstance().getCurrentRemote().getId());
        assertTrue(app.shows("Samsung RM-SA01"));
        assertTrue(!app.shows("Sony RM-SO01"));
        assertTrue(app.shows("You deleted remotes. Log in to update the cloud."));
    }

    /** The room's only remote deleted from the menu: the tab shows its no-devices page at once. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void deletingTheRoomsOnlyRemoteShowsTheNoDevicesPage() throws Exception {
        putRemote("10001");
        app.launch("Remote");
        menu("Delete");
        assertTrue(AppDriver.until(() -> app.visible(com.ixtetro.icontrol.nonedevice.NoneDevicesFragment.class)));
        assertTrue(!app.shows("Sony RM-SO01"));
    }

    /** With a Wi-Fi switch panel as the IR drive, the menu's panel entry stores the remote's power code in the picked slot. */
    @Test
    @Config(qualifiers = "+h2000dp")
    public void panelEntryStoresThePowerCodeInThePanelKey() throws Exception {
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        devices.device("plug-8c1f2a0002").name = "Hall 面板";
        app.logIn("13800000001", "remote123");
        // The panel as the plug add and the IR-drive screen leave it: connected, current, the IR drive.
        com.ixtetro.wifi.plug.WifiPlug panel = com.ixtetro.wifi.plug.PlugJobsTest.addPlug(devices, "plug-8c1f2a0002");
        DriveSettings.setSocketDriveSetting(panel);
        DriveSettings.setPhoneIrDefault(false);
        Remote tv = putRemote("10001");
        app.launch("Remote");
        menu(app.current.getString(R.string.hotel_board));
        ((android.widget.RadioButton) inDialog(R.id.rb1)).setChecked(true);
        AppDriver.until(() -> devices.device("plug-8c1f2a0002").irKeys.containsKey(0));
        JSONObject stored = devices.device("plug-8c1f2a0002").irKeys.get(0);
        assertEquals(android.util.Base64.encodeToString(key(tv, 800).getInfrareds().get(0).getData(), android.util.Base64.NO_WRAP),
                stored.getJSONArray("signals").getJSONObject(0).getString("data"));
    }

    /** The air conditioner's service page has its brand's service contacts; the phone row dials the brand's number. */
    @Test
    public void servicePageDialsTheBrandsServicePhone() throws Exception {
        // The remote with its brand, as the server hands it to the matching screens.
        Remote ac = row("remotes", "id", "10021").toJavaObject(Remote.class);
        ac.setBrand(row("brands", "id", 6).toJavaObject(com.ixtetro.remote.entity.Brand.class));
        store(ac);
        app.launch("Remote");
        app.tap(app.current.getString(R.string.txt_service));
        View service = page(IrServiceFragment.class).getView();
        assertEquals(View.VISIBLE, service.findViewById(R.id.serviceContactLayout).getVisibility());
        app.click(service.findViewById(R.id.rlayout_phone));
        Intent dial = app.intents.get(app.intents.size() - 1);
        assertEquals("tel:" + row("brands", "id", 6).getString("phone_number"), dial.getDataString());
    }
}
