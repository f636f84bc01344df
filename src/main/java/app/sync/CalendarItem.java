/*
 * Plain holder filled from one calendar row by getAllAvailableCalendars.
 */
package app.sync;

/**
 * A calendar the user can choose to sync.
 */
public final class CalendarItem {
    public String id;
    public String displayName;
    public String accountName;
}
