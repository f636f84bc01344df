/*
 * Static helpers with no state; both split overloads share one implementation, and the other two
 * methods accept null.
 */
package app.sync;

import java.util.regex.Pattern;

/**
 * String helpers: splitting on a literal separator, reading a stored flag, and telling an empty
 * vCard value.
 */
public final class StringHelper {

    /**
     * Splits s on the literal separator sep, with String.split's limit rules: a positive limit
     * gives at most that many parts, 0 drops trailing empty parts, a negative limit keeps them.
     */
    public static String[] split(String s, String sep, int limit) {
        // Quoting makes sep match literally, so "." or "|" split on that character and are not
        // read as a regex. A new Pattern is compiled on each call. Example: split("a^b^", "^", 0)
        // gives ["a", "b"].
        return Pattern.compile(Pattern.quote(sep)).split(s, limit);
    }

    public static String[] split(String s, char sep, int limit) {
        return split(s, String.valueOf(sep), limit);
    }

    /**
     * True for "true" and "yes" in any letter case, around blanks; false for anything else and for
     * null. The app stores its flags as "true"/"false", the settings document as "YES"/"NO".
     */
    public static boolean strToBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        // Trimming first lets " Yes " count as true, while values such as "1" or "on" give false.
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
    }

    /**
     * True when a vCard value holds nothing but ';' separators and blanks, e.g. ";;;" for an empty
     * name; also for null.
     */
    public static boolean isVCardFieldEmpty(String value) {
        return value == null || value.replace(';', ' ').trim().length() == 0;
    }
}
