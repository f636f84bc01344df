/*
 * A global static switch: while isLogging is false every call is dropped, and dataExchanged only
 * formats a line for debug.
 */
package app.sync;

/**
 * The sync traffic log: while isLogging is set (from the start of a sync to its end), marker
 * lines and the size of each request and response go into the trace.
 */
public final class SyncLog {

    public static boolean isLogging;

    public static void debug(String s) {
        if (isLogging) {
            Logger.writeTrace("SYNCLOG: " + s);
        }
    }

    public static void dataExchanged(int bytes, boolean sent) {
        // Example: 512 bytes sent gives "SYNCLOG: SENT 512 BYTES".
        debug((sent ? "SENT " : "RECEIVED ") + bytes + " BYTES");
    }
}
