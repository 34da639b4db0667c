/*
 * Robolectric tests of the list screen and DBHelper, plus static helpers shared with the other
 * test classes. The tests check the empty state and the default settings written on first start,
 * newest-first ordering and the fab's intent, the settings and store menu items, the exit on a
 * denied permission, and DBHelper's save, count, lookup, rename and delete. save relies on the
 * save location that RecordingListActivity stores, so each caller sets that activity up first.
 */
package hd.mp3.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.mp3.voice.recorder.Models.Recording;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordingListActivityTest {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Saves a one-byte file in the save location through DBHelper and waits for its row. */
    static Recording save(String name) throws Exception {
        // Uses the save location the list screen stores on start, so call this after the activity
        // is set up.
        File file = new File(prefs().getString("key_recordings_save_location", ""), name + ".mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        // The 2 ms wait keeps two saves made back to back from getting the same millisecond
        // creation time, which is the primary key.
        Thread.sleep(2);
        // 61000 ms is what the list shows as 01:01.
        long id = DBHelper.saveRecording(file.getPath(), name, 61000);
        // Polls every 5 ms until the row can be read back by its key.
        while (DBHelper.getRecording(id) == null) {
            Thread.sleep(5);
        }
        return DBHelper.getRecording(id);
    }

    /** A row of the list, top first, once the list has been laid out. */
    static View row(RecordingListActivity activity, int index) {
        // Runs pending main-thread work, such as adapter updates, before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerViewRecordings);
        // An exact 480 by 800 measure and layout makes RecyclerView create its child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Counts laid-out children from the top, so index 0 is the first visible row.
        return list.getChildAt(index);
    }

    static String rowName(RecordingListActivity activity, int index) {
        return ((TextView) row(activity, index).findViewById(R.id.textViewName)).getText().toString();
    }

    @Test
    public void startShowsEmptyStateAndFillsSettings() {
        RecordingListActivity activity = Robolectric.setupActivity(RecordingListActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptySateLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewRecordings).getVisibility());
        // The default save location is a folder under the app's external files directory.
        assertEquals(activity.getExternalFilesDir(null) + "/HD_MP3_Voice_Recorder/Audios",
                prefs().getString("key_recordings_save_location", ""));
        assertEquals("44100", prefs().getString("key_sample_rate_preference", ""));
        assertEquals("128", prefs().getString("key_bit_rate_preference", ""));
    }

    @Test
    public void savedRecordingsAreListedNewestFirstAndFabStartsRecorder() throws Exception {
        ActivityController<RecordingListActivity> controller = Robolectric.buildActivity(RecordingListActivity.class).setup();
        save("older");
        save("newer");
        // Pausing and resuming makes the list reload with both saved rows.
        RecordingListActivity activity = controller.pause().resume().get();
        assertEquals(View.GONE, activity.findViewById(R.id.emptySateLayout).getVisibility());
        assertEquals("newer", rowName(activity, 0));
        assertEquals("older", rowName(activity, 1));
        // 61000 ms divided by 1000 is 61 s, formatted as 01:01.
        assertEquals("01:01", ((TextView) row(activity, 0).findViewById(R.id.textViewDuration)).getText().toString());

        activity.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), started.getComponent().getClassName());
        // The recorder intent carries the current number of recordings, here 2.
        assertEquals(2, started.getIntExtra("NUMBER_OF_RECORDINGS", -1));
    }

    @Test
    public void menuOpensSettingsAndStorePage() {
        RecordingListActivity activity = Robolectric.setupActivity(RecordingListActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(screen.findPreference("key_sample_rate_preference"));
        assertNotNull(screen.findPreference("key_bit_rate_preference"));
        assertNotNull(screen.findPreference("key_recordings_save_location"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page is opened with a view intent for this app's package.
        assertEquals("https://play.google.com/store/apps/details?id=hd.mp3.voice.recorder", rate.getDataString());
    }

    @Test
    public void deniedPermissionsShowToastAndFinish() {
        RecordingListActivity activity = Robolectric.setupActivity(RecordingListActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int granted = PackageManager.PERMISSION_GRANTED;
        // With every permission granted the screen stays open.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertFalse(activity.isFinishing());
        // One denial out of two is enough to show the toast and finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.app_premissions_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dbHelperSavesCountsRenamesAndDeletes() throws Exception {
        Robolectric.setupActivity(RecordingListActivity.class);
        Recording recording = save("memo");
        File oldFile = new File(recording.getFilePath());
        assertEquals(1, DBHelper.getRecordingsCount());
        assertEquals(61000, recording.getDuration());
        // An unknown key such as 42 returns null.
        assertNull(DBHelper.getRecording(42));

        // A name containing a slash is refused, and the stored path stays as it was.
        DBHelper.renameRecording(recording, "no/such", RuntimeEnvironment.getApplication());
        assertEquals(oldFile.getPath(), recording.getFilePath());

        DBHelper.renameRecording(recording, "talk", RuntimeEnvironment.getApplication());
        File renamed = new File(prefs().getString("key_recordings_save_location", ""), "talk.mp3");
        assertFalse(oldFile.exists());
        assertTrue(renamed.exists());
        // Reloads by key to confirm the new name is stored in the database, not only set on this
        // object.
        assertEquals("talk", DBHelper.getRecording(recording.getDateCreated()).getFileName());
        assertEquals(renamed.getPath(), recording.getFilePath());

        // Deleting removes both the file and the row.
        DBHelper.deleteRecording(recording);
        assertFalse(renamed.exists());
        assertEquals(0, DBHelper.getRecordingsCount());
    }
}
