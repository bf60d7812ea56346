/*
 * Shows the settings layout and opens BankAccountSettings when its bank-account row is tapped;
 * Settings is not finished, so back from that screen returns here.
 */
package com.apps.main.kamyar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.apps.main.kamyar.R;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.lay_bank_account_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.this, BankAccountSettings.class));
            }
        });
    }
}
