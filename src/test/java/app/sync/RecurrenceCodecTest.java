/*
 * Checks RecurrenceCodec's conversion of calendar recurrence rules into the compact form and back.
 * Each pair's compact form must match exactly, trailing space included, while the way back is
 * compared as a set of ";" parts, so their order may differ.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The recurrence rules that calendar events carry in vCalendar's compact form. */
public class RecurrenceCodecTest {

    @Test
    public void recurrenceRulesSurviveTheCompactForm() {
        // Full rule, then its compact form: "#n" carries the count, "#0" stands where no COUNT is
        // given, and an UNTIL value replaces the "#" part.
        String[][] rules = {
            {"FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=5", "W2 MO WE #5 "},
            {"FREQ=DAILY;INTERVAL=1", "D1 #0 "},
            {"FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=1,15;COUNT=3", "MD1 1 15 #3 "},
            {"FREQ=YEARLY;INTERVAL=1;BYMONTH=3,9", "YM1 3 9 #0 "},
            {"FREQ=YEARLY;INTERVAL=1;BYMONTH=3", "YM1 3 #0 "},
            {"FREQ=WEEKLY;INTERVAL=1;BYDAY=FR;UNTIL=20241231", "W1 FR 20241231 "},
        };
        for (String[] rule : rules) {
            assertEquals(rule[1], RecurrenceCodec.toCompactRule(rule[0]));
            // The daily pair shows that "#0" turns back into no COUNT part at all.
            assertEquals(new HashSet<String>(Arrays.asList(rule[0].split(";"))),
                    new HashSet<String>(Arrays.asList(RecurrenceCodec.toFullRule(rule[1]).split(";"))));
        }
        // A compact rule without the trailing space is read the same way.
        assertEquals(new HashSet<String>(Arrays.asList("FREQ=WEEKLY", "INTERVAL=1", "BYDAY=FR")),
                new HashSet<String>(Arrays.asList(RecurrenceCodec.toFullRule("W1 FR #0").split(";"))));
        // Monthly by position: the position comes back as BYSETPOS, with or without a sign.
        String[][] positions = {{"FREQ=MONTHLY;BYDAY=2MO", "BYSETPOS=2;BYDAY=MO"}, {"FREQ=MONTHLY;BYDAY=-1SU", "BYSETPOS=-1;BYDAY=SU"}};
        for (String[] rule : positions) {
            // INTERVAL=1 appears on the way back even though the input had no INTERVAL.
            assertEquals(new HashSet<String>(Arrays.asList(("FREQ=MONTHLY;INTERVAL=1;" + rule[1]).split(";"))),
                    new HashSet<String>(Arrays.asList(RecurrenceCodec.toFullRule(RecurrenceCodec.toCompactRule(rule[0])).split(";"))));
        }
    }

    @Test
    public void rulesWithoutACompactFormGiveNoRule() {
        // Both directions give an empty string for a rule they cannot convert.
        assertEquals("", RecurrenceCodec.toCompactRule("FREQ=HOURLY;INTERVAL=2"));
        assertEquals("", RecurrenceCodec.toFullRule("Z1 #0"));
    }
}
