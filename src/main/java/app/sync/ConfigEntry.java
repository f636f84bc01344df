package app.sync;

/**
 * An entry made with an item has hasItem set and status 0. A free-standing entry has no item.
 */
public final class ConfigEntry {

    public boolean hasItem;
    /**
     * processed, moreData and noResp start false in both constructors.
     */
    public boolean processed = false;
    public boolean moreData = false;
    public boolean applied;
    public boolean noResp = false;
    public byte cmd;
    public String sourceRef;
    public String targetRef;
    public DataItem item;
    public int cmdRef;
    public int status;

    private ConfigEntry(DataItem item, String sourceRef, String targetRef, int cmdRef, int status, byte cmd,
                        boolean hasItem) {

        this.item = item;
        this.sourceRef = sourceRef;
        this.targetRef = targetRef;
        this.cmdRef = cmdRef;
        this.status = status;
        this.cmd = cmd;
        this.hasItem = hasItem;
    }

    public ConfigEntry(DataItem item, String sourceRef, String targetRef, int cmdRef, byte cmd) {

        this(item, sourceRef, targetRef, cmdRef, 0, cmd, true);
    }

    public ConfigEntry(String sourceRef, String targetRef, int cmdRef, int status, byte cmd) {

        this(null, sourceRef, targetRef, cmdRef, status, cmd, false);
    }
}
