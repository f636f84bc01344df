/*
 * Mutable int box that lets a method hand back a second result.
 */
package app.sync;

public final class IntHolder {
    /**
     * Out-parameter, set by the callee and read after it returns.
     */
    public int value;

    public IntHolder() {
        super();
    }
}
