/*
 * Converts recurrence rules between semicolon-separated KEY=VALUE form (FREQ, INTERVAL, BYDAY,
 * COUNT, UNTIL and more) and a compact space-separated form: a frequency code and interval, then
 * lists, then '#count' and UNTIL. toCompactRule reads the pairs into a Hashtable, maps each known
 * key to a compact slot and writes the slots in a fixed order. toFullRule goes back by character
 * lookahead: parseCompactRule branches on the first letter, and each helper reads from and
 * advances one shared cursor. Errors met while parsing the compact form give "" rather than an
 * exception.
 */
package app.sync;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public final class RecurrenceCodec {
    /**
     * Output order of the list slots; OCCURENCE_LIST precedes WEEKDAY_LIST, so
     * FREQ=MONTHLY;BYDAY=1MO becomes "MP1 1 MO #0 ", position before day.
     */
    private static final String[] listKeys = {"OCCURENCE_LIST", "WEEKDAY_LIST", "DAY_NUM_LIST", "MONTH_LIST", "DAY_LIST"};
    /**
     * The only two-letter codes parseWeekdays accepts; any other pair at the cursor ends the
     * weekday list.
     */
    private static final String[] weekdayCodes = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};
    /**
     * Example: "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=5" gives "W2 MO WE #5 ". Returns "" when
     * FREQ is absent or other than daily, weekly, monthly or yearly, and output always ends with a
     * space.
     */
    public static String toCompactRule(String fullRule) {
        StringBuffer compactRule = new StringBuffer();
        // parseRule throws on a part without '=' and on a null rule; neither is caught here.
        Hashtable fullPropList = parseRule(fullRule);
        // Output slots keyed REPETITION, INTERVAL, DURATION, UNTIL and the listKeys names; a later
        // put under the same key replaces the earlier value.
        Hashtable compactPropList = new Hashtable();
        // Records that UNTIL was present, which suppresses the "#0" marker when there is no COUNT.
        boolean untilFound = false;
        String repetition = (String)fullPropList.get("FREQ");
        if (repetition == null) {
            return "";
        }
        else if (repetition.equals("DAILY")) {
            compactPropList.put("REPETITION", "D");
        }
        else if (repetition.equals("WEEKLY")) {
            compactPropList.put("REPETITION", "W");
        }
        else if (repetition.equals("MONTHLY")) {
            compactPropList.put("REPETITION", "M");
        }
        else if (repetition.equals("YEARLY")) {
            compactPropList.put("REPETITION", "Y");
        }
        else {
            return "";
        }
        fullPropList.remove("FREQ");
        // Keys without a branch below, such as WKST, are dropped.
        Enumeration keys = fullPropList.keys();
        while (keys.hasMoreElements()) {
            String nextItem = (String)keys.nextElement();
            String nextValue = (String)fullPropList.get(nextItem);
            if (nextItem.equals("UNTIL")) {
                compactPropList.put("UNTIL", nextValue);
                untilFound = true;
            }
            else if (nextItem.equals("COUNT")) {
                compactPropList.put("DURATION", nextValue);
            }
            else if (nextItem.equals("INTERVAL")) {
                compactPropList.put("INTERVAL", nextValue);
            }
            else if (nextItem.equals("BYDAY")) {
                String signedPosition = "";
                // A single leading digit, as in "2TU", becomes the position "2" and leaves "TU" as
                // the weekday list; only the first character is taken.
                if (nextValue.matches("^[\\d].*")) {
                    String ch = nextValue.substring(0,1);
                    compactPropList.put("OCCURENCE_LIST", ch);
                    nextValue = nextValue.substring(1, nextValue.length());
                }
                else if (nextValue.matches("^[-\\+][\\d].*")) {
                    // A sign and one digit are swapped: "-1FR" gives the position "1-" and the
                    // weekday "FR", and "+2TU" gives "2+".
                    signedPosition = nextValue.substring(0,2);
                    StringBuffer occurrenceDay = new StringBuffer();
                    if (signedPosition.matches("^[-\\+][\\d].*")) {
                        occurrenceDay.append(signedPosition.substring(1));
                        occurrenceDay.append(signedPosition.charAt(0));
                    }
                    else if (signedPosition.matches("^[\\d].*[-\\+]")) {
                        occurrenceDay.append(signedPosition.charAt(signedPosition.length()-1));
                        occurrenceDay.append(signedPosition.substring(0, signedPosition.length()-1));
                    }
                    compactPropList.put("OCCURENCE_LIST", occurrenceDay.toString());
                    nextValue = nextValue.substring(2, nextValue.length());
                }
                compactPropList.put("WEEKDAY_LIST", nextValue);
                // A weekday list turns a plain monthly rule into by-position, MP; under D, W and Y
                // the code stays as it is.
                if (((String)compactPropList.get("REPETITION")).equals("M")) {
                    compactPropList.remove("REPETITION");
                    compactPropList.put("REPETITION", "MP");
                }
            }
            else if (nextItem.equals("BYMONTHDAY")) {
                // Day numbers count only under a monthly rule, making it MD; otherwise BYMONTHDAY
                // is dropped. BYYEARDAY (YD) and BYMONTH (YM) below follow the same pattern under
                // yearly rules.
                if (((String)compactPropList.get("REPETITION")).equals("M")) {
                    compactPropList.remove("REPETITION");
                    compactPropList.put("REPETITION", "MD");

                    compactPropList.put("DAY_NUM_LIST", nextValue);
                }
            }
            else if (nextItem.equals("BYYEARDAY")) {
                if (((String)compactPropList.get("REPETITION")).equals("Y")) {
                    compactPropList.remove("REPETITION");
                    compactPropList.put("REPETITION", "YD");

                    compactPropList.put("DAY_LIST", nextValue);
                }
            }
            else if (nextItem.equals("BYMONTH")) {
                if (((String)compactPropList.get("REPETITION")).equals("Y")) {
                    compactPropList.remove("REPETITION");
                    compactPropList.put("REPETITION", "YM");

                    compactPropList.put("MONTH_LIST", nextValue);
                }
            }
            else if (nextItem.equals("BYSETPOS")) {
                // Kept only when REPETITION is already MP, which a BYDAY entry handled earlier in
                // this loop sets; it replaces any position taken from BYDAY.
                if (((String)compactPropList.get("REPETITION")).equals("MP")) {
                    compactPropList.put("OCCURENCE_LIST", nextValue);
                }
            }
        }

        // Code first, then the interval and a space: WEEKLY with INTERVAL=2 gives "W2 ", and
        // without INTERVAL "W1 ".
        StringBuffer sb2 = compactRule.append((String)compactPropList.get("REPETITION"));

        String interval = (String)compactPropList.get("INTERVAL");
        sb2 = (interval != null ? sb2.append(interval) :
                sb2.append("1")).append(" ");
        // Each present list is written with its commas turned into spaces, e.g. BYMONTHDAY=1,15
        // gives "1 15 ".
        for (int i = 0; i < listKeys.length; i++) {
            String listElement = (String)compactPropList.get(listKeys[i]);
            if (listElement != null) {
                sb2.append(listElement.replace(',', ' ')).append(" ");
            }
        }

        // COUNT=5 gives "#5 "; with neither COUNT nor UNTIL, "#0 " is written, which parseCount
        // reads back as 0 and the parsers then leave out.
        String count = (String)compactPropList.get("DURATION");
        if (count != null) {
            sb2.append('#').append(count).append(" ");
        }
        else if (!untilFound) {
            sb2.append("#0 ");
        }
        String untilValue = (String)compactPropList.get("UNTIL");
        // UNTIL is written last, unchanged, after any count marker.
        if (untilValue != null) {
            sb2.append(untilValue).append(" ");
        }
        return sb2.toString();
    }
    /**
     * Pair order follows Hashtable enumeration. Every space becomes ';', so values must hold no
     * spaces; the parsers join lists with commas. A rule that cannot be read gives "".
     */
    public static String toFullRule(String compactRule) {
        // null here means an unknown first letter or an exception during parsing.
        Hashtable compactProp = parseCompactRule(compactRule);
        if (compactProp == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Enumeration e = compactProp.keys();
        while (e.hasMoreElements()) {
            String nextKey = (String)e.nextElement();
            String nextItem = (String)compactProp.get(nextKey);
            sb = sb.append(nextKey).append("=").append(nextItem).append(" ");
        }
        String completeRule = sb.toString();
        // Trimming first keeps the final space from becoming a trailing ';'.
        return completeRule.trim().replace(' ', ';');
    }
    private static Hashtable<String, String> parseRule(String rRule) {
        Hashtable<String, String> hashtable = new Hashtable<>();
        // Each part must hold '=', otherwise vars[1] throws. A value containing '=' is cut at it,
        // and a repeated key keeps its last value.
        String[] array = rRule.split(";");
        for(int i=0;i<array.length;i++) {
            String[] vars = array[i].split("=");
            hashtable.put(vars[0], vars[1]);
        }
        return hashtable;
    }
    private static Hashtable<String, String> parseCompactRule(String compactRule) {
        Hashtable<String, String> completeRule;
        try {
            completeRule = new Hashtable<>();
            // Index 1, just past the frequency letter.
            int startIndex = 1;
            // An empty string makes charAt(0) throw, which the catch below turns into null.
            switch (compactRule.charAt(0)) {
                case 'D':
                    completeRule.put("FREQ", "DAILY");
                    parseDailyOrWeekly(completeRule, compactRule);
                    break;
                case 'W':
                    completeRule.put("FREQ","WEEKLY");
                    parseDailyOrWeekly(completeRule, compactRule);
                    break;
                case 'M':
                    completeRule.put("FREQ","MONTHLY");
                    char[] chars = compactRule.toCharArray();
                    // index.value serves only as a shared cursor into chars. Each parse helper
                    // reads from it and advances it.
                    IntHolder index = new IntHolder();
                    index.value = startIndex;
                    // The letter after M selects the list: D for month days, P for set positions.
                    // The cursor then moves past that one character, whatever it is.
                    boolean byMonthDay = chars[index.value] == 'D';
                    boolean byDay = chars[index.value] == 'P';
                    index.value++;
                    int interval = parseInterval(chars, index);
                    if (interval != -1)
                        completeRule.put("INTERVAL",String.valueOf(interval));
                    if (byMonthDay) {
                        String monthDays = parseMonthDays(chars, index);
                        if ((monthDays != null) && (monthDays.length() > 0))
                            completeRule.put("BYMONTHDAY",monthDays.trim().replace(' ',','));
                    }
                    else if (byDay) {
                        // E.g. "MP1 1- FR #0 " gives INTERVAL=1, BYSETPOS=-1 and BYDAY=FR; the
                        // count 0 is not stored.
                        String setPositions = parseSetPositions(chars, index);
                        if ((setPositions != null) && (setPositions.length() > 0))
                            completeRule.put("BYSETPOS",setPositions.trim().replace(' ',','));
                    }
                    // Weekday codes are read for every monthly rule, after any day or position
                    // list.
                    String weekDays = parseWeekdays(chars, index);
                    if ((weekDays != null) && (weekDays.length() > 0))
                        completeRule.put("BYDAY",weekDays.trim().replace(' ',','));
                    // A digit at the cursor starts an UNTIL date or timestamp.
                    if (Character.isDigit(chars[index.value]))
                        completeRule.put("UNTIL",parseUntil(chars, index));
                    int count = parseCount(chars, index, compactRule);
                    if (count > 0)
                        completeRule.put("COUNT",String.valueOf(count));
                    break;
                case 'Y':
                    completeRule.put("FREQ","YEARLY");
                    chars = compactRule.toCharArray();
                    index = new IntHolder();
                    index.value = startIndex;
                    boolean byYearDay = chars[index.value] == 'D';
                    // D selects year-day numbers and M selects month numbers; as for monthly
                    // rules, one character is skipped.
                    boolean byMonth = chars[index.value] == 'M';
                    index.value++;
                    interval = parseInterval(chars, index);
                    if (interval != -1)
                        completeRule.put("INTERVAL",String.valueOf(interval));
                    if (byYearDay) {
                        String yearDays = parseYearDays(chars, index);
                        if ((yearDays != null) && (yearDays.length() > 0))
                            completeRule.put("BYYEARDAY", yearDays.trim().replace(' ',','));
                    }
                    else if (byMonth) {
                        // Month numbers use the same one- or two-digit tokens, so the month-day
                        // parser reads them.
                        String months = parseMonthDays(chars, index);
                        if ((months != null) && (months.length() > 0))
                            completeRule.put("BYMONTH", months.trim().replace(' ',','));
                    }
                    if (Character.isDigit(chars[index.value]))
                        completeRule.put("UNTIL",parseUntil(chars, index));
                    count = parseCount(chars, index, compactRule);
                    if (count > 0)
                        completeRule.put("COUNT",String.valueOf(count));
                    break;
                default:
                    return null;
            }
        }
        catch (Exception ex) {
            // Lookahead past the end lands here: "D1" lacks the space after its interval, so
            // reading chars[2] throws and the whole rule becomes null.
            completeRule = null;
        }
        return completeRule;
    }
    /**
     * The cursor starts after the one-letter code. As for monthly and yearly, a count of 0 ("#0",
     * repeat forever) is not stored.
     */
    private static void parseDailyOrWeekly(Hashtable<String, String> completeRule, String compactRule) {
        int startIndex = 1;
        char[] chars = compactRule.toCharArray();
        IntHolder index = new IntHolder();
        index.value = startIndex;
        // Traced on "W2 MO WE #5 ": the interval 2 moves the cursor to 3, the weekdays MO and WE
        // move it to 9, '#' is not a digit so no UNTIL is read, and the count is 5.
        int interval = parseInterval(chars, index);
        if (interval != -1)
            completeRule.put("INTERVAL",String.valueOf(interval));
        String weekDays = parseWeekdays(chars, index);
        if (weekDays != null && weekDays.length() > 0)
            completeRule.put("BYDAY",weekDays.trim().replace(' ',','));
        if (Character.isDigit(chars[index.value]))
            completeRule.put("UNTIL",parseUntil(chars, index));
        int count = parseCount(chars, index, compactRule);
        if (count > 0)
            completeRule.put("COUNT",String.valueOf(count));
    }
    private static int parseInterval(char[] chars, IntHolder index) {
        StringBuffer buf = new StringBuffer();
        // Reads at most three characters, stopping at a space and moving the cursor past it. "2 "
        // gives 2 and advances 2; "1234" gives 123 and leaves the cursor unmoved; an empty or
        // non-numeric read gives -1.
        for (int i = 0; i < 3; i++) {
            if (chars[index.value + i] == ' ') {
                index.value += i + 1;
                break;
            }
            buf.append(chars[index.value + i]);
        }
        try {
            return Integer.parseInt(buf.toString());
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }
    private static String parseWeekdays(char[] chars, IntHolder index) {
        StringBuffer buf = new StringBuffer();
        // Each code uses three characters with its space. Two characters must remain at the
        // cursor, or new String throws and parsing fails.
        while (Arrays.asList(weekdayCodes).contains(new String(chars, index.value, 2))) {
            buf.append(new String(chars, index.value, 2)).append(" ");
            index.value += 3;
        }
        return buf.toString();
    }
    private static String parseUntil(char[] chars, IntHolder index) {
        String until = "";
        if (Character.isDigit(chars[index.value])) {
            // Eight digits, optionally followed by 'T', six digits and 'Z', up to the next space or
            // the end. Otherwise "" is returned and the cursor stays put.
            int length = (new String(chars) + " ").indexOf(' ', index.value) - index.value;
            // Only the length and the 'T' at offset 8 are checked here, not the characters
            // themselves.
            if ((length == 8) || (length >= 15 && chars[index.value + 8] == 'T')) {
                until = new String(chars, index.value, length);
                index.value += length;
            }
        }
        return until;
    }
    /**
     * Searches the whole rule for the first '#', not from the cursor. Blanks around the digits are
     * ignored; any other trailing text makes parseInt fail and leaves -1.
     */
    private static int parseCount(char[] chars, IntHolder index, String compactRule) {
        int count = -1;
        if (compactRule.indexOf('#') != -1) {
            index.value = compactRule.indexOf('#') + 1;
            String countBuf = compactRule.substring(index.value, chars.length);
            try {
                // From "#5 " the text "5 " trims to 5.
                count = Integer.parseInt(countBuf.trim());
            }
            catch (NumberFormatException e) {
            }
        }
        return count;
    }
    private static String parseMonthDays(char[] chars, IntHolder index) {
        StringBuffer buf = new StringBuffer();
        // Reads numbers of one or two digits, each with a space before and after: at "1 15 #" it
        // yields "1 15 " and leaves the cursor on '#'.
        while ((chars[index.value - 1] == ' ' && Character.isDigit(chars[index.value]) && Character.isDigit(chars[index.value + 1]) && chars[index.value + 2] == ' ') ||
                chars[index.value - 1] == ' ' && Character.isDigit(chars[index.value]) && chars[index.value + 1] == ' ') {
            char[] tmp = {chars[index.value], chars[index.value + 1]};
            int k = 3;
            if (tmp[1] != ' ') {
                buf = buf.append(new String(tmp)).append(' ');
            }
            else {
                k--;
                buf = buf.append(tmp[0]).append(' ');
            }
            index.value += k;
        }
        return buf.toString();
    }
    private static String parseSetPositions(char[] chars, IntHolder index) {
        StringBuffer buf = new StringBuffer();
        // Reverses the "1-" form written by toCompactRule back to "-1", a three-character token. A
        // position without a sign, such as "2", is two characters with its space.
        while ((chars[index.value - 1] == ' ' && Character.isDigit(chars[index.value]) && (chars[index.value + 1] == ' ' || chars[index.value + 2] == ' ' && (chars[index.value + 1] == '-' || chars[index.value + 1] == '+')))) {
            char[] tmp = {chars[index.value], chars[index.value + 1]};
            // The sign, or the space trimmed to nothing, goes before the digit: "2+" gives "+2".
            // Only one-digit positions are read.
            buf.append(String.valueOf(tmp[1]).trim()).append(tmp[0]).append(' ');
            index.value += tmp[1] == ' ' ? 2 : 3;
        }
        return buf.toString();
    }
    private static String parseYearDays(char[] chars, IntHolder index) {
        String yearDayString;
        StringBuffer buf = new StringBuffer();
        // Reads a number of one to three digits with a space before and after it.
        while ((chars[index.value - 1] == ' ' && Character.isDigit(chars[index.value]) && Character.isDigit(chars[index.value + 1]) && Character.isDigit(chars[index.value + 2]) && chars[index.value + 3] == ' ') ||
                chars[index.value - 1] == ' ' && Character.isDigit(chars[index.value]) && Character.isDigit(chars[index.value + 1]) && chars[index.value + 2] == ' ' ||
                chars[index.value - 1] == ' ' && Character.isDigit(chars[index.value]) && chars[index.value + 1] == ' ') {
            // tmp holds up to three characters; a space in tmp[1] or tmp[2] marks a shorter
            // number.
            char[] tmp = new char[3];
            tmp[0] = chars[index.value];
            tmp[1] = chars[index.value + 1];
            if (tmp[1] == ' ')
                tmp[2] = ' ';
            else {
                tmp[2] = chars[index.value + 2];
            }
            // k ends up equal to the digit count, so the cursor stops on the space after the
            // number: "100 " advances 3.
            int k = 3;
            if (tmp[2] != ' ') {
                yearDayString = new String(tmp);
            }
            else if (tmp[1] != ' ') {
                yearDayString = String.valueOf(new char[]{tmp[0], tmp[1]});
                k--;
            }
            else {
                yearDayString = String.valueOf(tmp[0]);
                k -= 2;
            }
            buf.append(yearDayString).append(' ');
            index.value += k;
        }
        return buf.toString();
    }
}
