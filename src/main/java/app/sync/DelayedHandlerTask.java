package app.sync;

/**
 * Runnable that refreshes the host's menu; it holds no state besides the host.
 */
final class DelayedHandlerTask implements Runnable {
    private ActionMenuHost host;

    DelayedHandlerTask(ActionMenuHost actionMenuHost) {
        this.host = actionMenuHost;
    }

    @Override
    public final void run() {
        ActionMenuHost actionMenuHost = this.host;
        this.host.rootView.getHandler();
        actionMenuHost.updateMenu(null, -1, 0);
    }
}
