/*
 * Draws the base class's bytes buffer as density vertical bars mirrored about a middle line, each
 * bar sampling bytes at a stride of bytes.length / density. Bar height is (128 - |b|) scaled to
 * half the view height, so a byte of 0 fills the half and 128 draws nothing; with height 200 and b
 * = 64 the upper bar runs from 50 to 100.
 */
package hd.mp3.voice.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class AudioVisualizer extends BaseAudioVisualizer {

    private int gap;
    private float density;
    private Paint middleLine;

    public AudioVisualizer(Context context) {
        super(context);
    }

    public AudioVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        density = 50;
        gap = 4;
        middleLine = new Paint();
        middleLine.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setDensity(float density) {
        // Above 180 bars the gap drops to 1 px; above 256 the count is capped at 250 with no gap,
        // and 10 or fewer becomes 10.
        if (density > 180) {
            middleLine.setStrokeWidth(1);
            gap = 1;
        } else {
            gap = 4;
        }
        this.density = density;
        if (density > 256) {
            this.density = 250;
            gap = 0;
        } else if (density <= 10) {
            this.density = 10;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (middleLine.getColor() != Color.BLUE)
            middleLine.setColor(color);
        if (bytes == null) {
            return;
        }

        float barWidth = getWidth() / density;
        float div = bytes.length / density;
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, middleLine);
        // Example: width 1000 and density 50 give 20 px per bar, drawn 16 px wide with the default
        // gap of 4.
        paint.setStrokeWidth(barWidth - gap);
        for (int i = 0; i < density; i++) {
            int byteIndex = (int) (Math.ceil(i * div));
            int bottom = canvas.getHeight() / 2 + (128 - Math.abs(bytes[byteIndex])) * (canvas.getHeight() / 2) / 128;
            int top = canvas.getHeight() / 2 - (128 - Math.abs(bytes[byteIndex])) * (canvas.getHeight() / 2) / 128;
            canvas.drawLine(i * barWidth, top, i * barWidth, getHeight() / 2, paint);
            canvas.drawLine(i * barWidth, bottom, i * barWidth, getHeight() / 2, paint);
        }

        super.onDraw(canvas);
    }
}
