/*
 * Drives whole conversations through MainActivity as a user would. open() builds the chat screen;
 * say() from AppTestBase taps the mic and passes a recognized sentence to it. The assertions then
 * read the chat's texts, its newest card of a given type, or the intents the screen started.
 * Replies that need the network come from the server run by AppTestBase, so those tests wait for
 * them with waitFor. DeviceProvider answers the app's contact and image lookups from rows a test
 * puts into its static map before opening the chat. The AppController fields that hold a pending
 * question are reset by the base class before each test.
 */
package com.apps.main.kamyar;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.main.kamyar.activities.BarcodeScanner;
import com.apps.main.kamyar.activities.MainActivity;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.views.ArzRateCardView;
import com.apps.main.kamyar.views.InfoCardView;
import com.apps.main.kamyar.views.PulsatorLayout;
import com.apps.main.kamyar.views.SixItemCardView;
import com.apps.main.kamyar.views.TextActionCardView;
import com.apps.main.kamyar.views.ThreeItemCardView;
import com.apps.main.kamyar.views.UriImageCardView;
import com.apps.main.kamyar.views.WeatherCardView;
import com.apps.main.kamyar.views.carouselpicker.CarouselPicker;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    /**
     * Kept so a test can drive the lifecycle later, such as pausing and resuming to return from
     * the scanner, or destroying the screen.
     */
    ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through resume. idle(2) then runs two seconds of looper time, so
     * the welcome messages posted with a delay are already in the chat.
     */
    void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        chat = controller.get();
        chatLayout = chat.findViewById(R.id.lay_root);
        idle(2);
    }

    /**
     * Every TextView under the chat layout, in depth-first order, so texts inside cards are
     * included next to plain bubbles.
     */
    List<String> bubbles() {
        return texts(chatLayout);
    }

    /**
     * Throws IndexOutOfBoundsException if the chat holds no text at all.
     */
    String lastBubble() {
        List<String> texts = bubbles();
        return texts.get(texts.size() - 1);
    }

    <T extends View> T card(Class<T> type) {
        // Searching from the last child returns the newest card of that type when there are
        // several; its exception doubles as the assertion that a card was shown.
        for (int i = chatLayout.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(chatLayout.getChildAt(i))) {
                return type.cast(chatLayout.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the chat");
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities. That is why some
     * tests call it once right after open(), so later calls match the intents of their own
     * commands.
     */
    Intent nextIntent() {
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Contacts and images on the device: rows of name and value for one authority. */
    public static class DeviceProvider extends ContentProvider {
        static final Map<String, String[][]> ROWS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, but each row holds one value, so it fits a
            // one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Strips the wildcards of a LIKE pattern so contains() can do the match: "%علی%"
            // becomes "علی", which matches the row "علی رضایی" and returns "09121112233".
            String wanted = args[0].replace("%", "");
            // Only authorities a test has put into ROWS can be queried, and args must hold at
            // least one element.
            for (String[] row : ROWS.get(uri.getAuthority())) {
                if (row[0].contains(wanted)) {
                    cursor.addRow(new Object[]{row[1]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void startShowsWelcomeTutorialPermissionsCarouselAndLocation() {
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last-known fix, so the chat can read a latitude as soon as it
        // opens.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.69);
        here.setLongitude(51.39);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open();

        assertEquals(text("agent_info"), lastBubble());
        // The permission request goes through Dexter's own activity, which is started on the
        // application context rather than on the chat screen.
        assertEquals("com.karumi.dexter.DexterActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(35.69, AppController.getLatitude(), 1e-9);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(35.75);
        moved.setLongitude(51.41);
        // Sends the new fix to the listeners the app registered; the latitude changes only if the
        // app keeps listening after its first read.
        shadowOf(locations).simulateLocation(moved);
        idle(1);
        assertEquals(35.75, AppController.getLatitude(), 1e-9);
        assertTrue(AppController.getBoolean("first_time"));

        // the tutorial: tapping the mic target shows the carousel target
        TapTargetView first = tutorial();
        // Tapping the middle of the mic button through the overlay removes the first tutorial step
        // and adds a new overlay for the next step.
        tap(first, chat.findViewById(R.id.img_speech_recognition));
        TapTargetView second = tutorial();
        assertNull(first.getParent());
        assertNotSame(first, second);

        CarouselPicker carousel = chat.findViewById(R.id.carousel);
        assertEquals(78, carousel.getAdapter().getCount());
        assertEquals(76, carousel.getCurrentItem());
        // Choosing the first carousel item changes the language the next listening session asks
        // for.
        carousel.setCurrentItem(0);
        chat.findViewById(R.id.lay_speech_recognition).performClick();
        Intent recognition = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals("el-GR", recognition.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        controller.pause().stop().destroy();
        // After destroy, no location listener may remain registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void carouselPagesOverlapAndTextIsScaledOnce() {
        open();
        CarouselPicker carousel = chat.findViewById(R.id.carousel);
        TextView item = carousel.getChildAt(0).findViewById(R.id.tv);
        // The expected text size is 7 scaled once by xdpi / 160 and rounded; applying the density
        // a second time would give a larger size and fail.
        assertEquals(Math.round(7 * chat.getResources().getDisplayMetrics().xdpi / 160), item.getTextSize(), 0.01);
        CarouselPicker inCode = new CarouselPicker(chat);
        // A picker made in code is measured at an exact 900-pixel width, which sets its page
        // margin. A negative margin is what lets neighbouring pages overlap.
        inCode.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(-600, inCode.getPageMargin());
    }

    /**
     * The tutorial overlay is added to the decor view, and the search starts from the topmost
     * child.
     */
    TapTargetView tutorial() {
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        throw new AssertionError("no tutorial shown");
    }

    /**
     * Sends a down and an up at the target's centre to the overlay that covers the screen; idle(1)
     * lets the overlay finish and show its next step.
     */
    static void tap(View overlay, View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // The centre in screen coordinates: a target at x 100 with width 80 gives x 140.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    @Test
    public void micListensInTheChosenLanguageAndAnimatesWhileReady() {
        open();
        chat.findViewById(R.id.lay_speech_recognition).performClick();
        // Tapping the mic hides the start hint.
        assertEquals(View.GONE, chat.findViewById(R.id.txt_start_info).getVisibility());
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // With no carousel choice the recognizer is asked for fa-IR.
        assertEquals("fa-IR", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        PulsatorLayout pulsator = chat.findViewById(R.id.pulsator);
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertTrue(pulses(pulsator));
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(pulses(pulsator));
    }

    /**
     * Clears the invalidated flag, then runs one second of looper time. A running pulse animation
     * redraws the view, so the flag is set again only while it runs.
     */
    static boolean pulses(View pulsator) {
        shadowOf(pulsator).clearWasInvalidated();
        idle(1);
        return shadowOf(pulsator).wasInvalidated();
    }

    @Test
    public void micOfflineSaysSoAndKeepsTheHint() {
        open();
        goOffline();
        chat.findViewById(R.id.lay_speech_recognition).performClick();
        assertEquals("عدم دسترسی به اینترنت!", toast());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txt_start_info).getVisibility());
        // Either no recognizer was ever made or it got no intent; both mean listening never
        // started while offline.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer() == null ? null
                : shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void greetingIsAnsweredAfterTheUsersBubble() {
        open();
        say("سلام کامیار");
        List<String> texts = bubbles();
        // The user's own sentence is the bubble just before the reply.
        assertEquals("سلام کامیار", texts.get(texts.size() - 2));
        assertEquals(text("agent_text1"), texts.get(texts.size() - 1));
    }

    @Test
    public void callAsksWhomAndDialsTheContactOrSaysNotFound() {
        DeviceProvider.ROWS.put("com.android.contacts", new String[][]{{"علی رضایی", "09121112233"}});
        // Registering the provider under the contacts authority makes the app's contact query
        // reach DeviceProvider.
        Robolectric.setupContentProvider(DeviceProvider.class, "com.android.contacts");
        open();
        say(text("user_text2"));
        assertEquals(text("agent_text16"), lastBubble());
        // A part of the stored name is enough, because the lookup matches by substring.
        say("علی");
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09121112233", dial.getDataString());

        say(text("user_text2"));
        // A name with no matching row gives the not-found reply and ends the wait for an answer.
        say("مریم");
        assertEquals(text("agent_text14"), lastBubble());
        assertFalse(AppController.awaitingReply);
    }

    @Test
    public void smsAsksWhomThenTheTextAndOpensTheSmsApp() {
        DeviceProvider.ROWS.put("com.android.contacts", new String[][]{{"علی رضایی", "09121112233"}});
        Robolectric.setupContentProvider(DeviceProvider.class, "com.android.contacts");
        open();
        say(text("user_text3"));
        assertEquals(text("agent_text13"), lastBubble());
        say("علی");
        assertEquals(text("agent_text15"), lastBubble());
        // After the contact, the next sentence is taken as the message text rather than as a
        // command.
        say("فردا می بینمت");
        Intent sms = nextIntent();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        // The number goes in the "address" extra and the text in "sms_body", on a bare sms: URI.
        assertEquals("09121112233", sms.getStringExtra("address"));
        assertEquals("فردا می بینمت", sms.getStringExtra("sms_body"));
    }

    @Test
    public void calendarCardShowsTodayInThreeCalendars() {
        open();
        say(text("user_text4"));
        List<String> card = texts(card(ThreeItemCardView.class));
        // The card must show every item AppController computes for today.
        assertTrue(card.containsAll(AppController.getThreeItemData()));
    }

    @Test
    public void weatherAndMapsWorkWithAccess() {
        // The install time is set to now before the chat opens.
        installedAgo(0);
        // The server reports these weather values. The card shows the temperature as "23 °C", and
        // the 9000 appears as "9 km", that is 9000 divided by 1000.
        server.setWeather("آسمان صاف", 23, 40, 9000, 3.5f);
        open();
        say(text("user_text6"));
        // The weather comes back on a network thread, so the test runs the looper until the card
        // is the newest child.
        waitFor(() -> chatLayout.getChildAt(chatLayout.getChildCount() - 1) instanceof WeatherCardView);
        List<String> card = texts(card(WeatherCardView.class));
        assertTrue(card.contains("آسمان صاف"));
        assertTrue(card.contains("23 °C"));
        assertTrue(card.contains("9 km"));

        say(text("user_text18"));
        Intent maps = nextIntent();
        assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
        // The maps URL carries latitude, longitude and zoom in the form /@lat,lng,zoom; here the
        // coordinates are 0.0,0.0.
        assertTrue(maps.getDataString().contains("/@0.0,0.0,13z"));
    }

    @Test
    public void prayerTimesCardDuringTheTrial() {
        installedAgo(0);
        open();
        say(text("user_text5"));
        // Of the card's texts, those from index 1 to 12 that contain a colon are the times, and
        // they must equal the computed data in the same order; the card must have at least 13
        // texts.
        assertEquals(AppController.getSixItemData(), texts(card(SixItemCardView.class)).subList(1, 13).stream()
                .filter(t -> t.contains(":")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void currencyRatesCardFromTheServer() {
        server.setRate("Dollar", "612000");
        open();
        say(text("user_text7"));
        // The rates arrive asynchronously, so the test waits until the rate card is the newest
        // child of the chat.
        waitFor(() -> chatLayout.getChildAt(chatLayout.getChildCount() - 1) instanceof ArzRateCardView);
        assertTrue(texts(card(ArzRateCardView.class)).contains("612000"));
    }

    @Test
    public void webPagesOpenInTheWebView() {
        // Pairs of spoken command and the domain its page must open; the user_text11 command is
        // followed by one more word.
        String[][] pages = {{text("user_text8"), "takhfifan.com"}, {text("user_text9"), "behcharge.com"}, {text("user_text10"), "bamilo.com"},
                {text("user_text11") + " هواپیما", "alibaba.ir"}, {text("user_text12"), "irib.ir"}};
        open();
        // Drops the intent started during opening, so each later nextIntent() belongs to one
        // command.
        nextIntent();
        for (String[] page : pages) {
            say(page[0]);
            Intent web = nextIntent();
            assertEquals("com.thefinestartist.finestwebview.FinestWebViewActivity", web.getComponent().getClassName());
            // The page address is passed in the "url" extra of the web view activity.
            assertTrue(web.getStringExtra("url").contains(page[1]));
        }
    }

    @Test
    public void scannedCodeComesBackAsABubble() {
        open();
        say(text("user_text13"));
        Intent scan = nextIntent();
        assertEquals(BarcodeScanner.class.getName(), scan.getComponent().getClassName());
        // The scanner is built from the intent the chat actually started.
        BarcodeScanner scanner = Robolectric.buildActivity(BarcodeScanner.class, scan).create().get();
        // Handing over a decoded EAN-13 result must finish the scanner.
        scanner.handleResult(new Result("6260100000001", null, null, BarcodeFormat.EAN_13));
        assertTrue(scanner.isFinishing());
        // Pausing and resuming the chat is how it picks up the scanned code on its return.
        controller.pause().resume();
        idle(1);
        assertEquals("6260100000001", lastBubble());
        // Once shown as a bubble, the pending message is emptied, so it is not shown again on the
        // next resume.
        assertEquals("", AppController.pendingMessage);
    }

    @Test
    public void dateTimeWifiBluetoothAndInfo() {
        open();
        nextIntent();
        say(text("user_text14"));
        assertEquals(AppController.getCurrentDate(), lastBubble());
        say(text("user_text15"));
        assertEquals(AppController.getCurrentTime(), lastBubble());
        say(text("user_text16"));
        // The Wi-Fi command opens the network picker, and the Bluetooth command below opens the
        // Bluetooth settings.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", nextIntent().getAction());
        say(text("user_text17"));
        assertEquals("android.settings.BLUETOOTH_SETTINGS", nextIntent().getAction());
        say(text("user_text19"));
        // card() throws if there is no info card, so this call is the assertion.
        card(InfoCardView.class);
    }

    @Test
    public void openAppByItsName() {
        // Installs a launchable activity under that package, with a label set, so the app can find
        // it by the spoken name.
        ComponentName telegram = new ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(telegram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(telegram, launcher);
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo("org.telegram.messenger").applicationInfo.nonLocalizedLabel = "تلگرام";
        open();
        nextIntent();
        say(text("user_text20"));
        assertEquals(text("agent_text9"), lastBubble());
        say("تلگرام");
        // Saying the label starts an activity of that package.
        assertEquals("org.telegram.messenger", nextIntent().getComponent().getPackageName());
        say(text("user_text20"));
        say("واتساپ");
        // A name with no installed app gives agent_text10.
        assertEquals(text("agent_text10"), lastBubble());
    }

    @Test
    public void showImageByItsName() {
        // An image whose name contains the spoken word; the value column holds its id.
        DeviceProvider.ROWS.put("media", new String[][]{{"دریا.jpg", "7"}});
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        open();
        say(text("user_text21"));
        assertEquals(text("agent_text11"), lastBubble());
        say("دریا");
        card(UriImageCardView.class);
        say(text("user_text21"));
        say("جنگل");
        assertEquals(text("agent_text12"), lastBubble());
    }

    @Test
    public void textCardShowsTheSpokenTextOnceAndCopiesIt() {
        open();
        say(text("user_text22"));
        assertEquals(text("agent_text17"), lastBubble());
        say("یادداشت من");
        TextActionCardView card = card(TextActionCardView.class);
        // The note appears only inside the card, exactly once, and is not also shown as a plain
        // bubble.
        assertEquals(1, java.util.Collections.frequency(bubbles(), "یادداشت من"));
        card.findViewById(R.id.img_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("یادداشت من", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.img_share).performClick();
        // Sharing starts a chooser; the send intent with the text travels inside it as
        // EXTRA_INTENT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("یادداشت من", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void translationAsksTextThenLanguageAndShowsTheTranslation() {
        open();
        say(text("user_text23"));
        assertEquals(text("agent_text18"), lastBubble());
        say("صبح بخیر");
        assertEquals(text("agent_text19"), lastBubble());
        // After the text is given, the pending language holds this value while the screen asks for
        // the target language.
        assertEquals("فارسی", AppController.pendingLanguage);
        say("انگلیسی");
        // The server's translation reply has the form "[code] text", and it arrives on a network
        // thread, so the test waits for it.
        waitFor(() -> lastBubble().equals("[en] صبح بخیر"));

        say(text("user_text23"));
        say("صبح بخیر");
        say("زبان ناشناخته");
        // An unknown language name gives agent_text20 instead of a translation.
        assertEquals(text("agent_text20"), lastBubble());
    }

    @Test
    public void translationAnsweredWithAnErrorShowsTheNetworkError() {
        open();
        // Calls the translation directly with an empty text, which the server answers with an
        // error.
        chat.translateText("", "fa", "en");
        waitFor(() -> {
            idle(1); // the reply is shown after its delay
            return lastBubble().equals(text("agent_error_get_data_from_internet"));
        });
    }

    @Test
    public void anythingElseGetsTheErrorReply() {
        open();
        say("یک جمله بی ربط");
        // A sentence that matches no command gets the general error reply.
        assertEquals(text("agent_text_error"), lastBubble());
    }
}
