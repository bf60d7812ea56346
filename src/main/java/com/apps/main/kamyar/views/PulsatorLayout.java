/*
 * A FrameLayout that, between start and stop, draws a filled circle behind its children, growing
 * from the centre to half the shorter side while it fades out, once every 1200 ms without end.
 */
package com.apps.main.kamyar.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the mic button and, while started, draws a pulse that grows and fades around it.
 */
public class PulsatorLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#7C4DFF"));
        setWillNotDraw(false);
    }

    public void start() {
        // Stopping first keeps a second start from leaving an earlier animator running.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redrawing at once clears the circle, since dispatchDraw draws it only while an animator
        // exists.
        progress = 0;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            // At progress 0.5 in a 200 by 100 view, the alpha is 127 and the radius is 25; drawing
            // before super keeps the children on top.
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, progress * Math.min(getWidth(), getHeight()) / 2f, paint);
        }
        super.dispatchDraw(canvas);
    }
}
