package com.apps.main.kamyar;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.main.kamyar.activities.EnterActivationCode;
import com.apps.main.kamyar.activities.EnterPhoneNumber;
import com.apps.main.kamyar.activities.EnterUserInfo;
import com.apps.main.kamyar.activities.Intro;
import com.apps.main.kamyar.activities.MainActivity;
import com.apps.main.kamyar.activities.NoInternetAccess;
import com.apps.main.kamyar.app.AppController;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static com.apps.main.kamyar.util.JalaliDateConverter.gregorianToJalali;
import static com.apps.main.kamyar.util.JalaliDateConverter.jalaliToGregorian;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run flow: intro, phone number, activation code and profile, against the stand-in server. */
public class OnboardingTest extends AppTestBase {

    static final String APP_PASSWORD = "123456"; // what EnterActivationCode logs in and registers with
    static final int[] DIGITS = {R.id.edt_code_digit1, R.id.edt_code_digit2, R.id.edt_code_digit3, R.id.edt_code_digit4};
    static final String WRONG_CODE = "کد وارد شده اشتباه می باشد!";
    static int numbers = 0;
    String mobile;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static int imageRes(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int backgroundRes(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    // The class of the activity that activity starts next, once a network answer brought it.
    static String nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static String newNumber() {
        return String.format("0935%07d", ++numbers);
    }

    static String register(String mobile, String password) throws Exception {
        return post("register", "mobile=" + mobile + "&password=" + password);
    }

    static Intro intro() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        idle();
        return intro;
    }

    static EnterPhoneNumber phoneScreen() {
        Intro intro = intro();
        click(intro, R.id.txt_done);
        return started(intro, EnterPhoneNumber.class);
    }

    EnterActivationCode codeScreen(String number) {
        mobile = number;
        EnterPhoneNumber phone = phoneScreen();
        type(phone, R.id.edt_phone_number, number);
        click(phone, R.id.lay_verify_phone_number);
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        return started(phone, EnterActivationCode.class);
    }

    static void enterCode(EnterActivationCode screen, String code) {
        for (int i = 0; i < code.length(); i++) {
            type(screen, DIGITS[i], code.substring(i, i + 1));
        }
        click(screen, R.id.lay_verify_activation_code);
    }

    EnterUserInfo profileScreen() {
        EnterActivationCode screen = codeScreen(newNumber());
        enterCode(screen, server.codeFor(mobile));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return started(screen, EnterUserInfo.class);
    }

    // ---- intro

    @Test
    public void secondPageSwapsTheIndicator() {
        Intro intro = intro();
        ViewPager pager = intro.findViewById(R.id.viewpager_intro_frags);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(R.drawable.circle1, imageRes(intro, R.id.img_circle1));
        pager.setCurrentItem(1);
        idle();
        assertEquals(R.drawable.circle2, imageRes(intro, R.id.img_circle1));
        assertEquals(R.drawable.circle1, imageRes(intro, R.id.img_circle2));
    }

    @Test
    public void doneIsRememberedAndSkipsTheIntroNextTime() {
        Intro intro = intro();
        ((ViewPager) intro.findViewById(R.id.viewpager_intro_frags)).setCurrentItem(1);
        click(intro, R.id.txt_done);
        assertTrue(AppController.getBoolean("firstrun_flag"));
        assertEquals(12, AppController.getPreference("password").length());
        started(intro, EnterPhoneNumber.class);
        assertTrue(intro.isFinishing());
        assertEquals(EnterPhoneNumber.class.getName(), nextStarted(intro()));
    }

    // ---- phone number

    @Test
    public void phoneNumberIsChecked() {
        EnterPhoneNumber phone = phoneScreen();
        click(phone, R.id.lay_verify_phone_number); // only the "09" the field starts with
        assertEquals("لطفا شماره تلفن همراه خود را وارد نمایید!", toast());
        type(phone, R.id.edt_phone_number, "0812345678");
        click(phone, R.id.lay_verify_phone_number);
        assertEquals("لطفا یک شماره تلفن همراه معتبر وارد نمایید!", toast());
        goOffline();
        type(phone, R.id.edt_phone_number, "09121234567");
        click(phone, R.id.lay_verify_phone_number);
        assertEquals("عدم دسترسی به اینترنت!", toast());
        assertNull(server.codeFor("09121234567"));
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void validNumberGetsACode() {
        EnterActivationCode screen = codeScreen(newNumber());
        assertNotNull(server.codeFor(mobile));
        assertEquals("کد تایید با موفقیت پیامک شد", toast());
        assertTrue(((TextView) screen.findViewById(R.id.txt_info)).getText().toString().contains(mobile));
    }

    @Test
    public void loggedInGoesToTheAssistant() {
        AppController.savePreference("isLogin", true);
        assertEquals(MainActivity.class.getName(), nextStarted(phoneScreen()));
    }

    @Test
    public void loggedInOfflineGoesToNoInternet() {
        AppController.savePreference("isLogin", true);
        goOffline();
        assertEquals(NoInternetAccess.class.getName(), nextStarted(phoneScreen()));
    }

    // ---- activation code

    @Test
    public void typingADigitMovesToTheNext() {
        EnterActivationCode screen = codeScreen(newNumber());
        for (int i = 0; i < 3; i++) {
            type(screen, DIGITS[i], "7");
            assertTrue(screen.findViewById(DIGITS[i + 1]).isFocused());
        }
    }

    @Test
    public void missingDigitIsRejected() {
        EnterActivationCode screen = codeScreen(newNumber());
        enterCode(screen, server.codeFor(mobile).substring(0, 3));
        assertEquals("لطفا همه رقم های کد تایید را وارد نمایید!", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRejected() {
        EnterActivationCode screen = codeScreen(newNumber());
        enterCode(screen, server.codeFor(mobile).equals("1111") ? "2222" : "1111");
        waitForToast(WRONG_CODE);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void knownNumberLogsIn() throws Exception {
        String number = newNumber();
        register(number, APP_PASSWORD);
        EnterActivationCode screen = codeScreen(number);
        enterCode(screen, server.codeFor(number));
        assertEquals(MainActivity.class.getName(), nextStarted(screen));
        assertTrue(AppController.getBoolean("isLogin"));
        assertFalse(AppController.getPreference("token").isEmpty());
        assertTrue(context().getSharedPreferences("kamyar", Context.MODE_PRIVATE).getInt("user_id", 0) > 0);
    }

    @Test
    public void unknownNumberIsRegistered() throws Exception {
        EnterActivationCode screen = codeScreen(newNumber());
        enterCode(screen, server.codeFor(mobile));
        assertEquals(EnterUserInfo.class.getName(), nextStarted(screen));
        assertTrue(AppController.getBoolean("isLogin"));
        assertFalse(AppController.getPreference("token").isEmpty());
        assertTrue(register(mobile, "x").contains("already been taken"));
    }

    @Test
    public void numberTakenWithAnotherPasswordIsReported() throws Exception {
        String number = newNumber();
        register(number, "another-password");
        EnterActivationCode screen = codeScreen(number);
        enterCode(screen, server.codeFor(number));
        waitForToast("شماره تلفن وارد شده قبلا در سیستم ثبت شده هست!");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(AppController.getBoolean("isLogin"));
    }

    @Test
    public void changeNumberGoesBack() {
        EnterActivationCode screen = codeScreen(newNumber());
        click(screen, R.id.txt_enter_phone_number);
        started(screen, EnterPhoneNumber.class);
        assertTrue(screen.isFinishing());
    }

    // ---- profile

    @Test
    public void profileNeedsAllFieldsAndAValidEmail() {
        EnterUserInfo profile = profileScreen();
        click(profile, R.id.lay_confirmation);
        assertEquals("لطفا همه فیلدها را پر نمایید!", toast());
        type(profile, R.id.edt_fname, "علی");
        type(profile, R.id.edt_lname, "رضایی");
        type(profile, R.id.edt_email, "ali.example.com");
        profile.onDateSet(null, 1370, 5, 15);
        click(profile, R.id.lay_male);
        click(profile, R.id.lay_confirmation);
        assertEquals("لطفا یک ایمیل معتبر وارد نمایید!", toast());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void profileIsSaved() throws Exception {
        EnterUserInfo profile = profileScreen();
        type(profile, R.id.edt_fname, "علی");
        type(profile, R.id.edt_lname, "رضایی");
        type(profile, R.id.edt_email, "ali@example.com");
        click(profile, R.id.edt_birthdate);
        DatePickerDialog dialog = (DatePickerDialog) profile.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertNotNull(dialog);
        profile.onDateSet(dialog, 1370, 5, 15);
        assertEquals("15 شهریور 1370", ((TextView) profile.findViewById(R.id.edt_birthdate)).getText().toString());
        click(profile, R.id.lay_female);
        assertEquals(R.drawable.lay_back_only_stroke_gradient, backgroundRes(profile, R.id.lay_female));
        assertEquals(R.drawable.lay_back_solid_stroke, backgroundRes(profile, R.id.lay_male));
        click(profile, R.id.lay_male);
        assertEquals(R.drawable.lay_back_only_stroke_gradient, backgroundRes(profile, R.id.lay_male));
        assertEquals(R.drawable.lay_back_solid_stroke, backgroundRes(profile, R.id.lay_female));
        click(profile, R.id.lay_confirmation);
        assertEquals(MainActivity.class.getName(), nextStarted(profile));
        JSONObject user = new JSONObject(post("login", "mobile=" + mobile + "&password=" + APP_PASSWORD)).getJSONObject("user");
        assertEquals("علی", user.getString("fname"));
        assertEquals("رضایی", user.getString("lname"));
        assertEquals("1991-9-6", user.getString("birthday"));
        assertEquals(2, user.getInt("gender"));
    }

    @Test
    public void networkFailureHidesTheProgressAndSaysSo() throws Exception {
        // one pass through the intro: a second one would leave its start of the phone screen queued
        EnterPhoneNumber phone = Robolectric.buildActivity(EnterPhoneNumber.class).setup().get();
        type(phone, R.id.edt_phone_number, newNumber());
        EnterActivationCode screen = Robolectric.buildActivity(EnterActivationCode.class).setup().get();
        EnterUserInfo profile = profileScreen();
        type(profile, R.id.edt_fname, "علی");
        type(profile, R.id.edt_lname, "رضایی");
        type(profile, R.id.edt_email, "ali@example.com");
        profile.onDateSet(null, 1370, 5, 15);
        click(profile, R.id.lay_male);
        failsOnTheNetwork(() -> click(phone, R.id.lay_verify_phone_number));
        failsOnTheNetwork(() -> enterCode(screen, "1234"));
        failsOnTheNetwork(screen::login);
        failsOnTheNetwork(screen::register);
        failsOnTheNetwork(() -> click(profile, R.id.lay_confirmation));
    }

    // ---- rules

    @Test
    public void mobileNumberRule() {
        assertTrue(AppController.isValidMobileNumber("09121234567"));
        assertFalse(AppController.isValidMobileNumber("08121234567"));
        assertFalse(AppController.isValidMobileNumber("0912123456"));
        assertFalse(AppController.isValidMobileNumber("091212345678"));
    }
}
