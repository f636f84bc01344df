/*
 * Stores one integer hash per item id in a table whose name the caller supplies. The table lives
 * in a SQLite database whose helper creates a contact hash table and an appointment hash table.
 * open must run before any query, insert or update, because db stays null until then. Calling open
 * again closes the earlier handle and helper before reopening.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Implements methods for persisting and retrieving PIM item hashes.
 *
 */
public final class HashDbAdapter {

    public SQLiteDatabase db;

    private final Context context;

    public DatabaseHelper dbHelper;

    public HashDbAdapter(final Context context) {
        this.context = context;

        this.dbHelper = new DatabaseHelper(this.context);
    }

    public final HashDbAdapter open() {
        // Reopening closes both the database and the helper first. Failures while closing are
        // ignored, so a fresh writable handle is still obtained.
        if (this.db != null && this.db.isOpen()) {
            // try to close the database
            try {
                this.db.close();
                this.dbHelper.close();
            } catch (final Exception ignored) {
            }
        }

        this.db = this.dbHelper.getWritableDatabase();

        return this;
    }

    public final long insertHash(final int id, final int hash, final String tableName) {
        final ContentValues values = new ContentValues();
        values.put("conID", id);
        values.put("hash", hash);

        // Returns the new row id, or -1 on failure. Nothing stops duplicate conID rows, because
        // the column has no unique constraint.
        return this.db.insert(tableName, null, values);
    }

    public final Cursor queryAll(final String tableName) {
        return this.db.query(tableName, new String[] { "_id", "conID", "hash" }, null, null, null, null, null);
    }

    public final int getHash(final int id, final String tableName) {
        // Even with distinct set to true, every row is distinct because _id is in the projection;
        // only the first matching row is ever read.
        final Cursor hashCursor = this.db.query(true, tableName, new String[] { "_id", "conID", "hash" }, "conID=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (hashCursor != null) {
            try {
                // -1 means "not stored", so a stored hash of -1 cannot be told apart from a
                // missing one.
                if (hashCursor.getCount() <= 0) {
                    return -1;
                }
                hashCursor.moveToFirst();
                return hashCursor.getInt(hashCursor.getColumnIndex("hash"));
            } catch (final Exception e) {
                Logger.writeTrace("HashDbAdapter.getHash Exception while getting hash");
            } finally {
                // Runs on every path, including the early return, so the cursor is never left
                // open.
                hashCursor.close();
            }
        }
        return -1;
    }

    public final boolean updateHash(final int id, final int hash, final String tableName) {

        final ContentValues values = new ContentValues();
        values.put("conID", id);
        values.put("hash", hash);

        // Changes every row with this conID and returns true when at least one row was updated.
        return this.db.update(tableName, values, "conID=?", new String[] { String.valueOf(id) }) > 0;
    }

    public static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            // Version 2: on existing databases with an older version, opening runs onUpgrade.
            super(context, "O3SISSyncMLHashes", null, 2);
        }

        @Override
        public final void onCreate(final SQLiteDatabase db) {
            db.execSQL("create table O3SISContactHashes (_id integer primary key autoincrement, " + "conID integer not null, "
                    + "hash integer not null" + ");");
            db.execSQL("create table O3SISAppointmentHashes" + "(_id integer primary key autoincrement, " + "conID integer not null, "
                    + "hash integer not null" + ");");
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Only the step from 1 to 2 is handled; it adds the appointment table that onCreate
            // builds for new databases. Any other version pair changes nothing.
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("create table O3SISAppointmentHashes" + "(_id integer primary key autoincrement, " + "conID integer not null, "
                        + "hash integer not null" + ");");
            }
        }
    }
}
