/*
 * Tests the contact store as a sync session uses it, over the stub contacts provider. Helpers
 * insert raw contacts and data rows, read rows back as sorted text, collect the store's items and
 * read each card in 40-character chunks. Server cards are applied through processItems as
 * ConfigEntry items. The tests cover the export to vCard 2.1, change tracking after markSynced,
 * and server adds, replaces and deletes. They also cover the round trip of many property types,
 * values shared by joined raw contacts going out once, and leaving out blacklisted accounts and
 * groups. Screen also serves CalendarStoreTest as its progress and abort object.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.HostProviders;

/** The contacts store as a sync session drives it, over the phone's contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactStoreTest {
    /**
     * These literals equal the platform's item types for the contact data kinds.
     */
    static final String NAME = "vnd.android.cursor.item/name";
    static final String PHONE = "vnd.android.cursor.item/phone_v2";
    static final String EMAIL = "vnd.android.cursor.item/email_v2";
    static final String NOTE = "vnd.android.cursor.item/note";
    static final String WEBSITE = "vnd.android.cursor.item/website";
    static final String NICKNAME = "vnd.android.cursor.item/nickname";
    static final String EVENT = "vnd.android.cursor.item/contact_event";

    /** What the sync screen hands the client: progress and a cancel flag. */
    static class Screen implements SyncProgress, AbortChecker {
        /**
         * Set by setIndex and raised by increment; the tests read it as the number of items
         * applied.
         */
        int ticks;
        public int getLimit() { return 0; }
        public void setLimit(int limit) { }
        public int getIndex() { return ticks; }
        public void setIndex(int index) { ticks = index; }
        public void increment() { ticks++; }
        public void begin() { }
        /**
         * Never aborts, so every session runs to its end.
         */
        public boolean isAborted() { return false; }
        public void abort() { }
        public void onSyncFinished(Context context) { }
    }

    private final Screen screen = new Screen();
    private ContentResolver resolver;
    private AndroidContactDb store;

    @Before
    public void openStore() {
        Context app = RuntimeEnvironment.getApplication();
        HostProviders.register();
        // Clearing the cached blacklist makes the store build it again from this test's
        // preferences.
        ContactBlacklist.sInstance = null;
        new SyncMLClient(new PhotoDecoder(), null, null, new HelperHolder((AppContext) app), screen, screen, (AppContext) app);
        resolver = app.getContentResolver();
        store = new AndroidContactDb((AppContext) app);
        store.open();
    }

    /**
     * A raw contact (joined to contact joinTo when not 0) with a name and rows given as
     * (mimetype, data1, type): an Integer type, a String custom label, or null for none.
     */
    long contact(String account, long joinTo, String given, String family, Object... rows) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_TYPE, account);
        // A non-zero joinTo puts the new raw contact into an existing contact, so one contact is
        // made of several raw contacts.
        if (joinTo != 0) raw.put(RawContacts.CONTACT_ID, joinTo);
        long id = Long.parseLong(resolver.insert(RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put("data2", given);
        name.put("data3", family);
        insert(id, NAME, name);
        // Rows come in triples of mimetype, value and type, so their count must be a multiple of
        // 3.
        for (int i = 0; i < rows.length; i += 3) row(id, (String) rows[i], (String) rows[i + 1], rows[i + 2]);
        return id;
    }

    void row(long rawId, String mimetype, String data1, Object type) {
        ContentValues v = new ContentValues();
        v.put("data1", data1);
        // An Integer sets data2 to that type. A String label sets data2 to 0, the custom type, and
        // data3 to the label. null sets neither.
        if (type != null) v.put("data2", type instanceof Integer ? (Integer) type : 0);
        if (type instanceof String) v.put("data3", (String) type);
        insert(rawId, mimetype, v);
    }

    void insert(long rawId, String mimetype, ContentValues v) {
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mimetype);
        resolver.insert(Data.CONTENT_URI, v);
    }

    /** "type:value" (or "type:value:label") of each row of a kind in the raw contact, sorted. */
    List<String> rows(long rawId, String mimetype) {
        List<String> out = new ArrayList<String>();
        Cursor c = resolver.query(Data.CONTENT_URI, new String[] {"data2", "data1", "data3"},
                "raw_contact_id=? AND mimetype=?", new String[] {String.valueOf(rawId), mimetype}, null);
        while (c.moveToNext()) {
            // A name row shows as given and family name. Any other row shows as type:value, with
            // :label added when data3 is set.
            out.add(NAME.equals(mimetype) ? c.getString(0) + " " + c.getString(2)
                    : c.getString(0) + ":" + c.getString(1) + (c.getString(2) == null ? "" : ":" + c.getString(2)));
        }
        c.close();
        // Sorting makes the result independent of the order in which the provider returns rows.
        Collections.sort(out);
        return out;
    }

    /** By local id, the items the store reports, each filled as the engine does. */
    TreeMap<String, DataItem> items(boolean all) {
        Vector v = new Vector();
        assertTrue(all ? store.getAllItems(v) : store.getChangedItems(v));
        TreeMap<String, DataItem> out = new TreeMap<String, DataItem>();
        for (Object o : v) {
            DataItem item = (DataItem) o;
            // Deleted items, kind 3, are not filled because they have no data to read.
            if (item.kind != 3) assertTrue(store.fillItem(item));
            out.put(item.localId, item);
        }
        return out;
    }

    /** The item's data as the engine sends it, in chunks. */
    String card(DataItem item) {
        StringBuilder sent = new StringBuilder();
        // The loop relies on readChunk moving item.offset forward, and stops once the offset
        // reaches the size.
        for (long size = store.getItemSize(item); item.offset < size; ) sent.append(store.readChunk(item, 40));
        return sent.toString();
    }

    /** A server item of the given kind, applied by the store as the engine hands it on. */
    DataItem fromServer(int kind, String localId, String card) {
        DataItem item = new DataItem(store);
        item.kind = kind;
        item.localId = localId;
        item.data = card.toCharArray();
        ConfigEntry entry = new ConfigEntry(item, "srv", localId, 1, (byte) 5);
        Vector entries = new Vector();
        entries.add(entry);
        store.processItems(entries);
        // The entry must be both applied and processed, or the test fails here.
        assertTrue(entry.applied && entry.processed);
        return item;
    }

    @Test
    public void allContactsThenOnlyTheChangedOnesGoOutAsVCards() {
        // Phone type 2 and e-mail type 1 come out as TEL;CELL;HOME and EMAIL;HOME.
        long ann = contact(null, 0, "Ann", "Lee", PHONE, "+242061234567", 2, EMAIL, "ann@x.cg", 1);
        long bob = contact(null, 0, "Bob", "Ray", PHONE, "+242069876543", 3);
        TreeMap<String, DataItem> all = items(true);
        assertEquals(2, all.size());
        String annCard = card(all.get("" + ann));
        assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nN;X-O3SIS-1:Lee;Ann;;\r\nTEL;CELL;HOME;X-O3SIS-1:+242061234567\r\n"
                + "EMAIL;HOME;X-O3SIS-1:ann@x.cg\r\nX-O3SIS-CLIENTACCOUNT:" + ann + "@null^\r\n", annCard.substring(0, annCard.indexOf("X-LINK")));
        assertTrue(annCard.contains("X-LINK-TEL;CELL;HOME;X-O3SIS-1:" + ann + "@null^\r\n") && annCard.endsWith("END:VCARD\r\n"));
        for (DataItem item : all.values()) store.markSynced(item);
        // Once every item is marked synced, no changes are reported.
        assertTrue(items(false).isEmpty());

        resolver.delete(RawContacts.CONTENT_URI, "_id=?", new String[] {"" + ann});
        ContentValues number = new ContentValues();
        number.put("data1", "+242060000009");
        resolver.update(Data.CONTENT_URI, number, "raw_contact_id=? AND mimetype=?", new String[] {"" + bob, PHONE});
        long cy = contact(null, 0, "Cy", "Obi");
        TreeMap<String, DataItem> changed = items(false);
        // A deletion, an update and an addition give kinds 3, 2 and 1.
        assertEquals("[" + ann + ", " + bob + ", " + cy + "]", changed.keySet().toString());
        assertEquals(3, changed.get("" + ann).kind);
        assertEquals(2, changed.get("" + bob).kind);
        assertEquals(1, changed.get("" + cy).kind);
        // The new number keeps phone type 3, which goes out as TEL;WORK.
        assertTrue(card(changed.get("" + bob)).contains("TEL;WORK;X-O3SIS-1:+242060000009\r\n"));
    }

    @Test
    public void serverVCardsAddReplaceAndDeleteContacts() {
        // Kind 1 with an empty local id is an addition, and the store sets the id of what it
        // creates.
        DataItem kate = fromServer(1, "", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Moss;Kate;;\r\nTEL;CELL;HOME:+242060000001\r\n"
                + "EMAIL;WORK:kate@x.cg\r\nNOTE;ENCODING=QUOTED-PRINTABLE:Gate 4=\r\nEND:VCARD\r\n");
        long kateRaw = Long.parseLong(kate.localId);
        assertEquals("[Kate Moss]", rows(kateRaw, NAME).toString());
        // A quoted-printable value cut short after its last '=' is kept as sent.
        assertEquals("[null:Gate 4=]", rows(kateRaw, NOTE).toString());
        // CELL;HOME becomes phone type 2, and EMAIL;WORK becomes e-mail type 2.
        assertEquals("[2:+242060000001]", rows(kateRaw, PHONE).toString());
        assertEquals("[2:kate@x.cg]", rows(kateRaw, EMAIL).toString());
        // One item applied, one tick.
        assertEquals(1, screen.ticks);

        // A contact made of two raw contacts comes back with one number changed: each raw
        // contact keeps its own rows.
        long a = contact(null, 0, "Tom", "Ade", PHONE, "111", 1);
        long b = contact("org.example", a, "Tom", "Ade", PHONE, "222", 3, EMAIL, "tom@x.cg", 2);
        // Only a's number changes in the exported card, which goes back as a replace, kind 2.
        String card = card(items(true).get("" + a)).replace(":111\r\n", ":333\r\n");
        fromServer(2, "" + a, card);
        // a's phone changes and a gains none of b's rows. b's phone and e-mail stay as they were.
        assertEquals("[1:333]", rows(a, PHONE).toString());
        assertEquals("[]", rows(a, EMAIL).toString());
        assertEquals("[3:222]", rows(b, PHONE).toString());
        assertEquals("[2:tom@x.cg]", rows(b, EMAIL).toString());

        fromServer(3, kate.localId, "");
        // The deleted contact is looked up by contact id using the item's local id. No raw contact
        // may be left.
        Cursor left = resolver.query(RawContacts.CONTENT_URI, null, "contact_id=?", new String[] {kate.localId}, null);
        assertEquals(0, left.getCount());
        left.close();
        // Three items applied in all: the add, the replace and the delete.
        assertEquals(3, screen.ticks);
    }

    @Test
    public void vCardPropertiesSurviveTheRoundTrip() {
        List<Object> rows = new ArrayList<Object>();
        for (int type = 1; type <= 20; type++) {
            // Every phone type from 1 to 20 except 11.
            if (type != 11) rows.addAll(Arrays.asList(PHONE, "+24206" + type, type));
        }
        // Custom labels, Boat for a phone and Club for an e-mail, test the label path. The note
        // holds a non-ASCII letter and a line break.
        rows.addAll(Arrays.asList(PHONE, "+242099", "Boat", EMAIL, "a@x.cg", 1, EMAIL, "b@x.cg", 2, EMAIL, "c@x.cg", 3,
                EMAIL, "d@x.cg", 4, EMAIL, "e@x.cg", "Club", NOTE, "caf\u00e9\nligne 2", null, WEBSITE, "http://x.cg:80/a", 1,
                NICKNAME, "Jo", 1, EVENT, "1980-05-17", 3, EVENT, "2005-06-30", 1));
        long jo = contact(null, 0, "Jo", "Ngo", rows.toArray());
        String card = card(items(true).get("" + jo));
        // é is encoded as its UTF-8 bytes C3 A9, and the line break as 0A.
        assertTrue(card, card.contains("NOTE;X-O3SIS-1;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:caf=C3=A9=0Aligne 2\r\n"));
        // The exported card comes back as a new contact, whose rows must match the original's kind
        // by kind.
        long copy = Long.parseLong(fromServer(1, "", card).localId);
        for (String kind : new String[] {NAME, PHONE, EMAIL, NOTE, WEBSITE, NICKNAME, EVENT}) {
            assertEquals(kind, rows(jo, kind), rows(copy, kind));
        }
    }

    @Test
    public void valuesSharedByTheRawContactsOfAContactGoOutOnce() {
        long a = contact(null, 0, "Tom", "Ade", EMAIL, "tom@x.cg", 2);
        long b = contact("org.example", a, "Tom", "Ade", EMAIL, "tom@x.cg", 2);
        ContentValues org = new ContentValues();
        org.put("data1", "Acme");
        org.put("data4", "Chief");
        // a gets a copy, because insert adds the raw contact id and mimetype to the values it is
        // given.
        insert(a, "vnd.android.cursor.item/organization", new ContentValues(org));
        insert(b, "vnd.android.cursor.item/organization", org);
        // Both raw contacts hold the same e-mail and organization. The card must carry no property
        // tagged X-O3SIS-2, and the TITLE link line names both raw contacts, each as id@account
        // followed by ^.
        String card = card(items(true).get("" + a));
        assertFalse(card, card.contains("X-O3SIS-2"));
        assertTrue(card, card.contains("X-LINK-TITLE;X-O3SIS-1:" + a + "@null^" + b + "@org.example^\r\n"));
    }

    @Test
    public void contactsInBlacklistedAccountsAndGroupsAreLeftOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_blacklist", Context.MODE_PRIVATE).edit()
                .putString("version", "0").putString("blacklist", "x-o3sis-undefined@com.google#@.*\\.sim#work@com.google#").commit();
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, "Work");
        group.put(Groups.ACCOUNT_TYPE, "com.google");
        group.put(Groups.GROUP_VISIBLE, 1);
        String work = resolver.insert(Groups.CONTENT_URI, group).getLastPathSegment();
        group.put(Groups.TITLE, "Friends");
        String friends = resolver.insert(Groups.CONTENT_URI, group).getLastPathSegment();
        group.putNull(Groups.ACCOUNT_TYPE); // a local group
        resolver.insert(Groups.CONTENT_URI, group);

        long ann = contact(null, 0, "Ann", "Lee");
        contact("operator.sim", 0, "Sam", "Sim");
        contact("com.google", 0, "Gus", "Nogroup");
        long wes = contact("com.google", 0, "Wes", "Work");
        row(wes, "vnd.android.cursor.item/group_membership", work, null);
        long fay = contact("com.google", 0, "Fay", "Friend");
        row(fay, "vnd.android.cursor.item/group_membership", work, null);
        row(fay, "vnd.android.cursor.item/group_membership", friends, null);

        // Only Ann, with no account, and Fay, who is also in Friends, are reported. Sam's account
        // ends in .sim, Gus is in no group and Wes is only in Work.
        assertEquals("[" + ann + ", " + fay + "]", items(true).keySet().toString());
        assertFalse(ContactBlacklist.sInstance.rawContacts.containsKey("" + wes));
    }
}
