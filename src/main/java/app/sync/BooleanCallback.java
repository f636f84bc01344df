/*
 * Receives a single yes-or-no outcome, such as whether a blacklist refresh succeeded.
 */
package app.sync;

public interface BooleanCallback {

    void onResult(boolean result);
}
