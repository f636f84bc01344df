/*
 * Holds one constant, 16, the same id that SyncFlags names Email; the class cannot be
 * instantiated.
 */
package app.sync;

/**
 * The data type that the operator's settings always hide: e-mail, which the app does not sync.
 */
final class SyncItemTypes {
    static final int EMAIL = 16;

    private SyncItemTypes() {
    }
}
