/*
 * Decides which raw contacts of a contact are kept for upload, using a versioned account-type and
 * group blacklist plus the user's chosen groups. The snapshot starts from preferences and is
 * replaced by BlacklistFetcher, which calls loadGroups and saveBlacklist and sets updated.
 * loadRawContacts queries a contact's raw contacts through the SQL filter from buildAccountFilter.
 * It drops those that fail the blacklist or chosen-group checks and records the rest in
 * rawContacts under the contact id. The fetcher reads mode, restore and callback, so they must be
 * set before updateTask runs.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public final class ContactBlacklist {
    /**
     * Not assigned by this class.
     */
    public static ContactBlacklist sInstance;
    Context context;
    /**
     * The current snapshot, which the fetcher replaces whole instead of editing it in place.
     */
    public BlacklistSnapshot blacklist;
    /**
     * True only after the last fetch installed a new version; false when the version matched or no
     * reply text came.
     */
    public boolean updated = false;
    /**
     * Bound to this instance at construction; running it refreshes blacklist and then calls
     * callback.
     */
    public BlacklistFetcher updateTask = new BlacklistFetcher(this);
    public BooleanCallback callback;
    /**
     * Maps a contact id to the list of NamedValue pairs (raw contact id, account type) kept by
     * loadRawContacts; entries are added here but never removed.
     */
    public final HashMap rawContacts;
    public int mode;
    public boolean restore;

    public ContactBlacklist(Context context) {
        this.context = context;

        // Stored items are joined by '#' with a trailing one, and split drops the trailing empty
        // piece, so "a#b#" gives [a, b]; an empty stored string leaves the list empty.
        List items = new ArrayList();
        SharedPreferences prefs = this.context.getSharedPreferences("pref_blacklist", Context.MODE_PRIVATE);
        String blacklistItems = prefs.getString("blacklist", "");
        if (!TextUtils.isEmpty(blacklistItems)) {
            items = Arrays.asList(blacklistItems.split("#"));
        }
        BlacklistSnapshot snapshot = new BlacklistSnapshot();
        // Groups are read fresh from the device, not from preferences.
        snapshot.load(items, this.loadGroups());
        snapshot.version = prefs.getString("version", "");

        this.blacklist = snapshot;
        this.rawContacts = new HashMap();
    }


    /**
     * A pattern containing '*' must match the whole account type as a case-sensitive
     * String.matches regex, while any other pattern is compared ignoring case. A null or empty
     * pattern list blacklists nothing.
     */
    private boolean isBlacklisted(String accountType) {
        BlacklistSnapshot snapshot = this.blacklist;
        if(snapshot.patterns != null && snapshot.patterns.size() !=0){
            for (String pattern : snapshot.patterns) {
                // patterns containing '*' are treated as regular expressions
                if (pattern.contains("*")) {
                    if (accountType.matches(pattern)) {
                        return true;
                    }
                } else {
                    if (pattern.equalsIgnoreCase(accountType)) {
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Reads the raw contact's group memberships (data1 of the group_membership entity rows holds
     * the group row id) and compares them with the groups listed for accountType. With no
     * memberships, the contact is blacklisted only if the account's list holds the undefined-group
     * marker. A null cursor or an exception gives false.
     */
    private boolean isInBlacklistedGroup(String rawContactId, String accountType) {
        // A non-numeric id throws NumberFormatException here, before the try block can catch
        // anything.
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.parseLong(rawContactId)), "entity");
        ContentResolver resolver = this.context.getContentResolver();

        String[] projection = new String[]{"data1"};
        Cursor membership = resolver.query(uri, projection, "mimetype=?", new String[]{"vnd.android.cursor.item/group_membership"}, null);

        try {
            if (membership != null) {
                if (membership.getCount() == 0) {
                    List<String> accountGroups = this.blacklist.groupsByAccount.get(accountType);

                    boolean undefinedBlacklisted = (accountGroups != null && accountGroups.contains("X-O3SIS-UNDEFINED"));

                    if (undefinedBlacklisted) {
                        return true;
                    }
                    return false;
                }

                // blacklisted only if every group of the raw contact is blacklisted
                String groupId;
                List<String> accGroups;
                // Runs until a group is missing from the account's list (false) or the rows run
                // out (true). For example, groups 4 and 9 against the list [4, 9, 12] give true
                // and against [4] give false, and a null list gives false at the first row.
                do {
                    if (!membership.moveToNext()) {
                        return true;
                    }
                    groupId = membership.getString(0);
                    accGroups = this.blacklist.groupsByAccount.get(accountType);
                } while (accGroups != null && accGroups.contains(groupId));

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (membership != null) {
                membership.close();
            }
        }
        return false;
    }


    /**
     * The contact groups chosen in GroupSelectorActivity ("selectedGroups": group ids joined by
     * ';'). With no choice stored yet every raw contact goes up; otherwise one in no group, or with a
     * group membership row naming a chosen group: one whose groups are all left out stays.
     */
    private boolean isInChosenGroup(String rawContactId) {
        String chosen = this.context.getSharedPreferences("selectedGroupsStorage", Context.MODE_PRIVATE).getString("selectedGroups", null);
        if (chosen == null) {
            return true;
        }
        // For example, "3;7" gives [3, 7]; ids are compared as the strings read from data1.
        List<String> groupIds = Arrays.asList(chosen.split(";"));
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.parseLong(rawContactId)), "entity");
        Cursor membership = this.context.getContentResolver().query(uri, new String[]{"data1"}, "mimetype=?", new String[]{"vnd.android.cursor.item/group_membership"}, null);
        // A raw contact in no group counts as chosen, while a null cursor counts as not chosen.
        boolean chosenGroup = membership != null && membership.getCount() == 0;
        if (membership != null) {
            // Stops at the first membership that names a chosen group.
            while (!chosenGroup && membership.moveToNext()) {
                chosenGroup = groupIds.contains(membership.getString(0));
            }
            membership.close();
        }
        return chosenGroup;
    }

    /**
     * Builds a WHERE clause that keeps local raw contacts with no account type, plus all accounts
     * except those whose contacts sync adapter cannot upload or whose type is blacklisted. With
     * excluded types A and B it gives (account_type IS NULL AND deleted=0) OR (account_type != 'A'
     * AND account_type != 'B' AND deleted=0 ). Types are escaped with sqlEscapeString, so quotes
     * inside a type stay literal.
     */
    private String buildAccountFilter() {
        StringBuffer buffer = new StringBuffer();
        SyncAdapterType[] adapters = ContentResolver.getSyncAdapterTypes();
        buffer.append("(");
        buffer.append("account_type").append(" IS NULL AND deleted=0)");
        buffer.append(" OR (");
        for (int i = 0; i < adapters.length; ++i) {
            // Only adapters for the contacts authority count; a type listed by several adapters
            // adds one clause each, which changes nothing under AND.
            if (adapters[i].authority.equals("com.android.contacts") && (!adapters[i].supportsUploading() || this.isBlacklisted(adapters[i].accountType))) {
                buffer.append("account_type").append(" != ").append(DatabaseUtils.sqlEscapeString(adapters[i].accountType)).append(" AND ");
            }
        }
        buffer.append("deleted=0 )");
        String selection = buffer.toString();
        Logger.writeTrace("Querying for Contacts using WHERE clause: '" + selection + "'");
        return selection;
    }


    /**
     * Writes version and items in one blocking commit; each item is followed by '#', so [a, b]
     * becomes "a#b#", which the constructor splits back.
     */
    final void saveBlacklist(BlacklistSnapshot snapshot) {

        StringBuffer buffer = new StringBuffer();
        for (String item : snapshot.items) {
            buffer.append(item).append("#");
        }
        SharedPreferences prefs = this.context.getSharedPreferences("pref_blacklist", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("version", snapshot.version);
        prefsEditor.putString("blacklist", buffer.toString());
        prefsEditor.commit();
    }

    /**
     * Maps lowercased account type to (lowercased group title to group id) for visible groups.
     * Untitled groups, and local groups with no account type, are skipped; titles equal after
     * lowercasing keep the last id.
     */
    final Hashtable<String, Hashtable<String, String>> loadGroups() {
        Hashtable<String, Hashtable<String, String>> groupsHashtable = new Hashtable<String, Hashtable<String, String>>();
        Hashtable<String, String> idsByTitle = null;

        String[] projection = new String[]{
                "_id",
                "title",
                "account_type",};

        // Rows are sorted by account type, but each row looks up its account's table by key, so
        // grouping does not depend on that order.
        Cursor cursor = this.context.getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI, projection, "group_visible=1", null, "account_type ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {

                String rawGroupId = cursor.getString(0);
                String rawGroupName = cursor.getString(1);
                if (rawGroupName == null || cursor.isNull(2)) {
                    continue;
                }
                String grName = rawGroupName.toLowerCase();
                String grAccount = cursor.getString(2).toLowerCase();

                if (!groupsHashtable.containsKey(grAccount)) {
                    idsByTitle = new Hashtable<String, String>();
                    groupsHashtable.put(grAccount, idsByTitle);
                }
                idsByTitle = groupsHashtable.get(grAccount);
                idsByTitle.put(grName, rawGroupId);
            }
            cursor.close();
        }
        return groupsHashtable;
    }


    /**
     * Returns true when at least one raw contact of contactId passes every check. Only then is the
     * kept list stored in rawContacts, replacing any earlier entry for that id.
     */
    public final boolean loadRawContacts(String contactId) {
        boolean empty = true;

        ContentResolver contentResolver = this.context.getContentResolver();
        String[] projection = new String[]{
                "_id",
                "account_type"};

        // The parentheses keep the filter's OR from escaping the contact_id condition.
        String selection = "contact_id=? AND (" + this.buildAccountFilter() + ")";
        String[] selectionArgs = new String[]{contactId};
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);

        List<NamedValue> accountList = new ArrayList<NamedValue>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String account = cursor.getString(cursor.getColumnIndex("account_type"));

                // Raw contacts with a null account type skip the blacklist checks but still need a
                // chosen group.
                if (account != null && (this.isInBlacklistedGroup(id, account) || this.isBlacklisted(account))) {
                    Logger.writeTrace("SKIP BLACKILSTED RAW CONTACT with RawId = " + id);

                } else if (!this.isInChosenGroup(id)) {
                    Logger.writeTrace("SKIP RAW CONTACT OUTSIDE THE CHOSEN GROUPS with RawId = " + id);
                } else {
                    accountList.add(new NamedValue(id, account));
                    empty = false;
                }
            }
            cursor.close();
        }
        if (!accountList.isEmpty()) {
            this.rawContacts.put(contactId, accountList);
        }
        return !empty;
    }

}
