/*
 * Tests the calendar store as a sync session uses it, over the stub calendar provider. The default
 * time zone is fixed to Africa/Brazzaville for each test and put back afterwards. openStore
 * creates one local calendar before opening the store, and builds a SyncMLClient with a Screen as
 * progress and abort checker, without keeping that client. The tests export events as vCalendar
 * items through getAllItems, fillItem and readChunk, then apply server items through processItems.
 * Results are compared as the text rows that events() builds from the provider.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.HostProviders;

/** The calendar store as a sync session drives it, over the phone's calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class CalendarStoreTest {
    private static final long HOUR = 3600000L;
    /**
     * The zone in force before the test, kept so restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Counts one tick for each item the store applies.
     */
    private final ContactStoreTest.Screen screen = new ContactStoreTest.Screen();
    private ContentResolver resolver;
    private AndroidAppointmentDB store;

    @Before
    public void openStore() {
        // UTC+1 with no daylight saving, so local times keep a fixed offset for every date the
        // tests use.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Brazzaville"));
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        HostProviders.register();
        new SyncMLClient(new PhotoDecoder(), null, null, new HelperHolder(app), screen, screen, app);
        resolver = app.getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(Calendars.ACCOUNT_TYPE, "LOCAL");
        calendar.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        resolver.insert(Calendars.CONTENT_URI, calendar);
        store = new AndroidAppointmentDB(app);
        store.open();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Every event goes into calendar 1, the only calendar openStore creates. Only a positive alarm
     * adds a reminder, with the alert method.
     */
    long event(String title, long start, Long end, String rrule, String duration, int alarm) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, 1);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, end);
        v.put(Events.RRULE, rrule);
        v.put(Events.DURATION, duration);
        v.put(Events.EVENT_TIMEZONE, "Africa/Brazzaville");
        long id = Long.parseLong(resolver.insert(Events.CONTENT_URI, v).getLastPathSegment());
        if (alarm > 0) {
            ContentValues r = new ContentValues();
            r.put(Reminders.EVENT_ID, id);
            r.put(Reminders.MINUTES, alarm);
            r.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            resolver.insert(Reminders.CONTENT_URI, r);
        }
        return id;
    }

    /** title, start, end, duration, rule parts and alarm of every event, sorted. */
    List<String> events() {
        List<String> out = new ArrayList<String>();
        Cursor c = resolver.query(Events.CONTENT_URI, new String[] {"_id", "title", "dtstart", "dtend", "duration", "rrule"}, null, null, "title");
        while (c.moveToNext()) {
            Cursor r = resolver.query(Reminders.CONTENT_URI, new String[] {"minutes"}, "event_id=?", new String[] {c.getString(0)}, null);
            // The rule's parts go into a set, so a rule written back with its parts in another
            // order still compares equal.
            String rule = c.getString(5) == null ? null : new HashSet<String>(Arrays.asList(c.getString(5).split(";"))).toString();
            // The row ends with the first reminder's minutes, or -1 when the event has none.
            out.add(c.getString(1) + " " + c.getLong(2) + " " + c.getString(3) + " " + c.getString(4) + " " + rule + " " + (r.moveToFirst() ? r.getInt(0) : -1));
            r.close();
        }
        c.close();
        return out;
    }

    @Test
    public void eventsGoOutAsVCalendarAndComeBackTheSame() {
        // Integer division by an hour and then by 24 drops the time of day, so day is the current
        // UTC midnight in milliseconds.
        long day = System.currentTimeMillis() / HOUR / 24 * HOUR * 24;
        // Gym starts tomorrow at 17:00Z, repeats with no end time and lasts P3600S.
        event("Gym", day + 24 * HOUR + 17 * HOUR, null, "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=5", "P3600S", 0);
        // Dentist runs from 09:00Z to 10:00Z two days ahead, which is 10:00 to 11:00 in
        // Brazzaville, with a reminder 15 minutes before.
        event("Dentist", day + 2 * 24 * HOUR + 9 * HOUR, day + 2 * 24 * HOUR + 10 * HOUR, null, null, 15);
        // Old is 40 days in the past. It is not among the two items reported, and clearAll does
        // not remove it either.
        event("Old", day - 40 * 24 * HOUR, day - 40 * 24 * HOUR + HOUR, null, null, 0);
        List<String> before = events();

        Vector items = new Vector();
        assertTrue(store.getAllItems(items));
        assertEquals(2, items.size());
        List<String> cards = new ArrayList<String>();
        for (Object o : items) {
            DataItem item = (DataItem) o;
            assertTrue(store.fillItem(item));
            // Asking for the item's full size reads the whole card in one chunk.
            cards.add(new String(store.readChunk(item, store.getItemSize(item))));
            // Every item is marked synced, so getChangedItems must then report nothing.
            store.markSynced(item);
        }
        String dentist = cards.get(0).contains("Dentist") ? cards.get(0) : cards.get(1);
        String gym = cards.get(0).contains("Gym") ? cards.get(0) : cards.get(1);
        // The first 8 characters of the date string are the calendar date.
        String date = VCalDates.timestampToDateStr(day + 2 * 24 * HOUR).substring(0, 8);
        assertTrue(dentist, dentist.contains("DTSTART:" + date + "T090000Z\r\nDTEND:" + date + "T100000Z\r\n"));
        // Dentist's alarm is 15 minutes before 09:00Z, hence 084500Z.
        assertTrue(dentist, dentist.contains("AALARM:" + date + "T084500Z\r\n"));
        // INTERVAL=2, BYDAY=MO,WE and COUNT=5 come out in vCalendar form as W2 MO WE #5. Gym has
        // no reminder, so AALARM is empty.
        assertTrue(gym, gym.contains("RRULE:W2 MO WE #5 \r\nAALARM:\r\n"));
        Vector none = new Vector();
        assertTrue(store.getChangedItems(none));
        assertEquals(0, none.size());

        // A restore: the store is emptied, then the server's items are applied.
        store.clearAll();
        Vector entries = new Vector();
        for (String card : cards) {
            DataItem item = new DataItem(store);
            item.kind = 1;
            item.data = card.toCharArray();
            entries.add(new ConfigEntry(item, "srv", "", 1, (byte) 5));
        }
        store.processItems(entries);
        assertEquals(2, screen.ticks);
        List<String> after = events();
        assertEquals(before.get(0), after.get(0));
        // The duration is written back as PT1H, the same hour as P3600S. Every other field is
        // unchanged.
        assertEquals(before.get(1).replace("P3600S", "PT1H"), after.get(1));
        // Old is still there after the restore, so three events remain.
        assertEquals(3, after.size());
    }

    @Test
    public void aServerUpdateSetsOrClearsTheEventsOwnReminder() {
        // Tomorrow's UTC midnight. All three events start there and last an hour.
        long day = System.currentTimeMillis() / HOUR / 24 * HOUR * 24 + 24 * HOUR;
        long[] ids = {event("A", day, day + HOUR, null, null, 0), event("B", day, day + HOUR, null, null, 15), event("C", day, day + HOUR, null, null, 20)};
        String start = VCalDates.timestampToDateStr(day - HOUR);
        // A's alarm is four weeks before the new start, and B's is empty. C gets no server item at
        // all.
        String[] alarms = {VCalDates.timestampToDateStr(day - HOUR - 4 * 7 * 24 * HOUR), ""};
        Vector entries = new Vector();
        for (int i = 0; i < 2; i++) {
            DataItem item = new DataItem(store);
            item.kind = 2;
            item.localId = "" + ids[i];
            item.data = ("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:" + (char) ('A' + i) + "\r\nDTSTART:" + start
                    + "\r\nDTEND:" + start + "\r\nAALARM:" + alarms[i] + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").toCharArray();
            entries.add(new ConfigEntry(item, "srv", item.localId, 1, (byte) 5));
        }
        store.processItems(entries);
        // A gains a reminder four weeks ahead, B loses its own, C keeps its own.
        String reminders = "";
        for (String event : events()) reminders += event.substring(event.lastIndexOf(' '));
        // In title order A, B, C: A's reminder is 4 × 7 × 24 × 60 = 40,320 minutes before its
        // start, B has none and C keeps its 20.
        assertEquals(" 40320 -1 20", reminders);
    }
}
