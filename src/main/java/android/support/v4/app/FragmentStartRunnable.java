/*
 * Runnable that makes the stored fragment manager execute its queued pending actions when run.
 */
package android.support.v4.app;

final class FragmentStartRunnable implements Runnable {
    private FragmentManagerImpl fragmentManager;

    FragmentStartRunnable(FragmentManagerImpl fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void run() {
        this.fragmentManager.execPendingActions();
    }
}
