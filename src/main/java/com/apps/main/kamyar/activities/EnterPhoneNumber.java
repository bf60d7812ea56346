/*
 * Collects the user's mobile number, validates it and asks the server to text an activation code
 * to it, then hands off to EnterActivationCode. The number is put into the shared
 * AppController.phoneNumber before the request, and that is how the next screen knows which number
 * to show and verify. On startup, a saved isLogin flag skips this screen: it goes to MainActivity
 * when online or to NoInternetAccess when not.
 */
package com.apps.main.kamyar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.ResponseStructures.GenerateActivationCodeDataModel;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.network.ApiClient;
import com.apps.main.kamyar.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterPhoneNumber extends AppCompatActivity {

    Activity activity;

    /**
     * Requests a code for the given number and shows a progress dialog until the reply arrives.
     * Only a successful reply with status "success" opens EnterActivationCode and finishes this
     * screen. Another status, an HTTP error or a network failure each shows a message and leaves
     * the user here to try again. The caller checks connectivity before calling this.
     */
    public void requestActivationCode(String phoneNumber) {
        AppController.showProgressDialog(activity);

        ApiClient.createService(ApiService.class).generateActivationCode(AppController.apiKey, phoneNumber).enqueue(new Callback<GenerateActivationCodeDataModel>() {
            @Override
            public void onResponse(Call<GenerateActivationCodeDataModel> call, Response<GenerateActivationCodeDataModel> response) {
                AppController.hideProgressDialog();
                Log.i("test123", "code:" + response.code());
                if (response.isSuccessful()) {
                    if (response.body().status.equals("success")) {
                        AppController.showMessage(EnterPhoneNumber.this.activity, "کد تایید با موفقیت پیامک شد");
                        Intent intent = new Intent(EnterPhoneNumber.this, EnterActivationCode.class);
                        startActivity(intent);
                        finish();
                    } else {
                        AppController.showMessage(EnterPhoneNumber.this.activity, "در ارسال کد تایید مشکلی به وجود آمد!");
                    }
                } else {
                    AppController.showMessage(EnterPhoneNumber.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                }
            }

            @Override
            public void onFailure(Call<GenerateActivationCodeDataModel> call, Throwable t) {
                Log.i("test123", "5");
                Log.i("test123", String.valueOf(t.getMessage()));
                AppController.hideProgressDialog();
                AppController.showMessage(EnterPhoneNumber.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_phone_number);

        activity = this;

        // finish does not end this method, so the layout and listener setup below still runs once
        // even for a user who is already logged in.
        if (AppController.getBoolean("isLogin")) {
            Intent intent = null;
            if (AppController.isOnline()) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, NoInternetAccess.class);
            }
            startActivity(intent);
            finish();
        }

        final EditText phoneNumberInput = (EditText) findViewById(R.id.edt_phone_number);
        LinearLayout verifyPhoneNumberLayout = (LinearLayout) findViewById(R.id.lay_verify_phone_number);

        // Puts the cursor after any text the layout pre-fills, so typing adds to the end instead
        // of the start.
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());

        verifyPhoneNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A length of 0 or exactly 2 counts as no number entered and gets the same prompt.
                // Any other length goes on to the validity check, which uses the trimmed text.
                if (phoneNumberInput.length() != 2 && phoneNumberInput.length() != 0) {
                    if (AppController.isValidMobileNumber(phoneNumberInput.getText().toString().trim())) {
                        if (AppController.isOnline()) {
                            // Saved before the request so that EnterActivationCode can still read
                            // it after this screen finishes.
                            AppController.phoneNumber = phoneNumberInput.getText().toString().trim();
                            requestActivationCode(AppController.phoneNumber);
                        } else {
                            AppController.showMessage(EnterPhoneNumber.this.activity, "عدم دسترسی به اینترنت!");
                        }
                    } else {
                        AppController.showMessage(EnterPhoneNumber.this.activity, "لطفا یک شماره تلفن همراه معتبر وارد نمایید!");
                    }
                } else {
                    AppController.showMessage(EnterPhoneNumber.this.activity, "لطفا شماره تلفن همراه خود را وارد نمایید!");
                }
            }
        });
    }
}
