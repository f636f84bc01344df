/*
 * Receives the outcome of an asynchronous request as a code, a result string and a flag.
 */
package app.sync;

public interface HttpCallback {
    void httpDone(int requestCode, String result, int errorFlag);
}
