package com.valtazo.RESTLayer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting helpers. Every getter returns a new SimpleDateFormat, because SimpleDateFormat is not
 * thread-safe and so no instance is shared between callers.
 */
public class DateUtils {
    private final static String YEAR_MONTH_DAY_HOURS_MINUTES = "yyyy/MM/dd  HH:mm";
    private final static String DAY_MONTH_YEAR = "dd/MM/yyyy";
    private final static String DAY_OF_WEEK_DAY_MONTH_YEAR_HOURS_MINUTES = "EEE, d MMM yyyy HH:mm"; // Todo effettuare la localizzazione
    private final static String DAY_OF_WEEK_DAY_MONTH = "EEEE d LLLL"; // Todo effettuare la localizzazione
    private final static String YEAR_MONTH_DAY = "yyyy/MM/dd";
    
    /**
     * Formats like "2014-04-07T12:00:00.000+0200". With Z the offset has no colon.
     */
    private final static String ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";

    /**
     * Get the ISO 8601 date format
     */
    public static final DateFormat getISO8601DateFormat() {
        // No locale is given, so the default locale and the default time zone apply both when
        // formatting and when parsing.
        return new SimpleDateFormat(ISO_8601);
    }

    /**
     * Convert a time value (expressed in milliseconds) in an ISO 8601 formatted
     * string
     *
     * @param millis
     *            (milliseconds)
     * @return a ISO 8601 string
     */
    public static final String toISO8601(long millis) {
        return getISO8601DateFormat().format(new Date(millis));
    }

    /**
     * Convert an ISO 8601 string into milliseconds
     *
     * @throws ParseException
     */
    public static final long toMillis(String iso_8601_string) throws ParseException {
        // Null or empty input fails early with IllegalArgumentException rather than
        // ParseException.
        if (iso_8601_string == null || "".equals(iso_8601_string))
            throw new IllegalArgumentException("invalid string");

        return toDate(iso_8601_string).getTime();
    }

    /**
     * Convert an ISO 8601 string into a Date object
     *
     * @throws ParseException
     */
    public static final Date toDate(String iso_8601_string) throws ParseException {
        if (iso_8601_string == null || "".equals(iso_8601_string))
            throw new IllegalArgumentException("invalid string");

        return getISO8601DateFormat().parse(iso_8601_string);
    }

    /**
     * Convert a Date object into an ISO 8601 formatted string
     */
    public static final String toISO8601(Date date) {
        if (date == null)
            throw new IllegalArgumentException("null parameter");

        return getISO8601DateFormat().format(date);
    }

    /**
     * Get a formatted date
     * e.g Lunedi 30 aprile
     */
    public static final DateFormat getDayOfWeekDayMonthFormat() {
        // Day and month names follow the device locale, so the output language changes with it.
        return new SimpleDateFormat(DAY_OF_WEEK_DAY_MONTH, Locale.getDefault());
    }

    /**
     * Get a formatted date
     * e.g 30/10/2012
     */
    public static final DateFormat getDayMonthYearFormat() {
        return new SimpleDateFormat(DAY_MONTH_YEAR, Locale.getDefault());
    }

    /**
     * Get a formatted date 
     * e.g  2012/10/30  09:00
     */
    public static final DateFormat getYearMonthDayHoursMinutesFormat() {
        return new SimpleDateFormat(YEAR_MONTH_DAY_HOURS_MINUTES, Locale.getDefault());
    }


    /**
     * Get a formatted date
     * Lun, 7 Apr 2014 12:00
     */
    public static final DateFormat getDayOfWeekDayMonthYearHoursMinutesFormat() {
        return new SimpleDateFormat(DAY_OF_WEEK_DAY_MONTH_YEAR_HOURS_MINUTES, Locale.getDefault());
    }

    /**
     * Get a year/month/day date format
     */
    public static final DateFormat getYearMonthDayFormat() {
        return new SimpleDateFormat(YEAR_MONTH_DAY, Locale.getDefault());
    }

    /**
     * Format a Date object with the given format
     */
    public static final String toFormat(Date date, DateFormat format) {
        if (date == null)
            throw new IllegalArgumentException("null parameter");

        return format.format(date);
    }

    /**
     * Format an ISO 8601 string with the given format; returns an empty string if it cannot be parsed
     */
    public static final String toFormat(String isoDataString, DateFormat format) {
        try {
            return format.format(toDate(isoDataString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

}
