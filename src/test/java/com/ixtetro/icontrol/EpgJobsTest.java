package com.ixtetro.icontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.db.DbManager;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.IrSenderTest;
import com.elnotra.util.RemoteManager;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.EpgProvider2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The TV guide of a set-top box remote, from the Remote tab of the main screen in Simplified
 * Chinese: programmes by time slot and style, the operator, the channel list and its numbers,
 * switching channel by IR, a channel's programmes and a programme's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+zh-rCN", shadows = {IrSenderTest.ShadowIrEmitter.class, EpgJobsTest.ShenzhenGeocoder.class})
public class EpgJobsTest {

    /** The place service: every fix is in Shenzhen. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    private static final String STB_REMOTE = "10019";

    private AppDriver app;

    @Before
    public void start() throws Exception {
        IrSenderTest.ShadowIrEmitter.patterns.clear();
        app = new AppDriver(false);
        onWifi();
    }

    /** The phone is on Wi-Fi, so the guide loads without asking about mobile data. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        app.close();
    }

    private JSONObject row(String table, String key, Object value) {
        return row(app, table, key, value);
    }

    private static JSONObject row(AppDriver app, String table, String key, Object value) {
        for (Object o : app.server.table(table)) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The set-top box remote as the server has it, put in the living room as adding it would. */
    private Remote addStbRemote() {
        return addStbRemote(app);
    }

    static Remote addStbRemote(AppDriver app) {
        Remote remote = JSON.parseObject(row(app, "remotes", "id", STB_REMOTE).toJSONString(), Remote.class);
        RemoteManager.getInstance().saveRemote(remote);
        Scene scene = RemoteManager.getInstance().getCurrentScene();
        if (scene == null) {
            scene = new Scene();
            scene.setNo(0);
            scene.setName("客厅");
            RemoteManager.getInstance().saveScene(scene);
        }
        RemoteManager.getInstance().addRemoteToScene(scene, remote);
        TvRemoteManager.getInstance(RuntimeEnvironment.getApplication()).addRemote(remote);
        return remote;
    }

    /** The channel config of the remote after choosing operator 1 of Beijing, less the channels left out. */
    private void chooseBeijingOperator(Integer... leftOut) {
        ChannelConfig config = new ChannelConfig();
        config.setRemote_id(STB_REMOTE);
        config.setEnable(true);
        config.setCity_id(110100);
        config.setProvider_id(1);
        EpgProvider2 provider = new EpgProvider2();
        provider.setId(1);
        provider.setName("歌华有线");
        config.setProvider(provider);
        List<ChannelNum> nums = new ArrayList<>();
        for (Object o : app.server.table("channel_nums")) {
            JSONObject n = (JSONObject) o;
            if (n.getIntValue("provider_id") == 1 && !java.util.Arrays.asList(leftOut).contains(n.getIntValue("channel_id"))) {
                ChannelNum num = new ChannelNum();
                num.setChannel_id(n.getIntValue("channel_id"));
                num.setNum(n.getIntValue("num"));
                num.setEnable(true);
                nums.add(num);
            }
        }
        config.setChannelNums(nums);
        DbManager.getInstance().saveChannelConfig(config);
    }

    /** Opens the guide's menu on a programme page (the title bar's right button) and taps the item. */
    private void guideMenu(String item) throws Exception {
        app.tap(app.current.getString(R.string.epg_favorite));
        menu(item);
    }

    /** Opens the menu of the shown page and taps the item. */
    private void menu(String item) throws Exception {
        app.click(R.id.rlayout_right_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", popup);
        tapItem(popup.getContentView(), item);
    }

    /** Taps the row of the first list under root (on a popup or the screen) that shows the text. */
    private void tapItem(View root, String text) throws Exception {
        // lists loaded in the background fill a moment later
        AppDriver.until(() -> AppDriver.findList(root, text) != null);
        AdapterView<?> list = AppDriver.findList(root, text);
        assertNotNull("no list shows '" + text + "': " + app.texts(), list);
        View row = AppDriver.rowOf(list, text);
        if (row.hasOnClickListeners()) {
            app.click(row);
        } else {
            app.tapRow(row);
        }
    }

    private void tapItem(String text) throws Exception {
        tapItem(app.current.getWindow().getDecorView(), text);
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Types into the shown dialog's field and presses its OK button. */
    private void answerDialog(String input) throws Exception {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edittxt_channel_edit)).setText(input);
        app.tap(app.current.getString(R.string.public_ok));
    }

    private ChannelNum storedNum(int channelId) {
        for (ChannelNum num : DbManager.getInstance().getChannelConfig(STB_REMOTE).getChannelNums()) {
            if (num.getChannel_id() == channelId) {
                return num;
            }
        }
        return null;
    }

    private void awaitIr(int count) throws Exception {
        AppDriver.until(() -> IrSenderTest.ShadowIrEmitter.patterns.size() >= count);
        assertEquals(count, IrSenderTest.ShadowIrEmitter.patterns.size());
    }

    /** The frame of digit key d of the remote, as the IR emitter is given it. */
    private int[] digitPattern(Remote remote, int d) {
        for (com.ixtetro.remote.entity.RemoteKey key : remote.getKeys()) {
            if (String.valueOf(d).equals(key.getName())) {
                byte[] data = key.getInfrareds().get(0).getData();
                int[] pattern = new int[data.length / 2];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = ((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF);
                }
                return pattern;
            }
        }
        throw new AssertionError("no key " + d);
    }

    /** The prime-time slot chosen from the menu shows on each channel what is on at 20:00. */
    @Test
    public void timeSlotShowsTheProgrammesOnThen() throws Exception {
        addStbRemote();
        chooseBeijingOperator();
        app.launch();

        guideMenu(app.current.getString(R.string.epg_menu_time_choose));
        app.tap(app.current.getString(R.string.ctl2_time_best));
        // the channel page (the remote button) lists every channel with its programme
        app.tap(app.current.getString(R.string.c3_sync_channels));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("CCTV-1"));
        assertTrue(texts.toString(), texts.contains("黄金剧场"));
        assertFalse(texts.toString(), texts.contains("朝闻天下"));
    }

    /** A style page lists only the programmes of that style; without operator it leads to the operator choice. */
    @Test
    public void stylePageListsOnlyItsProgrammes() throws Exception {
        addStbRemote();
        app.launch("Add channels");
        assertEquals(SelectEpgOperatorActivity.class, app.current.getClass());
        app.stop();

        chooseBeijingOperator();
        app.launch("Drama");
        menu(app.current.getString(R.string.epg_menu_time_choose));
        app.tap(app.current.getString(R.string.ctl2_time_best));
        // at 20:00 every channel but CCTV-5 (sports) shows a drama; the variety page beside it stays empty
        ListView dramas = stylePage("Drama");
        assertEquals(9, dramas.getAdapter().getCount());
        assertEquals("黄金剧场", ((com.elnotra.tv.entity.ChannelForenoticeItem) dramas.getAdapter().getItem(0)).getNowForenotice().getPn());
        assertEquals(0, stylePage("Variety").getAdapter().getCount());
    }

    /** The programme list of the guide's page for the style. */
    private ListView stylePage(String style) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment g : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<androidx.fragment.app.Fragment>()) {
                if (g instanceof EpgFragment) {
                    for (androidx.fragment.app.Fragment page : g.getChildFragmentManager().getFragments()) {
                        if (page instanceof EpgForecastFragment && style.equals(page.getArguments().getString("STYLE")) && page.getView() != null) {
                            return (ListView) page.getView().findViewById(R.id.classified_forenotices);
                        }
                    }
                }
            }
        }
        throw new AssertionError("no page " + style);
    }

    /** The phone's network fix is in Shenzhen. */
    static void phoneInShenzhen() {
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        android.location.LocationManager service = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(service).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(service).simulateLocation(fix);
    }

    /** The phone's city gives its operators; the one picked is stored with its channel numbers. */
    @Test
    public void choosingTheOperatorStoresItsChannelNumbers() throws Exception {
        addStbRemote();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        phoneInShenzhen();

        app.launch("Add channels");
        assertEquals(SelectEpgOperatorActivity.class, app.current.getClass());
        tapItem("天威视讯");
        app.tap("Confirm");

        ChannelConfig config = DbManager.getInstance().getChannelConfig(STB_REMOTE);
        assertEquals(440300, config.getCity_id());
        assertEquals(6, config.getProvider_id());
        assertEquals("天威视讯", config.getProvider().getName());
        assertEquals(10, config.getChannelNums().size());
        assertEquals(211, storedNum(1).getNum());
    }

    /** Another remote of the operator, its keys tried, replaces the set-top box remote. */
    @Test
    public void anotherRemoteOfTheOperatorReplacesTheOldOne() throws Exception {
        addStbRemote();
        chooseBeijingOperator();
        app.launch();
        guideMenu(app.current.getString(R.string.change_epg_remote));
        assertEquals(EpgSelectRemoteActivity.class, app.current.getClass());
        tapItem("Huawei STB-HU2");
        app.tap("Confirm");

        List<String> ids = DbManager.getInstance().getScenes().get(0).getRemote_ids();
        assertTrue(ids.toString(), ids.contains("10035"));
        assertFalse(ids.toString(), ids.contains(STB_REMOTE));
        assertNotNull(DbManager.getInstance().getChannelConfig("10035"));
        assertEquals(1, DbManager.getInstance().getChannelConfig("10035").getProvider_id());
    }

    /** A channel's number edited in the channel list is stored. */
    @Test
    public void editedChannelNumberIsStored() throws Exception {
        addStbRemote();
        chooseBeijingOperator();
        app.launch();
        menu(app.current.getString(R.string.config_channel));
        assertEquals(TvProgramActivity.class, app.current.getClass());
        ListView list = (ListView) app.current.findViewById(R.id.lv_tvchannel);
        AppDriver.until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        app.click(row.findViewById(R.id.rlayout_edit_show));
        app.click(list.getChildAt(0).findViewById(R.id.llayout_edit));
        answerDialog("88");
        assertEquals(88, storedNum(1).getNum());

        // the first row is now CCTV-2: deleting it drops it from the config
        app.click(list.getChildAt(0).findViewById(R.id.rlayout_edit_show));
        app.click(list.getChildAt(0).findViewById(R.id.llayout_delete));
        app.tap(app.current.getString(R.string.public_ok));
        assertEquals(null, storedNum(2));
    }

    /** The channel setup page's menu shows above its list; Restore channels brings back a channel left out. */
    @Test
    public void restoreChannelsFromTheChannelSetupMenu() throws Exception {
        addStbRemote();
        chooseBeijingOperator(9);
        app.launch();
        menu(app.current.getString(R.string.config_channel));
        menu("Restore channels");
        assertTrue(AppDriver.until(() -> storedNum(9) != null));
        assertTrue(storedNum(9).isEnable());
    }

    /** A channel added with its number is stored in the remote's channel config. */
    @Test
    public void addedChannelIsStoredWithItsNumber() throws Exception {
        addStbRemote();
        chooseBeijingOperator(9);
        app.launch();
        app.tap(app.current.getString(R.string.c3_sync_channels));
        menu(app.current.getString(R.string.add_channel_list));
        assertEquals(EpgNewChannelActivity.class, app.current.getClass());
        tapItem("广东卫视");
        answerDialog("99");
        assertEquals(99, storedNum(9).getNum());
        assertTrue(storedNum(9).isEnable());
    }

    /** The channels with what is on now; tapping one sends its number's digits as IR. */
    @Test
    public void tappingAChannelSendsItsNumberAsIr() throws Exception {
        Remote remote = addStbRemote();
        chooseBeijingOperator();
        ChannelConfig config = DbManager.getInstance().getChannelConfig(STB_REMOTE);
        config.getChannelNums().get(4).setNum(27);
        DbManager.getInstance().saveChannelConfig(config);
        app.launch();
        guideMenu(app.current.getString(R.string.epg_program));
        assertEquals(TvForenoticeChannelActivity.class, app.current.getClass());
        app.tap("湖南卫视");
        awaitIr(2);
        assertArrayEquals(digitPattern(remote, 2), IrSenderTest.ShadowIrEmitter.patterns.get(0));
        assertArrayEquals(digitPattern(remote, 7), IrSenderTest.ShadowIrEmitter.patterns.get(1));
    }

    /** The guide's info search finds today's programme by a word of its name; a found one opens its page. */
    @Test
    public void infoSearchFindsAProgrammeAndOpensIt() throws Exception {
        addStbRemote();
        chooseBeijingOperator();
        app.launch();
        guideMenu(app.current.getString(R.string.txt_info_search));
        assertEquals(TvForenoticeSearchActivity.class, app.current.getClass());
        ((EditText) app.current.findViewById(R.id.edittext_forenotice_search)).setText("综艺");
        app.click(R.id.btn_forenotice_search);
        tapItem("综艺节目");
        assertEquals(TvShowActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("综艺节目"));
    }

    /** From the set-top box remote of the Beijing operator, through the channel menu, to CCTV-1's programmes. */
    private android.app.Activity openCctv1Programmes() throws Exception {
        addStbRemote();
        chooseBeijingOperator();
        app.launch();
        menu(app.current.getString(R.string.config_channel));
        app.tap("CCTV-1");
        assertEquals(TvForenoticeForChannelListActivity.class, app.current.getClass());
        return app.current;
    }

    /** A channel's programmes of the day, and a programme's own page. */
    @Test
    public void channelProgrammesAndAProgrammesPage() throws Exception {
        openCctv1Programmes();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("朝闻天下"));
        assertTrue(texts.toString(), texts.contains("电视剧"));

        tapItem("新闻联播");
        assertEquals(TvShowActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("新闻联播"));
    }

    /** Offline, a channel's day not loaded yet shows the error view instead of loading for ever. */
    @Test
    public void offlineDayNotLoadedYetShowsTheErrorView() throws Exception {
        android.app.Activity list = openCctv1Programmes();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.tap(list.getString(R.string.forenotice_day_after_tomorrow));
        AppDriver.until(() -> list.findViewById(R.id.rlayout_error_loading).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlayout_error_loading).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rlayout_loading).getVisibility());
    }

    /** With channels set, a style tab of the guide offers no "Add channels". */
    @Test
    public void styleTabWithChannelsOffersNoAddChannels() throws Exception {
        addStbRemote();
        chooseBeijingOperator();
        app.launch("Drama");
        assertTrue(app.texts().toString(), AppDriver.until(() -> app.shows("CCTV-1")));
        assertFalse(app.texts().toString(), app.shows(app.current.getString(R.string.add_channel_list)));
    }

    /** The guide's sync prompt tells of the remote not yet in the cloud, and its close mark hides it. */
    @Test
    public void guideSyncPromptShowsAndItsCloseMarkHidesIt() throws Exception {
        addStbRemote();
        chooseBeijingOperator();
        RemoteDataManager.INSTANCE.notifyDataChanged(2); // as adding the remote does
        app.launch();
        String hint = app.current.getString(R.string.config_tip_unlogin_add);
        assertTrue(app.texts().toString(), app.shows(hint));
        assertFalse(app.texts().toString(), app.shows(app.current.getString(R.string.ctl2_sync_again)));
        View row = (View) AppDriver.findByText(app.current.getWindow().getDecorView(), hint).getParent();
        app.click(row.findViewById(R.id.img_config_delete));
        assertFalse(app.texts().toString(), app.shows(hint));
    }

    /** The Remote tab's header shows a long remote title beside the channel-page button, both whole. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void longRemoteTitleAndTheChannelButtonBothShow() throws Exception {
        addStbRemote();
        app.launch();
        android.widget.TextView title = app.current.findViewById(R.id.txtview_title);
        View channels = AppDriver.findByText(app.current.getWindow().getDecorView(), app.current.getString(R.string.c3_sync_channels));
        android.graphics.Rect t = new android.graphics.Rect();
        android.graphics.Rect c = new android.graphics.Rect();
        assertTrue(title.getGlobalVisibleRect(t) && channels.getGlobalVisibleRect(c));
        assertEquals("Skyworth STB-SK2", title.getText().toString());
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        assertFalse(t + " over " + c, android.graphics.Rect.intersects(t, c));
        app.tap(app.current.getString(R.string.c3_sync_channels));
    }
}
