package com.ixtetro.smartscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnotra.util.ShortcutUtil;

import com.elnotra.util.IrSenderTest;
import com.elnotra.util.VariableManager;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.DiyAndSceneJobsTest;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.addscene.SmartSceneAddActivity;
import com.ixtetro.remote.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrSenderTest.ShadowIrEmitter.class)
public class SmartSceneJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
    }

    @After
    public void stop() {
        app.close();
    }

    private UserInfo login() throws Exception {
        return app.logIn("13800000001", "remote123");
    }

    @SuppressWarnings("unchecked")
    private static List<int[]> sentPatterns() throws Exception {
        Field patterns = IrSenderTest.ShadowIrEmitter.class.getDeclaredField("patterns");
        patterns.setAccessible(true);
        return (List<int[]>) patterns.get(null);
    }

    private JSONObject sceneOnServer(String name) {
        for (Object row : app.server.table("smart_scenes")) {
            if (name.equals(((JSONObject) row).getString("name"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    /** The Smart tab lists the account's scenes; tapping one runs it, its IR key goes out. */
    @Test
    public void smartTabListsTheScenesAndRunsOne() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Smart");
        assertTrue(app.texts().toString(), app.shows("Movie night"));
        int sent = sentPatterns().size();

        app.tap("Movie night");
        app.runServices();

        assertEquals(sent + 1, sentPatterns().size());
        assertEquals(9000, sentPatterns().get(sent)[0]);
    }

    /**
     * A new scene gets tasks from a picked remote key (its IR code), one through the
     * current IR device and one through the Wi-Fi plug's own IR row; in Chinese on a 360x640 dp
     * screen Save stays on the page above the tasks; the scene is saved on the server, listed, and
     * runs each key through its device.
     */
    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp")
    public void newSceneWithAnIrTaskIsSavedListedAndRun() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        app.launch("Smart");
        // saved once the app has started, so the phone's emitter stays the current IR device
        com.ixtetro.wifi.plug.WifiPlug plug = new com.ixtetro.wifi.plug.WifiPlug();
        plug.setToken("plug-8c1f2a0002");
        plug.setName("Bedroom plug");
        com.ixtetro.wifi.plug.impl.WifiPlugManager.getInstance().savePlug(plug);
        app.tap("Add scene");
        ((EditText) app.current.findViewById(R.id.edit_name)).setText("TV off");
        app.tap("Add device");
        app.tapRow("Current IR device");
        app.tapRow("Living room TV");
        app.tapRow("Power");
        app.tap("Add device");
        app.tapRow("Bedroom plug's IR emitter");
        app.tapRow("Living room TV");
        app.tapRow("Power");
        assertEquals(SmartSceneAddActivity.class, app.current.getClass());
        // refused unless Save is shown with a size
        app.tap("Save");

        JSONObject saved = sceneOnServer("TV off");
        assertNotNull(app.server.table("smart_scenes").toString(), saved);
        JSONObject task = saved.getJSONArray("tasks").getJSONObject(0);
        assertEquals(1202, task.getIntValue("cmd"));
        assertEquals("Living room TV", task.getString("device"));
        assertEquals(38000, task.getJSONArray("data").getJSONObject(0).getIntValue("freq"));
        assertEquals("plug-8c1f2a0002", saved.getJSONArray("tasks").getJSONObject(1).getString("driver"));

        assertTrue(app.texts().toString(), app.shows("TV off"));
        int sent = sentPatterns().size();
        app.tap("TV off");
        app.runServices();
        assertEquals(sent + 1, sentPatterns().size());
        assertEquals(1, devices.device("plug-8c1f2a0002").irSent.size());
    }

    /** The user's Wi-Fi plug is listed as a task device; its socket switched off is the scene's task, its row names the plug. */
    @Test
    public void newSceneWithASocketTaskIsSaved() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        com.ixtetro.wifi.plug.WifiPlug plug = new com.ixtetro.wifi.plug.WifiPlug();
        plug.setToken("plug-8c1f2a0002");
        plug.setName("Bedroom plug");
        com.ixtetro.wifi.plug.impl.WifiPlugManager.getInstance().savePlug(plug);
        app.launch("Smart");
        app.tap("Add scene");
        ((EditText) app.current.findViewById(R.id.edit_name)).setText("Night");
        app.tap("Add device");
        app.tapRow("Bedroom plug");
        app.tapRow(context.getString(R.string.socket_power_off));
        assertTrue(app.texts().toString(), app.shows("Bedroom plug"));
        app.tap("Save");

        JSONObject task = sceneOnServer("Night").getJSONArray("tasks").getJSONObject(0);
        assertEquals(1302, task.getIntValue("cmd"));
        assertEquals(0, task.getIntValue("data"));
        assertEquals("plug-8c1f2a0002", task.getString("driver"));
    }

    /** A timing trigger takes the days tapped on its seven day boxes, each shown by its short name on one line. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void timingTriggerTakesTheDaysTapped() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Smart");
        openScene("Movie night");
        app.tap("When the scene runs", "At a time");
        for (String day : new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
            TextView box = (TextView) AppDriver.findByText(app.current.getWindow().getDecorView(), day);
            assertEquals(day + " " + box.getWidth() + "x" + box.getHeight(), 1, box.getLayout().getLineCount());
        }
        app.tap("Sun", "Sat", "Save", "Save");

        JSONObject condition = sceneOnServer("Movie night").getJSONObject("condition");
        assertEquals(1, condition.getIntValue("type"));
        assertEquals(1 | 1 << 6, condition.getIntValue("day"));
    }

    /**
     * A scene's socket task switches the plug's socket off, its IR task driven by the plug is
     * sent by that plug and its security task arms the user's gateway; the page tells that the
     * plugs were switched, not that they failed.
     */
    @Test
    public void sceneSwitchesASocketOffAndArmsTheGateway() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        stubdevice.PlugDeviceStandIn devices = app.startPlugs();
        for (String token : new String[]{"plug-8c1f2a0002", "ubang-4e77b10001"}) {
            com.ixtetro.wifi.plug.WifiPlug plug = new com.ixtetro.wifi.plug.WifiPlug();
            plug.setToken(token);
            plug.setDevice_type(devices.device(token).deviceType);
            com.ixtetro.wifi.plug.impl.WifiPlugManager.getInstance().savePlug(plug);
        }
        // the tasks as the task screens save them
        app.server.table("smart_scenes").add(com.alibaba.fastjson.JSON.parseObject("{id: 9, user_id: 1001, name: 'Away',"
                + " top: false, condition: {type: 0}, tasks: ["
                + "{cmd: 1302, data: 0, desc: 'Off', device: 'Bedroom plug', driver: 'plug-8c1f2a0002'},"
                + "{cmd: 1202, data: [{freq: 38000, wave: 'IygRlAIwBpo='}], desc: 'Power', device: 'Living room TV', driver: 'plug-8c1f2a0002'},"
                + "{cmd: 110, data: {type: 1}, desc: 'Armed', device: 'Security', driver: ''}]}"));
        app.launch("Smart");
        app.tap("Away");
        app.runServices();

        assertFalse(devices.device("plug-8c1f2a0002").power);
        // the IR task driven by the plug goes out through it
        assertEquals(1, devices.device("plug-8c1f2a0002").irSent.size());
        assertEquals("IygRlAIwBpo=", devices.device("plug-8c1f2a0002").irSent.get(0).getString("data"));
        assertEquals(1, devices.device("ubang-4e77b10001").security);
        assertEquals(context.getString(R.string.ixtetro_wifiplug_plugs_control_ok), ShadowToast.getTextOfLatestToast());
    }

    /** A scene without any task is not saved: the page says it is not set up yet. */
    @Test
    public void sceneWithoutTasksIsNotSaved() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Smart");
        int scenes = app.server.table("smart_scenes").size();
        app.tap("Add scene");
        ((EditText) app.current.findViewById(R.id.edit_name)).setText("Empty");
        app.tap("Save");

        assertEquals(scenes, app.server.table("smart_scenes").size());
        assertEquals(context.getString(R.string.smartscene_not_already, "Empty"), ShadowToast.getTextOfLatestToast());
        assertEquals(SmartSceneAddActivity.class, app.current.getClass());
    }

    /** The cell of the scene list (R.id.scenes) or of the pinned list (R.id.top_scenes) showing this name. */
    private View cell(int list, String name) {
        RecyclerView grid = app.current.findViewById(list);
        View text = AppDriver.findByText(grid, name);
        assertNotNull(name + " not in the list: " + app.texts(), text);
        return (View) text.getParent();
    }

    /** A long press on a scene puts the Smart tab in edit mode. */
    private void editMode() throws Exception {
        cell(R.id.scenes, "Movie night").performLongClick();
        app.follow();
    }

    /** Opens the scene's page from the edit mark of its cell. */
    private void openScene(String name) throws Exception {
        editMode();
        app.click(cell(R.id.scenes, name).findViewById(R.id.img_cell_mark));
        assertEquals(SmartSceneAddActivity.class, app.current.getClass());
    }

    /** Taps an entry of the scene page's menu (the title bar's right button). */
    private void menu(int item) throws Exception {
        app.click(R.id.imgbtn_right);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", popup);
        ListView entries = (ListView) popup.getContentView();
        app.tapRow(AppDriver.findByText(entries, context.getString(item)));
    }

    private List<ShortcutInfo> shortcuts() {
        return context.getSystemService(ShortcutManager.class).getDynamicShortcuts();
    }

    /** A listed scene opened from edit mode gets a new name, which the server keeps and the list shows. */
    @Test
    public void sceneIsRenamedFromTheList() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Smart");
        openScene("Movie night");
        assertEquals(context.getString(R.string.scene_new_modify), ((TextView) app.current.findViewById(R.id.txtview_title)).getText().toString());
        ((EditText) app.current.findViewById(R.id.edit_name)).setText("Cinema");
        app.tap("Save");

        JSONObject saved = sceneOnServer("Cinema");
        assertNotNull(app.server.table("smart_scenes").toString(), saved);
        assertEquals(1, saved.getIntValue("id"));
        assertEquals(2, saved.getJSONArray("tasks").size());
        assertTrue(app.texts().toString(), app.shows("Cinema"));
        assertFalse(app.shows("Movie night"));
    }

    /** A task opened and left without saving stays; a task added afterwards comes after it. */
    @Test
    public void taskAddedAfterAnotherWasOpenedIsAppended() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Smart");
        openScene("Movie night");
        app.tap("Sony RM-SO01");
        app.back();
        app.tap("Add device");
        app.tapRow("Current IR device");
        app.tapRow("Living room TV");
        app.tapRow("Power");
        app.tap("Save");

        com.alibaba.fastjson.JSONArray tasks = sceneOnServer("Movie night").getJSONArray("tasks");
        assertEquals(tasks.toString(), 3, tasks.size());
        assertEquals("Sony RM-SO01", tasks.getJSONObject(0).getString("device"));
        assertEquals("Living room TV", tasks.getJSONObject(2).getString("device"));
    }

    /**
     * In edit mode a pinned scene is taken off the top by a tap; with none pinned, the hint's
     * long press and tap pin a listed one, on the server.
     */
    @Test
    public void sceneIsUnpinnedAndPinnedInEditMode() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Smart");
        editMode();
        app.click(cell(R.id.top_scenes, "Movie night"));
        assertFalse(sceneOnServer("Movie night").getBooleanValue("top"));
        assertEquals(View.GONE, app.current.findViewById(R.id.top_scenes).getVisibility());
        assertTrue(app.texts().toString(), app.shows("No pinned scenes. Tap a scene above to pin it."));
        app.tap("Finish");
        assertTrue(app.texts().toString(), app.shows("No pinned scenes. Long-press a scene above, then tap it to pin it."));

        editMode();
        app.click(cell(R.id.scenes, "Movie night"));
        assertTrue(sceneOnServer("Movie night").getBooleanValue("top"));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.top_scenes).getVisibility());
    }

    /**
     * A scene put on the home screen runs from its shortcut; deleted, it is gone from the
     * server, the list and the home screen.
     */
    @Test
    public void sceneOnTheHomeScreenRunsAndIsDeleted() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        app.launch("Smart");
        openScene("Movie night");
        menu(R.string.permission_install_shortcut);
        app.tap(context.getString(R.string.public_cancel));
        assertEquals(1, shortcuts().size());
        assertEquals("Movie night", shortcuts().get(0).getShortLabel().toString());
        int sent = sentPatterns().size();
        app.open(shortcuts().get(0).getIntent());
        app.runServices();
        assertEquals(sent + 1, sentPatterns().size());

        // back in the app, which the shortcut opened on its main screen
        app.tap("Smart");
        openScene("Movie night");
        menu(R.string.pay_delete);
        assertNull(sceneOnServer("Movie night"));
        assertEquals(0, shortcuts().size());
        assertFalse(app.texts().toString(), app.shows("Movie night"));
    }

    /** At most four scenes go on the home screen: the fifth is refused with a notice. */
    @Test
    public void fifthShortcutIsRefused() throws Exception {
        login();
        DiyAndSceneJobsTest.tvInTheRoom();
        VariableManager.getInstance().setShortcutCreated();
        for (int id = 11; id <= 14; id++) {
            ShortcutUtil.createShortcut(context, "Scene " + id, R.drawable.scene_btn_general, id);
        }
        app.launch("Smart");
        openScene("Movie night");
        menu(R.string.permission_install_shortcut);

        assertEquals(4, shortcuts().size());
        assertEquals(context.getString(R.string.shortcut_most), ShadowToast.getTextOfLatestToast());
    }
}
