/*
 * Callers open a store, read or write it, then close it. The read methods add to a caller's Vector
 * and return whether they succeeded. fillItem, getItemSize and readChunk each work on a single
 * DataItem, while processItems, markSynced and clearAll apply what the server returns.
 */
package app.sync;

import java.util.Vector;

/**
 * A local item store (contacts, calendar or none) that a sync session reads its changes from and
 * applies the server's items to.
 */
public interface SyncAdapter {

    void open();

    void close();

    /**
     * Forgets what was synced and adds every item, as an add, to items.
     */
    boolean getAllItems(Vector items);

    /**
     * Adds the items added, changed or deleted since the last sync to items.
     */
    boolean getChangedItems(Vector items);

    /**
     * Serializes the item into its data and sets its hash.
     */
    boolean fillItem(DataItem item);

    long getItemSize(DataItem item);

    char[] readChunk(DataItem item, long chunkSize);

    /**
     * Applies the server's items, one ConfigEntry each.
     */
    void processItems(Vector entries);

    /**
     * Called when the server has acknowledged the item: records it as synced.
     */
    void markSynced(DataItem item);

    /**
     * Empties the store before the server refreshes it.
     */
    void clearAll();
}
