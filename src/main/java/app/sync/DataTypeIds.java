/*
 * Both fields are the same Hashtable object as SyncFlags.featureNames, so a change made through
 * any of the three names shows in all of them.
 */
package app.sync;

import java.util.Hashtable;

/**
 * The data-type table of SyncFlags, under the names some callers use.
 */
public final class DataTypeIds {
    public static final Hashtable<Integer, String> types = SyncFlags.featureNames;
    public static final Hashtable<Integer, String> typeIds = SyncFlags.featureNames;
}
