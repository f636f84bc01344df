/*
 * Static pass-throughs to MotionEvent pointer queries. A pointer's ID stays fixed during a gesture
 * while its index can change between events, so findPointerIndex maps an ID to the current index
 * that getX and getY take, giving -1 when the ID is absent.
 */
package app.sync;

import android.view.MotionEvent;

public class MotionEventHelper {
    MotionEventHelper() {
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }
}
