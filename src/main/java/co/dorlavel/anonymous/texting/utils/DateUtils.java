package co.dorlavel.anonymous.texting.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates and turns stored times into "time ago" text.
 */
public class DateUtils {

    /**
     * Formatted in UTC, the zone stored times are read in.
     */
    public static String getDateString(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    /**
     * "just now", "5 min ago", "3 hours ago", "2 days ago", or the date itself when older than a
     * week; "" when the date can't be read.
     */
    public static String stringPastTimeFromSeconds(String date, String format, String timeZone) {
        if (date == null) return "";

        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        long seconds;
        try {
            seconds = (System.currentTimeMillis() - dateFormat.parse(date).getTime()) / 1000;
        } catch (ParseException e) {
            return "";
        }

        if (seconds < 60) return "just now";
        if (seconds < 3600) return (seconds / 60) + " min ago";
        if (seconds < 86400) return plural(seconds / 3600, "hour");
        if (seconds < 7 * 86400) return plural(seconds / 86400, "day");
        return date;
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
