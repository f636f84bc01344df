package app.sync;

public final class HttpResult {
    /**
     * Out-parameter, set during a request and read after it returns.
     */
    public int httpStatus;

    public HttpResult() {
        super();
    }
}
