// Stand-in for the TapTargetView library (TapTarget), written from the app's calls only:
// forView(...) plus the chained builder methods.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

/** Describes what TapTargetView highlights. Colour arguments are colour resource ids (0 = default). */
public class TapTarget {

    final View view;
    final CharSequence title;
    final CharSequence description;

    int outerCircleColorRes;
    float outerCircleAlpha = 0.96f;
    int targetCircleColorRes;
    int titleTextSizeSp = 20;
    int titleTextColorRes;
    int descriptionTextSizeSp = 18;
    int descriptionTextColorRes;
    Typeface typeface;
    int dimColorRes;
    boolean drawShadow;
    boolean cancelable = true;
    boolean tintTarget = true;
    boolean transparentTarget;
    int targetRadiusDp = 44;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int colorRes) { outerCircleColorRes = colorRes; return this; }

    public TapTarget outerCircleAlpha(float alpha) { outerCircleAlpha = alpha; return this; }

    public TapTarget targetCircleColor(int colorRes) { targetCircleColorRes = colorRes; return this; }

    public TapTarget titleTextSize(int sp) { titleTextSizeSp = sp; return this; }

    public TapTarget titleTextColor(int colorRes) { titleTextColorRes = colorRes; return this; }

    public TapTarget descriptionTextSize(int sp) { descriptionTextSizeSp = sp; return this; }

    public TapTarget descriptionTextColor(int colorRes) { descriptionTextColorRes = colorRes; return this; }

    /** Sets both title and description colour. */
    public TapTarget textColor(int colorRes) {
        titleTextColorRes = colorRes;
        descriptionTextColorRes = colorRes;
        return this;
    }

    public TapTarget textTypeface(Typeface typeface) { this.typeface = typeface; return this; }

    public TapTarget dimColor(int colorRes) { dimColorRes = colorRes; return this; }

    public TapTarget drawShadow(boolean draw) { drawShadow = draw; return this; }

    public TapTarget cancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

    public TapTarget tintTarget(boolean tint) { tintTarget = tint; return this; }

    public TapTarget transparentTarget(boolean transparent) { transparentTarget = transparent; return this; }

    public TapTarget targetRadius(int dp) { targetRadiusDp = dp; return this; }
}
