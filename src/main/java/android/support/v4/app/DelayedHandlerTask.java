package android.support.v4.app;

/**
 * Runnable that pops the host's back stack; it holds no state besides the host.
 */
final class DelayedHandlerTask implements Runnable {
    private FragmentManagerImpl host;

    DelayedHandlerTask(FragmentManagerImpl actionMenuHost) {
        this.host = actionMenuHost;
    }

    @Override
    public final void run() {
        FragmentManagerImpl actionMenuHost = this.host;
        actionMenuHost.popBackStackState(this.host.mHost.getHandler(), null, -1, 0);
    }
}
