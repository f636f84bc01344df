/*
 * Mutable record of one item moving through a sync. Both constructors set declaredSize to -1, and
 * the five-argument one also fills kind, local id and MIME type.
 */
package app.sync;

/**
 * One contact or event on its way between a store and the server.
 */
public final class DataItem {

    /**
     * 1 add, 2 replace, 3 delete, 4 nothing to do.
     */
    public int kind;
    /**
     * The local id.
     */
    public String localId;
    /**
     * The server's id.
     */
    public String targetUri;
    public String targetParent;
    public String mimeType;
    /**
     * The item's content as characters; offset and chunkSize track how far it has been read.
     */
    public char[] data;
    public int hash;
    /**
     * Chars of data already read, and the length of the last chunk read.
     */
    public long offset;
    /**
     * For example, 1000 chars read in chunks of 400 end with offset 1000 and chunkSize 200.
     */
    public long chunkSize;
    public boolean sent;
    public int messageNumber;
    public int cmdId;
    /**
     * Status code given to a server item.
     */
    public int status;
    public SyncAdapter dataSource;
    /**
     * The size the server declared, -1 when none.
     */
    public IntHolder declaredSize = new IntHolder();

    public DataItem(SyncAdapter dataSource) {
        this.dataSource = dataSource;
        // Set here, so an item counts as having no declared size until the server gives one.
        declaredSize.value = -1;
    }

    /**
     * Goes through the one-argument constructor first, so declaredSize is -1 here too.
     */
    public DataItem(int kind, String localId, String mimeType, long storeType, SyncAdapter dataSource) {
        this(dataSource);
        this.kind = kind;
        this.localId = localId;
        this.mimeType = mimeType;
    }
}
