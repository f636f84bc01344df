/*
 * Runnable that puts the held ViewDragHelper into STATE_IDLE each time it runs, so that reset can
 * be posted for later.
 */
package android.support.v4.widget;

public final class IdleDragStateRunnable implements Runnable {
    private ViewDragHelper dragHelper;

    public IdleDragStateRunnable(ViewDragHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    public final void run() {
        dragHelper.setDragState(ViewDragHelper.STATE_IDLE);
    }
}
