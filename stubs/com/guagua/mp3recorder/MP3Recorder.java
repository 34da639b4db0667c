// Stand-in for the MP3 recorder library (not served): records the microphone through
// android.media.AudioRecord, mono, and encodes it with jump3r's LAME encoder into the destination file.
// Only the members that RecorderService calls.
package com.guagua.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private final int sampleRate;
    private final int bitRate;
    private final int quality;
    private final PCMFormat pcmFormat;
    private final File destFile;
    private AudioRecord audioRecord;
    private FileOutputStream output;
    private LameEncoder encoder;
    private Thread thread;
    private volatile boolean recording;
    private volatile boolean paused;

    private MP3Recorder(Builder builder) {
        sampleRate = builder.sampleRate;
        bitRate = builder.bitRate;
        quality = builder.quality;
        pcmFormat = builder.pcmFormat;
        destFile = builder.destFile;
    }

    public void start() throws IOException {
        output = new FileOutputStream(destFile);
        encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 8 * pcmFormat.bytesPerFrame, 1, true, false),
                bitRate, LameEncoder.CHANNEL_MODE_MONO, quality, false);
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, pcmFormat.audioFormat),
                encoder.getPCMBufferSize());
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                pcmFormat.audioFormat, bufferSize);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(() -> {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            try {
                while (recording) {
                    int read = audioRecord.read(pcm, 0, pcm.length);
                    if (read > 0 && !paused) {
                        output.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                    }
                }
                output.write(mp3, 0, encoder.encodeFinish(mp3));
            } catch (IOException ignored) {
            }
        });
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Does nothing when start failed. */
    public void stop() {
        if (thread == null) {
            return;
        }
        recording = false;
        try {
            thread.join();
            output.close();
        } catch (InterruptedException | IOException ignored) {
        }
        encoder.close();
        audioRecord.stop();
        audioRecord.release();
    }

    public static class Builder {
        private int sampleRate = 44100;
        private int bitRate = 128;
        private int quality = LameEncoder.QUALITY_MIDDLE;
        private PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
        private File destFile;

        public Builder withSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder withBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder Quality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder withPcmFormat(PCMFormat pcmFormat) {
            this.pcmFormat = pcmFormat;
            return this;
        }

        public Builder withDestFile(File destFile) {
            this.destFile = destFile;
            return this;
        }

        public MP3Recorder build() {
            return new MP3Recorder(this);
        }
    }
}
