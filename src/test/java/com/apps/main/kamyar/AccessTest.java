/*
 * Tests how access is gated and paid for: expired-trial phrases open a purchase dialog instead of
 * a reply, paying opens the Payment screen, the chat screen requests or verifies a payment
 * authority at start, Payment opens the gateway with or without a kept authority, and the payment
 * deep link verifies only the kept authority. The tests run against the server of AppTestBase,
 * which issues authorities through payment_request and can mark them paid.
 */
package com.apps.main.kamyar;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.apps.main.kamyar.activities.BankAccountSettings;
import com.apps.main.kamyar.activities.DeepLinks;
import com.apps.main.kamyar.activities.MainActivity;
import com.apps.main.kamyar.activities.Payment;
import com.apps.main.kamyar.activities.Settings;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.views.SixItemCardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccessTest extends AppTestBase {

    /**
     * Status texts the DeepLinks screen shows after a failed, a pending and a successful payment;
     * they are compared as whole strings.
     */
    static final String FAIL = "عملیات پرداخت ناموفق بود!";
    static final String CHECKING = "در حال بررسی پرداخت...";
    static final String SUCCESS = "عملیات پرداخت موفقیت آمیز بود و حساب شما با موفقیت ارتقا پیدا کرد";
    static final long DAY = 86400000L;

    // Opens the chat screen; when it asks the server for an authority, waits for the answer.
    void open() {
        // Decided before the activity starts, because starting it may store an authority; the chat
        // screen is expected to ask only when the user is unpaid and no authority is kept.
        boolean asks = !AppController.getBoolean("is_paid") && AppController.getPreference("authority").isEmpty();
        chat = Robolectric.buildActivity(MainActivity.class).setup().get();
        chatLayout = chat.findViewById(R.id.lay_root);
        if (asks) waitFor(() -> !AppController.getPreference("authority").isEmpty());
        idle(2);
        while (shadowOf(chat).getNextStartedActivity() != null) ; // the permission screen
    }

    // Lets a request the app may have sent come back (for checks that nothing changed).
    static void settle() throws InterruptedException {
        // Real time must pass for the HTTP answer: 25 rounds of 20 ms give the call about half a
        // second, and idling the main looper each round runs any callback ApiClient posted there.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // An authority the server knows, requested as the app would.
    static String newAuthority() throws Exception {
        // Sends the same form fields as requestAuthorization and pulls the Authority value out of
        // the raw JSON; the test fails at once if the answer has none.
        Matcher m = Pattern.compile("\"Authority\":\"([^\"]+)\"").matcher(post("payment_request", "api_key=x&plan_id=1"));
        assertTrue(m.find());
        return m.group(1);
    }

    static void keep(String authority) {
        AppController.savePreference("authority", authority);
        // The payment_url follows the pattern the server answers with, so later asserts can
        // rebuild it from the authority.
        AppController.savePreference("payment_url", "http://localhost:18080/pay/" + authority);
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no purchase dialog", dialog != null && dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.txt_pay));
        return dialog;
    }

    boolean hasPrayerCard() {
        for (int i = 0; i < chatLayout.getChildCount(); i++)
            if (chatLayout.getChildAt(i) instanceof SixItemCardView) return true;
        return false;
    }

    DeepLinks link(String status, String authority) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kamyar://payment?Status=" + status + "&Authority=" + authority));
        return Robolectric.buildActivity(DeepLinks.class, intent).setup().get();
    }

    static String status(DeepLinks links) {
        return ((TextView) links.findViewById(R.id.txt_payment_status)).getText().toString();
    }

    @Test
    public void expiredTrialGatedPhrasesShowPurchaseDialogInsteadOfReply() {
        open();
        // Each of the three gated phrases must open the purchase dialog, which its close button
        // dismisses.
        for (String phrase : new String[]{text("user_text5"), text("user_text6"), text("user_text18")}) {
            say(phrase);
            Dialog dialog = shownDialog();
            dialog.findViewById(R.id.txt_close).performClick();
            assertFalse(phrase, dialog.isShowing());
        }
        // Afterwards there must be no gated reply text, no SixItemCardView and no started
        // activity.
        assertFalse(texts(chatLayout).contains(text("agent_text3")));
        assertFalse(hasPrayerCard());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void payDismissesDialogAndStartsPayment() {
        open();
        say(text("user_text5"));
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.txt_pay).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Payment.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidGivesPrayerTimesAfterTrial() {
        // With is_paid set before start, the gated phrase is answered with its card and no dialog,
        // whatever the trial.
        AppController.savePreference("is_paid", true);
        open();
        say(text("user_text5"));
        assertTrue(hasPrayerCard());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void trialLastsTrialDays() {
        int days = Integer.parseInt(text("trial_days"));
        // One minute either side of the limit: with trial_days 7, 7 days plus 60 s has no access
        // and 7 days minus 60 s does.
        installedAgo(days * DAY + 60000);
        assertFalse(AppController.hasAccess(context()));
        installedAgo(days * DAY - 60000);
        assertTrue(AppController.hasAccess(context()));
    }

    @Test
    public void startWithoutAuthorityRequestsOne() {
        open();
        String authority = AppController.getPreference("authority");
        // payment_url must belong to the same authority, and markPaid confirms that the server
        // issued it.
        assertEquals("http://localhost:18080/pay/" + authority, AppController.getPreference("payment_url"));
        server.markPaid(authority); // throws unless the server issued it
    }

    @Test
    public void startWithKeptAuthorityAsksWhetherItWasPaid() throws Exception {
        String authority = newAuthority();
        keep(authority);
        open();
        // Lets the start-up verification of the still unpaid authority come back, so the next
        // assert shows it left is_paid false.
        settle();
        assertFalse(AppController.getBoolean("is_paid"));
        server.markPaid(authority);
        // A second start verifies again, and now that the server holds the authority as paid,
        // is_paid turns true.
        open();
        waitFor(() -> AppController.getBoolean("is_paid"));
    }

    @Test
    public void paymentWithoutAuthorityRequestsOneThenOpensGateway() {
        Payment payment = Robolectric.buildActivity(Payment.class).setup().get();
        // Payment waits for the authority request before opening the gateway, hence the wait here.
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent view = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/pay/" + AppController.getPreference("authority"), view.getDataString());
        assertFalse(AppController.getPreference("authority").isEmpty());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void paymentWithAuthorityOpensGatewayAtOnce() throws Exception {
        String authority = newAuthority();
        keep(authority);
        Payment payment = Robolectric.buildActivity(Payment.class).setup().get();
        // No wait is needed: with an authority kept, the gateway intent is started inside
        // onCreate.
        Intent view = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/pay/" + authority, view.getDataString());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void deepLinkNokOrForeignAuthority() throws Exception {
        String authority = newAuthority();
        keep(authority);
        server.markPaid(authority);
        // NOK fails even for an authority the server holds as paid.
        assertEquals(FAIL, status(link("NOK", authority)));
        // An OK link for an authority other than the kept one starts no verification: no progress
        // dialog appears, the status stays CHECKING and is_paid stays false.
        DeepLinks foreign = link("OK", newAuthority());
        assertNull(ShadowDialog.getLatestDialog()); // no verification in progress
        settle();
        assertEquals(CHECKING, status(foreign));
        assertFalse(AppController.getBoolean("is_paid"));
    }

    @Test
    public void deepLinkOkVerifiesKeptAuthority() throws Exception {
        String authority = newAuthority();
        keep(authority);
        DeepLinks unpaid = link("OK", authority);
        // An OK link for the kept authority is verified: unpaid gives FAIL, and paid gives SUCCESS
        // and sets is_paid to true.
        waitFor(() -> FAIL.equals(status(unpaid)));
        assertFalse(AppController.getBoolean("is_paid"));
        server.markPaid(authority);
        DeepLinks paid = link("OK", authority);
        waitFor(() -> SUCCESS.equals(status(paid)));
        assertTrue(AppController.getBoolean("is_paid"));
        AppController.savePreference("is_paid", false);
        // With the network failing, the flag reset just above stays false.
        failsOnTheNetwork(() -> link("OK", authority));
        assertFalse(AppController.getBoolean("is_paid"));
    }

    @Test
    public void paymentLinkOpensDeepLinksWhoseBackOpensChat() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kamyar://payment?Status=OK&Authority=A1"));
        assertEquals(DeepLinks.class.getName(), context().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        DeepLinks links = link("NOK", "A1");
        // Back goes to the chat screen and finishes DeepLinks, so DeepLinks leaves the back stack.
        links.findViewById(R.id.lay_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());
        assertTrue(links.isFinishing());
    }

    @Test
    public void settingsLeadToBankAccountSettings() {
        open();
        chat.findViewById(R.id.img_settings).performClick();
        Settings settings = started(chat, Settings.class);
        settings.findViewById(R.id.lay_bank_account_settings).performClick();
        started(settings, BankAccountSettings.class);
    }
}
