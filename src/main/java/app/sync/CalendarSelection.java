/*
 * Reads the calendars the user owns and the stored per-calendar choices, and combines them into
 * the list of calendars to sync; getHash gives a change fingerprint for one event. Columns and
 * URIs come from AndroidAppointmentDB.getColumns, so the code follows whichever
 * CalendarContractColumns that returns. Selection is opt-out: only a stored false excludes a
 * calendar.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendars the user syncs, kept in the "selectedCalendarStorageNew" preferences as calendar
 * id to checked (a calendar never unchecked is synced), and the hash that tells a changed event.
 */
public final class CalendarSelection {

    /**
     * Keys are calendar ids, values are Booleans; loadCalendarStates ignores entries of any other
     * type.
     */
    private static final String PREFS = "selectedCalendarStorageNew";

    /**
     * Hash of the event's exported fields and its reminder minutes; -1 when the event is gone.
     */
    public static int getHash(String eventId, ContentResolver resolver) {
        CalendarContractColumns columns = AndroidAppointmentDB.getColumns();
        String[] keys = { columns.titleColumn, columns.eventLocationColumn, columns.descriptionColumn,
                columns.dtStartColumn, columns.dtEndColumn, columns.eventTimezoneColumn, columns.rruleColumn,
                columns.rdateColumn, columns.durationColumn, columns.hasAlarmColumn, columns.allDayColumn };
        // The order of keys is the column order read below by index.
        Cursor event = resolver.query(Uri.withAppendedPath(columns.eventsUri, eventId), keys, null, null, null);
        // A null cursor and an empty one both give -1, so a deleted event and an unreadable
        // provider look the same.
        if (event == null) {
            return -1;
        }
        try {
            if (!event.moveToFirst()) {
                return -1;
            }
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < keys.length; i++) {
                // A null column appends "null", and the '|' separator keeps neighbouring fields
                // apart, e.g. "ab","c" and "a","bc" give different text.
                text.append(event.getString(i)).append('|');
            }
            Cursor reminder = resolver.query(columns.remindersUri, new String[] { columns.minutesColumn },
                    columns.eventIdColumn + "=?", new String[] { eventId }, null);
            if (reminder != null) {
                // Only the first reminder row returned counts, so a change to any later reminder
                // leaves the hash unchanged.
                if (reminder.moveToFirst()) {
                    text.append(reminder.getString(0));
                }
                reminder.close();
            }
            return text.toString().hashCode();
        } finally {
            // Closed on every path, including both early -1 returns.
            event.close();
        }
    }

    /**
     * The calendar that new events from the server go into: the first synced one, or -1.
     */
    public static int loadDefaultCalendar(Context context) {
        List<String> ids = getSyncCalendarIds(context, context.getContentResolver());
        // The first selected id in the provider's query order, e.g. selected ids ["3","7"] give 3;
        // parseInt throws on an id that is not a number.
        return ids.isEmpty() ? -1 : Integer.parseInt(ids.get(0));
    }

    public static List<String> getSyncCalendarIds(Context context, ContentResolver resolver) {
        // Loaded once and checked for each owned calendar.
        HashMap states = loadCalendarStates(context);
        List<String> ids = new ArrayList<String>();
        for (CalendarItem calendar : getAllAvailableCalendars(resolver)) {
            if (isSelected(states, calendar.id)) {
                ids.add(calendar.id);
            }
        }
        return ids;
    }

    public static boolean isSelected(HashMap states, String calendarId) {
        Boolean selected = (Boolean) states.get(calendarId);
        // A missing entry counts as selected, e.g. states {"4":false} select every owned calendar
        // except 4.
        return selected == null || selected.booleanValue();
    }

    public static HashMap loadCalendarStates(Context context) {
        HashMap<String, Boolean> states = new HashMap<String, Boolean>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                states.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
        return states;
    }

    public static void saveCalendarStates(Context context, HashMap states) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Object id : states.keySet()) {
            // Every value must be a non-null Boolean, since a null one throws on unboxing; stored
            // ids that are not in states keep their old value because nothing is removed.
            editor.putBoolean((String) id, (Boolean) states.get(id));
        }
        editor.commit();
    }

    /**
     * The calendars the user owns (access level at least the columns' ownerAccessLevel).
     */
    public static ArrayList<CalendarItem> getAllAvailableCalendars(ContentResolver resolver) {
        CalendarContractColumns columns = AndroidAppointmentDB.getColumns();
        ArrayList<CalendarItem> calendars = new ArrayList<CalendarItem>();
        // Only calendars whose access level is at least ownerAccessLevel; the three columns are
        // read in the order listed.
        Cursor cursor = resolver.query(columns.calendarsUri,
                new String[] { columns.idColumn, columns.calendarDisplayNameColumn, columns.accountNameColumn },
                columns.calendarAccessLevelColumn + ">=?", new String[] { String.valueOf(columns.ownerAccessLevel) }, null);
        // A null cursor gives an empty list, so calendarsAvailable then reports false.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CalendarItem calendar = new CalendarItem();
                calendar.id = cursor.getString(0);
                calendar.displayName = cursor.getString(1);
                calendar.accountName = cursor.getString(2);
                calendars.add(calendar);
            }
            cursor.close();
        }
        return calendars;
    }

    public static boolean calendarsAvailable(ContentResolver resolver) {
        return !getAllAvailableCalendars(resolver).isEmpty();
    }
}
