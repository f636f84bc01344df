package app.sync;

import com.squareup.okhttp.internal.http.HeaderParser;
import com.squareup.okhttp.internal.http.ResponseHeaders;

/**
 * Directive names match case-insensitively and unknown directives are ignored. Flags are only ever
 * set, never cleared; a repeated max-age or s-maxage keeps the last value seen.
 */
public final class CacheControlHeaderHandler
        implements HeaderParser.CacheControlHandler {
    private ResponseHeaders headers;

    public CacheControlHeaderHandler(ResponseHeaders headers) {
        this.headers = headers;
    }

    @Override
    public final void handle(String directive, String parameter) {
        if ("no-cache".equalsIgnoreCase(directive)) {
            this.headers.noCache = true;
        } else if ("no-store".equalsIgnoreCase(directive)) {
            this.headers.noStore = true;
        } else if ("max-age".equalsIgnoreCase(directive)) {
            this.headers.maxAgeSeconds = PathDataParser.parseIntClamped(parameter);
        } else if ("s-maxage".equalsIgnoreCase(directive)) {
            this.headers.sMaxAgeSeconds = PathDataParser.parseIntClamped(parameter);
        } else if ("public".equalsIgnoreCase(directive)) {
            this.headers.isPublic = true;
        } else if ("must-revalidate".equalsIgnoreCase(directive)) {
            this.headers.mustRevalidate = true;
        }
    }
}
