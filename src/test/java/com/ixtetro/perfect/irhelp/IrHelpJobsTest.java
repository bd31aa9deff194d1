/*
 * Drives the remote-help screens through AppDriver and checks the outcome in the server's tables
 * or the phone's database. openHub launches the app, logs in and taps through the Mine tab into
 * IrHelpMainActivity; each test then taps lists, dialogs or sends events and reads help_requests,
 * accounts or user_remotes rows. IR sends are caught by ShadowIrEmitter, whose static pattern list
 * is cleared before each test. The id lookups scan a server table linearly and return null on a
 * miss; the tap helpers search the current window's view tree depth first and fail with the shown
 * texts when nothing matches.
 */
package com.ixtetro.perfect.irhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.Event;
import com.elnotra.db.DbManager;
import com.elnotra.util.IrSenderTest;
import com.ixtetro.icontrol.AddSceneActivity;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.PhotoPreviewActivity;
import com.ixtetro.icontrol.PhotoSelectActivity;
import com.elnotra.util.RemoteManager;
import com.ixtetro.icontrol.PureMachineTypeSelectActivity;
import com.ixtetro.icontrol.WantOtherRemoteInfoActivity;
import com.ixtetro.icontrol.WantRemoteResponseActivity;
import com.ixtetro.icontrol.WantremoteActivity;
import com.ixtetro.perfect.irhelp.test.recommend.RecommendTestRemoteActivity;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.R;
import com.elnotra.util.VariableManager;
import com.ixtetro.perfect.irhelp.main.IrHelpMainActivity;
import com.ixtetro.perfect.irhelp.response.other.OtherResponseActivity;
import com.ixtetro.perfect.irhelp.response.self.MyResponseActivity;
import com.ixtetro.perfect.irhelp.test.response.RemoteTestMainActivity;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The help requests for remotes, from the Mine tab's help entry: the hub and its tabs, the user's
 * own requests and their answers, another user's request answered and rewarded, an answer tested
 * by its keys and kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrSenderTest.ShadowIrEmitter.class)
public class IrHelpJobsTest {

    /**
     * Built in setUp and closed in tearDown; every helper reads app.current, so they work only
     * after a screen is open.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(false);
        // patterns is static, so without this clear an earlier test's sends would count in the
        // size check of answerTestedByItsKeysAndKept.
        IrSenderTest.ShadowIrEmitter.patterns.clear();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Logs in against the stand-in server's users as the app's login screen does (LoginClient.login,
     * then the user kept by VariableManager), then opens the hub from the Mine tab's help entry.
     */
    private Activity openHub(String phone, String password) throws Exception {
        // The taps below need a screen to act on, so the app is launched before the login.
        app.launch();
        app.logIn(phone, "", password);
        app.tap("Mine");
        app.tap("IR help");
        assertEquals(IrHelpMainActivity.class, app.current.getClass());
        return app.current;
    }

    /**
     * Linear scan of help_requests by numeric id; null on a miss makes a later getIntValue or
     * getJSONArray call throw.
     */
    private JSONObject help(long id) {
        for (Object o : app.server.table("help_requests")) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The hub's others' library lists the open requests of other users, not the user's own. */
    @Test
    public void hubListsOtherUsersRequests() throws Exception {
        // KFR-35GW belongs to the second account (see myRequestsTabListsMine), so the first
        // account sees it among others' requests while LED55 must not appear.
        openHub("13800000001", "remote123");
        app.tap("Others' requests");
        assertTrue(app.shows("KFR-35GW"));
        assertFalse(app.shows("LED55"));
    }

    /** My requests tab lists the user's own requests with their answers. */
    @Test
    public void myRequestsTabListsMine() throws Exception {
        openHub("13800000002", "mei2024");
        app.tap("My requests");
        // findContaining matches a part of a longer row text and fails by itself, listing the
        // shown texts, when nothing matches.
        assertTrue(findContaining("KFR-35GW").length() > 0);
        assertFalse(app.texts().toString().contains("LED55"));
    }

    /** One of my requests opens with the answers others gave. */
    @Test
    public void myRequestOpensWithItsAnswers() throws Exception {
        openHub("13800000002", "mei2024");
        app.tap("My requests");
        tapContaining("KFR-35GW");
        assertEquals(MyResponseActivity.class, app.current.getClass());
        assertTrue(findContaining("user1001").length() > 0);
    }

    /** Raising the reward with more gold sand than the user has is refused; nothing moves. */
    @Test
    public void rewardBeyondTheUsersGoldSandIsRefused() throws Exception {
        openHub("13800000002", "mei2024");
        app.tap("My requests");
        tapContaining("KFR-35GW");
        app.tap("Reward more");
        // The confirm button is pressed with the default amount; the dialog holding btn_get that
        // follows is the refusal.
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_get));
        // Seeded values: request 1 holds 20 sand and account 1002 holds 8; both unchanged shows
        // nothing moved.
        assertEquals(20, help(1).getIntValue("sand"));
        assertEquals(8, account(1002).getIntValue("sand"));
    }

    /** Another user's request is rewarded with gold sand and answered with a DIY remote. */
    @Test
    public void othersRequestRewardedAndAnswered() throws Exception {
        openHub("13800000001", "remote123");
        app.tap("Others' requests");
        tapRow("KFR-35GW");
        assertEquals(OtherResponseActivity.class, app.current.getClass());
        // Worked numbers: request 1 goes from 20 to 40, and account 1001 from 30 to 10 (the 30 is
        // implied by requestPublishedWithAPhoto, where a reward of 5 leaves 25).
        app.tap("Reward 20");
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals(40, help(1).getIntValue("sand"));
        assertEquals(10, account(1001).getIntValue("sand"));

        // The DIY steps end by posting the remote written (DiyStepFourActivity, event 301).
        Remote diy = JSON.parseObject(JSON.toJSONString(remoteRow("10006")), Remote.class);
        // Row 10006 is copied through JSON into a Remote, then given id 90001 and author 1001, so
        // the recorded response can be told apart from the seeded row.
        diy.setId("90001");
        diy.setAuthor_id(1001);
        diy.setUploaded(false);
        Event done = new Event();
        done.setId(301);
        done.setObject(diy);
        // Kept before the event because the answering screen finishes and app.current may change
        // after follow().
        Activity answering = app.current;
        // follow() runs between the send and the reads so the checks see the app's reaction to the
        // event.
        done.send();
        app.follow();
        JSONArray responses = help(1).getJSONArray("responses");
        // The newest response is the last element, so the check does not depend on how many
        // answers were seeded.
        assertEquals("90001", responses.getJSONObject(responses.size() - 1).getString("remote_id"));
        assertEquals(1001, responses.getJSONObject(responses.size() - 1).getLongValue("user_id"));
        assertTrue(answering.isFinishing());
        assertEquals("Remote sent. Thanks for your help!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** An answer's keys are sent as IR; kept, the remote is in the scene and the server knows. */
    @Test
    public void answerTestedByItsKeysAndKept() throws Exception {
        openHub("13800000002", "mei2024");
        app.tap("My requests");
        tapContaining("KFR-35GW");
        tapContaining("user1001");
        assertEquals(RemoteTestMainActivity.class, app.current.getClass());
        RecyclerView keys = app.current.findViewById(R.id.recycler_key);
        // The key list may still be empty when the screen opens, so the test waits for a child
        // before clicking the first key.
        AppDriver.until(() -> keys.getChildCount() > 0);
        app.click(keys.getChildAt(0));
        // One pattern for one click; the list was empty after setUp.
        assertEquals(1, IrSenderTest.ShadowIrEmitter.patterns.size());
        app.tap("Valid");
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // confirm_response_id on the first reward_users entry records which answer was accepted.
        assertEquals(1, help(1).getJSONArray("reward_users").getJSONObject(0).getLongValue("confirm_response_id"));
        assertGoesToTheScene("10031");
    }

    /**
     * The remote is stored on the phone and joins the current scene; with no scene yet the new
     * scene's screen opens with it chosen.
     */
    private void assertGoesToTheScene(String remoteId) {
        // The remote must be stored on the phone in both branches; when AddSceneActivity opened it
        // travels only as the selected id extra, otherwise the main screen's current scene must
        // list it.
        assertNotNull(DbManager.getInstance().getRemoteById(remoteId));
        if (app.current instanceof AddSceneActivity) {
            assertEquals(remoteId, app.current.getIntent().getStringExtra("intent_params_selected_remote_id"));
        } else {
            assertEquals(BaseRemoteActivity.class, app.current.getClass());
            // The |= loop keeps going after a match, so the result is true if any remote of the
            // scene has the id.
            boolean inScene = false;
            for (Remote r : RemoteManager.getInstance().getCurrentScene().getRemotes()) {
                inScene |= remoteId.equals(r.getId());
            }
            assertTrue(inScene);
        }
    }

    /** Recommended remotes are paged by their keys' test; the one used is stored on the phone. */
    @Test
    public void recommendedRemoteUsed() throws Exception {
        openHub("13800000001", "remote123");
        // Rows 10029 and 10030 go to the screen in this order as a JSON array string, so the first
        // page shows YBHA1F and Invalid moves on to YBHA2F.
        JSONArray remotes = new JSONArray();
        remotes.add(remoteRow("10029"));
        remotes.add(remoteRow("10030"));
        Intent intent = new Intent(app.current, RecommendTestRemoteActivity.class);
        intent.putExtra(RecommendTestRemoteActivity.EXTRA_REMOTES, remotes.toJSONString());
        app.current.startActivity(intent);
        app.follow();
        assertEquals(RecommendTestRemoteActivity.class, app.current.getClass());
        assertTrue(app.shows("YBHA1F"));
        app.tap("Invalid");
        assertTrue(app.shows("YBHA2F"));
        app.tap("Valid");
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertGoesToTheScene("10030");
        // The remote marked Invalid must not be stored; only the kept one reaches the phone
        // database.
        assertEquals(null, DbManager.getInstance().getRemoteById("10029"));
    }

    /**
     * Starts WantremoteActivity on top of the current screen and returns the instance, so a test
     * can later compare it with assertSame.
     */
    private Activity openWantRemote() throws Exception {
        app.current.startActivity(new Intent(app.current, WantremoteActivity.class));
        app.follow();
        assertEquals(WantremoteActivity.class, app.current.getClass());
        return app.current;
    }

    /** A request published with type, brand, model, reward and a photo picked from the media store. */
    @Test
    public void requestPublishedWithAPhoto() throws Exception {
        openHub("13800000001", "remote123");
        Activity want = openWantRemote();
        app.tap("My requests");
        app.tap("New request");
        app.tap("Appliance type");
        assertEquals(PureMachineTypeSelectActivity.class, app.current.getClass());
        app.tap("Air conditioner");
        app.tapRow("Haier");
        // the brand list closes; the type grid stays under it
        app.back();
        // assertSame checks it is the very instance opened earlier, not a newly created copy of
        // the screen.
        assertSame(want, app.current);
        ((EditText) want.findViewById(R.id.editModel)).setText("KFR-50LW");
        ((EditText) want.findViewById(R.id.edit_contact)).setText("13800000001");

        // The photo comes from the system picker as a media store entry.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.png");
        // An 8 by 8 PNG is written so the picked media entry points at an actual image file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.path = photo.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app.tap("Add a photo of the remote");
        assertEquals(PhotoSelectActivity.class, app.current.getClass());
        // The picker intent is rebuilt with the same contract and request so receiveResult can
        // match it to the pending request; the returned URI lies under the media authority
        // registered above.
        Intent pick = new ActivityResultContracts.PickVisualMedia().createIntent(app.current, new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/1")));
        app.follow();

        // Rows are appended, so the size before Submit is the index of the new row read below.
        int helps = app.server.table("help_requests").size();
        app.tap("Submit");
        assertEquals(helps + 1, app.server.table("help_requests").size());
        JSONObject published = (JSONObject) app.server.table("help_requests").get(helps);
        // Type 2 and brand 8 come from the type and brand taps above.
        assertEquals(1001, published.getLongValue("user_id"));
        assertEquals(2, published.getIntValue("appliance_type"));
        assertEquals(8, published.getLongValue("brand_id"));
        assertEquals("KFR-50LW", published.getString("model"));
        assertEquals("13800000001", published.getString("contact"));
        assertEquals(5, published.getIntValue("sand"));
        // The default reward of 5 is charged to account 1001: 30 − 5 = 25.
        assertEquals(25, account(1001).getIntValue("sand"));
        assertTrue(published.getString("picture").startsWith("http"));
    }

    /** A request without a model is not published. */
    @Test
    public void requestWithoutAModelIsNotPublished() throws Exception {
        openHub("13800000001", "remote123");
        Activity want = openWantRemote();
        app.tap("My requests");
        app.tap("New request");
        // An Event with id 402, brand row 8 converted to a Brand, and 1 is sent in place of the
        // type and brand taps, leaving only the model empty.
        new Event(402, JSON.parseObject(JSON.toJSONString(brandRow(8)), Brand.class), 1).send();
        app.follow();
        int helps = app.server.table("help_requests").size();
        app.tap("Submit");
        // An unchanged size means Submit sent no request to the server.
        assertEquals(helps, app.server.table("help_requests").size());
    }

    /** Another user's request in the list is answered with one of the user's remotes. */
    @Test
    public void requestInTheListAnsweredWithMyRemote() throws Exception {
        openHub("13800000001", "remote123");
        // Giving account 1001 remote 10030 in user_remotes first lets the answer screen offer that
        // remote, and Submit sends it.
        JSONObject kept = new JSONObject();
        kept.put("user_id", 1001);
        kept.put("remote_id", "10030");
        app.server.table("user_remotes").add(kept);
        openWantRemote();
        tapRow("KFR-35GW");
        assertEquals(WantOtherRemoteInfoActivity.class, app.current.getClass());
        app.tap("Submit");
        JSONArray responses = help(1).getJSONArray("responses");
        assertEquals("10030", responses.getJSONObject(responses.size() - 1).getString("remote_id"));
        assertEquals(1001, responses.getJSONObject(responses.size() - 1).getLongValue("user_id"));
        assertEquals("Remote sent. Thanks for your help!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** An answer to my request is accepted: the server knows, the remote is on the phone. */
    @Test
    public void answerToMyRequestAccepted() throws Exception {
        openHub("13800000002", "mei2024");
        openWantRemote();
        app.tap("My requests");
        tapRow("KFR-35GW");
        assertEquals(WantRemoteResponseActivity.class, app.current.getClass());
        app.tap("It works");
        assertEquals(1, help(1).getJSONArray("reward_users").getJSONObject(0).getLongValue("confirm_response_id"));
        assertGoesToTheScene("10031");
    }

    /** The request's picture opens in the preview. */
    @Test
    public void requestPictureOpensInThePreview() throws Exception {
        openHub("13800000002", "mei2024");
        openWantRemote();
        app.tap("My requests");
        tapRow("KFR-35GW");
        app.tap("View the picture");
        assertEquals(PhotoPreviewActivity.class, app.current.getClass());
        // The extra is a JSON array string of picture paths; request 1's seeded picture is
        // help/1.jpg.
        assertEquals("[\"help/1.jpg\"]", app.current.getIntent().getStringExtra("PhotoUris"));
        // The preview must stay open rather than close straight away.
        assertFalse(app.current.isFinishing());
    }

    /**
     * Linear scan of the brands table by numeric id; null when no row has it.
     */
    private JSONObject brandRow(long id) {
        for (Object o : app.server.table("brands")) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The device's media store as the photo picker's answer reaches it: one picture, with its file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Content provider registered under the media authority; every query, whatever its URI or
         * projection, answers one row whose DATA column holds this static path, getType always
         * reports image/png, and insert, delete and update change nothing. The field is static so
         * the test can set it before Robolectric creates the provider, and it is shared by every
         * instance.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Accounts are keyed by user_id, not id.
     */
    private JSONObject account(long userId) {
        for (Object o : app.server.table("accounts")) {
            if (((JSONObject) o).getLongValue("user_id") == userId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Remote ids are strings, so rows are matched with equals on getString rather than a numeric
     * compare.
     */
    private JSONObject remoteRow(String id) {
        for (Object o : app.server.table("remotes")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Taps the row of the shown list that holds this text. */
    private Activity tapRow(String text) throws Exception {
        // Finds the first visible ListView showing the text, then AppDriver picks the row and taps
        // it; the assert fails early when no list shows it.
        ListView list = findList(app.current.getWindow().getDecorView(), text);
        assertNotNull("no list row shows " + text, list);
        return app.tapRow(AppDriver.rowOf(list, text));
    }

    /**
     * Depth first from the decor view; a ListView counts only if it is itself visible and holds
     * the text, and its parents' visibility is not checked.
     */
    private static ListView findList(View view, String text) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE && AppDriver.findByText(view, text) != null) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view (or its clickable parent) whose text holds this part. */
    private Activity tapContaining(String part) throws Exception {
        // The assert message lists every shown text so a failure shows what was on screen instead.
        View view = viewContaining(app.current.getWindow().getDecorView(), part);
        assertNotNull("nothing shows " + part + ": " + app.texts(), view);
        return app.click(view);
    }

    /**
     * Hidden views and everything under them are skipped; the first visible TextView in
     * depth-first order whose text contains the part is returned, so with several matches the
     * earliest in the tree wins, and TextView subclasses such as buttons count too.
     */
    private static View viewContaining(View view, String part) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(part)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewContaining(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first shown text containing the part, or throws listing all texts, so callers
     * never get null.
     */
    private String findContaining(String part) {
        for (String t : app.texts()) {
            if (t.contains(part)) {
                return t;
            }
        }
        throw new AssertionError("nothing shows " + part + ": " + app.texts());
    }
}
