/*
 * Keeps five weather values as strings and writes them into the text views of view_weather when
 * the card is built.
 */
package com.apps.main.kamyar.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

/**
 * Card showing the current weather: description, temperature, wind speed, humidity and
 * visibility, in that argument order.
 */
public class WeatherCardView extends LinearLayout {

    View rootView = null;
    String description, temp, wind, humidity, visibility;

    public WeatherCardView(Context context, String description, String temp, String wind, String humidity, String visibility) {
        super(context);
        this.description = description;
        this.temp = temp;
        this.wind = wind;
        this.humidity = humidity;
        this.visibility = visibility;
        initView(context);
    }

    private void initView(Context context) {
        // The units are fixed suffixes, so callers pass bare numbers already in °C, m/s, percent
        // and km: a temp of 21.5 shows as 21.5 °C. A null value shows as the text null followed by
        // its unit; the description gets no suffix.
        rootView = AppController.inflater.inflate(R.layout.view_weather, this, true);
        ((TextView) rootView.findViewById(R.id.txt_description)).setText(description);
        ((TextView) rootView.findViewById(R.id.txt_temp)).setText(temp + " °C");
        ((TextView) rootView.findViewById(R.id.txt_wind)).setText(wind + " m/s");
        ((TextView) rootView.findViewById(R.id.txt_humidity)).setText(humidity + " %");
        ((TextView) rootView.findViewById(R.id.txt_visibility)).setText(visibility + " km");
    }
}
