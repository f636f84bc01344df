package app.sync;

import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

public final class CalendarContractColumns extends CalendarProviderKeys {

    public CalendarContractColumns() {
        this.accountTypeColumn = Calendars.ACCOUNT_TYPE;
        this.accountNameColumn = Calendars.ACCOUNT_NAME;
        this.calendarDisplayNameColumn = Calendars.CALENDAR_DISPLAY_NAME;
        this.calendarAccessLevelColumn = Calendars.CALENDAR_ACCESS_LEVEL;
        this.ownerAccountColumn = Calendars.OWNER_ACCOUNT;
        this.visibleColumn = Calendars.VISIBLE;
        this.syncEventsColumn = Calendars.SYNC_EVENTS;
        this.callerIsSyncAdapterColumn = CalendarContract.CALLER_IS_SYNCADAPTER;

        // The owner access level and the local account type come from the contract instead of from
        // the base class literals.
        this.ownerAccessLevel = Calendars.CAL_ACCESS_OWNER;
        this.localAccountType = CalendarContract.ACCOUNT_TYPE_LOCAL;

        this.idColumn = Events._ID;
        this.calendarIdColumn = Events.CALENDAR_ID;
        this.titleColumn = Events.TITLE;
        this.eventLocationColumn = Events.EVENT_LOCATION;
        this.descriptionColumn = Events.DESCRIPTION;
        this.dtStartColumn = Events.DTSTART;
        this.dtEndColumn = Events.DTEND;
        this.eventTimezoneColumn = Events.EVENT_TIMEZONE;
        this.rruleColumn = Events.RRULE;
        this.rdateColumn = Events.RDATE;
        this.durationColumn = Events.DURATION;
        this.hasAlarmColumn = Events.HAS_ALARM;
        this.allDayColumn = Events.ALL_DAY;
        this.deletedColumn = Events.DELETED;
        this.eventIdColumn = Reminders.EVENT_ID;
        this.minutesColumn = Reminders.MINUTES;
        this.methodColumn = Reminders.METHOD;

        this.eventsUri = Events.CONTENT_URI;
        this.remindersUri = Reminders.CONTENT_URI;
        this.calendarsUri = Calendars.CONTENT_URI;

        // The older alias fields point at the same columns as their newer counterparts:
        // displayNameColumn and calendarDisplayNameColumn both name CALENDAR_DISPLAY_NAME, and
        // selectedColumn equals visibleColumn. Code using either set of names therefore queries
        // the same data.
        this.displayNameColumn = Calendars.CALENDAR_DISPLAY_NAME;
        this.selectedColumn = Calendars.VISIBLE;
        this.syncAccountColumn = Calendars.ACCOUNT_NAME;
        this.accessLevelColumn = Calendars.CALENDAR_ACCESS_LEVEL;
    }

}
