/*
 * Runs a voice-driven chat screen. A tap on the speech button starts the platform SpeechRecognizer
 * in the language picked on the carousel. onResults adds the recognized text as a user bubble and
 * passes it to resolveUserText, which maps it to an AgentResponse. handleResponse then renders
 * that response into chatLayout after a short delay, starting intents, an in-app web view or
 * Retrofit requests whose callbacks add more cards. Multi-turn flows (call, SMS, open app, show
 * image, text card, translate) share state through the static AppController fields awaitingReply,
 * pendingAction, pendingValue and pendingLanguage. One reply sets these fields and the next
 * recognized utterance is routed by pendingAction. onCreate must run first, because it binds the
 * views, creates the recognizer and fills the language list that the other methods read.
 */
package com.apps.main.kamyar.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.apps.main.kamyar.R;
import com.apps.main.kamyar.ResponseStructures.ArzDataModel;
import com.apps.main.kamyar.ResponseStructures.CurrentWeatherDataModel;
import com.apps.main.kamyar.ResponseStructures.TextTranslationDataModel;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.network.ApiClient;
import com.apps.main.kamyar.network.ApiService;
import com.apps.main.kamyar.util.AgentResponse;
import com.apps.main.kamyar.views.ArzRateCardView;
import com.apps.main.kamyar.views.InfoCardView;
import com.apps.main.kamyar.views.MessageBubbleView;
import com.apps.main.kamyar.views.PulsatorLayout;
import com.apps.main.kamyar.views.SixItemCardView;
import com.apps.main.kamyar.views.TextActionCardView;
import com.apps.main.kamyar.views.ThreeItemCardView;
import com.apps.main.kamyar.views.UriImageCardView;
import com.apps.main.kamyar.views.WeatherCardView;
import com.apps.main.kamyar.views.carouselpicker.CarouselPicker;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.scwang.wave.MultiWaveHeader;
import com.thefinestartist.finestwebview.FinestWebView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own RecognitionListener: startListening registers this instance before every
 * listening session, so recognizer callbacks such as onResults and onError always arrive here and
 * can update the chat views and the listening animation directly.
 */
public class MainActivity extends AppCompatActivity implements RecognitionListener {

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //VIEWS
    Activity activity;
    /**
     * Scroll container wrapping chatLayout; scrollToBottom scrolls it after each new bubble or
     * card so the newest item is visible.
     */
    ScrollView scrollView;
    /**
     * Every agent bubble, user bubble and card is appended here in the order its handler runs.
     * Nothing in this class removes views, so the chat only grows while the screen lives.
     */
    LinearLayout chatLayout;
    /**
     * Opens the Settings screen; its click listener is set at the end of onCreate.
     */
    ImageView settingsButton;
    /**
     * Wave animation whose velocity marks the listening state: onReadyForSpeech sets it to 5, and
     * onError and onResults set it back to 1.
     */
    MultiWaveHeader waveHeader;
    /**
     * Started in onReadyForSpeech and stopped in onError or onResults, so it pulses only while the
     * recognizer is accepting speech.
     */
    PulsatorLayout pulsator;
    /**
     * Hint text hidden the first time the user taps the speech button while online; it is never
     * shown again by this class.
     */
    TextView startInfoText;
    /**
     * Its page index is also an index into languages. The page change listener reads it to set
     * speechLanguage, and the translate flow reads getCurrentItem to choose the source language.
     */
    CarouselPicker carousel;
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //VARIABLES
    SpeechRecognizer speechRecognizer; //speech recognizer main object
    /**
     * Built and then reversed in populateLanguages. The carousel adapter is built from this list,
     * so positions in the list and pages in the carousel must stay in the same order after the
     * adapter is set.
     */
    List<CarouselPicker.CarouselItem> languages; //var to save list of items in the carousel
    /**
     * Sent as EXTRA_LANGUAGE by startListening. It keeps this default until the user moves to
     * another carousel page, because the initial setCurrentItem runs before the page listener is
     * attached.
     */
    String speechLanguage="fa-IR"; //var to save current speech language

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //Method to refine user speech text and instantly get response
    public AgentResponse resolveUserText(String text) {

        // Logs the raw recognized text before any routing, so every utterance that reaches the
        // resolver shows up in the log.
        Log.i("sffgbf","text:"+text);

        // Continuation mode. The previous reply set pendingAction, so this utterance is an answer
        // to that question rather than a new command. Most branches clear the state and finish the
        // flow. The action_type12 and action_type16 branches instead chain to a second pending
        // step, giving the SMS and translate flows two follow-up turns each.
        if(AppController.awaitingReply){
            //awaiting reply from user in order to continue a process

            if(AppController.pendingAction.equals("action_type10")){
                // State is cleared before the lookup, so the open-app flow ends after this one
                // answer whether or not a package matches.
                AppController.awaitingReply = false;
                AppController.pendingAction = "";
                // An empty string from findPackageName means no app matched, which gives a plain
                // reply keyed agent_text10. Otherwise the package name travels in the response's
                // text field, and handleResponse passes it to getLaunchIntentForPackage.
                String packageName = AppController.findPackageName(text);
                if(packageName.equals("")){
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text10"), null, null);
                }else{
                    return new AgentResponse(AppController.getString("action_type10"), packageName, null, null);
                }
            }else if(AppController.pendingAction.equals("action_type11")){
                AppController.awaitingReply = false;
                AppController.pendingAction = "";
                // Same shape as the app flow. An empty result gives the agent_text12 reply.
                // Otherwise the URI string is carried in the text field and parsed back into a Uri
                // by handleResponse for UriImageCardView.
                String imageUriString = AppController.findImageUri(AppController.appContext,text);
                if(imageUriString.equals("")){
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text12"), null, null);
                }else{
                    return new AgentResponse(AppController.getString("action_type11"), imageUriString, null, null);
                }
            }else if(AppController.pendingAction.equals("action_type12")){
                AppController.awaitingReply = false;
                AppController.pendingAction = "";
                // SMS step one looks up a contact number from the spoken name. On a match it stays
                // in continuation mode, switches to action_type13 and keeps the number in
                // pendingValue, so the next utterance is taken as the message body.
                String contactNumber = AppController.findContactNumber(AppController.appContext,text);
                if(contactNumber.equals("")){
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text14"), null, null);
                }else{
                    AppController.awaitingReply = true;
                    AppController.pendingAction = "action_type13";
                    AppController.pendingValue = contactNumber;
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text15"), null, null);
                }
            }else if(AppController.pendingAction.equals("action_type13")){
                // SMS step two. The data list is ordered [stored number, whole utterance], and
                // handleResponse's VIEW branch reads index 0 as "address" and index 1 as
                // "sms_body", so the order must not change.
                AppController.awaitingReply = false;
                AppController.pendingAction = "";
                ArrayList<String> data = new ArrayList<>();
                data.add(AppController.pendingValue);
                data.add(text);
                return new AgentResponse(AppController.getString("action_type2"), AppController.getString("agent_text2"), "android.intent.action.VIEW", data);
            }else if(AppController.pendingAction.equals("action_type14")){
                AppController.awaitingReply = false;
                AppController.pendingAction = "";
                // The call flow takes a single follow-up turn. If the spoken name resolves to a
                // number, it is sent as data[0] with the DIAL action; handleResponse prefixes it
                // with "tel:".
                String contactNumber = AppController.findContactNumber(AppController.appContext,text);
                if(contactNumber.equals("")){
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text14"), null, null);
                }else{
                    ArrayList<String> data = new ArrayList<>();
                    data.add(contactNumber);
                    return new AgentResponse(AppController.getString("action_type2"), AppController.getString("agent_text2"), "android.intent.action.DIAL", data);
                }
            }else if(AppController.pendingAction.equals("action_type15")){
                AppController.awaitingReply = false;
                AppController.pendingAction = "";
                // The whole utterance becomes the card text. onResults skips the user bubble while
                // pendingAction is action_type15, so the words appear only once, on the card.
                return new AgentResponse(AppController.getString("action_type15"), text, null, null);
            }else if(AppController.pendingAction.equals("action_type16")){
                // Translate step one keeps the utterance as the text to translate and records the
                // current carousel item's text as the source language. It stays in continuation
                // mode with action_type17, waiting for the spoken name of the target language.
                AppController.awaitingReply = true;
                AppController.pendingAction = "action_type17";
                AppController.pendingValue = text; //text to translate
                AppController.pendingLanguage = languages.get(carousel.getCurrentItem()).getText(); //translate from current language
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text19"), null, null);
            }else if(AppController.pendingAction.equals("action_type17")){
                AppController.awaitingReply = false;
                AppController.pendingAction = "";
                // Translate step two converts the spoken target language with toLanguageCode; an
                // empty string means it was not recognized and gives the agent_text20 reply.
                // Otherwise the data list is ordered [text, source code, target code], which
                // matches translateText(text, from, to).
                String destinationLanguage = AppController.toLanguageCode(text);
                if(destinationLanguage.equals("")){
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text20"), null, null);
                }else {
                    ArrayList<String> data = new ArrayList<>();
                    data.add(AppController.pendingValue); //text to translate
                    data.add(AppController.toLanguageCode(AppController.pendingLanguage)); //translate from current language to target language
                    data.add(destinationLanguage);
                    return new AgentResponse(AppController.getString("action_type18"), AppController.getString("agent_text5"), null, data);
                }
            }
            // Reached only when awaitingReply is true but pendingAction matches none of the
            // branches above. It returns null and leaves awaitingReply and pendingAction as they
            // were.
            return null;

        }else{

            // New-command mode. Each phrase is matched with contains(), not equals, and the
            // branches are tested from top to bottom, so the first phrase found anywhere in the
            // utterance wins. For example, an utterance holding both the user_text2 and user_text3
            // phrases starts the call flow, not the SMS flow, so reordering branches changes
            // behavior.
            if(text.contains(AppController.getString("user_text1"))){
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text1"), null, null);
            }else if(text.contains(AppController.getString("user_text2"))){
                //user wants to make a call
                AppController.awaitingReply = true;
                // Starts the call flow; the next utterance will be read as a contact name by the
                // action_type14 branch above.
                AppController.pendingAction = "action_type14";
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text16"), null, null);
            }else if(text.contains(AppController.getString("user_text3"))){
                //user wants to send an sms
                AppController.awaitingReply = true;
                // Starts the SMS flow; the next utterance goes to the action_type12 contact
                // lookup, then a second one becomes the message body.
                AppController.pendingAction = "action_type12";
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text13"), null, null);
            }else if(text.contains(AppController.getString("user_text4"))){
                // Sends no access check. The data list from getThreeItemData is read by
                // handleResponse as exactly indices 0 to 2 for ThreeItemCardView.
                return new AgentResponse(AppController.getString("action_type3"), AppController.getString("agent_text4"), null, AppController.getThreeItemData());
            }else if(text.contains(AppController.getString("user_text5"))){
                // Access gate: either hasAccess or hasPaidAccess lets the six-item card through.
                // Otherwise the agent_text3 reply is shown. The card later reads data indices 0 to
                // 5.
                if(AppController.hasAccess(AppController.appContext) || AppController.hasPaidAccess()){
                    return new AgentResponse(AppController.getString("action_type4"), AppController.getString("agent_text4"), null, AppController.getSixItemData());
                }else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text3"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text6"))){
                //user wants to know the weather
                if(AppController.hasAccess(AppController.appContext) || AppController.hasPaidAccess()){
                    // Weather needs both access and connectivity. The response carries no data;
                    // the actual request is made later by showWeather, after the reply bubble
                    // appears.
                    if (AppController.isOnline()) {
                        return new AgentResponse(AppController.getString("action_type5"), AppController.getString("agent_text5"), null, null);
                    } else {
                        return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                    }
                }else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text6"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text7"))){
                //user wants to know currency rates
                if (AppController.isOnline()) {
                    // Currency rates have no access gate, only the connectivity check; the request
                    // is made later by showCurrencyRates.
                    return new AgentResponse(AppController.getString("action_type6"), AppController.getString("agent_text5"), null, null);
                } else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text8"))){
                if (AppController.isOnline()) {
                    // The web branches for user_text8 to user_text12 all share action_type7 and
                    // put a single address in data[0], which handleResponse opens in an in-app web
                    // view. Each branch checks connectivity first and returns the no-internet
                    // reply otherwise.
                    ArrayList<String> data=new ArrayList<>();
                    data.add("https://takhfifan.com/tag/%D8%B1%D8%B2%D8%B1%D9%88-%D8%B1%D8%B3%D8%AA%D9%88%D8%B1%D8%A7%D9%86");
                    return new AgentResponse(AppController.getString("action_type7"), AppController.getString("agent_text2"), null, data);
                } else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text9"))){
                if (AppController.isOnline()) {
                    // Same action_type7 pattern as the branch above, with a different address in
                    // data[0].
                    ArrayList<String> data=new ArrayList<>();
                    data.add("http://www.behcharge.com/");
                    return new AgentResponse(AppController.getString("action_type7"), AppController.getString("agent_text2"), null, data);
                } else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text10"))){
                if (AppController.isOnline()) {
                    // Same action_type7 pattern, one address in data[0].
                    ArrayList<String> data=new ArrayList<>();
                    data.add("https://www.bamilo.com/");
                    return new AgentResponse(AppController.getString("action_type7"), AppController.getString("agent_text2"), null, data);
                } else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text11"))){
                if (AppController.isOnline()) {
                    // Same action_type7 pattern, one address in data[0].
                    ArrayList<String> data=new ArrayList<>();
                    data.add("https://www.alibaba.ir/");
                    return new AgentResponse(AppController.getString("action_type7"), AppController.getString("agent_text2"), null, data);
                } else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text12"))){
                if (AppController.isOnline()) {
                    // Same action_type7 pattern, one address in data[0].
                    ArrayList<String> data=new ArrayList<>();
                    data.add("https://www.irib.ir/conductor");
                    return new AgentResponse(AppController.getString("action_type7"), AppController.getString("agent_text2"), null, data);
                } else {
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text13"))){
                //user wants to scan barcode
                return new AgentResponse(AppController.getString("action_type8"), AppController.getString("agent_text2"), null, null);
            }else if(text.contains(AppController.getString("user_text14"))){
                //user wants to know the date
                return new AgentResponse(AppController.getString("action_type1"), AppController.getCurrentDate(), null, null);
            }else if(text.contains(AppController.getString("user_text15"))){
                //user wants to know the time
                return new AgentResponse(AppController.getString("action_type1"), AppController.getCurrentTime(), null, null);
            }else if(text.contains(AppController.getString("user_text16"))){
                //user wants to change wifi status
                return new AgentResponse(AppController.getString("action_type2"), AppController.getString("agent_text2"), "android.net.wifi.PICK_WIFI_NETWORK", null);
            }else if(text.contains(AppController.getString("user_text17"))){
                //user wants to change bluetooth status
                return new AgentResponse(AppController.getString("action_type2"), AppController.getString("agent_text2"), "android.settings.BLUETOOTH_SETTINGS", null);
            }else if(text.contains(AppController.getString("user_text18"))){
                //user wants to search google maps around current location
                if(AppController.hasAccess(AppController.appContext) || AppController.hasPaidAccess()) {
                    // The action string "google_maps" is not a platform intent action. It is a
                    // marker that handleResponse recognizes in order to build a maps search URL
                    // from the current location. This branch is gated on access and connectivity
                    // like the weather branch.
                    if (AppController.isOnline()) {
                        return new AgentResponse(AppController.getString("action_type2"), AppController.getString("agent_text2"), "google_maps", null);
                    } else {
                        return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_not_internet_access"), null, null);
                    }
                }else{
                    // Reply keyed agent_text7 when neither access check passes, so the maps search
                    // is never opened for this user.
                    return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text7"), null, null);
                }
            }else if(text.contains(AppController.getString("user_text19"))){
                //user wants to see information
                return new AgentResponse(AppController.getString("action_type9"), AppController.getString("agent_text8"), null, null);
            }else if(text.contains(AppController.getString("user_text20"))){
                //user wants to open an app
                AppController.awaitingReply = true;
                // Starts the open-app flow; the next utterance goes to findPackageName in the
                // action_type10 branch.
                AppController.pendingAction = "action_type10";
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text9"), null, null);
            }else if(text.contains(AppController.getString("user_text21"))){
                //user wants to see an image
                AppController.awaitingReply = true;
                // Starts the image flow; the next utterance goes to findImageUri in the
                // action_type11 branch.
                AppController.pendingAction = "action_type11";
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text11"), null, null);
            }else if(text.contains(AppController.getString("user_text22"))){
                //user wants to show a text card
                AppController.awaitingReply = true;
                // Starts the text-card flow; the next utterance becomes the card text and gets no
                // user bubble.
                AppController.pendingAction = "action_type15";
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text17"), null, null);
            }else if(text.contains(AppController.getString("user_text23"))){
                //user wants to translate a text
                AppController.awaitingReply = true;
                // Starts the two-turn translate flow: first the text, then the target language.
                AppController.pendingAction = "action_type16";
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text18"), null, null);
            }else{
                // Fallback reply keyed agent_text_error when no phrase was contained in the
                // utterance; no state is changed.
                return new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_text_error"), null, null);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to show warning dialog to let user purchase full access
    public void showLimitedAccessDialog(Activity activity) {
        // The dialog is built on the given activity. handleResponse passes the stored activity
        // field here.
        final Dialog dialog = new Dialog(activity);
        // requestFeature must be called before setContentView on the dialog, or Android rejects it
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_access_is_limited);
        // Width is 80% of the screen width, multiplied before dividing so integer division keeps
        // precision. For example, 1080 px gives 8 * 1080 / 10 = 864 px, while height wraps the
        // content.
        dialog.getWindow().setLayout((8 * AppController.getScreenWidth()) / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Views are looked up after show(); both are expected in dialog_access_is_limited.
        TextView payButton = (TextView) dialog.findViewById(R.id.txt_pay);
        TextView closeButton = (TextView) dialog.findViewById(R.id.txt_close);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before Payment starts, so it is not still showing when
                // the user returns.
                dialog.dismiss();
                Intent intent=new Intent(MainActivity.this,Payment.class);
                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog. The pending flow was already cleared in
                // handleResponse before the dialog was shown.
                dialog.dismiss();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to handle user speech response
    public void handleResponse(final AgentResponse response) {

        // Checked before anything is rendered. When access is limited, any multi-turn flow is
        // cancelled and only the purchase dialog appears; the response's text, action and data are
        // dropped.
        if(AppController.isAccessLimited(response)){
            //access not granted from response!
            AppController.awaitingReply = false;
            AppController.pendingAction = "";
            showLimitedAccessDialog(activity);
        }else {
            //everything is ok, proceed...

            //delay add message a little bit so real-human-chat look!
            Handler handler = new Handler();
            // Every response appears 700 ms after it is handled. Follow-up steps add another 1500
            // ms, so a weather request, for example, starts about 2.2 s after handleResponse is
            // called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    //add new agent chat bubble
                    playSound();

                    // response.type is compared with the same AppController.getString lookups that
                    // resolveUserText used to build it. A type matching none of these branches
                    // renders nothing, although the sound above still plays.
                    if (response.type.equals(AppController.getString("action_type1"))) {
                        //simple text message
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();
                    } else if (response.type.equals(AppController.getString("action_type2"))) {
                        //message with action
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        // action_type2 always shows the reply bubble first, then dispatches on
                        // response.action. DIAL uses data[0] as the number behind a "tel:" scheme,
                        // which opens the dialer without placing the call.
                        if (response.action.equals("android.intent.action.DIAL")) {
                            Intent intent = new Intent(response.action);
                            intent.setData(Uri.parse("tel:" + response.data.get(0)));
                            startActivity(intent);
                        } else if (response.action.equals("android.intent.action.VIEW")) {
                            Intent intent = new Intent(response.action);
                            // The SMS intent uses an "sms:" Uri with no number. The recipient and
                            // body go in the "address" and "sms_body" extras, taken from data[0]
                            // and data[1] in the order the action_type13 branch built them.
                            intent.setData(Uri.parse("sms:"));
                            intent.putExtra("address", response.data.get(0));
                            intent.putExtra("sms_body", response.data.get(1));
                            startActivity(intent);
                        } else if (response.action.equals("android.net.wifi.PICK_WIFI_NETWORK")) {
                            // Wi-Fi and Bluetooth responses carry a settings action string, and
                            // the intent is started with no data.
                            Intent intent = new Intent(response.action);
                            startActivity(intent);
                        } else if (response.action.equals("android.settings.BLUETOOTH_SETTINGS")) {
                            Intent intent = new Intent(response.action);
                            startActivity(intent);
                        }else if(response.action.equals("google_maps")){
                            // The search URL embeds the current latitude and longitude from
                            // AppController at zoom level 13z, so it uses whatever location was
                            // last refreshed.
                            String map="https://www.google.com/maps/search/%D9%BE%D9%85%D9%BE+%D8%A8%D9%86%D8%B2%DB%8C%D9%86%E2%80%AD/@"+AppController.getLatitude()+","+AppController.getLongitude()+",13z/data=!3m1!4b1";
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(map));
                            // setClassName sends the VIEW intent straight to the named maps
                            // activity instead of letting the system choose a handler.
                            intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                            startActivity(intent);
                        }
                    } else if (response.type.equals(AppController.getString("action_type3"))) {
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        // The reply bubble shows first; then, after 1500 ms, a sound plays and the
                        // card is built from data indices 0 to 2.
                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                playSound();
                                ThreeItemCardView card = new ThreeItemCardView(AppController.appContext, response.data.get(0), response.data.get(1), response.data.get(2));
                                chatLayout.addView(card);
                                scrollToBottom();
                            }
                        };
                        // Card added 1500 ms after its bubble, which is about 2.2 s after
                        // handleResponse was called.
                        handler.postDelayed(nextStep, 1500); //delay showing card view a little bit
                    } else if (response.type.equals(AppController.getString("action_type4"))) {
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                playSound();
                                // Needs a data list of at least six entries, which getSixItemData
                                // supplies in the action_type4 branch of resolveUserText.
                                SixItemCardView card = new SixItemCardView(AppController.appContext, response.data.get(0), response.data.get(1), response.data.get(2), response.data.get(3), response.data.get(4), response.data.get(5));
                                chatLayout.addView(card);
                                scrollToBottom();
                            }
                        };
                        handler.postDelayed(nextStep, 1500); //delay showing card view a little bit
                    } else if (response.type.equals(AppController.getString("action_type5"))) {
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                // The request starts only after the bubble is shown. The weather
                                // card, or an error reply, arrives later from the Retrofit
                                // callback.
                                showWeather();
                            }
                        };
                        handler.postDelayed(nextStep, 1500); //delay showing weather request a little bit
                    } else if (response.type.equals(AppController.getString("action_type6"))) {
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                // Same pattern for currency rates: bubble first, then the request
                                // after 1500 ms.
                                showCurrencyRates();
                            }
                        };
                        handler.postDelayed(nextStep, 1500);
                    } else if(response.type.equals(AppController.getString("action_type7"))){

                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                // Opens data[0] in FinestWebView's in-app browser, using the
                                // stored activity as its context.
                                new FinestWebView.Builder(activity).show(response.data.get(0));
                            }
                        };
                        handler.postDelayed(nextStep, 1500); //delay showing website a little bit
                    }else if(response.type.equals(AppController.getString("action_type8"))){
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                // The barcode scanner is a separate activity started after the
                                // bubble and delay; results are not read back here.
                                Intent intent=new Intent(MainActivity.this,BarcodeScanner.class);
                                startActivity(intent);
                            }
                        };
                        handler.postDelayed(nextStep, 1500); //delay showing scan activity a little bit
                    }else if(response.type.equals(AppController.getString("action_type9"))){
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                playSound();
                                // The info card takes only a context; its content comes from the
                                // view itself.
                                InfoCardView card = new InfoCardView(AppController.appContext);
                                chatLayout.addView(card);
                            }
                        };
                        handler.postDelayed(nextStep, 1500); //delay showing card view a little bit
                    }else if(response.type.equals(AppController.getString("action_type10"))){
                        //open an app
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(response.text);
                        // The package name is the text field of the action_type10 response built
                        // from findPackageName.
                        startActivity(launchIntent);
                    }else if(response.type.equals(AppController.getString("action_type11"))){
                        //view an image
                        UriImageCardView card = new UriImageCardView(AppController.appContext,Uri.parse(response.text));
                        // Image cards are added with no reply bubble and no sound beyond the
                        // playSound at the top of this runnable.
                        chatLayout.addView(card);
                        scrollToBottom();
                    }else if (response.type.equals(AppController.getString("action_type15"))) {
                        //text action card
                        TextActionCardView card = new TextActionCardView(AppController.appContext, response.text);
                        // Text cards also skip the reply bubble, so the user sees just the card
                        // with the spoken text.
                        chatLayout.addView(card);
                        scrollToBottom();
                    }else if (response.type.equals(AppController.getString("action_type18"))) {
                        // The translate reply bubble appears first, and the network request is
                        // sent 1500 ms later.
                        MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, response.text, "agent");
                        chatLayout.addView(agentBubble);
                        scrollToBottom();

                        Handler handler = new Handler();
                        Runnable nextStep = new Runnable() {
                            @Override
                            public void run() {
                                // The arguments follow the data order set in resolveUserText:
                                // text, source language code, target language code.
                                translateText(response.data.get(0),response.data.get(1),response.data.get(2));
                            }
                        };
                        handler.postDelayed(nextStep, 1500); //delay translation request a little bit
                    }
                }
            }, 700);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to translate text remotely
    public void translateText(String text,String from,String to) {

        // A service is created on each call, so each request builds its own Retrofit service
        // object through ApiClient.
        ApiService apiService = ApiClient.createService(ApiService.class);
        // Sends the API key, the text and both language codes; the last argument is always "text".
        Call<TextTranslationDataModel> call = apiService.translate(AppController.apiKey,text,from,to,"text");

        // enqueue runs the request asynchronously, so translateText returns at once and the result
        // reaches the chat only through these callbacks.
        call.enqueue(new Callback<TextTranslationDataModel>() {
            @Override
            public void onResponse(Call<TextTranslationDataModel> call, Response<TextTranslationDataModel> response) {
                Log.i("fdgkk","code:"+response.code());
                if (response.isSuccessful()) {
                    // Logs the full translations list for any successful response.
                    Log.i("fdgkk","code:"+response.body().data.translations.toString());
                    //ok, we got result!
                    playSound();

                    // Only the first translation is shown, and it uses the "user" bubble style
                    // instead of "agent".
                    MessageBubbleView userBubble = new MessageBubbleView(AppController.appContext, response.body().data.translations.get(0).translatedText, "user");
                    chatLayout.addView(userBubble);
                    scrollToBottom();
                } else {
                    //problem on server side!
                    AgentResponse agentData = new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_get_data_from_internet"), null, null);
                    // A non-success status is turned into an agent text reply and sent through
                    // handleResponse, so it goes through the access check and the 700 ms delay
                    // like any reply.
                    handleResponse(agentData);
                }
            }

            @Override
            public void onFailure(Call<TextTranslationDataModel> call, Throwable t) {
                //response failed!
                Log.i("test123","5");
                AgentResponse agentData = new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_get_data_from_internet"), null, null);
                // Network failures (no response at all) get the same error message as a
                // server-side error.
                handleResponse(agentData);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to start listening for user speech
    public void startListening(){
        // The listener is set before every session, so callbacks always go to this activity.
        speechRecognizer.setRecognitionListener(this);
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Reads speechLanguage at tap time, so a carousel change takes effect on the next tap, not
        // on a session already running.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,speechLanguage);
        // Only one hypothesis is requested, and onResults uses only matches.get(0).
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // Starting a session leads to onReadyForSpeech, which starts the pulsator, then to either
        // onResults or onError, both of which stop it.
        speechRecognizer.startListening(recognizerIntent);
    }


    //method to force scroll to end of current chat
    public void scrollToBottom() {
    // The scroll is posted, so it runs after the view just added has been laid out. Scrolling at
    // once would stop at the old bottom and leave the new item hidden.
    scrollView.post(new Runnable() {
        @Override
        public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    });
}

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to request for required permissions
    public void requestPermissions(){

        // Dexter asks for all six runtime permissions in one request and reports the outcome once
        // to the listener below.
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                // The request goes on without any custom rationale screen, so the system prompt
                // appears right away.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // When any permission is denied, the app only shows a message; no feature is
                // turned off here, and nothing asks again until requestPermissions runs again on
                // the next onCreate.
                if (!report.areAllPermissionsGranted()) {
                    //at least one permission was not granted!
                    AppController.showMessage(activity,"\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0647\u0645\u0647 \u067e\u0631\u0645\u06cc\u0634\u0646 \u0647\u0627\u06cc \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u062f\u0627\u062f\u0647 \u0646\u0634\u062f\u0647!");
                }
            }
        }).check();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to play a notification sound
    public void playSound(){
        // A new player is created for every sound and released when it ends. Each call plays the
        // bundled message tone once.
        final MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.hangouts_message);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to get current weather condition remotely
    public void showWeather(){
        // A fresh service per call, as in translateText.
        ApiService apiService = ApiClient.createService(ApiService.class);
        // The base URL and access key come from string resources, the coordinates from the last
        // refreshed location, and the language and units are fixed to "fa" and "metric".
        Call<CurrentWeatherDataModel> call = apiService.currentWeather(AppController.getString("current_weather_api_base_url"),AppController.getString("current_weather_api_access_key"),AppController.getLatitude(),AppController.getLongitude(),"fa","metric");

        call.enqueue(new Callback<CurrentWeatherDataModel>() {
            @Override
            public void onResponse(Call<CurrentWeatherDataModel> call, Response<CurrentWeatherDataModel> response) {
                Log.i("test123","code:"+response.code());
                // On success a sound plays and one weather card is added; only the first weather
                // entry's description is used.
                if (response.isSuccessful()) {
                    //ok, we got result!
                    playSound();

                    // Visibility is shown divided by 1000, so a value of 10000 appears as 10.
                    // Temperature, wind speed and humidity are shown as returned, converted to
                    // strings.
                    WeatherCardView card = new WeatherCardView(AppController.appContext,response.body().weather.get(0).description,String.valueOf(response.body().main.temp),String.valueOf(response.body().wind.speed),String.valueOf(response.body().main.humidity),String.valueOf(response.body().visibility/1000));
                    chatLayout.addView(card);
                    scrollToBottom();
                } else {
                    //problem on server side!
                    AgentResponse agentData = new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_get_data_from_internet"), null, null);
                    // A server-side error becomes an agent text reply that goes through
                    // handleResponse, with its usual delay and sound.
                    handleResponse(agentData);
                }
            }

            @Override
            public void onFailure(Call<CurrentWeatherDataModel> call, Throwable t) {
                //response failed!
                Log.i("test123","5");
                AgentResponse agentData = new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_get_data_from_internet"), null, null);
                // Network failure gives the same reply as a server-side error.
                handleResponse(agentData);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //overriding speech-to-text interface methods

    @Override
    public void onBeginningOfSpeech(){
        // Logging only; RecognitionListener requires every callback, and the start of speech
        // changes nothing on screen.
        Log.i("sdfss","onBeginningOfSpeech");
    }

    @Override
    public void onBufferReceived(byte[] buffer){
        // Audio buffers are logged and discarded; the recognizer's final text comes only through
        // onResults.
        Log.i("sdfss","onBufferReceived");
    }

    @Override
    public void onEndOfSpeech(){
        // The animation keeps running until onResults or onError, not just until speech ends.
        Log.i("sdfss","onEndOfSpeech");
    }

    @Override
    public void onError(int i){

        //stop pulsator
        pulsator.stop();
        // Resets the wave to the idle speed of 1, the same value onResults uses, so the animation
        // never stays in listening mode after a failed session.
        waveHeader.setVelocity(1);
        // Logs the recognizer's error code; no chat message is shown, and any pending flow is left
        // as it was.
        Log.i("sdfss","onError i:"+i);
    }

    @Override
    public void onEvent(int i,Bundle bundle){
        // Logging only; no recognizer events are handled.
        Log.i("sdfss","onEvent");
    }

    @Override
    public void onPartialResults(Bundle bundle){
        // Partial results are not requested, and anything arriving here is only logged.
        Log.i("sdfss","onPartialResults");
    }

    @Override
    public void onReadyForSpeech(Bundle bundle){

        //start pulsator
        pulsator.start();
        // Velocity 5 marks the listening state; it returns to 1 in onError or onResults.
        waveHeader.setVelocity(5);
        Log.i("sdfss","onReadyForSpeech");
    }

    @Override
    public void onResults(Bundle bundle){

        //stop pulsator
        pulsator.stop();
        // Stops the listening animation before the text is processed, so it ends even if resolving
        // the text throws.
        waveHeader.setVelocity(1);
        Log.i("sdfss","onResults");
        // Holds at most one entry, because startListening asks for a single result.
        ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null list, an empty list or an empty first string ends the method with no bubble and
        // no reply, and any pending flow stays open for the next utterance.
        if(matches != null) {
            if(matches.size() > 0) {
                String got_text = matches.get(0);
                if (!TextUtils.isEmpty(got_text)) {

                    // During the text-card flow the utterance is not echoed as a user bubble,
                    // because it will appear on the TextActionCardView instead.
                    if(!AppController.pendingAction.equals("action_type15")) {
                        //add new user chat bubble
                        MessageBubbleView userBubble = new MessageBubbleView(AppController.appContext, got_text, "user");
                        chatLayout.addView(userBubble);
                        scrollToBottom();
                    }

                    //pass text result to process!
                    try {
                        // An exception while resolving or dispatching ends any pending flow
                        // and gives the error reply.
                        AgentResponse speechResponse = resolveUserText(got_text);
                        //handle agent response
                        handleResponse(speechResponse);
                    }catch (Exception e){
                        // The flow state is reset before the error reply, so the next utterance is
                        // treated as a new command.
                        AppController.awaitingReply = false;
                        AppController.pendingAction = "";
                        // The error reply goes through handleResponse like any other reply and
                        // appears after the 700 ms delay.
                        handleResponse(new AgentResponse(AppController.getString("action_type1"), AppController.getString("unfortunately_an_error_occurred_please_try_again_later"), null, null));
                    }
                }
            }
        }

    }

    @Override
    public void onRmsChanged(float rmsdB){
        Log.i("sdfss","onRmsChanged");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to show a few information to user when app runs for first time
    public void showIntroTutorial(){
        // First tutorial step, pointing at the speech button. cancelable(false) means it can be
        // closed only by tapping the target, and that tap leads to the second step.
        TapTargetView.showFor(activity,
                TapTarget.forView(findViewById(R.id.img_speech_recognition), AppController.getString("tap_target_title"), AppController.getString("tap_target_description1"))
                        .outerCircleColor(R.color.color10)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(14)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(12)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .textTypeface(AppController.appTypeface)
                        .dimColor(R.color.black)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(false)
                        .targetRadius(60),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        // Chains the carousel tutorial, so both steps show in order on the first
                        // launch.
                        showSpeechTutorial();
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to show another information to user when app runs for first time
    public void showSpeechTutorial(){
        // Second tutorial step, pointing at the language carousel; onCreate must already have set
        // the layout so findViewById can find the carousel.
        TapTargetView.showFor(activity,
                TapTarget.forView(findViewById(R.id.carousel), AppController.getString("tap_target_title"), AppController.getString("tap_target_description2"))
                        .outerCircleColor(R.color.color10)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.white)
                        .titleTextSize(14)
                        .titleTextColor(R.color.white)
                        .descriptionTextSize(12)
                        .descriptionTextColor(R.color.white)
                        .textColor(R.color.white)
                        .textTypeface(AppController.appTypeface)
                        .dimColor(R.color.black)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(false)
                        .targetRadius(60),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        // The final step only lets the library handle the tap; nothing follows it.
                        super.onTargetClick(view);
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to override `onCreate` functionality of parent class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls below, or they would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Logs only whether the "token" preference is empty or set, not its value.
        Log.i("sfsf","token:"+(TextUtils.isEmpty(AppController.getPreference("token")) ? "empty" : "set"));

        //set main activity for entire program
        activity = this;
        // Publishes this screen as the app-wide activity. onDestroy compares this reference to
        // decide whether to stop location updates.
        AppController.activity = activity;

        //init views!
        scrollView = (ScrollView) findViewById(R.id.sv_root);
        // All chat content is added to this layout, which sits inside scrollView.
        chatLayout = (LinearLayout) findViewById(R.id.lay_root);
        // Bound here, before any recognizer callback can use it.
        pulsator = (PulsatorLayout)findViewById(R.id.pulsator);
        waveHeader = (MultiWaveHeader)findViewById(R.id.waveHeader);
        settingsButton = (ImageView)findViewById(R.id.img_settings);
        // Hidden on the first online tap of the speech button.
        startInfoText = (TextView)findViewById(R.id.txt_start_info);

        //create speech-to-text object
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

        //init carousel view
        carousel = (CarouselPicker)findViewById(R.id.carousel);

        //set listeners
        LinearLayout speechRecognizerButton = (LinearLayout)findViewById(R.id.lay_speech_recognition);

        //if first time, show intro tutorial
        if(!AppController.getBoolean("first_time")){
            //first time, remember it now
            AppController.savePreference("first_time",true);
            //show a few information to user
            showIntroTutorial();
        }

        //request to get permissions from user
        requestPermissions();

        //fill languages to carousel
        populateLanguages();

        // Location and subscription refreshes run only when online at launch. Offline launches
        // skip both until the next onCreate.
        if(AppController.isOnline()){
            // Updates the coordinates that the weather request and the maps search later read.
            AppController.refreshLocation();

            //if not paid, refresh subscription
            if(!AppController.getBoolean("is_paid")){
                //well, we are not paid user! lets update...
                if(!AppController.getPreference("authority").equals("")) {
                    //preference file has authority number... lets get result from server
                    AppController.refreshSubscription();
                }else{
                    //no authority found in preference at all!
                    //request authority from server
                    AppController.requestAuthorization();
                }
            }
        }

        //a little delay to add welcome message!
        Handler handlerWelcome = new Handler();
        // The welcome bubble is added 1500 ms after onCreate and is not scrolled to, since the
        // chat is still empty at that point.
        handlerWelcome.postDelayed(new Runnable() {
            @Override
            public void run() {
                //add new agent chat bubble
                playSound();
                // Text comes from the string keyed agent_info.
                MessageBubbleView agentBubble = new MessageBubbleView(AppController.appContext, AppController.getString("agent_info"), "agent");
                chatLayout.addView(agentBubble);
            }
        }, 1500);


        // Speech button: listening starts only with connectivity, otherwise a short offline
        // message is shown.
        speechRecognizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every tap, not just at launch, so losing the network later also
                // blocks new sessions.
                if(AppController.isOnline()) {
                    //we have internet access!
                    startInfoText.setVisibility(View.GONE);
                    // The hint text is already hidden when the session begins, and it stays hidden
                    // even if recognition fails.
                    startListening();
                }else{
                    //not internet access!
                    AppController.showMessage(activity,"\u0639\u062f\u0645 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a!");
                }
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings opens on top of this activity, and onResume runs when the user returns.
                Intent i=new Intent(MainActivity.this,Settings.class);
                startActivity(i);
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        // Releases the recognizer this activity created in onCreate before the activity goes away.
        speechRecognizer.destroy();
        // a newer chat screen keeps the location updates it asked for
        if (AppController.activity == activity) {
            AppController.stopLocation();
        }
        // super.onDestroy is called last, after this screen's own resources are released.
        super.onDestroy();
    }

    //method to override `onResume` functionality of parent class
    @Override
    protected void onResume() {
        // When the user returns from another screen, a message left in
        // AppController.pendingMessage is shown once as an agent reply.
        super.onResume();
        // An empty pendingMessage means there is nothing to show; otherwise it goes through
        // handleResponse, with its access check and delay.
        if(!AppController.pendingMessage.equals("")){
            //set received message as a chat bubble on chat room
            AgentResponse speechResponse = new AgentResponse(AppController.getString("action_type1"), AppController.pendingMessage, null, null);
            handleResponse(speechResponse);
            // Cleared right after handling so it is not shown twice. handleResponse only posts the
            // bubble, so the text is already captured in the response object.
            AppController.pendingMessage = "";
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //method to get currency rates remotely
    public void showCurrencyRates(){
        // A fresh service per call, as in the other request methods.
        ApiService apiService = ApiClient.createService(ApiService.class);
        // The only request argument is the shared API key.
        Call<ArzDataModel> call = apiService.arzRates(AppController.apiKey);

        call.enqueue(new Callback<ArzDataModel>() {
            @Override
            public void onResponse(Call<ArzDataModel> call, Response<ArzDataModel> response) {
                Log.i("test123","code:"+response.code());
                if (response.isSuccessful()) {
                    //ok, we got result!
                    playSound();

                    // The whole response body goes to ArzRateCardView, which lays out the rates
                    // itself.
                    ArzRateCardView card = new ArzRateCardView(AppController.appContext,response.body());
                    chatLayout.addView(card);
                    scrollToBottom();

                } else {
                    //problem on server side!
                    AgentResponse agentData = new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_get_data_from_internet"), null, null);
                    // A non-success status gives the generic data error reply through
                    // handleResponse.
                    handleResponse(agentData);
                }
            }

            @Override
            public void onFailure(Call<ArzDataModel> call, Throwable t) {
                //response failed!
                Log.i("test123","5");
                AgentResponse agentData = new AgentResponse(AppController.getString("action_type1"), AppController.getString("agent_error_get_data_from_internet"), null, null);
                // Network failure also gives the generic data error reply.
                handleResponse(agentData);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //creating a list of languages which application can understand!
    public void populateLanguages(){

        // A new list is built on each call, replacing any earlier one. Each item is given a
        // display text, a locale-style code and the number 7.
        languages = new ArrayList<CarouselPicker.CarouselItem>();
        // Index 0 before the reverse below.
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc", "en-GB",7));
        // Index 1 before the reverse, which becomes the initial carousel page after it.
        languages.add(new CarouselPicker.LanguageItem("\u0641\u0627\u0631\u0633\u06cc", "fa-IR",7));
        languages.add(new CarouselPicker.LanguageItem("\u0622\u0644\u0645\u0627\u0646\u06cc", "de-DE",7));
        languages.add(new CarouselPicker.LanguageItem("\u0622\u0630\u0631\u0628\u0627\u06cc\u062c\u0627\u0646\u06cc", "az-AZ",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0631\u062f\u0648 (\u067e\u0627\u06a9\u0633\u062a\u0627\u0646)", "ur-PK",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0631\u062f\u0648 (\u0647\u0646\u062f\u0648\u0633\u062a\u0627\u0646)", "ur-IN",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0622\u0631\u0698\u0627\u0646\u062a\u06cc\u0646)", "es-AR",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0634\u06cc\u0644\u06cc)", "es-CL",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u06a9\u0644\u0645\u0628\u06cc\u0627)", "es-CO",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u06a9\u0627\u0633\u062a\u0627\u0631\u06cc\u06a9\u0627)", "es-CR",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0627\u06a9\u0648\u0627\u062f\u0648\u0631)", "es-EC",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0627\u0633\u067e\u0627\u0646\u06cc\u0627)", "es-ES",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0627\u06cc\u0627\u0644\u0627\u062a \u0645\u062a\u062d\u062f\u0647)", "es-US",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u06af\u0648\u0627\u062a\u0645\u0627\u0644\u0627)", "es-GT",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0647\u0646\u062f\u0648\u0631\u0627\u0633)", "es-HN",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0645\u06a9\u0632\u06cc\u06a9)", "es-MX",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0646\u06cc\u06a9\u0627\u0631\u0627\u06af\u0648\u0626\u0647)", "es-NI",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u067e\u0627\u0646\u0627\u0645\u0627)", "es-PA",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u067e\u0627\u0631\u0627\u06af\u0648\u0626\u0647)", "es-PY",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u067e\u0631\u0648)", "es-PE",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u067e\u0648\u0631\u062a\u0648\u0631\u06cc\u06a9\u0648)", "es-PR",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u062c\u0645\u0647\u0648\u0631\u06cc \u062f\u0648\u0645\u06cc\u0646\u06cc\u06a9\u0646)", "es-DO",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0627\u0631\u0648\u06af\u0648\u0626\u0647)", "es-UY",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0633\u067e\u0627\u0646\u06cc\u0627\u06cc\u06cc (\u0648\u0646\u0632\u0648\u0626\u0644\u0627)", "es-VE",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0627\u0633\u062a\u0631\u0627\u0644\u06cc\u0627)", "en-AU",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u06a9\u0627\u0646\u0627\u062f\u0627)", "en-CA",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u063a\u0646\u0627)", "en-GH",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0647\u0646\u062f\u0648\u0633\u062a\u0627\u0646)", "en-IN",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0627\u06cc\u0631\u0644\u0646\u062f)", "en-IE",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u06a9\u0646\u06cc\u0627)", "en-KE",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0646\u06cc\u0648\u0632\u0644\u0646\u062f)", "en-NZ",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0641\u06cc\u0644\u06cc\u067e\u06cc\u0646)", "en-PH",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0622\u0641\u0631\u06cc\u0642\u0627\u06cc \u062c\u0646\u0648\u0628\u06cc)", "en-ZA",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u062a\u0627\u0646\u0632\u0627\u0646\u06cc\u0627)", "en-TZ",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u06af\u0644\u06cc\u0633\u06cc (\u0627\u06cc\u0627\u0644\u0627\u062a \u0645\u062a\u062d\u062f\u0647)", "en-US",7));
        // Entries are listed in a fixed order; the reverse below flips it for the carousel, so
        // inserting an entry shifts the positions of every later one.
        languages.add(new CarouselPicker.LanguageItem("\u0627\u0646\u062f\u0648\u0646\u0632\u06cc\u0627\u06cc\u06cc", "id-ID",7));
        languages.add(new CarouselPicker.LanguageItem("\u0627\u06cc\u062a\u0627\u0644\u06cc\u0627\u06cc\u06cc", "it-IT",7));
        languages.add(new CarouselPicker.LanguageItem("\u0628\u0627\u0633\u06a9\u06cc", "eu-ES",7));
        languages.add(new CarouselPicker.LanguageItem("\u0628\u0644\u063a\u0627\u0631\u06cc", "bg-BG",7));
        languages.add(new CarouselPicker.LanguageItem("\u0628\u0646\u06af\u0627\u0644\u06cc (\u0628\u0646\u06af\u0644\u0627\u062f\u0634)", "bn-BD",7));
        languages.add(new CarouselPicker.LanguageItem("\u0628\u0646\u06af\u0627\u0644\u06cc (\u0647\u0646\u062f\u0648\u0633\u062a\u0627\u0646)", "bn-IN",7));
        languages.add(new CarouselPicker.LanguageItem("\u067e\u0631\u062a\u063a\u0627\u0644\u06cc (\u0628\u0631\u0632\u06cc\u0644)", "pt-BR",7));
        languages.add(new CarouselPicker.LanguageItem("\u067e\u0631\u062a\u063a\u0627\u0644\u06cc (\u067e\u0631\u062a\u063a\u0627\u0644)", "pt-PT",7));
        languages.add(new CarouselPicker.LanguageItem("\u062a\u0631\u06a9\u06cc", "tr-TR",7));
        languages.add(new CarouselPicker.LanguageItem("\u0686\u06a9\u06cc", "cs-CZ",7));
        languages.add(new CarouselPicker.LanguageItem("\u0686\u06cc\u0646\u06cc (\u062a\u0627\u06cc\u0648\u0627\u0646)", "cmn-Hant-TW",7));
        languages.add(new CarouselPicker.LanguageItem("\u0686\u06cc\u0646\u06cc (\u0647\u0646\u06af \u06a9\u0646\u06af)", "yue-Hant-HK",7));
        languages.add(new CarouselPicker.LanguageItem("\u0686\u06cc\u0646\u06cc (\u0686\u064a\u0646)", "cmn-Hans-CN",7));
        languages.add(new CarouselPicker.LanguageItem("\u062f\u0627\u0646\u0645\u0627\u0631\u06a9\u06cc", "da-DK",7));
        languages.add(new CarouselPicker.LanguageItem("\u0631\u0648\u0633\u06cc", "ru-RU",7));
        languages.add(new CarouselPicker.LanguageItem("\u0631\u0648\u0645\u0627\u0646\u06cc\u0627\u06cc\u06cc", "ro-RO",7));
        languages.add(new CarouselPicker.LanguageItem("\u0698\u0627\u067e\u0646\u06cc", "ja-JP",7));
        languages.add(new CarouselPicker.LanguageItem("\u0633\u0648\u0626\u062f\u06cc", "sv-SE",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u0623\u0631\u062f\u0646)", "ar-JO",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u0625\u0645\u0627\u0631\u0627\u062a)", "ar-AE",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u0628\u062d\u0631\u064a\u0646)", "ar-BH",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u062c\u0632\u0627\u0626\u0631)", "ar-DZ",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u0633\u0639\u0648\u062f\u064a\u0629)", "ar-SA",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u0639\u0631\u0627\u0642)", "ar-IQ",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u0643\u0648\u064a\u062a)", "ar-KW",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0627\u0644\u0645\u063a\u0631\u0628)", "ar-MA",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u062a\u0648\u0646\u0633)", "ar-TN",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0639\u064f\u0645\u0627\u0646)", "ar-OM",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0641\u0644\u0633\u0637\u064a\u0646)", "ar-PS",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0642\u0637\u0631)", "ar-QA",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0644\u0628\u0646\u0627\u0646)", "ar-LB",7));
        languages.add(new CarouselPicker.LanguageItem("\u0639\u0631\u0628\u06cc (\u0645\u0635\u0631)", "ar-EG",7));
        languages.add(new CarouselPicker.LanguageItem("\u0641\u0631\u0627\u0646\u0633\u0648\u06cc (\u06a9\u0627\u0646\u0627\u062f\u0627)", "fr-CA",7));
        languages.add(new CarouselPicker.LanguageItem("\u0641\u0631\u0627\u0646\u0633\u0648\u06cc (\u0641\u0631\u0627\u0646\u0633\u0647)", "fr-FR",7));
        languages.add(new CarouselPicker.LanguageItem("\u0641\u06cc\u0644\u06cc\u067e\u06cc\u0646\u06cc", "fil-PH",7));
        languages.add(new CarouselPicker.LanguageItem("\u0641\u0646\u0644\u0627\u0646\u062f\u06cc", "fi-FI",7));
        languages.add(new CarouselPicker.LanguageItem("\u06a9\u0627\u062a\u0627\u0644\u0627\u0646", "ca-ES",7));
        languages.add(new CarouselPicker.LanguageItem("\u06a9\u0631\u0647 \u0627\u06cc", "ko-KR",7));
        languages.add(new CarouselPicker.LanguageItem("\u06af\u0631\u062c\u06cc", "ka-GE",7));
        languages.add(new CarouselPicker.LanguageItem("\u06af\u0627\u0644\u06cc\u0633\u06cc", "gl-ES",7));
        languages.add(new CarouselPicker.LanguageItem("\u0644\u0647\u0633\u062a\u0627\u0646\u06cc", "pl-PL",7));
        languages.add(new CarouselPicker.LanguageItem("\u0645\u0627\u0644\u0627\u06cc\u06cc", "ms-MY",7));
        // Last entry added, index 77 of 78, which becomes page 0 after the reverse.
        languages.add(new CarouselPicker.LanguageItem("\u06cc\u0648\u0646\u0627\u0646\u06cc", "el-GR",7));

        // After reversing, original index i moves to size - 1 - i. With 78 entries, the "fa-IR"
        // entry at original index 1 moves to 76.
        Collections.reverse(languages);

        //set languages to carousel
        CarouselPicker.CarouselAdapter adapter = new CarouselPicker.CarouselAdapter(this, languages, 0);
        carousel.setAdapter(adapter);
        // size() - 2 selects the reversed position of original index 1: 78 - 2 = 76, the "fa-IR"
        // entry. This matches the default speechLanguage, so the picker and the recognizer
        // language agree at launch.
        carousel.setCurrentItem(languages.size()-2);

        // The listener is added after setCurrentItem, so it does not run for the initial page;
        // speechLanguage keeps its default until the user moves the carousel.
        carousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Uses the item's label as the recognizer language. The translate flow instead
                // reads the current item's getText and converts it with toLanguageCode.
                speechLanguage = languages.get(position).getLabel(); //set current speech language
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
