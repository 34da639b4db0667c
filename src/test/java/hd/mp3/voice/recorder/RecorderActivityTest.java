/*
 * Robolectric tests of recording from the list screen through RecorderActivity. setUp feeds a
 * synthetic microphone, builds the list screen and hands one hand-built RecorderService to every
 * bind, so openRecorder can follow the list's fab into a recorder whose service connects once the
 * main looper idles. The tests check the record button labels, the notification text, the saved
 * row's name, path and duration, the header of the written MP3, and that a failed start or an
 * unsaved exit leaves nothing behind.
 */
package hd.mp3.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.View;
import android.widget.Button;

import hd.mp3.voice.recorder.Models.Recording;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<RecordingListActivity> list;

    @Before
    public void setUp() {
        // The microphone: a 440 Hz tone, paced like a real device.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // i is a byte offset, so sample n sits at i = 2n and gets sin(2π·440·n/16000), a
                // 440 Hz tone at 16000 Hz; each short is written low byte first and an amplitude
                // of 8000 stays within range.
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    short sample = (short) (8000 * Math.sin(i * Math.PI * 440 / 16000));
                    audioData[offsetInBytes + i] = (byte) sample;
                    audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
                }
                try {
                    // Sleeping 10 ms per read keeps the recording thread from spinning through
                    // reads with no real time passing.
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                // Reports every requested byte as read.
                return sizeInBytes;
            }
        });
        list = Robolectric.buildActivity(RecordingListActivity.class).setup();
        RecorderService service = Robolectric.setupService(RecorderService.class);
        // Makes RecorderActivity's bindService receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class), service.onBind(null));
    }

    private ActivityController<RecorderActivity> openRecorder() {
        list.get().findViewById(R.id.fab).performClick();
        ActivityController<RecorderActivity> recorder = Robolectric.buildActivity(RecorderActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        // Runs the queued connection so audioRecorder is set before a test clicks.
        ShadowLooper.idleMainLooper();
        return recorder;
    }

    private String notificationText() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Reads the text extra of the notification posted under id 100.
        return shadowOf(manager).getNotification(100).extras.getString("android.text");
    }

    /** Clicks and returns the clock just before the click. */
    private static long click(View view) {
        // Read before the click so each timestamp matches the moment the click lands.
        long now = SystemClock.elapsedRealtime();
        view.performClick();
        return now;
    }

    @Test
    public void recordPauseResumeSaveAddsRowAtSetSampleRate() throws Exception {
        // Choosing 16000 Hz stores it in the shared preferences the recorder reads; the header
        // check further on depends on it.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((ListPreference) settings.findPreference("key_sample_rate_preference")).setValue("16000");

        RecorderActivity activity = openRecorder().get();
        Button record = activity.findViewById(R.id.recordButton);
        long started = click(record);
        assertEquals(activity.getString(R.string.recording_notification), notificationText());
        // The sleep lets the recording thread run, while idling the looper advances the clock the
        // duration is taken from.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        long paused = click(record);
        assertEquals(activity.getString(R.string.resume), record.getText().toString());
        assertEquals(activity.getString(R.string.paused_notification), notificationText());
        // These 5 seconds are spent paused and must not count toward the duration.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        long resumed = click(record);
        assertEquals(activity.getString(R.string.pause), record.getText().toString());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        long saved = click(activity.findViewById(R.id.saveButton));

        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(1, DBHelper.getRecordingsCount());
        Recording row = Realm.getDefaultInstance().where(Recording.class).findFirst();
        // The file name is the creation time formatted down to the second.
        assertEquals(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(row.getDateCreated()), row.getFileName());
        assertEquals(RecordingListActivityTest.prefs().getString("key_recordings_save_location", "") + "/"
                + row.getFileName() + ".mp3", row.getFilePath());
        // With 3000 ms idled before the pause and 2000 ms after the resume, this comes to about
        // 5000 ms, leaving out the 5000 ms spent paused.
        assertEquals(paused - started + saved - resumed, row.getDuration());
        // An MPEG-2 layer III frame header at 16000 Hz: sync, version 2, sample rate index 2.
        byte[] mp3 = Files.readAllBytes(new File(row.getFilePath()).toPath());
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xF0, mp3[1] & 0xF8);
        assertEquals(2, (mp3[2] >> 2) & 3);

        // Pausing and resuming the list makes it reload, so the new row appears first.
        list.pause().resume();
        assertEquals(row.getFileName(), RecordingListActivityTest.rowName(list.get(), 0));
    }

    @Test
    public void failedStartIsNotShownAsRecording() {
        Button record = openRecorder().get().findViewById(R.id.recordButton);
        // Pointing the save location at a folder that does not exist makes the start fail.
        RecordingListActivityTest.prefs().edit().putString("key_recordings_save_location", app.getFilesDir() + "/missing").commit();
        record.performClick();
        // The label stays on record because the failed start never reports recording.
        assertEquals(app.getString(R.string.record), record.getText().toString());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void leavingUnsavedAddsNoRow() {
        ActivityController<RecorderActivity> recorder = openRecorder();
        ((Button) recorder.get().findViewById(R.id.recordButton)).performClick();
        // Destroying without saving goes through onDestroy, which stops the recorder without
        // writing a row.
        recorder.pause().stop().destroy();
        assertEquals(0, DBHelper.getRecordingsCount());
    }
}
