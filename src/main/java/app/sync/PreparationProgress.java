/*
 * Hashes every contact in one pass and publishes progress in static volatile fields, so another
 * thread can poll getCurrent against getMax and ask the loop to stop.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Hashtable;

/**
 * The preparation step of a contacts sync: hashing every contact, which the sync screen shows as
 * a bar while it runs and which stopHashing stops.
 */
public final class PreparationProgress {

    /**
     * Volatile so that a flag set from another thread is seen by the loop at its next row.
     */
    private static volatile boolean stopped;
    private static volatile int max;
    private static volatile int current;

    public static int getMax() {
        return max;
    }

    public static int getCurrent() {
        return current;
    }

    /**
     * Contact id to the hash of its data now, for every contact; null when stopped meanwhile.
     */
    public static Hashtable<Integer, Integer> restartHashing(Context context) {
        // The flag is reset at each start, so a stop requested before this call is discarded.
        stopped = false;
        ContentResolver resolver = context.getContentResolver();
        Hashtable<Integer, Integer> hashes = new Hashtable<Integer, Integer>();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID }, null, null, null);
        // With no cursor the result is an empty table, not null; null means only that the run was
        // stopped.
        if (cursor == null) {
            return hashes;
        }
        try {
            current = 0;
            // With 250 contacts, for example, progress reads 0 of 250 and rises to 250 of 250.
            max = cursor.getCount();
            while (cursor.moveToNext()) {
                if (stopped) {
                    // Stopping drops the partial table; the finally block still closes the cursor
                    // and zeroes the counters.
                    return null;
                }
                int id = cursor.getInt(0);
                hashes.put(id, VCardSerializer.generateHash(String.valueOf(id), resolver));
                current++;
            }
            return hashes;
        } finally {
            // Both counters are zeroed after every run, finished or stopped, so a poller then
            // reads 0 of 0.
            cursor.close();
            max = 0;
            current = 0;
        }
    }

    public static void stopHashing() {
        stopped = true;
    }
}
