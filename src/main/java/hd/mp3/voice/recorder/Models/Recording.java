/*
 * Realm model for a saved recording: where its file lives, the name shown for it, its length and
 * whether it is now playing. The primary key has a getter but no setter here, so it is filled in
 * elsewhere. Setters on a managed object run inside a Realm transaction.
 */
package hd.mp3.voice.recorder.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A saved recording, keyed by its start time in milliseconds.
 */
public class Recording extends RealmObject {

    @PrimaryKey
    private long dateCreated;
    private String filePath;
    private String fileName;
    /**
     * Milliseconds; the list divides by 1000 before formatting, so 61000 shows as 01:01.
     */
    private long duration;
    /**
     * Stored in the database so a rebind can tell which row is playing.
     */
    private boolean playing;

    public long getDateCreated() {
        return dateCreated;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
