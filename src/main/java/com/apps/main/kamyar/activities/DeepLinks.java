/*
 * Handles the link a payment returns through. It reads Status and Authority from the launching
 * intent's URI and reports failure at once for NOK. For OK, it checks that Authority matches the
 * non-empty authority stored through AppController and that is_paid is still false, then asks the
 * server to verify with the stored token, plan_id and authority. The Retrofit call runs
 * asynchronously; its callbacks hide the progress dialog and write the outcome into the status
 * text. On success they also record is_paid. The back button opens MainActivity and finishes this
 * screen.
 */
package com.apps.main.kamyar.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.ResponseStructures.VerifyPaymentDataModel;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.network.ApiClient;
import com.apps.main.kamyar.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinks extends AppCompatActivity {

    //**********************************  vars ***************************************
    Activity activity;
    //*************************************************************************************************************
    //************************************************ onCreate ***************************************************
    //*************************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplinks);


        //************************* set activity **************************
        activity = this;

        // Declared final so the anonymous verify callback below can write the outcome into it.
        final TextView txt_payment_status=(TextView)findViewById(R.id.txt_payment_status);

        LinearLayout lay_back = (LinearLayout) findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity explicitly and then finishes, so going back from there does
                // not return to this payment screen.
                Intent intent = new Intent(DeepLinks.this, MainActivity.class);
                startActivity(intent);
                DeepLinks.this.finish();
            }
        });


        // Get the payment result passed in the deep link
        Intent intent = getIntent();
        // getData is null when the activity is launched without a URI; then the screen just shows
        // its layout and the status text is left unchanged.
        Uri url = intent.getData();
        if (url != null) {
            String Status = url.getQueryParameter("Status");
            String Authority = url.getQueryParameter("Authority");

            // Constant-first equals keeps a missing Status parameter from throwing; a status other
            // than NOK or OK, or none at all, leaves the text untouched.
            if ("NOK".equals(Status)){
                txt_payment_status.setTextColor(getResources().getColor(R.color.color_fail));
                txt_payment_status.setText("عملیات پرداخت ناموفق بود!");
                AppController.showMessage(activity,"متاسفانه ارتقا حساب ناموفق بود!");
            }
            else if ("OK".equals(Status) && Authority != null && Authority.equals(AppController.getPreference("authority")) && !AppController.getPreference("authority").equals("") && !AppController.getBoolean("is_paid")){
                // Shown before the request and hidden in both callbacks, so it cannot stay on
                // screen after either outcome.
                AppController.showProgressDialog(activity);

                //************************* verify payment ****************************
                ApiClient
                .createService(ApiService.class)
                .verifyPayment(
                AppController.getPreference("token"),
                AppController.getString("plan_id"),
                AppController.getPreference("authority")
                )
                .enqueue(new Callback<VerifyPaymentDataModel>() {
                    @Override
                    public void onResponse(Call<VerifyPaymentDataModel> _call, Response<VerifyPaymentDataModel> _response) {
                        // Hidden first so the dialog disappears whatever the response code is.
                        AppController.hideProgressDialog();
                        Log.i("test123", "code:" + _response.code());
                        // A non-2xx response only hides the dialog; no message is shown and the
                        // status text keeps its layout value.
                        if (_response.isSuccessful()) {
                            if (_response.body().status.equals("success")) {
                                // Saving is_paid here makes the check above reject any later
                                // opening of the same link.
                                AppController.savePreference("is_paid", true);
                                txt_payment_status.setTextColor(getResources().getColor(R.color.color_success));
                                txt_payment_status.setText("عملیات پرداخت موفقیت آمیز بود و حساب شما با موفقیت ارتقا پیدا کرد");
                                AppController.showMessage(activity,"ارتقا حساب موفقیت آمیز بود");
                            }
                            else {
                                txt_payment_status.setTextColor(getResources().getColor(R.color.color_fail));
                                txt_payment_status.setText("عملیات پرداخت ناموفق بود!");
                                AppController.showMessage(activity,"متاسفانه ارتقا حساب ناموفق بود!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyPaymentDataModel> _call, Throwable _t) {
                        // On network or parsing failure is_paid stays false, so opening the link
                        // again can retry the verification.
                        Log.i("test123", "5");
                        Log.i("test123", String.valueOf(_t.getMessage()));
                        AppController.hideProgressDialog();
                        AppController.showMessage(activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                    }
                });

            }
        }

    }

}
