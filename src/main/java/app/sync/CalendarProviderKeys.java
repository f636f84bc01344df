package app.sync;

import android.net.Uri;

public class CalendarProviderKeys {
    /**
     * Calendar properties column names
     */
    public String accountTypeColumn = "account_type";
    public String accountNameColumn = "account_name";
    public String calendarDisplayNameColumn = "calendar_displayName";
    /**
     * These four are assigned only in the constructor. Their names differ from the defaults of
     * calendarDisplayNameColumn, visibleColumn, accountNameColumn and calendarAccessLevelColumn
     * above, while the contract subclass makes each pair equal.
     */
    public String displayNameColumn;
    public String selectedColumn;
    public String syncAccountColumn;
    public String accessLevelColumn;
    public String calendarAccessLevelColumn = "calendar_access_level";
    public String ownerAccountColumn = "ownerAccount";
    public String visibleColumn = "visible";
    public String syncEventsColumn = "sync_events";
    public String callerIsSyncAdapterColumn = "caller_is_syncadapter";

    /**
     * Other Calendar properties
     */
    public int ownerAccessLevel = 700;
    public String localAccountType = "LOCAL";

    /**
     * Event properties column names
     */
    public String idColumn;
    public String calendarIdColumn;
    public String titleColumn;
    public String eventLocationColumn;
    public String descriptionColumn;
    public String dtStartColumn;
    public String dtEndColumn;
    public String eventTimezoneColumn;
    public String rruleColumn;
    public String rdateColumn;
    public String durationColumn;
    public String hasAlarmColumn;
    /**
     * Null here; only the CalendarContract based keys set a deleted column
     */
    public String deletedColumn = null;

    /**
     * Reminder properties column names
     */
    public String eventIdColumn;
    public String minutesColumn;
    public String methodColumn;
    /**
     * Set by an initializer rather than by the constructor, unlike the other event columns.
     */
    public String allDayColumn = "allDay";
    /**
     * the URIs of the calendar providers
     */
    public Uri eventsUri;
    public Uri remindersUri;
    public Uri calendarsUri;

    public CalendarProviderKeys() {

        // Default URIs for the three tables; the contract subclass replaces all three.
        this.eventsUri = Uri.parse("content://calendar/events");
        this.remindersUri = Uri.parse("content://calendar/reminders");
        this.calendarsUri = Uri.parse("content://calendar/calendars");



        /**
         * Calendar properties column names
         */
        this.displayNameColumn = "displayName";
        this.selectedColumn = "selected";
        this.syncAccountColumn = "_sync_account";
        this.accessLevelColumn = "access_level";

        /**
         * Event properties
         */
        this.idColumn = "_id";
        this.calendarIdColumn = "calendar_id";
        this.titleColumn = "title";
        this.eventLocationColumn = "eventLocation";
        this.descriptionColumn = "description";
        this.dtStartColumn = "dtstart";
        this.dtEndColumn = "dtend";
        this.eventTimezoneColumn = "eventTimezone";
        this.rruleColumn = "rrule";
        this.rdateColumn = "rdate";
        this.durationColumn = "duration";
        this.hasAlarmColumn = "hasAlarm";

        /**
         * Reminder properties
         */
        this.eventIdColumn = "event_id";
        this.minutesColumn = "minutes";
        this.methodColumn = "method";
    }

}
