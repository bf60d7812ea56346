// Stand-in for the MultiWaveHeader library, written from the app's calls only:
// the layout constructor and setVelocity.
package com.scwang.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Draws a couple of translucent sine waves across the bottom that drift by velocity each frame. */
public class MultiWaveHeader extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private float velocity = 1f;
    private float phase;
    private boolean running;

    public MultiWaveHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the display density is read here and attrs goes no further than the View
        // constructor, so wave settings written in the layout have no effect, unlike the library's
        // view, which takes its wave options from XML attributes.
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            float amplitude = Math.min(h / 8f, 16 * density);
            float waveHeight = Math.min(h / 3f, 60 * density);
            // back wave: longer, slower, lighter
            drawWave(canvas, w, h, h - waveHeight, amplitude, w * 1.2f, phase * 0.7f,
                    Color.argb(0x50, 0xFF, 0xFF, 0xFF));
            // front wave
            drawWave(canvas, w, h, h - waveHeight * 0.6f, amplitude * 0.8f, w * 0.9f, -phase,
                    Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        }
        if (running) {
            phase += velocity * density;
            if (Math.abs(phase) > 1e6f) phase = 0;
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float baseline, float amplitude,
                          float wavelength, float offset, int color) {
        path.reset();
        path.moveTo(0, h);
        float step = Math.max(2f, 4 * density);
        for (float x = 0; x <= w + step; x += step) {
            double angle = 2 * Math.PI * (x + offset) / wavelength;
            path.lineTo(x, baseline + (float) (amplitude * Math.sin(angle)));
        }
        path.lineTo(w, h);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
