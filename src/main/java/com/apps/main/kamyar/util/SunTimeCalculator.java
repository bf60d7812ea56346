/*
 * Computes one day's sun-based times for a location: fajr, sunrise, dhuhr, sunset, maghrib and a
 * midpoint between sunset and fajr. The constructor stores the inputs and calls computeTimes.
 * computeTimes first gets each event in hours from SolarPosition, then shifts all five into the
 * caller's time zone, and last formats them into the public string fields. midpointTime then works
 * out midnightTime from the sunset and fajr strings already formatted. The public fields are ready
 * to read as soon as the constructor returns.
 */
package com.apps.main.kamyar.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SunTimeCalculator
{
    public String dhuhrTime;
    public String fajrTime;
    public String maghribTime;
    public String sunsetTime;
    public String midnightTime;
    public String sunriseTime;
    /**
     * The input date shifted back by longitude/360 of a day, so that later solar positions are
     * taken for this longitude.
     */
    private double julianBase;
    private double latitude;
    private double longitude;
    private boolean daylightSaving;

    private double timezoneOffset;
    /**
     * Kept in the order fajr, sunrise, dhuhr, sunset, maghrib, and indexed by that order in
     * computeTimes.
     */
    private double[] eventHours;


    public SunTimeCalculator(double julianDate, double latitude, double longitude, double timezone, boolean isDst) {
        this.julianBase = julianDate - (longitude / 360.0);
        this.latitude = latitude;
        this.longitude = longitude;
        this.timezoneOffset = timezone;
        this.daylightSaving = isDst;
        // Placeholder hours, overwritten by computeTimes.
        this.eventHours = new double[]{5d, 6d, 12d, 18d, 18d};
        computeTimes();
    }



    /**
     * Returns "HH : mm" halfway from startTime to endTime, counting the span as passing through
     * midnight; an unparsable input returns "".
     */
    public String midpointTime(String startTime, String endTime){

        String DATE_FORMAT_12 = "hh:mm";
        SimpleDateFormat format12 = new SimpleDateFormat(DATE_FORMAT_12);

        String DATE_FORMAT_24 = "kk:mm";
        SimpleDateFormat format24 = new SimpleDateFormat(DATE_FORMAT_24);
        // Both formats use the fixed GMT+03:30 zone, so the parsed values do not depend on the
        // device's zone.
        format12.setTimeZone(TimeZone.getTimeZone("GMT+03:30"));
        format24.setTimeZone(TimeZone.getTimeZone("GMT+03:30"));

        Date startDate = null;
        Date endDate = null;
        long startTimeMillis = 0;
        long endTimeMillis = 0;
        try {
            startDate = format24.parse(startTime);
            // The start is parsed as 24-hour and the end as 12-hour, matching sunset in the
            // evening and fajr in the morning.
            endDate = format12.parse(endTime);

            startTimeMillis = startDate.getTime();
            endTimeMillis = endDate.getTime();

            // both are parsed at +3:30, so shifting by 3 h 30 min gives their clock times
            startTimeMillis += 12600000;
             endTimeMillis += 12600000;
            Log.i("test","b:"+startTimeMillis+" c:"+endTimeMillis);

            // Takes the span from start to end across midnight, halves it and adds the start. For
            // example, start 18:00 and end 04:00 give (24 h - 18 h + 4 h) / 2 = 5 h, and 18 h + 5
            // h = 23:00.
            long ms= ((86400000 - startTimeMillis+ endTimeMillis)/2)  + startTimeMillis;
            Log.i("test","ms:"+ms);
            // The modulo 24 on the hours folds results past midnight back into one day.
            int minutes = (int) ((ms / (1000*60)) % 60);
            int hours   = (int) ((ms / (1000*60*60)) % 24);
            Log.i("test",String.valueOf(hours)+" : "+String.valueOf(minutes));
            return String.format("%02d", hours) +" : "+String.format("%02d", minutes);

        } catch (ParseException e) {
            e.printStackTrace();
            return  "";
        }

    }


    /**
     * Reduces any angle into [0, 360); for example, -30 becomes 330.
     */
    private double normalizeDegrees(double degrees)
    {
        double normalized = degrees - 360.0d * Math.floor(degrees / 360.0d);
        return normalized < 0.0d ? 360.0d + normalized : normalized;
    }

    /**
     * Turns hours computed for this longitude into the zone's clock: it adds the offset, adds 1
     * more hour under daylight saving and subtracts longitude/15. It must run exactly once, before
     * formatting.
     */
    private void applyTimezoneCorrection()
    {
        for (int i = 0; i < this.eventHours.length; i++)
            this.eventHours[i] += (this.timezoneOffset + (this.daylightSaving ? 1.0D : 0.0D) - this.longitude / 15.0D);
    }

    /**
     * Adding 1/120 hour (30 s) makes the floored minutes round to the nearest minute. For example,
     * 12.4958 h becomes 12.5042 h, shown as "12 : 30".
     */
    private String formatHours(double decimalHours)
    {
        double value = normalizeHours(decimalHours + 1.0D / 120.0D);
        int hours = (int)Math.floor(value);
        int minutes = (int)Math.floor((value - hours) * 60.0D);
        return String.format("%02d", hours) + " : " + String.format("%02d", minutes);
    }

    /**
     * Wraps any hour value into [0, 24), so results just past midnight or before it stay within
     * one day.
     */
    private double normalizeHours(double hours)
    {
        double normalized = hours - 24.0D * Math.floor(hours / 24.0D);
        return normalized < 0.0D ? 24.0D + normalized : normalized;
    }

    private double radToDeg(double radians)
    {
        return 180.0D * radians / Math.PI;
    }

    private double degToRad(double degrees)
    {
        return degrees * Math.PI / 180.0D;
    }

    private double sinDeg(double degrees)
    {
        return Math.sin(degToRad(degrees));
    }

    private double cosDeg(double degrees)
    {
        return Math.cos(degToRad(degrees));
    }

    private double asinDeg(double value)
    {
        return radToDeg(Math.asin(value));
    }

    private double acosDeg(double value)
    {
        return radToDeg(Math.acos(value));
    }

    private double atan2Deg(double y, double x)
    {
        return radToDeg(Math.atan2(y, x));
    }

    /**
     * The angles are the sun's depth below the horizon: 17.7° for fajr, 0.833° for sunrise and
     * sunset, 4.5° for maghrib. The time factors are day fractions matching the placeholder hours
     * (0.2083 ≈ 5/24, 0.25 = 6/24, 0.5 = 12/24, 0.75 = 18/24).
     */
    private void computeTimes()
    {
        this.eventHours[0] = computeTimeForAngle(17.7D, 0.2083D, "ccw");
        this.eventHours[1] = computeTimeForAngle(0.833D, 0.25D, "ccw");

        this.eventHours[2] = computeNoon(0.5D);
        this.eventHours[3] = computeTimeForAngle(0.833D, 0.75D, "");
        this.eventHours[4] = computeTimeForAngle(4.5D, 0.75D, "");

        applyTimezoneCorrection();

        this.dhuhrTime = formatHours(this.eventHours[2]);
        this.fajrTime = formatHours(this.eventHours[0]);
        this.sunriseTime = formatHours(this.eventHours[1]);
        this.sunsetTime = formatHours(this.eventHours[3]);
        this.maghribTime = formatHours(this.eventHours[4]);

        // Spaces are removed because formatHours writes "HH : mm", while midpointTime's parsers
        // expect "HH:mm".
        this.midnightTime = midpointTime(sunsetTime.replace(" ",""),fajrTime.replace(" ",""));

    }


    /**
     * Solar noon is 12 hours minus the equation of time for the sun's position at that day
     * fraction.
     */
    private double computeNoon(double timeFactor)
    {
        return normalizeHours(12.0D - new SolarPosition(this.julianBase + timeFactor).equationOfTime);
    }

    /**
     * Low-precision solar formulas measured in days from the J2000 epoch (Julian day 2451545.0).
     * They give the declination in degrees and the equation of time in hours.
     */
    private class SolarPosition {
        public double declination;
        public double equationOfTime;

        public SolarPosition(double timeFactor) {
            double daysSinceEpoch = timeFactor - 2451545.0D;
            double solarMeanAnomaly = normalizeDegrees(357.529D + 0.98560028D * daysSinceEpoch);
            double solarMeanLongitude = normalizeDegrees(280.459D + 0.98564736D * daysSinceEpoch);
            double eclipticLongitude = normalizeDegrees(solarMeanLongitude + 1.915D * sinDeg(solarMeanAnomaly) + 0.02D * sinDeg(2.0D * solarMeanAnomaly));
            double earthTiltAngle = 23.439D - 3.6E-7D * daysSinceEpoch;
            double sunDeclinationAngle = asinDeg(sinDeg(earthTiltAngle) * sinDeg(eclipticLongitude));
            // Right ascension in hours, wrapped into [0, 24) after dividing degrees by 15.
            double solarRightAscension = normalizeHours(atan2Deg(cosDeg(earthTiltAngle) * sinDeg(eclipticLongitude), cosDeg(eclipticLongitude)) / 15.0D);
            this.declination = sunDeclinationAngle;
            this.equationOfTime = (solarMeanLongitude / 15.0D - solarRightAscension);
        }
    }

    /**
     * Returns the hour at which the sun is sunAngle degrees below the horizon: noon minus the hour
     * angle for "ccw", noon plus it otherwise. Math.acos returns NaN when its argument is outside
     * [-1, 1], for example where the sun never reaches that angle.
     */
    private double computeTimeForAngle(double sunAngle, double timeFactor, String direction) {
        double declination = new SolarPosition(this.julianBase + timeFactor).declination;
        double local_noon = computeNoon(timeFactor);
        double angle_time = (1 / 15.0d) * acosDeg(((-sinDeg(sunAngle)) - (sinDeg(declination) * sinDeg(this.latitude))) / (cosDeg(declination) * cosDeg(this.latitude)));
        return (direction == "ccw" ? -angle_time : angle_time) + local_noon;
    }

}
