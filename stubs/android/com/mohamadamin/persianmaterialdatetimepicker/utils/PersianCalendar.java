// Stand-in for the PersianMaterialDateTimePicker library (PersianCalendar),
// written from the app's calls only: new PersianCalendar() and the three getters.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

/**
 * A GregorianCalendar that also reports the Persian (Jalali / Solar Hijri) date.
 * The Persian fields are derived on every call from the current Gregorian fields,
 * using a day count anchored at 1404/1/1 = 2025-03-21 and the 33-year leap rule
 * (accurate for roughly 1178..1633 SH).
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    private static final long ANCHOR_JDN = julianDay(2025, 3, 21); // 1404/01/01
    private static final int ANCHOR_YEAR = 1404;

    /** Today, in the default time zone. */
    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** 0-based month, 0 = Farvardin. */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    private int[] toPersian() {
        long jdn = julianDay(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
        int year = ANCHOR_YEAR;
        long yearStart = ANCHOR_JDN;
        while (jdn < yearStart) {
            year--;
            yearStart -= yearLength(year);
        }
        while (jdn >= yearStart + yearLength(year)) {
            yearStart += yearLength(year);
            year++;
        }
        int dayOfYear = (int) (jdn - yearStart); // 0-based
        int month;
        int day;
        if (dayOfYear < 186) {
            month = dayOfYear / 31;
            day = dayOfYear % 31 + 1;
        } else {
            month = 6 + (dayOfYear - 186) / 30;
            day = (dayOfYear - 186) % 30 + 1;
        }
        return new int[] {year, month, day};
    }

    private static boolean isLeap(int persianYear) {
        int r = (25 * persianYear + 11) % 33;
        return (r < 0 ? r + 33 : r) < 8;
    }

    private static int yearLength(int persianYear) {
        return isLeap(persianYear) ? 366 : 365;
    }

    /** Julian day number of a proleptic Gregorian date (month 1-based). */
    private static long julianDay(int y, int m, int d) {
        int a = (14 - m) / 12;
        long yy = (long) y + 4800 - a;
        long mm = m + 12L * a - 3;
        return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
    }
}
