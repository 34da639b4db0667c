/*
 * Robolectric tests of the adapter's playback, waveform capture, rename and delete, and of
 * AudioVisualizer's bar sizing. setUp saves two recordings, registers each file with
 * ShadowMediaPlayer as 60 seconds long so MediaPlayer can prepare it, and pauses and resumes the
 * list so it reloads; rows come newest first, so row 0 is newer. A shadow supplies the
 * Visualizer's capture size range, and the playback test pushes one capture by hand to check that
 * the bytes reach the view and that the bar width follows from its width.
 */
package hd.mp3.voice.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import hd.mp3.voice.recorder.Models.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAdapterTest.ShadowVisualizerDevice.class)
public class RecordingAdapterTest {

    /** The host's audio device: Robolectric's Visualizer answers no capture sizes of its own. */
    @Implements(Visualizer.class)
    public static class ShadowVisualizerDevice extends ShadowVisualizer {
        /**
         * setPlayer asks for index 1, so captures are 1024 bytes, the same length as the test
         * waveform.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }
    }

    private ActivityController<RecordingListActivity> controller;
    private RecordingListActivity activity;
    private Recording older, newer;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(RecordingListActivity.class).setup();
        older = RecordingListActivityTest.save("older");
        newer = RecordingListActivityTest.save("newer");
        for (Recording recording : new Recording[]{older, newer}) {
            // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay, so prepare
            // succeeds at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getFilePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Pausing and resuming makes the list reload and show both rows.
        activity = controller.pause().resume().get();
    }

    private RecordingAdapter adapter() {
        return (RecordingAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerViewRecordings)).getAdapter();
    }

    private Button playButton(int row) {
        return RecordingListActivityTest.row(activity, row).findViewById(R.id.playButton);
    }

    private AudioVisualizer visualizer(int row) {
        return RecordingListActivityTest.row(activity, row).findViewById(R.id.visualizer);
    }

    @Test
    public void playShowsWaveformSwitchesAndStopsOnPause() {
        // Row 0 is newer because the list is ordered newest first.
        playButton(0).performClick();
        assertTrue(adapter().isPlaying);
        assertTrue(newer.isPlaying());
        assertEquals("Stop", playButton(0).getText().toString());
        AudioVisualizer visualizer = visualizer(0);
        assertEquals(View.VISIBLE, visualizer.getVisibility());
        assertEquals(View.GONE, visualizer(1).getVisibility());

        byte[] wave = new byte[1024];
        // visualizer.visualizer is the Visualizer setPlayer created; its shadow lets the test
        // supply the data.
        ShadowVisualizer shadow = shadowOf(visualizer.visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                System.arraycopy(wave, 0, waveform, 0, waveform.length);
                // 0 is the Visualizer success status.
                return 0;
            }
        });
        // Once the capture fires, bytes holds the same contents as wave.
        shadow.triggerDataCapture();
        assertArrayEquals(wave, visualizer.bytes);
        // The 500 px width set here is what the bar count and stroke width are computed from.
        visualizer.layout(0, 0, 500, 100);
        visualizer.draw(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)));
        // 50 bars 10 px apart, drawn 6 px wide.
        assertEquals(6f, visualizer.paint.getStrokeWidth(), 0);

        // One tap on another row both stops newer and starts older.
        playButton(1).performClick();
        assertFalse(newer.isPlaying());
        assertTrue(older.isPlaying());
        assertEquals("Play", playButton(0).getText().toString());
        assertEquals("Stop", playButton(1).getText().toString());

        // Pausing the list screen must end playback and clear the stored flag.
        controller.pause();
        assertFalse(adapter().isPlaying);
        assertFalse(older.isPlaying());
    }

    private void longPressChoose(int row, int item) {
        RecordingListActivityTest.row(activity, row).performLongClick();
        // Picks an entry from the long-press menu by its index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void rename(int row, String name) {
        longPressChoose(row, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work and the rebind finish before rows are read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void renameAndDeleteThroughLongPress() {
        File oldFile = new File(newer.getFilePath());
        // Two spaces trim to an empty name, which is ignored: the file stays and the name is
        // unchanged.
        rename(0, "  ");
        assertTrue(oldFile.exists());
        assertEquals("newer", RecordingListActivityTest.rowName(activity, 0));

        rename(0, "memo");
        // Renaming moves the file to the new name plus .mp3 in the same folder.
        File renamed = new File(oldFile.getParent(), "memo.mp3");
        assertFalse(oldFile.exists());
        assertTrue(renamed.exists());
        assertEquals("memo", RecordingListActivityTest.rowName(activity, 0));

        // Deleting removes the file as well, leaving only older in the list.
        longPressChoose(0, 1);
        assertFalse(renamed.exists());
        assertEquals(1, adapter().getItemCount());
        assertEquals("older", RecordingListActivityTest.rowName(activity, 0));
    }

    @Test
    public void setDensityClamps() {
        AudioVisualizer visualizer = new AudioVisualizer(activity);
        // A waveform set directly, with no player, is enough to draw.
        visualizer.bytes = new byte[1024];
        visualizer.layout(0, 0, 1000, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
        // 5 and 300 lie outside the density range the visualizer accepts; the expected widths show
        // each is clamped, to 10 bars and to 250 bars.
        visualizer.setDensity(5);
        visualizer.draw(canvas);
        // 10 bars: 1000 / 10 - 4.
        assertEquals(96f, visualizer.paint.getStrokeWidth(), 0);
        visualizer.setDensity(300);
        visualizer.draw(canvas);
        // 250 bars with no gap: 1000 / 250 - 0.
        assertEquals(4f, visualizer.paint.getStrokeWidth(), 0);
    }
}
