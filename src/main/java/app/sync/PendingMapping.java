/*
 * Mutable record of four strings, all public and null until set, with no behaviour.
 */
package app.sync;

/**
 * A server item added on this device, waiting to be reported in a Map: the server and client
 * databases, the new local id and the server's id.
 */
public final class PendingMapping {
    public String serverDb;
    public String clientDb;
    public String sourceUri;
    public String targetUri;
}
