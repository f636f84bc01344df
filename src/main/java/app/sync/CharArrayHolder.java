package app.sync;

/**
 * 持有一个char[]
 */

public final class CharArrayHolder {

    /**
     * Public mutable slot; stays null until assigned.
     */
    public char[] value;
}
