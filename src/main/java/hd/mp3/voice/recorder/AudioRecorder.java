package hd.mp3.voice.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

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
    /**
     * Handler() binds to the looper of the thread that constructs this object, so it must be built
     * on a thread that has one. The duration updates below run on that thread.
     */
    final Handler handler = new Handler();
    public long startTime;
    public long recordingDuration;
    public boolean isPaused;
    private String fileName;
    private String filePath;
    private int pauseCounter;
    private boolean debug = true;


    private static final int RECORDER_SAMPLERATE = 16000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;


    AudioRecorder() {
        AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    }

    @Override
    public void startRecording() {

    }

    @Override
    public void pauseRecording() {

    }

    @Override
    public void resumeRecording() {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void saveRecording() {

    }

    private AudioRecord recorder = null;
    private Thread recordingThread = null;
    private boolean isRecording = false;

    @Override
    public boolean isRecording() {
        return false;
    }

    /**
     * Builds the task that refreshes recordingDuration but does not schedule it. elapsedRealtime
     * keeps counting through deep sleep.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                // Update the elapsed duration on the handler's thread
                handler.post(new Runnable() {
                    public void run() {

                        // Time since the current start plus earlier segments. For example, 3000 ms
                        // since startTime with 5000 ms recorded before a pause gives 8000 ms.
                        recordingDuration = SystemClock.elapsedRealtime() - startTime + previousRecordingDuration;
                    }
                });
            }
        };
    }

}
