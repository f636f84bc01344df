/*
 * Unchecked exception carrying the integer error code passed to its constructor.
 */
package app.sync;

public final class ErrorCodeException extends RuntimeException {
    public int errorCode = -1;

    public ErrorCodeException(int error) {
        super();
        this.errorCode = error;
    }
}
