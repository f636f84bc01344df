/*
 * Robolectric creates each provider through register(). onCreate builds its tables in a new
 * database from schema(), and every call maps its URI through route() to a table to write, a table
 * or view to read, and an id condition.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-ins for the phone's contacts provider (authority com.android.contacts) and calendar
 * provider (com.android.calendar), which Robolectric lacks. Each keeps its tables in an in-memory
 * SQLite database and does real inserts, updates, deletes and selections, and batches through
 * ContentProvider.applyBatch (back references included). Contacts: raw_contacts (a new raw contact
 * gets its own contact unless contact_id is given), the contacts view, data, raw_contacts/#/entity,
 * contacts/#/photo, groups, groups_summary and aggregation_exceptions (keep together). Calendar:
 * calendars, events (with the calendar's account columns) and reminders, which keep hasAlarm.
 */
public final class HostProviders {

  /** The databases of the providers last registered; the next registration closes them. */
  private static final List<SQLiteDatabase> open = new ArrayList<>();

  private HostProviders() {}

  /** Registers both providers in the running Robolectric application; call once per test. */
  public static void register() {
    for (SQLiteDatabase db : open) db.close();
    open.clear();
    ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
  }

  /** A provider over SQL tables; a path's first segment names the table, an id may follow. */
  abstract static class SqlProvider extends ContentProvider {
    SQLiteDatabase db;

    abstract String[] schema();

    /** The content URI whose observers each change notifies. */
    abstract Uri changed();

    /** {table to write, table or view to read, extra condition with one "?" for the id or null}. */
    String[] route(List<String> path) {
      String where = path.size() > 1 ? "_id=?" : null;
      return new String[] {path.get(0), path.get(0), where};
    }

    private String[] target(Uri uri) {
      String[] t = route(uri.getPathSegments());
      if (t == null) throw new IllegalArgumentException("Unknown URI " + uri);
      return t;
    }

    private static String where(String[] t, String selection) {
      if (t[2] == null) return selection;
      return selection == null ? t[2] : t[2] + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] t, String[] args) {
      if (t[2] == null) return args;
      String[] all = new String[1 + (args == null ? 0 : args.length)];
      all[0] = uri.getPathSegments().get(1);
      if (args != null) System.arraycopy(args, 0, all, 1, args.length);
      return all;
    }

    @Override
    public boolean onCreate() {
      db = SQLiteDatabase.create(null);
      open.add(db);
      for (String sql : schema()) db.execSQL(sql);
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      String[] t = target(uri);
      return db.query(t[1], projection, where(t, selection), args(uri, t, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      long id = db.insertOrThrow(target(uri)[0], null, values);
      notifyChanged();
      return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      String[] t = target(uri);
      return notifyChanged(db.update(t[0], values, where(t, selection), args(uri, t, selectionArgs)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      String[] t = target(uri);
      return notifyChanged(db.delete(t[0], where(t, selection), args(uri, t, selectionArgs)));
    }

    int notifyChanged(int count) {
      if (count > 0) notifyChanged();
      return count;
    }

    void notifyChanged() {
      getContext().getContentResolver().notifyChange(changed(), null);
    }

    @Override
    public String getType(Uri uri) {
      // Always null here, unlike the Android contacts and calendar providers, which return a MIME
      // type for each URI they serve.
      return null;
    }
  }

  public static final class Contacts extends SqlProvider {
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private static final String KINDS = "'/name/nickname/organization/phone_v2/email_v2/'";

    @Override
    String[] schema() {
      StringBuilder data = new StringBuilder();
      for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(" TEXT");
      // The Android contacts provider joins similar raw contacts into one contact automatically.
      // Here a raw contact stays on its own unless contact_id is given or a keep-together
      // exception joins it.
      return new String[] {
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
            + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
            + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
            + " is_super_primary INTEGER NOT NULL DEFAULT 0" + data + ")",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
            + " account_type TEXT, system_id TEXT, group_visible INTEGER NOT NULL DEFAULT 0,"
            + " deleted INTEGER NOT NULL DEFAULT 0)",
        "CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL"
            + " BEGIN UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END",
        "CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts"
            + " BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END",
        "CREATE VIEW data_v AS SELECT data.*, contact_id, account_name, account_type FROM data"
            + " JOIN raw_contacts ON raw_contact_id = raw_contacts._id",
        // The display name comes from the first row by kind: name, nickname, organization, phone, email.
        "CREATE VIEW contacts AS SELECT contact_id AS _id, contact_id, (SELECT CASE WHEN mimetype = " + NAME
            + " THEN COALESCE(data1, TRIM(COALESCE(data4 || ' ', '') || COALESCE(data2 || ' ', '')"
            + " || COALESCE(data5 || ' ', '') || COALESCE(data3, ''))) ELSE data1 END FROM data_v"
            + " WHERE data_v.contact_id = r.contact_id AND instr(" + KINDS + ", '/' || substr(mimetype, 25) || '/')"
            + " ORDER BY instr(" + KINDS + ", '/' || substr(mimetype, 25) || '/'), _id LIMIT 1) AS display_name"
            + " FROM raw_contacts r WHERE deleted = 0 GROUP BY contact_id",
        "CREATE VIEW groups_summary AS SELECT groups.*, (SELECT COUNT(*) FROM data WHERE mimetype ="
            + " 'vnd.android.cursor.item/group_membership' AND data1 = groups._id) AS summ_count FROM groups"
      };
    }

    @Override
    Uri changed() {
      return ContactsContract.Contacts.CONTENT_URI;
    }

    @Override
    String[] route(List<String> path) {
      String name = path.get(0), last = path.get(path.size() - 1);
      if (name.equals("contacts")) {
        if (path.size() == 3 && last.equals("photo"))
          return new String[] {null, "data_v", "contact_id=? AND mimetype='vnd.android.cursor.item/photo'"};
        // Inserting through the contacts URI adds a raw contact here. The Android contacts
        // provider refuses such inserts, because it creates contacts only by aggregation.
        return new String[] {"raw_contacts", "contacts", path.size() > 1 ? "contact_id=?" : null};
      }
      if (name.equals("raw_contacts") && last.equals("entity"))
        return new String[] {null, "data_v", "raw_contact_id=?"};
      if (name.equals("data")) return new String[] {"data", "data_v", path.size() > 1 ? "_id=?" : null};
      if (name.matches("raw_contacts|groups|groups_summary")) return super.route(path);
      return null;
    }

    /** Aggregation exceptions: TYPE_KEEP_TOGETHER joins raw_contact_id2's contact into raw_contact_id1's. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      if (!uri.getPathSegments().get(0).equals("aggregation_exceptions")) {
        return super.update(uri, values, selection, selectionArgs);
      }
      if (values.getAsInteger(ContactsContract.AggregationExceptions.TYPE)
          != ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER) {
        // Only keep-together is applied. Keep-separate and automatic return 0 and change nothing,
        // unlike the Android contacts provider, which acts on both.
        return 0;
      }
      String raw1 = values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1);
      String raw2 = values.getAsString(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2);
      ContentValues joined = new ContentValues();
      Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[] {raw1});
      boolean found = c.moveToFirst();
      if (found) joined.put("contact_id", c.getLong(0));
      c.close();
      return found
          ? notifyChanged(db.update("raw_contacts", joined,
              "contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)", new String[] {raw2}))
          : 0;
    }
  }

  public static final class Calendar extends SqlProvider {
    @Override
    String[] schema() {
      return new String[] {
        "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
            + " account_name TEXT, account_type TEXT, ownerAccount TEXT, calendar_access_level INTEGER,"
            + " visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
            + " title TEXT, eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER,"
            + " eventTimezone TEXT, rrule TEXT, rdate TEXT, duration TEXT, hasAlarm INTEGER NOT NULL DEFAULT 0,"
            + " allDay INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
            + " minutes INTEGER NOT NULL DEFAULT -1, method INTEGER NOT NULL DEFAULT 0)",
        "CREATE VIEW events_v AS SELECT events.*, account_name, account_type, calendar_displayName"
            + " FROM events JOIN calendars ON calendar_id = calendars._id",
        "CREATE TRIGGER reminder_added AFTER INSERT ON reminders"
            + " BEGIN UPDATE events SET hasAlarm = 1 WHERE _id = new.event_id; END",
        "CREATE TRIGGER reminder_deleted AFTER DELETE ON reminders BEGIN UPDATE events SET hasAlarm ="
            + " EXISTS (SELECT 1 FROM reminders WHERE event_id = old.event_id) WHERE _id = old.event_id; END",
        "CREATE TRIGGER event_deleted AFTER DELETE ON events"
            + " BEGIN DELETE FROM reminders WHERE event_id = old._id; END"
      };
    }

    @Override
    Uri changed() {
      return CalendarContract.Events.CONTENT_URI;
    }

    @Override
    String[] route(List<String> path) {
      String[] t = path.get(0).matches("calendars|events|reminders") ? super.route(path) : null;
      if (t != null && t[0].equals("events")) t[1] = "events_v";
      return t;
    }
  }
}
