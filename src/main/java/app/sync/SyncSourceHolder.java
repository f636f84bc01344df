/*
 * A one-field out-parameter box; value stays null until a lookup assigns it.
 */
package app.sync;

/**
 * Holds the source a lookup found.
 */
public final class SyncSourceHolder {

    public SyncSource value;
}
