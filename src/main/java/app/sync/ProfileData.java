package app.sync;

import java.util.HashMap;

/**
 * Plain data holder with no behaviour; every field is public, mutable and starts as null.
 */
public final class ProfileData {
    public String title;
    public String name;
    public HashMap entries;
}
