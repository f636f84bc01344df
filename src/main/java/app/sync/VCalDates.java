/*
 * Converts between epoch millis and vCalendar strings with SimpleDateFormat in the default zone. A
 * new formatter is created per call, so no instance is ever shared between threads.
 */
package app.sync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * vCalendar date-times, read and written in the device's time zone; the trailing 'Z' is literal,
 * so callers shift by the zone offset themselves.
 */
public final class VCalDates {

    public static String timestampToDateStr(long millis) {
        return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).format(new Date(millis));
    }

    /**
     * Reads "yyyyMMddTHHmmss" or "yyyyMMdd" at the start of the value (the rest, such as 'Z' or
     * an alarm's ";snooze;repeat", is ignored); 0 when the value holds no date.
     */
    public static long dateStrToTimestamp(String value) {
        String date = value.trim();
        // A 'T' right after the first eight characters selects the time pattern. A value of eight
        // characters, or one without 'T' there, gets the date-only pattern and parses as local
        // midnight of that day.
        String pattern = date.length() > 8 && date.charAt(8) == 'T' ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            // Any parse failure, including a value too short for its pattern, gives 0 instead of
            // throwing.
            return 0L;
        }
    }
}
