/*
 * Converts one calendar-provider event to and from vCalendar 1.0 text. exportCalendarEvents
 * queries the event by id and writes one VEVENT per row: summary, location, zone-shifted DTSTART
 * and DTEND, description, a compacted RRULE and the first reminder as AALARM. parseEvent walks the
 * text character by character, splitting fields at CRLF and joining folded lines. It maps known
 * properties into ContentValues and shifts times back using the device's default zone. Both
 * directions take column names and URIs from one shared static columns object. parseDuration and
 * formatDuration convert between duration strings such as "PT1H30M" and milliseconds.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import java.util.TimeZone;

public final class CalendarExporter {

   /**
    * Shared by export and parse, so both read and write the same provider column names.
    */
   private static final CalendarContractColumns columns = new CalendarContractColumns();

   /**
    * Exports the event with this id as a version 1.0 vCalendar.
    */
   public static String exportCalendarEvents(
         Context context, String eventId) {

      // build up the list of columns to export
      String[] eventKeys = new String[]{columns.idColumn, columns.calendarIdColumn, columns.titleColumn,
            columns.eventLocationColumn, columns.descriptionColumn, columns.dtStartColumn, columns.dtEndColumn, columns.eventTimezoneColumn,
            columns.rruleColumn, columns.rdateColumn, columns.durationColumn,
            columns.hasAlarmColumn, columns.allDayColumn};
      // Only the minutes column is read from the reminder rows below.
      String[] alarmKeys = new String[]{columns.methodColumn, columns.minutesColumn};

      // Every line is ended with "\r\n", the line break that parseEvent splits on.
      StringBuffer vcalendar = new StringBuffer();
      vcalendar.append("BEGIN:VCALENDAR");
      vcalendar.append("\r\n");
      vcalendar.append("VERSION:1.0");
      vcalendar.append("\r\n");

      // Query for the calendar event and iterate the cursor to build up to one cal file for it
      Uri eventUri = Uri.withAppendedPath(columns.eventsUri, eventId);
      // Events are looked up by appending the event id to the events URI. Every row becomes one
      // VEVENT in the same calendar.
      Cursor eventCursor = context.getContentResolver().query(eventUri, eventKeys,
            null, null, null);
      // With no matching rows the method returns null instead of an empty calendar, and the cursor
      // is closed here because the later close is in the other branch.
      if (eventCursor.getCount() == 0) { // if there are no events, drop the file
         vcalendar = null;
         eventCursor.close();
      } else {
         while (eventCursor.moveToNext()) {
            vcalendar.append("BEGIN:VEVENT\r\n");

            // add events fields
            int colId = eventCursor.getColumnIndex(columns.idColumn);
            int id = eventCursor.getInt(colId);
            colId = eventCursor.getColumnIndex(columns.titleColumn);
            String s = eventCursor.getString(colId);
            if (s == null) {
               s = "";
            }
            // Null text becomes empty, so SUMMARY, LOCATION and DESCRIPTION lines are always
            // written.
            vcalendar.append("SUMMARY:").append(s).append("\r\n");
            colId = eventCursor.getColumnIndex(columns.eventLocationColumn);
            s = eventCursor.getString(colId);
            if (s == null) {
               s = "";
            }
            vcalendar.append("LOCATION:").append(s).append("\r\n");
            colId = eventCursor.getColumnIndex(columns.eventTimezoneColumn);
            String tzStr = eventCursor.getString(colId);
            colId = eventCursor.getColumnIndex(columns.allDayColumn);
            int allDayInt = eventCursor.getInt(colId);
            // Any positive stored value counts as all-day.
            boolean allDay = allDayInt > 0;
            TimeZone timeZone = null;
            // A timed event with a stored zone uses that zone. All-day events and events without a
            // zone use the device's default zone.
            if (!allDay &&(tzStr != null)) {
               timeZone = TimeZone.getTimeZone(tzStr);
            } else {
               timeZone = TimeZone.getDefault();
            }
            // start keeps the unshifted provider time, which the duration-based end below is
            // computed from.
            long start = 0;
            colId = eventCursor.getColumnIndex(columns.dtStartColumn);
            long startMillis = eventCursor.getLong(colId);
            start = startMillis;
            // The offset is taken at the event's own instant, so daylight saving at that date
            // applies. For example, at UTC+1 the offset is 3600000, so startMillis drops by one
            // hour, or by two hours for an all-day event.
            long offset = timeZone.getOffset(startMillis);
            if (allDay) {  // all-day events are shifted by twice the offset
               offset *= 2;
            }
            startMillis -= offset;
            String dtstart = VCalDates.timestampToDateStr(startMillis);
            vcalendar.append("DTSTART:").append(dtstart).
               append("\r\n");
            // if there's a DTEND, use it
            colId = eventCursor.getColumnIndex(columns.dtEndColumn);
            long endMillis = eventCursor.getLong(colId);
            // An end of 0 is treated as no end, and the end is then derived from the duration
            // column.
            if (endMillis == 0) {  // no dtend so look for a duration
               colId = eventCursor.getColumnIndex(columns.durationColumn);
               String durStr = eventCursor.getString(colId);
               if (durStr != null) { // if there's a duration compute the dtend
                  // For example, "PT1H" adds 3600000 to the unshifted start. The end is then
                  // shifted below using its own offset.
                  long duration = parseDuration(durStr);
                  endMillis = start + duration;
               } else {
                  // With neither an end nor a duration, the event is written with zero length.
                  endMillis = start;
               }
            }
            offset = timeZone.getOffset(endMillis);
            if (allDay) {  // all-day events are shifted by twice the offset
               // For example, at UTC+1 an all-day end moves back by 7260000 ms, which is two hours
               // plus one minute.
               offset = (2 * offset) + DateUtils.MINUTE_IN_MILLIS; // + 1 minute
            }
            endMillis -= offset;
            String dtend = VCalDates.timestampToDateStr(endMillis);
            vcalendar.append("DTEND:").append(dtend).append("\r\n");
            colId = eventCursor.getColumnIndex(columns.descriptionColumn);
            s = eventCursor.getString(colId);
            if (s == null) {
               s = "";
            }
            vcalendar.append("DESCRIPTION:").append(s).append("\r\n");
            colId = eventCursor.getColumnIndex(columns.rruleColumn);
            s = eventCursor.getString(colId);
            if (s == null) {
               s = "";
            } else {
               // A null rule produces an empty "RRULE:" line, which parseEvent reads as
               // non-recurring.
               s = RecurrenceCodec.toCompactRule(s);               
            }
            vcalendar.append("RRULE:").append(s).append("\r\n");
            boolean hasAlarms = false;
            colId = eventCursor.getColumnIndex(columns.hasAlarmColumn);
            // Any positive flag counts as having alarms.
            hasAlarms = (eventCursor.getInt(colId) > 0);

            if (hasAlarms) {
               // Add the alarm fields
               Cursor alarmCursor = context.getContentResolver().query(columns.remindersUri, alarmKeys,
                     columns.eventIdColumn + "=?", new String[]{eventId}, null);

               if (alarmCursor.getCount() > 0) {
                  // With no sort order given, "first" is whatever order the provider returns.
                  alarmCursor.moveToFirst(); // grab the first alarm
                  colId = alarmCursor.getColumnIndex(columns.minutesColumn);
                  // The minutes value reuses the id variable. For example, 15 minutes puts AALARM
                  // 900000 ms before the shifted start.
                  id = alarmCursor.getInt(colId);
                  // The alarm time, in the same form as DTSTART.
                  vcalendar.append("AALARM:").append(VCalDates.timestampToDateStr(startMillis - id * DateUtils.MINUTE_IN_MILLIS)).append("\r\n");
               }
               // Closed whether or not any reminder row was found.
               alarmCursor.close();
            } else {
               // An empty AALARM line marks no alarm. When the flag is set but no reminder rows
               // exist, no AALARM line is written at all.
               vcalendar.append("AALARM:\r\n");
            }
            vcalendar.append("END:VEVENT\r\n");
         }

         eventCursor.close();

         vcalendar.append("END:VCALENDAR");
         vcalendar.append("\r\n");
      }

      // A null result means the id matched no event.
      return vcalendar == null ? null : vcalendar.toString();
   }

   /**
    * Parses a vCalendar event into calendar content values.
    */
   public static ContentValues parseEvent(String vcalendar) {

      ContentValues eventValues = new ContentValues();
      StringBuffer field = new StringBuffer();
      long dtStart = 0;
      // A null input returns null before any parsing.
      if (vcalendar == null) {
         return null;
      }

      // All times are converted with the device's default zone, whatever zone the event was
      // exported from, and that zone's id is stored below.
      TimeZone timeZone = TimeZone.getDefault();
      String[] values;
      int index;
      char c;
      boolean recurring = false;
      fieldLoop:
      for (index = 0; index < (vcalendar.length() - 2); index++) {
         c = vcalendar.charAt(index);
         switch (c) {
         case '\r':
            // A '\r' that is not followed by '\n' is dropped without being appended.
            if ((vcalendar.charAt(index + 1)) == '\n') {
               if ((index < (vcalendar.length() - 3))
                  && ((vcalendar.charAt(index + 2)) != ' ')
                  && ((vcalendar.charAt(index + 2)) != '\t')) // a "\r\n" so we're starting a new
                  // field
               {
                  String fieldStr = field.toString();
                  field = new StringBuffer();
                  // Together with the loop's own increment, this steps past the '\n', so the next
                  // field starts on a clean buffer.
                  index++; // now it's "\r\n" + 1

                  // Splits on ':' with a limit of 2. A line with no ':' ends parsing early and
                  // keeps only the values gathered so far.
                  values = StringHelper.split(fieldStr, ':', 2);
                  if (values.length != 2) {
                     break fieldLoop; // stop parsing at a field without a value
                  }
                  values = VCardEncoder.decodeParameters(values);
                  // Names not matched here, such as BEGIN, VERSION and END, are ignored.
                  if (values[0].equals("SUMMARY")) {
                     eventValues.put(columns.titleColumn, values[1]);
                  } else if (values[0].equals("DESCRIPTION")) {
                     eventValues.put(columns.descriptionColumn, values[1]);
                  } else if (values[0].equals("LOCATION")) {
                     eventValues.put(columns.eventLocationColumn, values[1]);
                  } else if (values[0].equals("DTSTART")) {
                     // The unshifted value is kept in dtStart so that AALARM can be measured
                     // against it. Adding the offset undoes the subtraction made for a timed event
                     // on export.
                     dtStart = VCalDates.dateStrToTimestamp(values[1]);
                     // convert time to local time;
                     long offset = timeZone.getOffset(dtStart);
                     eventValues.put(columns.dtStartColumn, Long.valueOf(dtStart + offset));
                  } else if (values[0].equals("DTEND")) {
                     long dtend = VCalDates.dateStrToTimestamp(values[1]);
                     // convert time to local time
                     long offset = timeZone.getOffset(dtend);
                     dtend += offset;
                     eventValues.put(columns.dtEndColumn, Long.valueOf(dtend));
                  } else if (values[0].equals("AALARM") && values[1].length() > 0) {
                     // Gives the minutes before the start, e.g. a 900000 ms gap gives 15. DTSTART
                     // must come before AALARM, otherwise dtStart is still 0. An empty AALARM
                     // means no alarm.
                     int mins = (int) ((dtStart -
                           VCalDates.dateStrToTimestamp(values[1])) / DateUtils.MINUTE_IN_MILLIS);
                     eventValues.put(columns.hasAlarmColumn, Integer.valueOf(1));
                     eventValues.put(columns.methodColumn, Integer.valueOf(1));
                     eventValues.put(columns.minutesColumn, Integer.valueOf(mins));
                  } else if (values[0].equals("RRULE") && values[1].length() > 0) {
                     String rrule = values[1];
                     String fullrule = RecurrenceCodec.toFullRule(rrule);
                     eventValues.put(columns.rruleColumn, fullrule);
                     // Only an RRULE that can be read marks the event as recurring.
                     recurring = fullrule.length() > 0;
                  }
               } else // not a new field... just keep appending
               {
                  // This is a folded continuation, or the CRLF near the end of the text. The index
                  // moves past the CRLF and the following space or tab, so the continuation joins
                  // the current field.
                  index += 2;
                  if ((c != '\n') && (c != '\r')) // ignore newlines
                  {
                     field.append(c);
                  }
               }
            }
            break;

         default:
            if ((c != '\n') && (c != '\r')) // ignore newlines
            {
               field.append(c);
            }
            break;
         }

      }

      // Always the default zone's id, matching the conversion used for DTSTART and DTEND.
      eventValues.put(columns.eventTimezoneColumn, timeZone.getID());
      // recurring events store a duration instead of an end time
      if (recurring) {
         // For example, a gap of 5400000 ms between end and start becomes "PT1H30M".
         eventValues.put(columns.durationColumn, formatDuration(
               eventValues.getAsLong(columns.dtEndColumn) -
                     eventValues.getAsLong(columns.dtStartColumn)));
         eventValues.remove(columns.dtEndColumn);
      }

      // validate the content values...
      if (eventValues.get(columns.eventLocationColumn) == null) {
         eventValues.put(columns.eventLocationColumn, (String) null);
      }
      if (eventValues.get(columns.descriptionColumn) == null) {
         eventValues.put(columns.descriptionColumn, (String) null);
      }
      if (eventValues.get(columns.hasAlarmColumn) == null) {
         eventValues.put(columns.hasAlarmColumn, Integer.valueOf(0));
      }
      if (eventValues.get(columns.rruleColumn) == null) {
         eventValues.put(columns.rruleColumn, (String) null);
      }
      return eventValues;
   }

   /**
    * Collects digits and, at each unit letter, adds that number times the unit's milliseconds. For
    * example, "P1DT2H" gives 86400000 + 7200000 = 93600000. 'M' always means minutes. A unit
    * letter with no digits before it makes Integer.parseInt("") throw NumberFormatException.
    */
   private static long parseDuration(String duration) {
      StringBuffer value = new StringBuffer();
      long total = 0;
      for (char ch : duration.toCharArray()) {

         switch (ch) {
         case 'P': // start indicator
            break;
         case 'W':
            // The int is multiplied by a long constant, so the product is computed as a long.
            total += (Integer.parseInt(value.toString()) * DateUtils.WEEK_IN_MILLIS);
            value = new StringBuffer();
            break;
         case 'D':
            total += (Integer.parseInt(value.toString()) * DateUtils.DAY_IN_MILLIS);
            value = new StringBuffer();
            break;
         case 'T': // time indicator
            break;
         case 'H':
            total += (Integer.parseInt(value.toString()) * DateUtils.HOUR_IN_MILLIS);
            value = new StringBuffer();
            break;
         case 'M':
            total += (Integer.parseInt(value.toString()) * DateUtils.MINUTE_IN_MILLIS);
            value = new StringBuffer();
            break;
         case 'S':
            total += (Integer.parseInt(value.toString()) * DateUtils.SECOND_IN_MILLIS);
            value = new StringBuffer();
            break;
         default: // assume a numeric
            try {
               // Characters that fail to parse are skipped without resetting the collected digits.
               Integer.parseInt(String.valueOf(ch)); // check that it's numeric
               value.append(ch); // if it is a digit, then append it...
            } catch (Exception ex) {
               // ignore non numeric
            }
            break;
         }
      }
      return total;
   }

   /**
    * Divides greedily from weeks down to seconds and writes only the non-zero parts. 'T' is always
    * inserted before hours, so 86400000 gives "P1DT", and zero or a negative value gives "PT".
    */
   private static String formatDuration(long duration) {
      // compute the values
      long[] values = new long[]{DateUtils.WEEK_IN_MILLIS, DateUtils.DAY_IN_MILLIS,
            DateUtils.HOUR_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS};
      char[] chars = new char[]{'W', 'D', 'H', 'M', 'S'};
      StringBuffer buffer = new StringBuffer();

      buffer.append('P');
      for (int i = 0; i < values.length; i++) {
         // The remainder carries on to the smaller units. For example, 5400000 gives 1 hour with
         // 1800000 left over, which becomes 30 minutes.
         int value = (int) (duration / values[i]);
         duration %= values[i];
         if (i == 2) {
            buffer.append('T');
         }
         if (value > 0) {
            buffer.append(value).append(chars[i]);
         }
      }
      return buffer.toString();
   }
}
