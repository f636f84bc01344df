package app.sync;

/**
 * Holds a char[].
 */

public final class CharArrayHolder {

    /**
     * Public mutable slot; stays null until assigned.
     */
    public char[] value;
}
