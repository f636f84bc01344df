/*
 * Two package-private fields, both null until set; detail may stay null.
 */
package app.sync;

/**
 * The message (and optional detail) the sync screen hands to the result screen.
 */
final class SyncResult {
    String message;
    String detail;
}
