package com.apps.main.kamyar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.kamyar.activities.MainActivity;
import com.apps.main.kamyar.app.AppController;

import com.karumi.dexter.Dexter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server on this machine (the port the
 * api_base_url setting names).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves each test class, on the port api_base_url names. A test that stops it
        // has to start it again, as failsOnTheNetwork does.
        server = StubServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetState() {
        // AppController state is static and outlives each test's activity. Without this reset, an
        // awaited reply left by an earlier test would swallow the next test's first phrase.
        AppController.awaitingReply = false;
        AppController.pendingAction = "";
        AppController.pendingValue = "";
        AppController.pendingLanguage = "";
        AppController.pendingMessage = "";
        // a fresh process: no permission request of an earlier test still pending
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        // Every media source reports a length of 100 ms and no preparation delay, so sounds the
        // app plays can prepare and finish under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    // The chat screen of a test, and its chat.
    protected MainActivity chat;
    protected LinearLayout chatLayout;

    protected static void idle(int seconds) {
        // Advances the main looper's clock, running the delayed posts that fall due within that
        // many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Taps the mic and hands the recogniser's result to the chat screen, then lets the reply come.
    protected void say(String text) {
        // The click creates the recogniser. Without it getLatestSpeechRecognizer has nothing to
        // return, and shadowOf fails.
        chat.findViewById(R.id.lay_speech_recognition).performClick();
        Bundle results = new Bundle();
        ArrayList<String> matches = new ArrayList<>();
        matches.add(text);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, matches);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // Only posts due within 3 seconds run here. Answers coming from the network may arrive
        // later, which is what waitFor is for.
        idle(3);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // Runs the main looper until the condition holds: network answers arrive on their own threads.
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of wall-clock time, because idle() does not move the looper clock. The
        // 20 ms sleep gives the network threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // A string resource by name, as the app reads it.
    protected static String text(String name) {
        return AppController.getString(name);
    }

    protected static void installedAgo(long millis) {
        // firstInstallTime becomes now minus millis, so installedAgo(0) makes the app count as
        // just installed.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - millis;
    }

    // Posts a form to the stand-in server, as the test's own call; returns the answer's body.
    protected static String post(String path, String form) throws Exception {
        // Uses the same base URL the app reads, so the test reaches the same server the app does.
        HttpURLConnection connection = (HttpURLConnection) new URL(context().getString(R.string.api_base_url) + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        // For codes of 400 and above the body is on the error stream; getInputStream would throw.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\\A" delimiter reads the whole stream as one token. next() throws
        // NoSuchElementException on an empty body.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    // Runs a step with the server down: the progress it shows goes away and the error is told.
    protected static void failsOnTheNetwork(Runnable step) throws IOException {
        server.stop();
        try {
            ShadowToast.reset();
            step.run();
            waitFor(() -> text("unfortunately_an_error_occurred_please_try_again_later").equals(toast()));
            // The step must have shown a dialog; otherwise getLatestDialog is null and this
            // throws.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarted in finally so that a failing step still leaves the port served for the
            // next test.
            server = StubServer.start(18080);
        }
    }

    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // The activity that from started last, created as Android would from its intent.
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent; a second call gives the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric only records starts, so the activity is built here from the recorded intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Unlike AppHost.printTexts, empty and invisible TextViews count too. The order is
        // depth-first in child order, so the last entry is the view added last.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
