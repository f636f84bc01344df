package app.sync;

/**
 * Holds a String.
 */

public final class StringHolder {

    public String value;
}
