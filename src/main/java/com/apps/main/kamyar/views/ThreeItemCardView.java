/*
 * Keeps three already formatted date strings and writes each into its own text view of
 * view_three_items; AppController.getThreeItemData returns a list in the same order, so its items
 * can be passed as they are.
 */
package com.apps.main.kamyar.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

/**
 * Card showing today in the Persian, Hijri and Gregorian calendars, in that argument order.
 */
public class ThreeItemCardView extends LinearLayout {

    View rootView = null;
    String persianDate, hijriDate, gregorianDate;

    public ThreeItemCardView(Context context, String persianDate, String hijriDate, String gregorianDate) {
        super(context);
        this.persianDate = persianDate;
        this.hijriDate = hijriDate;
        this.gregorianDate = gregorianDate;
        initView(context);
    }

    private void initView(Context context) {
        // The inflated layout is attached to this card, so rootView is the card itself.
        rootView = AppController.inflater.inflate(R.layout.view_three_items, this, true);
        ((TextView) rootView.findViewById(R.id.txt_persian_date)).setText(persianDate);
        ((TextView) rootView.findViewById(R.id.txt_hijri_date)).setText(hijriDate);
        ((TextView) rootView.findViewById(R.id.txt_gregorian_date)).setText(gregorianDate);
    }
}
