/*
 * A stand-alone cached HTTP response with an empty body. Under the null header key, where
 * HttpURLConnection keeps the status line, it reports "504 Gateway Timeout".
 */
package app.sync;

import com.squareup.okhttp.internal.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheResponse;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmptyCacheResponse extends CacheResponse {

   @Override
   public final Map<String, List<String>> getHeaders() {
      HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
      // Only the status line is returned; there are no other headers.
      headers
            .put(null,
                  Collections.singletonList("HTTP/1.1 504 Gateway Timeout"));
      return headers;
   }

   @Override
   public final InputStream getBody() {
      return new ByteArrayInputStream(Util.EMPTY_BYTE_ARRAY);
   }
}
