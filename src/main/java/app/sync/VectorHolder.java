/*
 * Out-parameter box for a Vector; value is null until a callee fills it.
 */
package app.sync;

import java.util.Vector;

/**
 * Holds a Vector out-parameter.
 */
public final class VectorHolder {

    public Vector value;
}
