package app.sync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;

/**
 * A calendar as the calendar selection lists it; the id is the provider's row id as a string.
 */
final class CalendarItem {
    String id;
    String displayName;
    String accountName;

    CalendarItem(String id, String displayName, String accountName) {
        this.id = id;
        this.displayName = displayName;
        this.accountName = accountName;
    }

    /**
     * Returns the calendars that events may be written to (access level contributor or higher), or
     * null when the provider gives no cursor.
     */
    static ArrayList<CalendarItem> getAllAvailableCalendars(ContentResolver resolver) {
        CalendarProviderKeys columns = AndroidAppointmentDB.getColumns();
        Cursor c = resolver.query(columns.calendarsUri,
                new String[] {"_id", columns.calendarDisplayNameColumn, columns.accountNameColumn},
                columns.calendarAccessLevelColumn + ">=?",
                new String[] {String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (c == null) {
            return null;
        }
        ArrayList<CalendarItem> calendars = new ArrayList<CalendarItem>();
        while (c.moveToNext()) {
            calendars.add(new CalendarItem(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return calendars;
    }
}
