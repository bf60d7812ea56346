package com.apps.main.kamyar.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

public class SixItemCardView extends LinearLayout {

    View rootView = null;
    String magrebTime,midnightTime,fajrTime,sunriseTime,zohrTime ,sunsetTime;

    /**
     * Arguments must come in the order fajr, sunrise, zohr, sunset, magreb, midnight. Each one
     * lands in the same-named field and then in its matching TextView, whatever order the fields
     * are declared in.
     */
    public SixItemCardView(Context context,String fajrTime,String sunriseTime,String zohrTime,String sunsetTime,String magrebTime ,String midnightTime) {
        super(context);
        this.fajrTime = fajrTime;
        this.sunriseTime = sunriseTime;
        this.zohrTime = zohrTime;
        this.sunsetTime = sunsetTime;
        this.magrebTime = magrebTime;
        this.midnightTime = midnightTime;
        // Must run after all six assignments, because initView copies the fields into the views.
        initView(context);

    }

    private void initView(Context context){

        Log.i("LOG", "CALL " + "initialize Sub_Category_View");

        // Uses the shared static inflater from AppController, which has to be set before any card
        // is built.
        rootView = AppController.inflater.inflate(R.layout.view_prayer_times, this, true);
        TextView fajr =   (TextView) rootView.findViewById(R.id.txt_fajr);
        TextView sunrise =   (TextView) rootView.findViewById(R.id.txt_sunrise);
        TextView zohr =   (TextView) rootView.findViewById(R.id.txt_zohr);
        TextView sunset =   (TextView) rootView.findViewById(R.id.txt_sunset);
        TextView magreb =   (TextView) rootView.findViewById(R.id.txt_magreb);
        TextView midnight =   (TextView) rootView.findViewById(R.id.txt_midnight);

        fajr.setText(fajrTime);
        sunrise.setText(sunriseTime);
        zohr.setText(zohrTime);
        sunset.setText(sunsetTime);
        magreb.setText(magrebTime);
        midnight.setText(midnightTime);


    }


}
