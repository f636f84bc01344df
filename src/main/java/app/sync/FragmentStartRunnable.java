package app.sync;

/**
 * Each run flushes whatever actions the fragment manager has queued.
 */
final class FragmentStartRunnable implements Runnable {
    private ActionMenuHost fragmentManager;

    FragmentStartRunnable(ActionMenuHost fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void run() {
        this.fragmentManager.execPendingActions();
    }
}
