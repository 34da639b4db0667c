/*
 * Holds the latest waveform captured from an audio session and asks for a redraw each time one
 * arrives; subclasses read bytes and paint when they draw. Every constructor runs setUp, which
 * builds the paint in the current color before calling the subclass hook init, so init can already
 * adjust paint. Capture exists only between setPlayer and release.
 */
package hd.mp3.voice.recorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view fed with the waveform of an audio session; subclasses draw bytes with paint.
 */
public abstract class BaseAudioVisualizer extends View {

    /**
     * Stays null until the first waveform capture arrives.
     */
    protected byte[] bytes;
    protected Paint paint;
    protected int color = Color.BLUE;
    Visualizer visualizer;

    public BaseAudioVisualizer(Context context) {
        super(context);
        setUp();
    }

    public BaseAudioVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public BaseAudioVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        paint = new Paint();
        paint.setColor(color);
        init();
    }

    protected abstract void init();

    /** Captures the waveform of this audio session into bytes and redraws on each capture. */
    public void setPlayer(int audioSessionId) {
        visualizer = new Visualizer(audioSessionId);
        // Index 1 of the range is the largest capture size the device reports, so each capture
        // carries the most samples.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Registered at half the maximum capture rate, with waveform capture on and FFT capture
        // off, so onFftDataCapture is never fed.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                // Keeps the array it is handed; invalidate then schedules a draw that reads it.
                bytes = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        // Enabled last, because the capture size and listener are set while the Visualizer is
        // still disabled.
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            // Clearing the field makes a second release do nothing.
            visualizer = null;
        }
    }
}
