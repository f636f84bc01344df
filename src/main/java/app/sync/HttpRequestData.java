/*
 * Holds an HTTP method, a URL and a header map for one request.
 */
package app.sync;

import java.util.HashMap;

/**
 * Plain data holder with no behaviour; every field is public, mutable and starts as null.
 */
public final class HttpRequestData {
    public String method;
    public String url;
    public HashMap headers;
}
