/*
 * Converts dates among the Gregorian, Jalali (Persian) and Hijri calendars, using the Julian day
 * number as the common pivot. Each X-to-Y method converts X to a Julian day and then that day to
 * Y. Dates travel as int[]{year, month, day} with 1-based months; only getTodayGregorian returns a
 * 0-based month, and its callers add 1. Hijri years 1436–1438 use fixed month tables that appear
 * in both hijriToJulianDay and julianDayToHijri, so the two must be changed together.
 */
package com.apps.main.kamyar.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class JalaliDateConverter {
    /**
     * Estimates the year from a 30-year span of 10631 days, about 354.37 days a year. The month
     * and day then come from the distance to the start of that year, as computed by
     * hijriToJulianDay.
     */
    public static int[] julianDayToHijri(double julianDay) {
        int month;
        int day = 0;
        // Pins any time of day to the .5 boundary, so every moment of one civil day maps to the
        // same date.
        double jd = Math.floor(julianDay) + 0.5d;
        int year = (int) Math.floor(((jd - 1948439.5d) * 30.0d + 10646.0d) / 10631.0d);
        switch (year) {
            case 1436:
            case 1437:
            case 1438:
                // these years use fixed month lengths
                int[] monthLengths = null;
                switch (year) {
                    case 1436:
                        monthLengths = new int[]{29, 30, 29, 29, 30, 29, 30, 29, 30, 29, 30, 30};
                        break;
                    case 1437:
                        monthLengths = new int[]{29, 30, 30, 29, 30, 29, 29, 30, 29, 29, 30, 30};
                        break;
                    case 1438:
                        monthLengths = new int[]{29, 30, 30, 30, 29, 29, 29, 30, 29, 29, 30, 29};
                        break;
                }
                // 1-based position within the year; the first day of the year gives 1.
                int dayOfYear = (int) (jd - hijriToJulianDay(year, 1, 1)) + 1;
                int daysBefore = 0;
                int monthIndex = 0;
                // Walks the months until the running total reaches the day of year; for example,
                // day 45 of 1436 gives month 2, day 16 (29 + 16). Days past the listed lengths stay
                // in the last month.
                while (monthIndex < 11 && monthLengths[monthIndex] + daysBefore < dayOfYear) {
                    daysBefore += monthLengths[monthIndex];
                    monthIndex++;
                }
                day = dayOfYear - daysBefore;
                month = monthIndex + 1;
                Log.i("m1", "month:" + month + " x:" + dayOfYear + " sum:" + daysBefore);
                break;
            default:
                // Assumes the first month has 29 days and later months average 29.5, capped at 12.
                // For example, 40 days after the year start gives (40 - 29) / 29.5 = 0.37, ceil 1,
                // plus 1 = month 2. The day is then 40 - 30 + 1 = 11, because month 1 has 30 days
                // in the default table.
                month = (int) Math.min(12.0d, Math.ceil((jd - (hijriToJulianDay(year, 1, 1) + 29.0d)) / 29.5d) + 1.0d);
                day = (int) ((jd - hijriToJulianDay(year, month, 1)) + 1.0d);
                break;
        }
        return new int[]{year, month, day};
    }

    public static int[] gregorianToJalali(int year, int month, int day) {
        return julianDayToJalali(gregorianToJulianDay(year, month, day));
    }

    public static int[] jalaliToGregorian(int year, int month, int day) {
        return julianDayToGregorian(jalaliToJulianDay(year, month, day));
    }

    public static int[] gregorianToHijri(int year, int month, int day) {
        return julianDayToHijri(gregorianToJulianDay(year, month, day));
    }

    /**
     * Counts whole cycles of 1029983 days (2820 years) since Jalali year 475. It then finds the
     * year within the cycle, and finally the month and day.
     */
    public static int[] julianDayToJalali(double julianDay) {
        double jd = Math.floor(julianDay) + 0.5d;
        double daysSinceEpoch = jd - jalaliToJulianDay(475, 1, 1);
        int cycle = (int) Math.floor(daysSinceEpoch / 1029983.0d);
        int cycleDay = (int) (daysSinceEpoch % 1029983.0d);
        int yearInCycle;
        // The last day of a cycle is handled apart, because the estimate below would put it into
        // the next cycle.
        if (cycleDay == 1029982) {
            yearInCycle = 2820;
        } else {
            // Divides by 366 in whole-number arithmetic to get a lower-bound year. The next line
            // adds the leap-year correction to find the actual year within the cycle.
            int approxYear = (int) Math.floor(cycleDay / 366);
            double floor = Math.floor((approxYear * 2134 + cycleDay % 366 * 2816 + 2815) / 1028522);
            yearInCycle = (int) (floor + approxYear + 1.0d);
        }
        int year = yearInCycle + cycle * 2820 + 474;
        // There is no year 0, so results at or below zero move down by one.
        if (year <= 0) {
            year--;
        }
        double dayOfYear = jd - jalaliToJulianDay(year, 1, 1) + 1.0d;
        double monthLength;
        // The first six months have 31 days (6 × 31 = 186). Later days are shifted back by 6 so
        // that 30-day division works; for example, day 200 gives 194 / 30 = 6.47, ceil 7.
        if (dayOfYear <= 186.0d) {
            monthLength = 31.0d;
        } else {
            dayOfYear -= 6.0d;
            monthLength = 30.0d;
        }
        int month = (int) Math.ceil(dayOfYear / monthLength);
        return new int[]{year, month, (int) (jd - jalaliToJulianDay(year, month, 1) + 1.0d)};
    }

    /**
     * Adds 1 because getTodayGregorian keeps Calendar's 0-based month.
     */
    public static int[] getTodayJalali() {
        int[] todayGregorian = getTodayGregorian();
        return gregorianToJalali(todayGregorian[0], todayGregorian[1] + 1, todayGregorian[2]);
    }

    /**
     * Gregorian rule: divisible by 4, except centuries not divisible by 400; for example, 1900 is
     * not a leap year and 2000 is.
     */
    public static boolean isLeapYear(int year) {
        return year % 4 == 0 ? year % 100 != 0 || year % 400 == 0 : false;
    }

    /**
     * Splits the days since the epoch into 400-year blocks (146097 days), centuries (36524),
     * 4-year groups (1461) and years (365). The month comes from the day index within the year.
     */
    public static int[] julianDayToGregorian(double julianDay) {
        double jd = Math.floor(julianDay - 0.5d) + 0.5d;
        double daysSinceEpoch = jd - 1721425.5d;
        int quadricent = (int) Math.floor(daysSinceEpoch / 146097.0d);
        int quadricentDay = (int) daysSinceEpoch % 146097;
        int century = (int) Math.floor(quadricentDay / 36524);
        int centuryDay = quadricentDay % 36524;
        int quad = (int) Math.floor(centuryDay / 1461);
        int yearInQuad = (int) Math.floor((centuryDay % 1461) / 365);
        int year = (((quadricent * 400) + (century * 100)) + (quad * 4)) + yearInQuad;
        // A count of 4 centuries or 4 years marks the final day of a leap period, which already
        // belongs to the year counted, so the year is not incremented.
        if (!(century == 4 || yearInQuad == 4)) {
            year++;
        }
        // Dates from March on are shifted by 1 in leap years and 2 otherwise, as if February had
        // 30 days. For example, March 1 in a common year gives (59 + 2) × 12 + 373 = 1105, and
        // 1105 / 367 = 3 with whole-number division.
        int leapCorrection = jd < gregorianToJulianDay(year, 3, 1) ? 0 : isLeapYear(year) ? 1 : 2;
        int month = (int) Math.floor(((((int) (jd - gregorianToJulianDay(year, 1, 1)) + leapCorrection) * 12) + 373) / 367);
        return new int[]{year, month, (int) ((jd - gregorianToJulianDay(year, month, 1)) + 1.0d)};
    }

    /**
     * Reads the device's current date in its default time zone.
     */
    public static int[] getTodayGregorian() {
        Calendar calendar = Calendar.getInstance();
        // MONTH is 0-based.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Adds the days of the given month, the days of the months before it, 354 days per earlier
     * year, the leap days from (11 × year + 3) / 30 (whole-number division) and a fixed epoch
     * offset. Years other than 1436–1438 alternate 30- and 29-day months.
     */
    public static double hijriToJulianDay(int year, int month, int day) {
        int[] monthLengths;
        int[] lengths1436 = new int[]{29, 30, 29, 29, 30, 29, 30, 29, 30, 29, 30, 30};
        int[] lengths1437 = new int[]{29, 30, 30, 29, 30, 29, 29, 30, 29, 29, 30, 30};
        int[] lengths1438 = new int[]{29, 30, 30, 30, 29, 29, 29, 30, 29, 29, 30, 29};
        switch (year) {
            case 1436:
                monthLengths = lengths1436;
                break;
            case 1437:
                monthLengths = lengths1437;
                break;
            case 1438:
                monthLengths = lengths1438;
                break;
            default:
                monthLengths = new int[]{30, 29, 30, 29, 30, 29, 30, 29, 30, 29, 30, 29};
                break;
        }
        int daysBefore = 0;
        // Sums the lengths of the months before the given one; month 1 adds nothing, and month 3
        // of 1436 adds 29 + 30 = 59.
        for (int m = 1; m < month; m++) {
            daysBefore += monthLengths[m - 1];
        }
        return (day + Math.ceil(daysBefore) + ((year - 1) * 354) + Math.floor(((year * 11) + 3) / 30) + 1948439.5d) - 1.0d;
    }

    public static int[] getTodayHijri() {
        int[] todayGregorian = getTodayGregorian();
        return gregorianToHijri(todayGregorian[0], todayGregorian[1] + 1, todayGregorian[2]);
    }

    /**
     * Shifts the year to a 474-based epoch; negative years use 473 because there is no year 0.
     */
    public static double jalaliToJulianDay(int year, int month, int day) {
        int epochYear = year - (year >= 0 ? 474 : 473);
        double cycleYear = epochYear % 2820 + 474;
        // Days before the month: 31 each for months 1–6, 30 each after. For example, month 8 gives
        // 7 × 30 + 6 = 216, which equals 6 × 31 + 30.
        double dayOfYear = day + (month <= 7 ? (month - 1) * 31 : (month - 1) * 30 + 6);
        // Leap days counted up to the year inside the 2820-year cycle.
        double floor = Math.floor((682.0d * cycleYear - 110.0d) / 2816.0d);
        return dayOfYear + floor + (cycleYear - 1.0d) * 365.0d + Math.floor(epochYear / 2820) * 1029983.0d + 1948319.5d;
    }

    /**
     * Counts 365 days for each earlier year, plus the leap days from the /4, /100 and /400 terms,
     * plus the days before the month. For example, month 3 gives (1101 - 362) / 12 = 61, minus 1
     * in a leap year, so 60 days precede March 1.
     */
    public static double gregorianToJulianDay(int year, int month, int day) {
        int prevYear = year - 1;
        double days = prevYear * 365;
        return days + 1721424.5d + Math.floor(prevYear / 4) - Math.floor(prevYear / 100) + Math.floor(prevYear / 400)
                + Math.floor((month * 367 - 362) / 12 + (month <= 2 ? 0 : isLeapYear(year) ? -1 : -2) + day);
    }

    /**
     * Expects a 1-based month; values outside 1–12 throw ArrayIndexOutOfBoundsException. The same
     * holds for the other two name lookups.
     */
    public static String getHijriMonthName(int month) {
        return new String[]{"محرم", "صفر", "ربیع الاول", "ربيع الثاني", "جمادي الاولي", "جمادي الثانيه", "رجب", "شعبان", "رمضان", "شوال", "ذوالقعده", "ذوالحجه"}[month - 1];
    }

    public static String getPersianMonthName(int month) {
        return new String[]{"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"}[month - 1];
    }

    public static String getGregorianMonthName(int month) {
        return new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"}[month - 1];
    }

    /**
     * Callers must pass a Gregorian date with a 1-based month; a Jalali date here would give a
     * wrong weekday.
     */
    public static String getPersianWeekdayName(int year, int month, int day) {
        // The weekday comes from the Gregorian date.
        switch (new GregorianCalendar(year, month - 1, day).get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return "یکشنبه";
            case Calendar.MONDAY:
                return "دوشنبه";
            case Calendar.TUESDAY:
                return "سه شنبه";
            case Calendar.WEDNESDAY:
                return "چهارشنبه";
            case Calendar.THURSDAY:
                return "پنجشنبه";
            case Calendar.FRIDAY:
                return "جمعه";
            case Calendar.SATURDAY:
                return "شنبه";
            default:
                return "";
        }
    }

    /**
     * Parses in the default time zone and returns null when the text does not match "yyyy-MM-dd
     * HH:mm:ss".
     */
    public static int[] gregorianStringToJalali(String dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(dateTime);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
