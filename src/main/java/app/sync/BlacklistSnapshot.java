/*
 * Parses blacklist items into two results: whole account types go into patterns, and group ids are
 * listed per account type in groupsByAccount, found through the phone's title-to-id table.
 */
package app.sync;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One version of the contact blacklist. Each item is "group@accountType": an empty group
 * blacklists the whole account type (a type holding '*' is a regex), the group
 * "X-O3SIS-UNDEFINED" the account's raw contacts in no group, any other group title that group.
 */
public final class BlacklistSnapshot {
    public String version = "";
    public List<String> items = new ArrayList<String>();
    public ArrayList<String> patterns = new ArrayList<String>();
    /**
     * Account type to the ids of its blacklisted groups, and the "X-O3SIS-UNDEFINED" marker.
     */
    public Hashtable<String, List<String>> groupsByAccount = new Hashtable<String, List<String>>();

    /**
     * groups maps lower-cased account type to lower-cased group title to group id; a title the
     * phone does not have is skipped.
     */
    public void load(List<String> items, Hashtable<String, Hashtable<String, String>> groups) {
        // The list is kept by reference, and the results are only appended to, so a second load
        // adds to the first load's patterns and ids.
        this.items = items;
        for (String item : items) {
            int at = item.lastIndexOf('@');
            if (at < 0) {
                continue;
            }
            String group = item.substring(0, at);
            String account = item.substring(at + 1);
            if (group.length() == 0) {
                // Stored as written, without lower-casing.
                patterns.add(account);
                continue;
            }
            if (group.equalsIgnoreCase("X-O3SIS-UNDEFINED")) {
                group = "X-O3SIS-UNDEFINED";
            } else {
                Hashtable<String, String> titles = groups.get(account.toLowerCase());
                group = titles == null ? null : titles.get(group.toLowerCase());
                if (group == null) {
                    continue;
                }
            }
            // Keyed by the account type as written rather than lower-cased, so "Com.X" and "com.x"
            // items land in separate lists.
            List<String> ids = groupsByAccount.get(account);
            if (ids == null) {
                ids = new ArrayList<String>();
                groupsByAccount.put(account, ids);
            }
            ids.add(group);
        }
    }
}
