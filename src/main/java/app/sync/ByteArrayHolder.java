/*
 * A mutable box that lets a callee hand a byte array back through a shared reference.
 */
package app.sync;

/**
 * Bean class holding a byte array variable.
 */
public final class ByteArrayHolder {

    public byte[] bytes;

}
