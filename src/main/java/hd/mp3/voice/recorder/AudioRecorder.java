/*
 * Tracks how long a recording has run, across pauses, while RecorderService does the recording
 * itself. startRecording asks the service to start. Only if the service's isRecording flag then
 * reads true does it begin a timer whose task posts to handler every 100 ms, setting
 * recordingDuration to the segment's elapsed time plus previousRecordingDuration. pauseRecording
 * folds the segment into that sum and keeps it as the base for the next segment. stopRecording and
 * saveRecording freeze the total and hand it to the service with a save flag.
 */
package hd.mp3.voice.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder implements IAudioRecorder {

    private ArrayList<String> audioFilePaths = new ArrayList<>();
    private DBHelper dbHelper;
    private long previousRecordingDuration;
    private MediaRecorder mRecorder;
    private Timer timer;
    private TimerTask timerTask;
    final Handler handler = new Handler();
    public long startTime;
    public long recordingDuration;
    public boolean isPaused;
    private String fileName;
    private String filePath;
    private int pauseCounter;
    private boolean debug = true;
    private final RecorderService recorderService;


    private static final int RECORDER_SAMPLERATE = 16000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;


    AudioRecorder(RecorderService recorderService) {
        this.recorderService = recorderService;
        AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    }

    @Override
    public void startRecording() {
        try {
            // An IOException from the service is only logged; the isRecording check below decides
            // whether timing starts.
            recorderService.startRecording();
        } catch (IOException e) {
            Log.v("Voice Recorder", "startRecording Error" + e);
        }
        if (!isRecording()) {
            return;
        }
        // A new recording counts from zero rather than continuing the last one.
        previousRecordingDuration = 0;
        isPaused = false;
        startTimer();
    }

    @Override
    public void pauseRecording() {
        recorderService.pauseRecording();
        // stopTimer runs while isPaused is still false, so the finished segment is added in.
        // Example: after 3000 ms recordingDuration is 3000, kept here as the base; 2000 ms after
        // resuming the total reads 5000.
        stopTimer();
        previousRecordingDuration = recordingDuration;
        isPaused = true;
    }

    @Override
    public void resumeRecording() {
        recorderService.resumeRecording();
        isPaused = false;
        startTimer();
    }

    @Override
    public void stopRecording() {
        stopTimer();
        // false tells the service to stop without creating a database row.
        recorderService.stopRecording(false, recordingDuration);
    }

    @Override
    public void saveRecording() {
        stopTimer();
        recorderService.stopRecording(true, recordingDuration);
    }

    /** A segment starts now; recordingDuration is refreshed every 100 ms. */
    private void startTimer() {
        startTime = SystemClock.elapsedRealtime();
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 0, 100);
    }

    /** Ends the running segment, counting it into recordingDuration unless paused. */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops updates the timer has already posted, so none lands after the total is frozen.
        handler.removeCallbacksAndMessages(null);
        if (!isPaused) {
            // When stopping from a pause, recordingDuration already holds the total and startTime
            // is stale, so recomputing would also count the paused time.
            recordingDuration = SystemClock.elapsedRealtime() - startTime + previousRecordingDuration;
        }
    }

    private AudioRecord recorder = null;
    private Thread recordingThread = null;
    private boolean isRecording = false;

    @Override
    public boolean isRecording() {
        return recorderService.isRecording;
    }

    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                // Update the elapsed duration on the handler's thread
                handler.post(new Runnable() {
                    public void run() {

                        recordingDuration = SystemClock.elapsedRealtime() - startTime + previousRecordingDuration;
                    }
                });
            }
        };
    }

}
