/*
 * Inflates view_info into itself with the shared AppController inflater; it takes no data, so
 * every instance shows the same content.
 */
package com.apps.main.kamyar.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

/**
 * Card telling what the assistant can do.
 */
public class InfoCardView extends LinearLayout {

    public InfoCardView(Context context) {
        super(context);
        AppController.inflater.inflate(R.layout.view_info, this, true);
    }
}
