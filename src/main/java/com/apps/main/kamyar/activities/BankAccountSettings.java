/*
 * Shows the bank account settings layout and nothing more, adding no listeners or state beyond the
 * inflated view.
 */
package com.apps.main.kamyar.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.apps.main.kamyar.R;

public class BankAccountSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_settings);
    }

}
