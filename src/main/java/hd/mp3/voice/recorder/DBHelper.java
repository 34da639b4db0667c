/*
 * Static helpers that keep Recording rows in the default Realm in step with the audio files on
 * disk. Each helper opens its own Realm instance. saveRecording, getRecordingsCount,
 * deleteRecording and renameRecording call close after their work, while getRecording returns a
 * result read from an instance it leaves open. deleteRecording and renameRecording change the file
 * first and the row second.
 */
package hd.mp3.voice.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import hd.mp3.voice.recorder.Models.Recording;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.File;

public class DBHelper {

    private Realm realm;
    private static final boolean debug = true;


    DBHelper() {
        realm = Realm.getDefaultInstance();
    }

    public static long saveRecording(String filePath, String fileName, long duration) {

        // The current time in milliseconds becomes the new row's primary key and is also the
        // returned id.
        final long id = System.currentTimeMillis();

        // Access a Realm instance
        Realm realm = Realm.getDefaultInstance();

        // The write runs on a background thread, so the method logs and returns before the row
        // exists.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {

                // Create a new recording
                Recording recording = bgRealm.createObject(Recording.class, id);
                recording.setFilePath(filePath);
                recording.setFileName(fileName);
                recording.setPlaying(false);
                recording.setDuration(duration);

            }
        });
        realm.close();

        Log.v("Voice Recorder", "New Recording Saved \nFile Path: " + filePath + "\nFile Name: " + fileName + "\nDuration: " + duration + "\n");

        return id;
    }

    public static long getRecordingsCount() {
        long count;
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<Recording> query = realm.where(Recording.class);

        count = query.count();
        realm.close();

        return count;
    }

    public static void deleteRecording(final Recording recording) {

        final File filePath = new File(recording.getFilePath());

        // A missing file is skipped and the row is still removed.
        if (filePath.exists()) {
            filePath.delete();
        }
        try {
        // Access a Realm instance
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Remove the matching recording
                Recording checkRecording = realm.where(Recording.class).equalTo("dateCreated", recording.getDateCreated()).findFirst();

                checkRecording.deleteFromRealm();

            }
        });
        realm.close();
        } catch (Exception e){}
    }

    public static void renameRecording(final Recording recording, final String newName, Context mContext) {

        try {

            final File oldFile = new File(recording.getFilePath());

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            // Use default location or use one set in settings
            String newNamePath = sharedPrefs.getString("key_recordings_save_location", "") + "/"
                    + newName + ".mp3";


            File newFile = new File(newNamePath);
            // A failed rename leaves the row on the file where it still is.
            if (!oldFile.renameTo(newFile)) {
                return;
            }

            try {
                // Access a Realm instance
                Realm realm = Realm.getDefaultInstance();

                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The passed object itself is updated inside the transaction, with no
                        // lookup by dateCreated.
                        recording.setFileName(newName);
                        recording.setFilePath(newNamePath);
                    }
                });
                realm.close();
            } catch (Exception e) {}
        } catch (Error ignored) {
        }

    }

    public static Recording getRecording(long id) {

        Recording foundRecording;

        Log.v("Voice Recorder", "getRecording ID: " + id);

        try {
            // Access a Realm instance
            Realm realm = Realm.getDefaultInstance();

            // Returns null when no row has this id, or when opening Realm or querying throws.
            foundRecording = realm.where(Recording.class).equalTo("dateCreated", id).findFirst();
        } catch (Exception e){
            foundRecording = null;
        }

        return foundRecording;
    }

}
