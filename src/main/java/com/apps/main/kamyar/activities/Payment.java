/*
 * Sends the user to the payment gateway with an ACTION_VIEW intent and then finishes, so back does
 * not return to this empty screen; with no authority kept, the gateway opens only after
 * AppController.requestAuthorization has stored one and its payment_url.
 */
package com.apps.main.kamyar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.app.AppController;

public class Payment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // The gateway page of the kept authority; with none kept, one is asked for first.
        Runnable openGateway = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppController.getPreference("payment_url"))));
                finish();
            }
        };
        // If that request fails, openGateway never runs and this screen stays open.
        if (AppController.getPreference("authority").equals("")) {
            AppController.requestAuthorization(openGateway);
        } else {
            openGateway.run();
        }
    }
}
