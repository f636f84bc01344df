/*
 * Wraps android.os.Trace; each beginSection must be closed by endSection on the same thread.
 */
package app.sync;

import android.os.Trace;

public class TraceHelper {
    TraceHelper() {
    }

    public static void beginSection(String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
