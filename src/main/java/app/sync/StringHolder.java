package app.sync;

/**
 * 保存一份String
 */

public final class StringHolder {

    public String value;
}
