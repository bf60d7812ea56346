/*
 * Fills, in onCreate at process start, the static context, inflater, preferences and API key that
 * the static helpers read, so none of those helpers may run earlier. Screens use the helpers for
 * preferences, string resources by name, toasts, a progress dialog and the data behind the
 * assistant's cards: dates, prayer times at the tracked location, and apps, images or contacts
 * named in the spoken text. Access comes either from a trial measured from install time or from
 * is_paid, which refreshSubscription sets once the server confirms the authority that
 * requestAuthorization stored.
 */
package com.apps.main.kamyar.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.apps.main.kamyar.ResponseStructures.PaymentDetailsDataModel;
import com.apps.main.kamyar.ResponseStructures.VerifyPaymentDataModel;
import com.apps.main.kamyar.network.ApiClient;
import com.apps.main.kamyar.network.ApiService;
import com.apps.main.kamyar.util.AgentResponse;
import com.apps.main.kamyar.util.GpsTracker;
import com.apps.main.kamyar.util.JalaliDateConverter;
import com.apps.main.kamyar.util.SunTimeCalculator;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: shared state of the screens, preferences, string resources by name and the
 * data the assistant's replies are built from.
 */
public class AppController extends Application {

    /**
     * Application context, set first in onCreate; the helpers that take no Context use it, and
     * they throw NullPointerException while it is still null.
     */
    public static Context appContext;
    public static LayoutInflater inflater;
    public static Typeface appTypeface;
    // The activity in front, used by views that start activities of their own.
    public static Activity activity;
    public static String apiKey;
    public static String phoneNumber = "";

    // State of a multi-turn request of the chat screen.
    public static boolean awaitingReply = false;
    public static String pendingAction = "";
    public static String pendingValue = "";
    public static String pendingLanguage = "";
    // A message another screen leaves for the chat screen, shown when it resumes.
    public static String pendingMessage = "";

    /**
     * The private preferences file named kamyar, opened in onCreate; every get and save below goes
     * through it, and a missing key reads as "" or false rather than null.
     */
    static SharedPreferences preferences;
    /**
     * Only the latest dialog from showProgressDialog is kept, so hideProgressDialog can dismiss
     * only that one.
     */
    static ProgressDialog progressDialog;
    static GpsTracker gpsTracker;

    // Persian language names and their translation codes.
    static final String[][] LANGUAGES = {
            {"انگلیسی", "en"}, {"فارسی", "fa"}, {"آلمانی", "de"}, {"آذربایجانی", "az"}, {"اردو", "ur"},
            {"اسپانیایی", "es"}, {"اندونزیایی", "id"}, {"ایتالیایی", "it"}, {"باسکی", "eu"}, {"بلغاری", "bg"},
            {"بنگالی", "bn"}, {"پرتغالی", "pt"}, {"ترکی", "tr"}, {"چکی", "cs"}, {"چینی", "zh"},
            {"دانمارکی", "da"}, {"روسی", "ru"}, {"رومانیایی", "ro"}, {"ژاپنی", "ja"}, {"سوئدی", "sv"},
            {"عربی", "ar"}, {"فرانسوی", "fr"}, {"فیلیپینی", "tl"}, {"فنلاندی", "fi"}, {"کاتالان", "ca"},
            {"کره ای", "ko"}, {"گرجی", "ka"}, {"گالیسی", "gl"}, {"لهستانی", "pl"}, {"مالایی", "ms"},
            {"یونانی", "el"}};

    /**
     * The order matters: appContext must be set before getString on the last line reads it, and
     * preferences must be set before any screen calls a preference helper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        inflater = LayoutInflater.from(appContext);
        appTypeface = Typeface.DEFAULT;
        preferences = appContext.getSharedPreferences("kamyar", Context.MODE_PRIVATE);
        apiKey = getString("api_key");
    }

    //preferences
    public static String getPreference(String key) {
        return preferences.getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static void savePreference(String key, String value) {
        // apply() changes the in-memory values at once and writes the file in the background, so a
        // getPreference right after this already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static void savePreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void savePreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    //string resource by name
    public static String getString(String name) {
        // getIdentifier answers 0 for a name with no string resource, and getString(0) then throws
        // Resources.NotFoundException, so every name passed here must exist in the resources.
        return appContext.getString(appContext.getResources().getIdentifier(name, "string", appContext.getPackageName()));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("لطفا صبر کنید...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Draws each character independently from the 62 letters and digits with SecureRandom; a
     * length of 8 gives 8 such characters, and a length of 0 or less gives "" because the loop
     * never runs.
     */
    public static String generateRandomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // An Iranian mobile number: 11 digits starting with 09.
    public static boolean isValidMobileNumber(String number) {
        // matches() must cover the whole string, so "09120000000" passes while "9120000000",
        // "+989120000000" or a number with spaces fails.
        return number.matches("09[0-9]{9}");
    }

    //location
    public static void refreshLocation() {
        stopLocation();
        gpsTracker = new GpsTracker(appContext);
    }

    public static void stopLocation() {
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
        }
    }

    public static double getLatitude() {
        return gpsTracker == null ? 0 : gpsTracker.getLatitude();
    }

    public static double getLongitude() {
        return gpsTracker == null ? 0 : gpsTracker.getLongitude();
    }

    //dates and times
    public static String getCurrentDate() {
        // Builds a fixed prefix, the weekday of today's Gregorian date, then the Jalali day, month
        // name and year; the Gregorian month from getTodayGregorian is passed plus one here and in
        // the two methods below, so change them together.
        int[] today = JalaliDateConverter.getTodayJalali();
        int[] gregorian = JalaliDateConverter.getTodayGregorian();
        return "امروز " + JalaliDateConverter.getPersianWeekdayName(gregorian[0], gregorian[1] + 1, gregorian[2]) + " "
                + today[2] + " " + JalaliDateConverter.getPersianMonthName(today[1]) + " " + today[0];
    }

    public static String getCurrentTime() {
        // Locale.ENGLISH keeps the digits ASCII; HH is the 24-hour clock, so 2:05 pm prints as
        // 14:05.
        return "ساعت " + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
    }

    // Today in the Persian, Hijri and Gregorian calendars.
    public static ArrayList<String> getThreeItemData() {
        int[] jalali = JalaliDateConverter.getTodayJalali();
        int[] hijri = JalaliDateConverter.getTodayHijri();
        int[] gregorian = JalaliDateConverter.getTodayGregorian();
        ArrayList<String> data = new ArrayList<>();
        // Each entry reads day, month name, year: an array {1402, 7, 15} becomes 15, then the name
        // returned for 7, then 1402.
        data.add(jalali[2] + " " + JalaliDateConverter.getPersianMonthName(jalali[1]) + " " + jalali[0]);
        data.add(hijri[2] + " " + JalaliDateConverter.getHijriMonthName(hijri[1]) + " " + hijri[0]);
        data.add(gregorian[2] + " " + JalaliDateConverter.getGregorianMonthName(gregorian[1] + 1) + " " + gregorian[0]);
        return data;
    }

    // Today's prayer times at the kept location: fajr, sunrise, dhuhr, sunset, maghrib, midnight.
    public static ArrayList<String> getSixItemData() {
        int[] today = JalaliDateConverter.getTodayGregorian();
        TimeZone zone = TimeZone.getDefault();
        Date now = new Date();
        // The offset is given in hours, so a raw offset of 12600000 ms becomes 3.5; daylight
        // saving goes in as a separate flag because getRawOffset leaves it out. With no tracker,
        // the times are for latitude and longitude 0.
        SunTimeCalculator times = new SunTimeCalculator(JalaliDateConverter.gregorianToJulianDay(today[0], today[1] + 1, today[2]),
                getLatitude(), getLongitude(), zone.getRawOffset() / 3600000.0, zone.inDaylightTime(now));
        ArrayList<String> data = new ArrayList<>();
        data.add(times.fajrTime);
        data.add(times.sunriseTime);
        data.add(times.dhuhrTime);
        data.add(times.sunsetTime);
        data.add(times.maghribTime);
        data.add(times.midnightTime);
        return data;
    }

    //lookups of what the user named
    public static String findPackageName(String text) {
        PackageManager manager = appContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
        for (ResolveInfo app : apps) {
            String label = app.loadLabel(manager).toString().trim();
            if (!label.equals("") && text.contains(label)) {
                return app.activityInfo.packageName;
            }
        }
        return "";
    }

    public static String findImageUri(Context context, String text) {
        String id = findFirst(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, text);
        // An id such as 42 is appended to the images content URI as its last path segment; no
        // match gives "".
        return id.equals("") ? "" : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)).toString();
    }

    public static String findContactNumber(Context context, String text) {
        // Returns the NUMBER of the first phone row whose display name contains the text, in the
        // order the provider returns rows.
        return findFirst(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, text);
    }

    // The column of the first row whose name contains the spoken text, or "" when none does.
    private static String findFirst(Context context, Uri uri, String column, String nameColumn, String text) {
        // The text is trimmed and wrapped in % for a substring match, so a % or _ inside it acts
        // as a LIKE wildcard; a null sort order leaves the row order to the provider.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, nameColumn + " LIKE ?",
                new String[]{"%" + text.trim() + "%"}, null);
        String value = "";
        // query may return null; the cursor is closed once its first row has been read.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    // A Persian language name, such as a carousel title or a spoken name, to its translation code.
    public static String toLanguageCode(String name) {
        // The first entry of LANGUAGES whose name occurs in the text wins, in array order; no
        // match gives "".
        for (String[] language : LANGUAGES) {
            if (name.contains(language[0])) {
                return language[1];
            }
        }
        return "";
    }

    //access
    // The free trial: the app was first installed less than trial_days days ago.
    public static boolean hasAccess(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // trial_days must parse as an int, and multiplying by a long keeps the product from
            // overflowing int. With trial_days 7 the limit is 604800000 ms, so an install 6 days
            // ago has access and one 8 days ago does not.
            return System.currentTimeMillis() - installed < Integer.parseInt(getString("trial_days")) * 86400000L;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPaidAccess() {
        // Defaults to false; refreshSubscription sets it to true once the server confirms a
        // payment.
        return getBoolean("is_paid");
    }

    // The replies that say a feature needs access.
    public static boolean isAccessLimited(AgentResponse response) {
        // A reply counts as limited only when its text equals one of three string resources
        // exactly; any other text, including null, does not.
        return getString("agent_text3").equals(response.text) || getString("agent_text6").equals(response.text)
                || getString("agent_text7").equals(response.text);
    }

    public static void requestAuthorization() {
        requestAuthorization(null);
    }

    // Asks the server for a payment of plan_id and keeps its authority and gateway url; then runs
    // next, when given.
    public static void requestAuthorization(final Runnable next) {
        // The callbacks run on the main thread, because ApiClient posts them there, so next may
        // touch views. Nothing is stored and next does not run unless the HTTP call succeeds and
        // the body's status is "success".
        ApiClient.createService(ApiService.class).paymentRequest(apiKey, getString("plan_id")).enqueue(new Callback<PaymentDetailsDataModel>() {
            @Override
            public void onResponse(Call<PaymentDetailsDataModel> call, Response<PaymentDetailsDataModel> response) {
                if (response.isSuccessful() && "success".equals(response.body().status)) {
                    // Both values are stored before next runs, so next can read payment_url.
                    savePreference("authority", response.body().Authority);
                    savePreference("payment_url", response.body().url);
                    if (next != null) {
                        next.run();
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentDetailsDataModel> call, Throwable t) {
                Log.i("test123", String.valueOf(t.getMessage()));
            }
        });
    }

    // Asks the server whether the kept authority was paid.
    public static void refreshSubscription() {
        // Sends the saved token, plan_id and the kept authority, which is "" when none was stored.
        ApiClient.createService(ApiService.class).verifyPayment(getPreference("token"), getString("plan_id"), getPreference("authority")).enqueue(new Callback<VerifyPaymentDataModel>() {
            @Override
            public void onResponse(Call<VerifyPaymentDataModel> call, Response<VerifyPaymentDataModel> response) {
                if (response.isSuccessful() && "success".equals(response.body().status)) {
                    // Only a confirmed payment changes the flag; no answer here sets it back to
                    // false.
                    savePreference("is_paid", true);
                }
            }

            @Override
            public void onFailure(Call<VerifyPaymentDataModel> call, Throwable t) {
                Log.i("test123", String.valueOf(t.getMessage()));
            }
        });
    }
}
