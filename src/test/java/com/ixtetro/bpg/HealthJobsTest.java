package com.ixtetro.bpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.PhotoSelectActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.health.HealthMainActivity;
import com.ixtetro.perfect.irhelp.IrHelpJobsTest;
import com.ixtetro.bpg.camera.CameraDevice;
import com.ixtetro.scale.data.ScaleDataCache;
import com.ixtetro.scale.data.ScaleDataManager;
import com.ixtetro.scale.user.info.ScaleUserInfoActivity;
import com.ixtetro.scale.user.main.ScaleUserMainActivity;
import com.ixtetro.scale.user.modify.name.ModifyUserNameActivity;
import com.ixtetro.scale.user.newuser.ScaleNewUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;


/**
 * Health, from the Mine tab's health entry: a family member added, a measurement made from the
 * camera's frames, its result and its place in the history, the members and their profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The members of the user who logged in before stay in the data manager until a logout.
        ScaleDataManager.getInstance().clear();
        ScaleDataCache.getInstance().setSelectedUserId(0);
        CameraDevice.setFrameSource(null);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Logs in against the stand-in server's users as the app's login screen does (LoginClient.login,
     * then the user kept by VariableManager), then takes the Mine tab's health entry.
     */
    private Activity openHealth(String phone, String email, String password) throws Exception {
        app.launch();
        if (!(app.current instanceof BaseRemoteActivity)) {
            app.follow();
        }
        app.logIn(phone, email, password);
        app.tap("Mine", "Health");
        if (!(app.current instanceof HealthMainActivity)) {
            app.click(ShadowDialog.getLatestDialog().findViewById(R.id.iknowBtn));
        }
        assertEquals(HealthMainActivity.class, app.current.getClass());
        return app.current;
    }

    private Activity openAsAlice() throws Exception {
        return openHealth("13800000001", "", "remote123");
    }

    private JSONObject row(String table, String key, Object value) {
        for (Object o : app.server.table(table)) {
            if (value.equals(((JSONObject) o).get(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject lastRecord() {
        return (JSONObject) app.server.table("bp_records").get(app.server.table("bp_records").size() - 1);
    }

    /**
     * A fingertip on the lit lens whose blood pulses the given times a minute (below 0: no fingertip),
     * 25 frames a second for 25 seconds.
     */
    private static CameraDevice.FrameSource fingertip(final double beats) {
        return new CameraDevice.FrameSource() {
            @Override
            public byte[] frame(int index) {
                if (index >= 25 * 25) {
                    return null;
                }
                if (beats < 0) {
                    return CameraDevice.solidFrame(30, 30, 30, 40, 30);
                }
                double t = index / 25.0;
                double phase = (t * beats / 60) % 1;
                double blood = beats == 0 ? 0 : phase < 0.25 ? 0.5 - 0.5 * Math.cos(Math.PI * phase / 0.25) : Math.exp(-(phase - 0.25) * 3.5);
                double breath = Math.sin(2 * Math.PI * t * 16 / 60);
                return CameraDevice.solidFrame(210 - 8 * blood + 3 * breath, 40 - 1.5 * blood, 35 - 2.56 * blood, 40, 30);
            }

            @Override
            public int getWidth() {
                return 40;
            }

            @Override
            public int getHeight() {
                return 30;
            }

            @Override
            public double getFps() {
                return 25;
            }
        };
    }

    /** A user with no members adds one from the measuring page; the new member is measured. */
    @Test
    public void memberAddedFromTheMeasuringPageIsMeasured() throws Exception {
        openHealth("", "ann@mail.example", "annpass");
        app.tap("Measure blood oxygen and heart rate");
        Activity begin = app.current;
        assertTrue(app.shows("Guest"));
        app.click(R.id.testBtn);
        assertEquals(ScaleNewUserActivity.class, app.current.getClass());
        ((EditText) app.current.findViewById(R.id.edit_name)).setText("Grandma");
        ((EditText) app.current.findViewById(R.id.edit_birth_year)).setText("1950");
        app.tap("Save");
        JSONObject member = row("scale_members", "name", "Grandma");
        assertNotNull(member);
        assertEquals("tk-carol-1f6b44", member.getString("user_token"));
        assertTrue(app.shows("Grandma"));
        app.click(R.id.testBtn);
        assertEquals(SoftBpResultActivity.class, app.current.getClass());
        assertEquals(member.getLongValue("id"), lastRecord().getLongValue("member_id"));
    }

    /** The beats come from the camera's frames; the result shows them and the record is kept. */
    @Test
    public void measurementFromTheFramesShowsItsResultAndIsStored() throws Exception {
        CameraDevice.setFrameSource(fingertip(96));
        openAsAlice();
        app.tap("Measure blood oxygen and heart rate");
        assertTrue(app.shows("Alice"));
        int records = app.server.table("bp_records").size();
        app.click(R.id.testBtn);
        assertEquals(SoftBpResultActivity.class, app.current.getClass());
        assertEquals(records + 1, app.server.table("bp_records").size());
        JSONObject record = lastRecord();
        assertEquals(1, record.getLongValue("member_id"));
        int beats = record.getIntValue("beats");
        assertTrue("beats " + beats, Math.abs(beats - 96) <= 3);
        assertTrue(app.shows(String.valueOf(beats)));
    }

    /** Frames without a fingertip on the lens measure nothing and store nothing. */
    @Test
    public void framesWithoutAFingertipMeasureNothing() throws Exception {
        CameraDevice.setFrameSource(fingertip(-1));
        openAsAlice();
        app.tap("Measure blood oxygen and heart rate");
        int records = app.server.table("bp_records").size();
        app.click(R.id.testBtn);
        assertEquals(SoftBpMeasureActivity.class, app.current.getClass());
        assertTrue(app.shows("Cover the camera and the flash with a fingertip"));
        assertEquals(records, app.server.table("bp_records").size());
    }

    /** Share on the result shares a picture of the date and the reading. */
    @Test
    public void resultIsSharedAsAPicture() throws Exception {
        CameraDevice.setFrameSource(fingertip(96));
        openAsAlice();
        app.tap("Measure blood oxygen and heart rate");
        app.click(R.id.testBtn);
        app.tap("Share", "Share");
        Intent chooser = app.intents.get(app.intents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** The records page shows the chosen member's newest record. */
    @Test
    public void historyShowsTheNewestRecordOfTheMember() throws Exception {
        openAsAlice();
        app.tap("My records");
        assertEquals(SoftBpgMainActivity.class, app.current.getClass());
        assertTrue(app.shows("76"));
        assertTrue(app.shows("97%"));
    }

    /** The health page's principle entry opens the principle page, which tells how the measurement works. */
    @Test
    public void principlePageOpens() throws Exception {
        openAsAlice();
        app.tap(app.current.getString(R.string.principle_title));
        assertEquals(SoftBpgPrincipleActivity.class, app.current.getClass());
        assertTrue(app.shows(app.current.getString(R.string.principle_light)));
    }

    /** Another member picked on the measuring page is the one shown and remembered. */
    @Test
    public void memberPickedForTheMeasurement() throws Exception {
        openAsAlice();
        app.tap("Measure blood oxygen and heart rate");
        Activity begin = app.current;
        assertTrue(app.shows("Alice"));
        app.click(R.id.changeUserBtn);
        assertEquals(FamilyMemberSelectActivity.class, app.current.getClass());
        app.tap("Tom");
        assertTrue(app.shows("Tom"));
        assertEquals(2, ScaleDataCache.getInstance().getSelectedUserId());
    }

    /** A member's name changed on the profile is saved on the server. */
    @Test
    public void memberProfileNameChanged() throws Exception {
        openAsAlice();
        app.tap("Family members");
        assertEquals(ScaleUserMainActivity.class, app.current.getClass());
        app.tap("Lily");
        Activity info = app.current;
        assertEquals(ScaleUserInfoActivity.class, info.getClass());
        app.tap("Name");
        assertEquals(ModifyUserNameActivity.class, app.current.getClass());
        ((EditText) app.current.findViewById(R.id.edit_name)).setText("Lily Li");
        app.tap("Done");
        app.tap("Done");
        assertEquals("Lily Li", row("scale_members", "id", 3).getString("name"));
    }

    /** A member's portrait picked from the media store is uploaded and kept with the member. */
    @Test
    public void memberPortraitPickedAndUploaded() throws Exception {
        openAsAlice();
        app.tap("Family members");
        app.tap("Lily");
        Activity info = app.current;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lily.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IrHelpJobsTest.MediaStoreProvider.path = photo.getPath();
        Robolectric.setupContentProvider(IrHelpJobsTest.MediaStoreProvider.class, "media");
        app.tap("Photo");
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.text_photo));
        assertEquals(PhotoSelectActivity.class, app.current.getClass());
        Intent pick = new ActivityResultContracts.PickVisualMedia().createIntent(app.current, new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/2")));
        app.follow();
        app.tap("Done");
        String portrait = row("scale_members", "id", 3).getString("portrait");
        assertTrue(portrait, portrait != null && portrait.startsWith("http"));
    }

    /** The sex picker confirmed without a change keeps the member's sex. */
    @Test
    public void memberSexKeptWhenThePickerIsConfirmedUnchanged() throws Exception {
        openAsAlice();
        app.tap("Family members");
        app.tap("Tom");
        app.tap("Sex");
        app.tap("Ok");
        app.tap("Done");
        assertEquals(1, row("scale_members", "id", 2).getIntValue("sex"));
    }

    /** A member deleted on the profile is gone from the server. */
    @Test
    public void memberDeletedFromTheProfile() throws Exception {
        openAsAlice();
        app.tap("Family members");
        Activity profile = app.tap("Tom");
        app.tap("Delete");
        assertTrue(app.texts().toString(), app.shows("Delete user Tom?"));
        app.tap("Ok");
        assertEquals(null, row("scale_members", "id", 2));
        assertTrue(profile.isFinishing());
    }

    /** A member without a name is not added. */
    @Test
    public void memberWithoutANameIsNotAdded() throws Exception {
        openAsAlice();
        app.tap("Family members");
        int members = app.server.table("scale_members").size();
        app.tap("Add a member");
        app.tap("Save");
        assertEquals(ScaleNewUserActivity.class, app.current.getClass());
        assertFalse(app.current.isFinishing());
        assertEquals(members, app.server.table("scale_members").size());
    }
}
