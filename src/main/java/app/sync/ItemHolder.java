package app.sync;

/**
 * Holds the source a lookup found.
 */
public final class ItemHolder {

    public ThemedIconList value;
}
