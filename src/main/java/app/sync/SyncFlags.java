/*
 * The static block fills the table once, when the class loads. The four fields hold one object, so
 * a put through any of them is seen through all.
 */
package app.sync;

import java.util.Hashtable;

/**
 * The data-type ids (1 contacts, 2 calendar, 4 tasks, 8 messages, 16 email) and the names that
 * the settings document gives them. One table, which the callers reach under several names.
 */
public final class SyncFlags {
    public static final Hashtable<Integer, String> featureNames = new Hashtable<Integer, String>();
    public static final Hashtable<Integer, String> dataTypeNames = featureNames;
    public static final Hashtable<Integer, String> flags = featureNames;
    public static final Hashtable<Integer, String> typeFlags = featureNames;

    static {
        featureNames.put(1, "Contacts");
        featureNames.put(2, "Calendar");
        featureNames.put(4, "Tasks");
        featureNames.put(8, "Messages");
        featureNames.put(16, "Email");
    }
}
