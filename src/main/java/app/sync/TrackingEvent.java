/*
 * Plain data holder; every field is package-private and set by the code that queues the event.
 */
package app.sync;

import java.util.Hashtable;

/**
 * One analytics event waiting in a TrackingQueue.
 */
final class TrackingEvent {
    String actionName;
    String url;
    Hashtable customVariables;
    long generationTime;
    long timestamp;
}
