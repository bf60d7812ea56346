// Stand-in for the TapTargetView library (TapTargetView), written from the app's calls only:
// showFor(...) and the Listener class.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** Full-window overlay that dims the screen and highlights one view with circles and text. */
public class TapTargetView extends View {

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    private final TapTarget target;
    private final Listener listener;
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int dimColor;
    private final float targetRadius;
    private final float margin;
    private final int[] tmp = new int[2];
    private final Path clip = new Path();
    private StaticLayout titleLayout;
    private StaticLayout descLayout;
    private float cx;
    private float cy;
    private boolean visible = true;

    private final ViewTreeObserver.OnGlobalLayoutListener relayout =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() { invalidate(); }
            };

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(250).start();
        return view;
    }

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        targetRadius = target.targetRadiusDp * density;
        margin = 24 * density;

        outerPaint.setColor(color(res, target.outerCircleColorRes, Color.rgb(0x21, 0x96, 0xF3)));
        outerPaint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, target.outerCircleAlpha))));
        if (target.drawShadow) {
            setLayerType(LAYER_TYPE_SOFTWARE, null); // shadow layers need software drawing pre-P
            outerPaint.setShadowLayer(8 * density, 0, 4 * density, 0x80000000);
        }
        targetPaint.setColor(color(res, target.targetCircleColorRes, Color.WHITE));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int dim = color(res, target.dimColorRes, Color.TRANSPARENT);
        dimColor = Color.alpha(dim) == 255 ? (dim & 0x00FFFFFF) | 0x99000000 : dim;

        titlePaint.setColor(color(res, target.titleTextColorRes, Color.WHITE));
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                target.titleTextSizeSp, res.getDisplayMetrics()));
        descPaint.setColor(color(res, target.descriptionTextColorRes, Color.WHITE));
        descPaint.setAlpha(Math.min(descPaint.getAlpha(), 0xDD));
        descPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                target.descriptionTextSizeSp, res.getDisplayMetrics()));
        if (target.typeface != null) {
            titlePaint.setTypeface(target.typeface);
            descPaint.setTypeface(target.typeface);
        }
    }

    @SuppressWarnings("deprecation")
    private static int color(Resources res, int colorRes, int fallback) {
        return colorRes == 0 ? fallback : res.getColor(colorRes);
    }

    private void dismiss(boolean tappedTarget) {
        visible = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(relayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(relayout);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int textWidth = (int) Math.max(1, Math.min(w - 2 * margin, 360 * getResources().getDisplayMetrics().density));
        titleLayout = makeLayout(target.title, titlePaint, textWidth);
        descLayout = makeLayout(target.description, descPaint, textWidth);
    }

    @SuppressWarnings("deprecation")
    private static StaticLayout makeLayout(CharSequence text, TextPaint paint, int width) {
        if (text == null || text.length() == 0) return null;
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    // The target's centre in this overlay's coordinates.
    private void locateTarget() {
        getLocationOnScreen(tmp);
        int ox = tmp[0], oy = tmp[1];
        View v = target.view;
        if (v != null) {
            v.getLocationOnScreen(tmp);
            cx = tmp[0] - ox + v.getWidth() / 2f;
            cy = tmp[1] - oy + v.getHeight() / 2f;
        } else {
            cx = getWidth() / 2f;
            cy = getHeight() / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        View v = target.view;
        locateTarget();

        int titleH = titleLayout == null ? 0 : titleLayout.getHeight();
        int descH = descLayout == null ? 0 : descLayout.getHeight();
        float gap = margin / 3f;
        float textH = titleH + (titleH > 0 && descH > 0 ? gap : 0) + descH;
        float textW = titleLayout != null ? titleLayout.getWidth() : (descLayout != null ? descLayout.getWidth() : 0);
        float textLeft = Math.max(margin, Math.min(w - margin - textW, cx - textW / 2f));
        float textTop = cy < h / 2f ? cy + targetRadius + margin : cy - targetRadius - margin - textH;

        float outerRadius = targetRadius * 2f;
        float[] xs = {textLeft, textLeft + textW};
        float[] ys = {textTop, textTop + textH};
        for (float x : xs) for (float y : ys) {
            outerRadius = Math.max(outerRadius, (float) Math.hypot(x - cx, y - cy) + margin);
        }

        int save = canvas.saveLayer(0, 0, w, h, null);
        canvas.drawColor(dimColor);
        canvas.drawCircle(cx, cy, outerRadius, outerPaint);
        if (target.transparentTarget) {
            canvas.drawCircle(cx, cy, targetRadius, clearPaint);
        } else {
            canvas.drawCircle(cx, cy, targetRadius, targetPaint);
            if (v != null && v.getWidth() > 0) {
                int s = canvas.save();
                clip.reset();
                clip.addCircle(cx, cy, targetRadius, Path.Direction.CW);
                canvas.clipPath(clip);
                canvas.translate(cx - v.getWidth() / 2f, cy - v.getHeight() / 2f);
                v.draw(canvas);
                canvas.restoreToCount(s);
            }
        }
        canvas.translate(textLeft, textTop);
        if (titleLayout != null) {
            titleLayout.draw(canvas);
            canvas.translate(0, titleH + (descH > 0 ? gap : 0));
        }
        if (descLayout != null) descLayout.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && visible) {
            locateTarget();
            if (Math.hypot(event.getX() - cx, event.getY() - cy) <= targetRadius) {
                if (listener != null) listener.onTargetClick(this);
                else dismiss(true);
            } else if (target.cancelable) {
                dismiss(false);
            }
        }
        return true; // block touches to the views underneath while shown
    }
}
