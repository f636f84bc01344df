package app.sync;

import java.util.Hashtable;

/**
 * Pairs a group table with an account type.
 */
public interface GroupProvider {
    Hashtable getGroups();

    String getAccountType();
}
