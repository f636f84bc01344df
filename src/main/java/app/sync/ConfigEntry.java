package app.sync;

/**
 * An entry made with an item is primary with order 0. A free-standing entry has no owner and is
 * not primary.
 */
public final class ConfigEntry {

    public boolean primary;
    /**
     * locked, selectable and highlighted start false in both constructors.
     */
    public boolean locked = false;
    public boolean selectable = false;
    public boolean visible;
    public boolean highlighted = false;
    public byte kind;
    public String title;
    public String summary;
    public DataItem owner;
    public int iconRes;
    public int order;

    private ConfigEntry(DataItem owner, String title, String summary, int iconRes, int order, byte type,
                        boolean primary) {

        this.owner = owner;
        this.title = title;
        this.summary = summary;
        this.iconRes = iconRes;
        this.order = order;
        this.kind = type;
        this.primary = primary;
    }

    public ConfigEntry(DataItem item, String title, String summary, int iconRes, byte type) {

        this(item, title, summary, iconRes, 0, type, true);
    }

    public ConfigEntry(String title, String summary, int iconRes, int order, byte type) {

        this(null, title, summary, iconRes, order, type, false);
    }
}
