/*
 * Gathers a first name, last name, email, Jalali birth date and gender after registration and
 * sends them to the server in one update request. The date picker callback converts the chosen
 * Jalali date into a Gregorian string kept in birthDate. The two gender layouts set gender and
 * swap backgrounds to show the choice, and both values stay at their empty defaults until the user
 * acts. The confirm layout checks that everything is filled in, that the email is valid and that
 * the device is online, then posts the data and opens MainActivity on success.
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
import com.apps.main.kamyar.ResponseStructures.BaseDataModel;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.network.ApiClient;
import com.apps.main.kamyar.network.ApiService;
import com.apps.main.kamyar.util.JalaliDateConverter;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterUserInfo extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    Activity activity;
    /**
     * Kept as a field, not a local, because onDateSet runs outside onCreate and writes the
     * formatted date into it.
     */
    EditText birthDateInput;
    /**
     * 0 means no choice yet. The female layout sets 1, the male layout sets 2, and submission is
     * refused while the value is 0.
     */
    int gender = 0;
    /**
     * The Gregorian date sent to the server. It stays empty until a date is picked, and submission
     * checks for that.
     */
    String birthDate = "";

    /**
     * Receives the Jalali year, month and day picked in the dialog. It builds two things from
     * them: a readable label of day, month name and year for the input field, and the Gregorian
     * string stored for the request.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // the picker's month is zero-based
        month = month + 1;

        // month now runs from 1 to 12, and both getPersianMonthName and jalaliToGregorian receive
        // it in that form.
        String date = "" + day + " " + JalaliDateConverter.getPersianMonthName(month) + " " + year;

        JalaliDateConverter jalaliDateConverter = new JalaliDateConverter();
        int[] gregorianDate = jalaliDateConverter.jalaliToGregorian(year, month, day);

        // The parts are joined with hyphens and no zero padding. If the converter returns {1991,
        // 3, 5}, birthDate becomes "1991-3-5".
        birthDate = gregorianDate[0] + "-" + gregorianDate[1] + "-" + gregorianDate[2];

        birthDateInput.setText(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_user_info);

        activity = this;

        final EditText fname = (EditText) findViewById(R.id.edt_fname);
        final EditText lname = (EditText) findViewById(R.id.edt_lname);
        final EditText email = (EditText) findViewById(R.id.edt_email);
        birthDateInput = (EditText) findViewById(R.id.edt_birthdate);
        final LinearLayout femaleLayout = (LinearLayout) findViewById(R.id.lay_female);
        final LinearLayout maleLayout = (LinearLayout) findViewById(R.id.lay_male);
        final LinearLayout confirmationLayout = (LinearLayout) findViewById(R.id.lay_confirmation);

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersianCalendar now = new PersianCalendar();

                // The picker opens on today's Jalali date and reports the choice back to onDateSet
                // on this activity.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(EnterUserInfo.this, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlighted drawable goes on the tapped layout and the plain one on the
                // other, so only one gender ever looks selected.
                gender = 1;

                femaleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_back_only_stroke_gradient));
                maleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_back_solid_stroke));
            }
        });

        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the female handler: 2 marks male, and the drawables swap the other
                // way.
                gender = 2;

                maleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_back_only_stroke_gradient));
                femaleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lay_back_solid_stroke));
            }
        });

        confirmationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five values must be set: the three text fields non-empty, a date picked and
                // a gender chosen. Emptiness is checked first, so an empty email gets this prompt,
                // not the invalid-email one.
                if (fname.length() != 0 && lname.length() != 0 && email.length() != 0 && !birthDate.equals("") && gender != 0) {
                    if (AppController.isValidEmail(email.getText().toString().trim())) {
                        if (AppController.isOnline()) {
                            AppController.showProgressDialog(EnterUserInfo.this.activity);
                            // Sends the trimmed text fields, the Gregorian birthDate string and
                            // the numeric gender code, together with the shared api key.
                            ApiClient.createService(ApiService.class).updateUserInfo(AppController.apiKey, fname.getText().toString().trim(), lname.getText().toString().trim(), birthDate, gender, email.getText().toString().trim()).enqueue(new Callback<BaseDataModel>() {
                                @Override
                                public void onResponse(Call<BaseDataModel> call, Response<BaseDataModel> response) {
                                    AppController.hideProgressDialog();

                                    Log.i("test123", "code:" + response.code());
                                    if (response.isSuccessful()) {
                                        // Only a "success" status leaves this screen. Any other
                                        // status, error code or failure shows the generic message
                                        // and keeps the entered data for another try.
                                        if (response.body().status.equals("success")) {
                                            AppController.showMessage(EnterUserInfo.this.activity, "اطلاعات کاربری شما با موفقیت ذخیره گردید");

                                            Intent intent = new Intent(EnterUserInfo.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            AppController.showMessage(EnterUserInfo.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                                        }
                                    } else {
                                        AppController.showMessage(EnterUserInfo.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseDataModel> call, Throwable t) {
                                    Log.i("test123", "5");
                                    AppController.hideProgressDialog();
                                    AppController.showMessage(EnterUserInfo.this.activity, AppController.getString("unfortunately_an_error_occurred_please_try_again_later"));
                                }
                            });
                        } else {
                            AppController.showMessage(EnterUserInfo.this.activity, AppController.getString("internet_not_available"));
                        }
                    } else {
                        AppController.showMessage(EnterUserInfo.this.activity, "لطفا یک ایمیل معتبر وارد نمایید!");
                    }
                } else {
                    AppController.showMessage(EnterUserInfo.this.activity, "لطفا همه فیلدها را پر نمایید!");
                }
            }
        });
    }
}
