/*
 * sendRequest first gets a configured connection from openConnection, which calls applyHeaders. It
 * then reads the status, copies the response headers and drains the body with readStream. No
 * exception leaves these methods: each failure is printed, and the caller gets the payload as far
 * as it was filled, so a returned BinaryPayload may lack headers or a body.
 */
package app.sync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Static helper that performs one blocking HTTP exchange described by an HttpRequestData and returns
 * the status, headers and body together in a BinaryPayload.
 */
public final class HttpRequests {
    private static final byte[] keyBytes = { (byte) 53, (byte) 117, (byte) 1, (byte) 167, (byte) 0};
    private boolean connected = false;

    public static BinaryPayload sendRequest(HttpRequestData request){
        InputStream inputStream = null;
        ByteArrayOutputStream out = null;
        // Opened outside the try; when openConnection returns null, the first use of conn below
        // throws a NullPointerException, the general handler catches it, and the freshly created
        // payload is still returned.
        HttpURLConnection conn = openConnection(request);
        BinaryPayload binaryResponseData = null;
        try{
            // Created before any network step, so this payload is returned even when every later
            // step fails.
            binaryResponseData = new BinaryPayload();
            // Asking for the status code is what sends the request and reads the status line.
            binaryResponseData.status = conn.getResponseCode();

            final Map<String, List<String>> headerFields = conn.getHeaderFields();
            for (final Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                final String headerName = entry.getKey();
                // The status line is listed under a null key and is skipped. Names are lowercased,
                // so lookups in headers need lowercase keys; for example Content-Type is stored as
                // content-type.
                if (headerName != null) {
                    final List<String> value = entry.getValue();
                    binaryResponseData.headers.put(headerName.toLowerCase(),value);
                }
            }
            // For a status of 400 or above getInputStream throws, so the status and headers are
            // kept but no body is set.
            inputStream = conn.getInputStream();
            out = readStream(inputStream);
            binaryResponseData.setBytes(out.toByteArray());
            out.flush();
            out.toByteArray();
        }
        catch(IOException ex){
            new StringBuilder().append("Failed while reading inputStream=").append(ex)
                    .append(" ").append(ex.getMessage());
            ex.printStackTrace();
        }
        catch(Exception ex){
            new StringBuilder().append("Exception occured during reading Response data=").append(ex)
                    .append(" ").append(ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            try {
                if(out!=null){
                    out.close();
                }
                if(inputStream!=null){
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return binaryResponseData;
    }
    /**
     * Copies the stream into memory 1024 bytes at a time until read returns -1. If a read fails,
     * the bytes gathered so far are returned instead of an error. The stream is not closed here;
     * sendRequest closes it.
     */
    private static ByteArrayOutputStream readStream(InputStream is) {
        ByteArrayOutputStream bo = null;
        try{
            bo = new ByteArrayOutputStream();
            int i = 0;
            byte[] b = new byte[1024];
            while ((i = is.read(b, 0, b.length)) != -1) {
                bo.write(b, 0, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bo;
    }
    /**
     * Returns null when url is null or not a valid URL. A null method keeps the default method.
     * Both timeouts are 60 s, and redirects are not followed, so 3xx responses reach the caller
     * unchanged.
     */
    private static HttpURLConnection openConnection(HttpRequestData requestData) {
        HttpURLConnection conn = null;
        try {
            URL url = null;
            // With a null url, url stays null and calling openConnection on it throws, which ends
            // in the last catch with conn still null.
            if(requestData.url!=null){
                url = new URL(requestData.url);
            }
            conn = (HttpURLConnection) url.openConnection();
            // An unsupported method name throws here, which skips the timeouts, the redirect
            // setting and the headers, and the connection is returned unconfigured.
            if(requestData.method!=null){
                conn.setRequestMethod(requestData.method);
            }
            if (conn != null) {
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                conn.setInstanceFollowRedirects(false);
            }
            applyHeaders(conn, requestData);
        }
        catch (MalformedURLException ex) {
            new StringBuilder().append("Failed while creating URL=").append(ex).append(" ").append(ex.getMessage());
            ex.printStackTrace();
        }
        catch(IOException ex){
            new StringBuilder().append("Failed while making HttpURLConnection=").append(ex).append(" ").append(ex.getMessage());
            ex.printStackTrace();
        }
        catch (Exception ex) {
            new StringBuilder().append("Request Failed ").append(ex).append(" ").append(ex.getMessage());
            ex.printStackTrace();
        }
        return conn;
    }
    /**
     * Sets every entry of request.headers as a request property, replacing any earlier value for
     * the same key. A null map adds nothing.
     */
    private static void applyHeaders(HttpURLConnection connection, HttpRequestData request) {
        Map<String, String> headers = request.headers;
        if(headers!=null){
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // builds a string from keyBytes that is never used
                byte seed = keyBytes[4];
                int index = 3 - seed * 3;
                int current = 58 - seed * 3;
                int length = 2 - seed * 2;
                int pos = -1;
                byte[] decoded = new byte[length];
                int last = length - 1;
                while (true) {
                    pos++;
                    index++;
                    decoded[pos] = (byte) current;
                    if (pos == last) {
                        new String(decoded, 0).intern();
                        // Each entry's header is applied here, just before the inner loop is left.
                        connection.setRequestProperty(key,value);
                        break;
                    }
                    current = current - keyBytes[index] - 26;
                }
            }
        }
    }
}
