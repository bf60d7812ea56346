package com.apps.main.kamyar;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.LinearLayout;

import com.apps.main.kamyar.activities.MainActivity;
import com.apps.main.kamyar.app.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    MainActivity chat;
    LinearLayout chatLayout;

    void open() {
        chat = Robolectric.buildActivity(MainActivity.class).setup().get();
        chatLayout = chat.findViewById(R.id.lay_root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // Taps the mic and hands the recogniser's result to the screen.
    void say(String text) {
        chat.findViewById(R.id.lay_speech_recognition).performClick();
        Bundle results = new Bundle();
        ArrayList<String> matches = new ArrayList<>();
        matches.add(text);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, matches);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void greeting() {
        open();
        System.out.println(texts(chatLayout));
        say("سلام کامیار");
        System.out.println(texts(chatLayout));
        assertTrue(texts(chatLayout).contains(AppController.getString("agent_text1")));
    }
}
