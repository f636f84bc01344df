package app.sync;

/**
 * Makes the data-store item of a new profile entry, of the class registered here (SyncItemImpl
 * until another is), ready for its first session: two-way sync (200), anchors "0" and "1", and the
 * MIME type of its data type.
 */
public final class SyncItemFactory {
    private static Class implClass = SyncItemImpl.class;

    public static void setImplClass(Class cls) {
        implClass = cls;
    }

    public static SyncItem createProfile(int type) {
        SyncItem item;
        try {
            item = (SyncItem) implClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        item.setProfileType(type);
        item.setMaxItems(200);
        item.setFolderName("0");
        item.setDisplayName("1");
        if (type == 1) {
            item.setSyncUrl("text/x-vcard");
        } else if (type == 2 || type == 4) {
            item.setSyncUrl("text/x-vcalendar");
        }
        return item;
    }
}
