/*
 * Starts RecorderService and binds to it, wrapping the bound service in an AudioRecorder once the
 * connection arrives; until then both buttons do nothing. The record button moves between start,
 * pause and resume according to the recorder's state, while a self-posting Runnable refreshes the
 * elapsed time. Save works only while a recording is under way and closes the screen. onDestroy
 * stops an unsaved recording, unbinds and stops the service.
 */
package hd.mp3.voice.recorder;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Records a new recording through RecorderService: one button records, pauses and resumes, another
 * saves. Leaving the screen unsaved discards the recording.
 */
public class RecorderActivity extends AppCompatActivity implements ServiceConnection {

    private AudioRecorder audioRecorder;
    private Intent serviceIntent;
    private Button recordButton;
    private TextView timeText;

    /**
     * Reposts itself every 500 ms until onDestroy removes it; the duration is in milliseconds, so
     * 65000 shows as 01:05.
     */
    private final Runnable showTime = new Runnable() {
        @Override
        public void run() {
            timeText.setText(DateUtils.formatElapsedTime(audioRecorder.recordingDuration / 1000));
            timeText.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        recordButton = findViewById(R.id.recordButton);
        timeText = findViewById(R.id.timeText);

        serviceIntent = new Intent(this, RecorderService.class);
        // Started as well as bound, so the service's life is not tied to the binding alone;
        // onDestroy calls stopService to end it.
        startService(serviceIntent);
        bindService(serviceIntent, this, BIND_AUTO_CREATE);

        recordButton.setOnClickListener(v -> {
            if (audioRecorder == null) {
                return;
            }
            if (!audioRecorder.isRecording()) {
                audioRecorder.startRecording();
                // startRecording can fail, for example when the save folder is missing, so the
                // clock and label change only if the recorder now reports recording.
                if (audioRecorder.isRecording()) {
                    timeText.post(showTime);
                    recordButton.setText(R.string.pause);
                }
            } else if (audioRecorder.isPaused) {
                // Reached only while recording, so isPaused splits the recording state into paused
                // and active.
                audioRecorder.resumeRecording();
                recordButton.setText(R.string.pause);
            } else {
                audioRecorder.pauseRecording();
                recordButton.setText(R.string.resume);
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(v -> {
            // Save does nothing before the first start.
            if (audioRecorder != null && audioRecorder.isRecording()) {
                audioRecorder.saveRecording();
                Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binding completes asynchronously, so this can run after onCreate has returned and the
        // buttons check for null meanwhile.
        audioRecorder = new AudioRecorder(((RecorderService.ServiceBinder) service).getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audioRecorder = null;
    }

    @Override
    protected void onDestroy() {
        // Removed first so showTime cannot run again once the recorder is torn down.
        timeText.removeCallbacks(showTime);
        if (audioRecorder != null && audioRecorder.isRecording()) {
            // stopRecording, not saveRecording, so no row is written for this take.
            audioRecorder.stopRecording();
        }
        unbindService(this);
        stopService(serviceIntent);
        super.onDestroy();
    }
}
