/*
 * Bound, sticky Android service that owns the MP3 encoder for one recording at a time.
 * startRecording reads sample and bit rates from preferences, names the file after the start time,
 * starts the encoder and goes to the foreground with a notification. pauseRecording and
 * resumeRecording forward to the encoder and swap the notification text. stopRecording leaves the
 * foreground, stops the encoder and may store a Recording row. filePath, fileName and dateCreated
 * are set by startRecording and read by stopRecording, so pause, resume and a saving stop need a
 * started recording first; clients reach the instance through ServiceBinder.getService.
 */
package hd.mp3.voice.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.guagua.mp3recorder.MP3Recorder;
import com.guagua.mp3recorder.PCMFormat;

import hd.mp3.voice.recorder.Models.Recording;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecorderService extends Service {

    private IBinder iBinder;
    private Context mContext;
    private boolean isClientBound = false;
    public boolean isRecording;
    private MP3Recorder audioRecorder;
    String filePath, fileName;
    long dateCreated;
    private NotificationManager notificationManager;
    private static final String CHANNEL_ID = "hd_mp3_voice_recorder_channel";
    private static final int NOTIFY_ID = 100;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, without redelivering
        // an intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        isClientBound = true;
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The binder is created here, before any onBind can hand it out.
        iBinder = new ServiceBinder();

        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        mContext = getApplicationContext();
    }

    public void startRecording() throws IOException {

        // Set before the encoder starts and reset below if starting fails; AudioRecorder reads
        // this flag afterwards.
        isRecording = true;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Both preferences must hold integer strings; Integer.valueOf throws NumberFormatException
        // on the empty fallback.
        int sampleRate = Integer.valueOf(sharedPrefs.getString("key_sample_rate_preference", ""));

        int bitRate = Integer.valueOf(sharedPrefs.getString("key_bit_rate_preference", ""));

        Log.v("Voice Recorder", "startRecording Sample Rate: " + sampleRate);
        Log.v("Voice Recorder", "startRecording Bit Rate: " + bitRate);

        File path = mContext.getExternalFilesDir(null);
        // This default directory is made whatever the save location preference says; the file
        // itself goes to the preference's directory.
        File filesDir = new File(path.getAbsolutePath() + "/HD_MP3_Voice_Recorder/Audios");

        if (!filesDir.exists())
            filesDir.mkdirs();

        // The start time in milliseconds names the file and later becomes the Recording's primary
        // key.
        dateCreated = Calendar.getInstance().getTime().getTime();

        // Second precision: a start at 14:05:09 gives a name ending in _14_05_09.
        fileName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(dateCreated);

        // Example: location /x/Audios gives /x/Audios/<fileName>.mp3.
        filePath = sharedPrefs.getString("key_recordings_save_location", "") + "/" + fileName + ".mp3";

        audioRecorder = new MP3Recorder.Builder()
                .withSampleRate(sampleRate)
                .withBitRate(bitRate)
                .Quality(0)
                .withPcmFormat(PCMFormat.PCM_16BIT)
                .withDestFile(new File(filePath))
                .build();

        // A start failure is logged and leaves isRecording false, with no foreground state or
        // notification.
        try {
            audioRecorder.start();
        } catch (Exception e) {
            Log.v("Voice Recorder", "Starting Audio Recorder Error" + e);
            isRecording = false;
            return;
        }

        // startForeground needs a notification and shows it under NOTIFY_ID; the notify call then
        // posts the same text under that ID, replacing rather than adding.
        startForeground(NOTIFY_ID, createNotification(getResources().getString(R.string.recording_notification)));

        notificationManager.notify(NOTIFY_ID, createNotification(getResources().getString(R.string.recording_notification)));
    }

    /**
     * Returns the saved row's id (dateCreated), or 0 when shouldSave is false.
     */
    public long stopRecording(boolean shouldSave, long duration) {

        // State, foreground and notification are cleared whether or not the recording is saved.
        isRecording = false;
        stopForeground(true);
        notificationManager.cancel(NOTIFY_ID);

        // audioRecorder is null only if startRecording never reached the builder.
        if (audioRecorder != null)
            audioRecorder.stop();


        if (shouldSave) {

            // Realm class instance
            Realm realmObj = null;

            // If the default Realm can't be opened, no row is written, yet the log and the
            // returned dateCreated still follow.
            try {
                // Access a Realm instance
                realmObj = Realm.getDefaultInstance();
            } catch (Exception e) {
            }

            if (realmObj != null) {
                realmObj.beginTransaction();

                // dateCreated is the primary key, so the row's id matches the start time in the
                // file name.
                Recording newRecording = realmObj.createObject(Recording.class, dateCreated);
                newRecording.setDuration(duration);
                newRecording.setFileName(fileName);
                newRecording.setFilePath(filePath);

                realmObj.commitTransaction();
                realmObj.close();
            }

            Log.v("Voice Recorder", "New Recording Saved \nFile Path: " + filePath + "\nFile Name: " + fileName + "\nDuration: " + duration + "\n");

            return dateCreated;

        } else return 0;

    }

    public String getFileName(){
        return this.fileName;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isClientBound = false;
        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        isClientBound = true;
    }

    public class ServiceBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    public void pauseRecording() {
        // Needs a prior startRecording; audioRecorder is otherwise null.
        audioRecorder.pause();
        notificationManager.notify(NOTIFY_ID, createNotification(getResources().getString(R.string.paused_notification)));
    }

    public void resumeRecording() {
        audioRecorder.resume();
        notificationManager.notify(NOTIFY_ID, createNotification(getResources().getString(R.string.recording_notification)));
    }

    private Notification createNotification(String desc) {

        // Android 8.0 (API level 26) or higher we need to use a Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createChannel runs for each notification on API 26+; creating a channel whose ID
            // already exists does not add another.
            createChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                mContext, CHANNEL_ID);

        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle())
                .setSmallIcon(R.drawable.ic_mic_icon_vector)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(desc)
                .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

        return notificationBuilder.build();
    }

    // For Android 8.0 (API level 26) or higher.
    private void createChannel() {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        String name = "HD MP3 Voice Recorder Channel";
        String description = "HD MP3 Voice Recorder Controls";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel =
                new NotificationChannel(CHANNEL_ID, name, importance);

        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        // Public visibility shows the full notification on the lock screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }
}
