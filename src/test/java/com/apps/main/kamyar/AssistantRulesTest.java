/*
 * Checks the app's rules without the network: date conversion between the Gregorian, Jalali and
 * Hijri calendars, sun and prayer times for Tehran, the mapping of Persian language names to
 * translation codes, and which command MainActivity picks for a sentence. Unlike AppTestBase it
 * starts no server and resets nothing, so the command test sets and clears the AppController
 * fields it uses. The prayer-time test changes the JVM-wide default time zone and puts it back in
 * a finally block.
 */
package com.apps.main.kamyar;

import com.apps.main.kamyar.activities.MainActivity;
import com.apps.main.kamyar.app.AppController;
import com.apps.main.kamyar.util.JalaliDateConverter;
import com.apps.main.kamyar.util.SunTimeCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AssistantRulesTest {

    @Test
    public void calendarsAgreeOnKnownDates() {
        // A fixed Gregorian date and its expected Jalali year, month and day, as an array in that
        // order.
        assertArrayEquals(new int[]{1405, 9, 21}, JalaliDateConverter.gregorianToJalali(2026, 12, 12));
        // Nowruz 2024 falls on 20 March, so that date must be the first day of the first Jalali
        // month of 1403.
        assertArrayEquals(new int[]{1403, 1, 1}, JalaliDateConverter.gregorianToJalali(2024, 3, 20));
        // Iran's Ramadan 1437 began on 7 June 2016, after a 30-day Sha'ban
        assertArrayEquals(new int[]{1437, 8, 30}, JalaliDateConverter.gregorianToHijri(2016, 6, 6));
        // One day after the last date above, the month rolls over to day 1 of month 9 instead of
        // reaching a day 31.
        assertArrayEquals(new int[]{1437, 9, 1}, JalaliDateConverter.gregorianToHijri(2016, 6, 7));
        // the arithmetic 1436 is a day longer than its listed months
        assertEquals("ذوالحجه", JalaliDateConverter.getHijriMonthName(JalaliDateConverter.gregorianToHijri(2015, 10, 14)[1]));
        // A round trip through the Julian day number must give back the same date, including the
        // leap day of February 2024.
        assertArrayEquals(new int[]{2024, 2, 29}, JalaliDateConverter.julianDayToGregorian(JalaliDateConverter.gregorianToJulianDay(2024, 2, 29)));
    }

    @Test
    public void prayerTimesInTehran() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
        try {
            // Times come back as strings shaped "HH : MM", with spaces around the colon, so the
            // expected values must match that form exactly.
            SunTimeCalculator summer = new SunTimeCalculator(JalaliDateConverter.gregorianToJulianDay(2024, 6, 20), 35.6892, 51.3890, 3.5, false);
            assertEquals(Arrays.asList("03 : 02", "04 : 49", "12 : 06", "19 : 23", "19 : 45", "23 : 12"), Arrays.asList(summer.fajrTime,
                    summer.sunriseTime, summer.dhuhrTime, summer.sunsetTime, summer.maghribTime, summer.midnightTime));
            SunTimeCalculator winter = new SunTimeCalculator(JalaliDateConverter.gregorianToJulianDay(2024, 12, 21), 35.6892, 51.3890, 3.5, false);
            assertEquals(Arrays.asList("07 : 10", "12 : 03", "16 : 55"), Arrays.asList(winter.sunriseTime, winter.dhuhrTime, winter.sunsetTime));
            // The same day and place with the last argument true puts every time one hour later:
            // sunrise moves from 04 : 49 to 05 : 49, and midnight moves from 23 : 12 past 24 and
            // wraps to 00 : 12.
            SunTimeCalculator summerTime = new SunTimeCalculator(JalaliDateConverter.gregorianToJulianDay(2024, 6, 20), 35.6892, 51.3890, 3.5, true);
            assertEquals(Arrays.asList("05 : 49", "00 : 12"), Arrays.asList(summerTime.sunriseTime, summerTime.midnightTime));
            // the device's zone does not move midnight
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("23 : 12", new SunTimeCalculator(JalaliDateConverter.gregorianToJulianDay(2024, 6, 20), 35.6892, 51.3890, 3.5, false).midnightTime);
        } finally {
            // TimeZone.setDefault changes the whole JVM, so the earlier zone is restored even if
            // an assertion fails, and later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void languageNamesMapToTranslationCodes() {
        // A name with a region in parentheses maps to the base language code, without the region.
        assertEquals("en", AppController.toLanguageCode("انگلیسی (کانادا)"));
        assertEquals("fa", AppController.toLanguageCode("فارسی"));
        assertEquals("zh", AppController.toLanguageCode("چینی (تایوان)"));
        // The language name can be found inside a whole sentence, not only when it is the full
        // input.
        assertEquals("de", AppController.toLanguageCode("به آلمانی ترجمه کن"));
        // A name with no mapping gives the empty string, not null.
        assertEquals("", AppController.toLanguageCode("کلینگون"));
    }

    @Test
    public void firstMatchingCommandWinsAndAnAwaitedReplyIsNotACommand() {
        // Only create() is run, because resolveUserText is called directly and the mic is never
        // used.
        MainActivity chat = Robolectric.buildActivity(MainActivity.class).create().get();
        AppController.awaitingReply = false;
        AppController.pendingAction = "";
        String greeting = AppController.getString("user_text1"), calendar = AppController.getString("user_text4"),
                date = AppController.getString("user_text14"), time = AppController.getString("user_text15");
        // The sentence starts with the time command, yet the greeting's reply wins. This shows
        // that the order in which the commands are checked decides the result, not where the words
        // appear in the sentence.
        assertEquals(AppController.getString("agent_text1"), chat.resolveUserText(time + " " + greeting).text);
        assertEquals(AppController.getString("action_type3"), chat.resolveUserText(date + " " + calendar).type);
        // Date and time in one sentence give the date, so the date command is checked before the
        // time command.
        assertEquals(AppController.getCurrentDate(), chat.resolveUserText(time + " " + date).text);

        // While a reply is awaited for action_type10, even a greeting is taken as that reply: it
        // yields agent_text10 and clears awaitingReply.
        AppController.awaitingReply = true;
        AppController.pendingAction = "action_type10";
        assertEquals(AppController.getString("agent_text10"), chat.resolveUserText(greeting).text);
        assertEquals(false, AppController.awaitingReply);
        // These are static fields that live on after the test, so pendingAction is emptied here.
        AppController.pendingAction = "";
    }
}
