/*
 * Base for stores that load and save all profiles at once as one Hashtable; subclasses decide
 * where, using profileName.
 */
package app.sync;

import java.util.Hashtable;

/**
 * A named store of flattened profiles ("<profile>.<key>" to value); ProfileSerializer keeps it in
 * SharedPreferences.
 */
public abstract class KeyValueStore {
    protected String profileName;

    public void setProfileName(String name) {
        this.profileName = name;
    }

    public abstract Hashtable loadProfiles();

    public abstract void saveProfiles(Hashtable profiles);
}
