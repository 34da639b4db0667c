/*
 * Binds Realm recordings to list rows and owns the one MediaPlayer and the one AudioVisualizer
 * attached to it. Playback state is held in mediaPlayer, playingRecording, isPlaying and the
 * stored playing flag on the Recording, which onBindViewHolder reads to choose which row shows
 * Stop and the waveform. startPlaying and stopPlaying both end with notifyDataSetChanged, so the
 * rebind moves the visualizer onto the playing row. A long press offers rename or delete, both
 * carried out through DBHelper.
 */
package hd.mp3.voice.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.mp3.voice.recorder.Models.Recording;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;

/**
 * Rows of saved recordings: play with a waveform, and rename or delete on a long press.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.ViewHolder> {

    private final RealmResults<Recording> recordings;
    private MediaPlayer mediaPlayer;
    /**
     * The recording whose stored flag stopPlaying must clear.
     */
    private Recording playingRecording;
    /**
     * The row view capturing the player's session; released before another takes its place.
     */
    private AudioVisualizer visualizer;
    /**
     * Kept alongside mediaPlayer; callers outside the class read it directly.
     */
    public boolean isPlaying;

    RecordingAdapter(RealmResults<Recording> recordings) {
        this.recordings = recordings;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView fileName, duration;
        final Button playButton;
        final AudioVisualizer visualizer;

        ViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.textViewName);
            duration = itemView.findViewById(R.id.textViewDuration);
            playButton = itemView.findViewById(R.id.playButton);
            visualizer = itemView.findViewById(R.id.visualizer);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Recording recording = recordings.get(position);
        holder.fileName.setText(recording.getFileName());
        holder.duration.setText(DateUtils.formatElapsedTime(recording.getDuration() / 1000));
        holder.playButton.setText(recording.isPlaying() ? R.string.stop : R.string.play);
        holder.visualizer.setVisibility(recording.isPlaying() ? View.VISIBLE : View.GONE);
        // Each rebind of the playing row releases the previous visualizer before attaching this
        // holder's, so the session has one Visualizer open at a time.
        if (recording.isPlaying()) {
            if (visualizer != null) {
                visualizer.release();
            }
            visualizer = holder.visualizer;
            visualizer.setPlayer(mediaPlayer.getAudioSessionId());
        }

        holder.playButton.setOnClickListener(v -> {
            // Read before stopPlaying clears it: tapping the playing row only stops, tapping any
            // other row stops the current one and starts this one.
            boolean wasPlaying = recording.isPlaying();
            stopPlaying();
            if (!wasPlaying) {
                startPlaying(recording);
            }
        });

        holder.itemView.setOnLongClickListener(v -> {
            Context context = v.getContext();
            new AlertDialog.Builder(context)
                    .setItems(new CharSequence[]{context.getString(R.string.rename), context.getString(R.string.delete)},
                            (dialog, which) -> {
                                // which is the index into the item array, so 0 is rename and 1 is
                                // delete.
                                if (which == 0) {
                                    rename(context, recording);
                                } else {
                                    // Stopping first releases the player and visualizer before the
                                    // recording is deleted.
                                    if (recording.isPlaying()) {
                                        stopPlaying();
                                    }
                                    DBHelper.deleteRecording(recording);
                                    notifyDataSetChanged();
                                }
                            })
                    .show();
            return true;
        });
    }

    private void rename(Context context, Recording recording) {
        EditText input = new EditText(context);
        input.setText(recording.getFileName());
        new AlertDialog.Builder(context)
                .setTitle(R.string.rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    // Trimming turns a blank entry into an empty name, which is ignored and leaves
                    // the file and row unchanged.
                    if (!name.isEmpty()) {
                        DBHelper.renameRecording(recording, name, context);
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void startPlaying(Recording recording) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recording.getFilePath());
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // The natural end of playback runs the same cleanup as a Stop tap.
        mediaPlayer.setOnCompletionListener(mp -> stopPlaying());
        mediaPlayer.start();
        isPlaying = true;
        playingRecording = recording;
        // Stored so the rebind requested next shows this row as playing.
        setPlaying(recording, true);
        notifyDataSetChanged();
    }

    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        if (playingRecording != null) {
            setPlaying(playingRecording, false);
            playingRecording = null;
        }
        isPlaying = false;
        notifyDataSetChanged();
    }

    /**
     * Opens its own Realm instance, changes the managed object inside a transaction, then closes
     * that instance.
     */
    private static void setPlaying(Recording recording, boolean playing) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> recording.setPlaying(playing));
        realm.close();
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }
}
