/*
 * Lets the user type the four-digit code texted to AppController.phoneNumber, checks it with the
 * server, then signs the user in or registers them. Four single-character fields pass focus
 * forward as digits are typed, and tapping the verify layout joins them into one number for
 * verifyActivationCode. A verified code leads into login, and a 401 from login leads into
 * register, so the three requests run only in that order and all reuse the shared AppController
 * api key and phone number. Login opens MainActivity, registration opens EnterUserInfo, and either
 * one finishes this screen.
 */
package com.apps.main.kamyar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.ResponseStructures.BaseDataModel;
import com.apps.main.kamyar.ResponseStructures.LoginDataModel;
import com.apps.main.kamyar.ResponseStructures.RegisterDataModel;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.network.ApiClient;
import com.apps.main.kamyar.network.ApiService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterActivationCode extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used as the context for every AppController dialog and
     * message call, including those made from the network callbacks.
     */
    Activity activity;

    /**
     * Sends the joined code for the stored phone number and shows a progress dialog until the
     * reply arrives. A successful reply whose status is "success" moves on to login, while a
     * successful reply with any other status shows nothing. A 404 gets its own wrong-code message,
     * and every other error code or network failure gets the generic error text. When the device
     * is offline no request is made.
     */
    public void verifyActivationCode(int code) {
        if (AppController.isOnline()) {
            AppController.showProgressDialog(activity);

            // The code goes as an int along with the shared api key and phone number. Retrofit's
            // enqueue runs the call off the main thread and delivers both callbacks back on it,
            // which is why they can touch dialogs and start activities directly.
            ApiClient.createService(ApiService.class).verifyActivationCode(AppController.apiKey, AppController.phoneNumber, code).enqueue(new Callback<BaseDataModel>() {
                @Override
                public void onResponse(Call<BaseDataModel> call, Response<BaseDataModel> response) {
                    // Hidden before any branch so that every outcome, including the silent one,
                    // clears the dialog.
                    AppController.hideProgressDialog();
                    Log.i("test123", "code:" + response.code());
                    if (response.isSuccessful()) {
                        if (response.body().status.equals("success")) {
                            login();
                        }
                    } else {
                        // Only 404 is read as a mismatched code; every other failing status falls
                        // through to the generic message.
                        if (response.code() == 404) {
                            AppController.showMessage(EnterActivationCode.this.activity, "کد وارد شده اشتباه می باشد!");
                        } else {
                            AppController.showMessage(EnterActivationCode.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                        }
                    }
                }

                // Reached for network or conversion failures, not for HTTP error codes, which
                // arrive in onResponse.
                @Override
                public void onFailure(Call<BaseDataModel> call, Throwable t) {
                    Log.i("test123", "5");
                    AppController.hideProgressDialog();
                    AppController.showMessage(EnterActivationCode.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                }
            });

        } else {
            AppController.showMessage(activity, AppController.getString("internet_not_available"));
        }
    }

    /**
     * Logs in with the stored phone number and a fixed password string, checking connectivity
     * first like verifyActivationCode. On success it saves the login flag, token and user id, then
     * opens MainActivity. Any failing status other than 401, and any network failure, shows the
     * generic message and keeps the user on this screen.
     */
    public void login() {
        if (AppController.isOnline()) {
            AppController.showProgressDialog(activity);

            ApiClient.createService(ApiService.class).login(AppController.apiKey, AppController.phoneNumber, "123456").enqueue(new Callback<LoginDataModel>() {
                @Override
                public void onResponse(Call<LoginDataModel> call, Response<LoginDataModel> response) {
                    AppController.hideProgressDialog();
                    Log.i("test123", "code:" + response.code());
                    if (response.isSuccessful()) {
                        // The body is turned back into JSON only to test whether a "success"
                        // member is present. Gson leaves out null fields by default, so
                        // has("success") is true only when the body's success object was filled
                        // in. Otherwise nothing happens and the user stays here with no message.
                        Gson gson = new Gson();
                        String json = gson.toJson(response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("success")) {
                                AppController.showMessage(EnterActivationCode.this.activity, "ورود به برنامه با موفقیت صورت گرفت");
                                // isLogin is the flag EnterPhoneNumber reads on startup to skip
                                // the sign-in screens, so it must be saved before this screen goes
                                // away.
                                AppController.savePreference("isLogin", true);
                                AppController.savePreference("token", response.body().success.token);
                                AppController.savePreference("user_id", response.body().user.id);

                                Intent intent = new Intent(EnterActivationCode.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes code entry from the back stack, so Back from
                                // MainActivity does not return here.
                                finish();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed, which leaves the user on this
                            // screen without a message.
                            e.printStackTrace();
                        }
                    } else {
                        // an unknown number is registered instead
                        if (response.code() == 401) {
                            EnterActivationCode.this.register();
                        } else {
                            AppController.showMessage(EnterActivationCode.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginDataModel> call, Throwable t) {
                    Log.i("test123", "5");
                    Log.i("test123", "e:" + t.getMessage());
                    AppController.hideProgressDialog();
                    AppController.showMessage(EnterActivationCode.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                }
            });

        } else {
            AppController.showMessage(activity, AppController.getString("internet_not_available"));
        }
    }

    /**
     * Registers the stored phone number with the same fixed password. It is called only from
     * login's 401 branch, after login has already checked connectivity, so it does no check of its
     * own. When a "success" member is present it saves the login flag and token, but no user id,
     * and opens EnterUserInfo. When an "error" member is present it reacts only if the first
     * mobile error is exactly the already-taken text. Any other error leaves the screen silent.
     */
    public void register() {
        AppController.showProgressDialog(activity);

        ApiClient.createService(ApiService.class).register(AppController.apiKey, AppController.phoneNumber, "123456").enqueue(new Callback<RegisterDataModel>() {
            @Override
            public void onResponse(Call<RegisterDataModel> call, Response<RegisterDataModel> response) {
                AppController.hideProgressDialog();
                Log.i("test123", "code:" + response.code());
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Same Gson presence test as in login: a null success or error object is
                        // left out of the JSON and so is not seen here.
                        if (jsonObject.has("success")) {
                            AppController.showMessage(EnterActivationCode.this.activity, "شماره تلفن شما با موفقیت در سیستم ثبت گردید");

                            AppController.savePreference("isLogin", true);
                            AppController.savePreference("token", response.body().success.token);

                            // A new account goes on to EnterUserInfo for profile details, not
                            // straight to MainActivity.
                            Intent intent = new Intent(EnterActivationCode.this, EnterUserInfo.class);
                            startActivity(intent);
                            finish();
                        } else if (jsonObject.has("error")) {
                            if (response.body().error.mobile.get(0).equals("The mobile has already been taken.")) {
                                AppController.showMessage(EnterActivationCode.this.activity, "شماره تلفن وارد شده قبلا در سیستم ثبت شده هست!");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppController.showMessage(EnterActivationCode.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                }
            }

            @Override
            public void onFailure(Call<RegisterDataModel> call, Throwable t) {
                Log.i("test123", "5");
                AppController.hideProgressDialog();
                AppController.showMessage(EnterActivationCode.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
            }
        });
    }

    /**
     * Binds the views, stores the activity for the callbacks, shows the number the code was sent
     * to, and wires the digit fields and the two tap targets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_activation_code);

        activity = this;

        final EditText digit1 = (EditText) findViewById(R.id.edt_code_digit1);
        final EditText digit2 = (EditText) findViewById(R.id.edt_code_digit2);
        final EditText digit3 = (EditText) findViewById(R.id.edt_code_digit3);
        final EditText digit4 = (EditText) findViewById(R.id.edt_code_digit4);
        TextView infoText = (TextView) findViewById(R.id.txt_info);
        TextView enterPhoneNumberText = (TextView) findViewById(R.id.txt_enter_phone_number);
        LinearLayout verifyActivationCodeLayout = (LinearLayout) findViewById(R.id.lay_verify_activation_code);

        infoText.setText("کاربر گرامی کد تایید به شماره تلفن " + AppController.phoneNumber + " پیامک شد \n لطفا کد تایید را وارد نمایید");

        // move the focus to the next digit once one is typed
        digit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (digit1.length() != 0) {
                    digit2.requestFocus();
                }
            }
        });

        digit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (digit2.length() != 0) {
                    digit3.requestFocus();
                }
            }
        });

        // The third field moves focus to the fourth. The fourth field has no watcher because no
        // field comes after it.
        digit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (digit3.length() != 0) {
                    digit4.requestFocus();
                }
            }
        });

        // Returns to phone number entry, for example to fix the number. Finishing drops this
        // screen so that Back from the phone screen does not come back to it.
        enterPhoneNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterActivationCode.this, EnterPhoneNumber.class);
                startActivity(intent);
                finish();
            }
        });

        verifyActivationCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four fields must be non-empty before the code is built. With "1",
                // "2", "3" and "4" typed, the joined string is "1234" and parseInt sends the int
                // 1234.
                if (digit1.length() != 0 && digit2.length() != 0 && digit3.length() != 0 && digit4.length() != 0) {
                    String code = digit1.getText().toString() + digit2.getText().toString() + digit3.getText().toString() + digit4.getText().toString();
                    verifyActivationCode(Integer.parseInt(code));
                } else {
                    AppController.showMessage(EnterActivationCode.this.activity, "لطفا همه رقم های کد تایید را وارد نمایید!");
                }
            }
        });
    }
}
