package com.apps.main.kamyar.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.apps.main.kamyar.R;

/**
 * A screen with no logic of its own; everything it shows comes from its layout.
 */
public class NoInternetAccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells a logged-in user who starts the app offline that it needs the internet.
        setContentView(R.layout.activity_no_internet_access);
    }
}
