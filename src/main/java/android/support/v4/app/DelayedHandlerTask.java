package android.support.v4.app;

/**
 * Runnable that pops the host's back stack; it holds no state besides the host.
 */
final class DelayedHandlerTask implements Runnable {
    private FragmentManagerImpl host;

    DelayedHandlerTask(FragmentManagerImpl host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.popBackStackState(this.host.mHost.getHandler(), null, -1, 0);
    }
}
