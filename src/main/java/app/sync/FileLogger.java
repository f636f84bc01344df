/*
 * Static trace appender plus an instance-level retry queue for analytics GET requests; write and
 * dispatch share the pending lists under the instance lock.
 */
package app.sync;

import android.content.Context;
import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Two jobs. append writes a trace line to a file on external storage (Logger's trace). An
 * instance is EventTracker's analytics dispatcher: write keeps the query strings of tracked events,
 * dispatch sends each as a GET to location (the Statistics URL), with the auth token name when
 * there is one, and drops a request once maxAttempts sends of it have failed.
 */
public final class FileLogger {
    public Context context;
    public String location;
    public String name;

    /**
     * For example, with 3 attempts the failure count goes 0, 1, 2, and the third failed send drops
     * the request; with 0 or 1, the first failure drops it.
     */
    private final int maxAttempts;
    /**
     * Parallel to failures: index i of failures counts the failed sends of pending request i, and
     * both are changed together only inside synchronized methods.
     */
    private final Vector<String> pending = new Vector<String>();
    private final Vector<Integer> failures = new Vector<Integer>();

    public FileLogger(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /** Appends text and a line break to relPath below the external storage directory. */
    public static void append(String text, String relPath) {
        try {
            // The path is a plain concatenation, so relPath needs its own leading '/'; append mode
            // keeps earlier lines, and any IOException is swallowed.
            FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory() + relPath, true);
            writer.write(text + "\n");
            writer.close();
        } catch (IOException e) {
        }
    }

    public synchronized void write(Vector<String> queryStrings) {
        for (String query : queryStrings) {
            pending.add(query);
            // Every new request starts with no failures.
            failures.add(0);
        }
    }

    public synchronized void dispatch() {
        // Without a location, requests stay queued and nothing is sent.
        if (location == null || location.length() == 0) {
            return;
        }
        // i advances only when a request stays, because remove shifts the next request into index
        // i.
        for (int i = 0; i < pending.size(); ) {
            // A request is dropped when a send succeeds or when this failure would reach
            // maxAttempts.
            if (send(location + pending.get(i)) || failures.get(i) + 1 >= maxAttempts) {
                pending.remove(i);
                failures.remove(i);
            } else {
                failures.set(i, failures.get(i) + 1);
                i++;
            }
        }
    }

    private boolean send(String url) {
        if (name != null && name.length() > 0) {
            // Added after an '&' as one more query parameter.
            url += "&token_auth=" + name;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 60000 ms, or 60 s, for connecting and again for reading, so one send can take up to
            // two minutes while write waits for the lock.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // Sends the default GET and reads only the status; the body is never read.
            int status = connection.getResponseCode();
            connection.disconnect();
            // Only 2xx counts as sent, e.g. 302 or 404 counts as a failure.
            return status >= 200 && status < 300;
        } catch (IOException e) {
            // A network error counts as one failed attempt, the same as a bad status.
            return false;
        }
    }
}
