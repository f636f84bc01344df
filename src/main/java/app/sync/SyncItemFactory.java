package app.sync;

/**
 * Makes the data-store item of a new profile entry, of the class registered here (SyncItemImpl
 * until another is), ready for its first session: two-way sync (200), anchors "0" and "1", and the
 * MIME type of its data type.
 */
public final class SyncItemFactory {
    /**
     * Static and shared: setImplClass changes what every later createItem builds.
     */
    private static Class implClass = SyncItemImpl.class;

    public static void setImplClass(Class cls) {
        implClass = cls;
    }

    public static SyncItem createItem(int type) {
        SyncItem item;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure there, or a
            // class that is not a SyncItem, ends in IllegalStateException.
            item = (SyncItem) implClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        item.setDataType(type);
        item.setSyncType(200);
        item.setLastAnchor("0");
        item.setNextAnchor("1");
        if (type == 1) {
            item.setMimeType("text/x-vcard");
        } else if (type == 2 || type == 4) {
            item.setMimeType("text/x-vcalendar");
        }
        return item;
    }
}
