/*
 * Appends trace text to a fixed file only while tracingEnabled is set; initTracing turns it on
 * exactly when the trace directory exists.
 */
package app.sync;

public final class Logger {

    public static boolean tracingEnabled = false;
    private static final String traceDirectory = "/acme_traces";
    private static final String traceName = traceDirectory + "/acme_trace.txt";

    public static synchronized void writeTrace(String trace) {
        if (tracingEnabled) {
            FileLogger.append(trace, traceName);
        }
    }

    public static void initTracing() {
        tracingEnabled = TrackingQueue.directoryExists(traceDirectory);
    }
}
