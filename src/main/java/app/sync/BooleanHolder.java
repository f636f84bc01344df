/*
 * A mutable box that lets a callee hand a boolean back through a shared reference.
 */
package app.sync;

/**
 * Bean class holding a boolean variable.
 */
public final class BooleanHolder {
    public boolean flag;
}
