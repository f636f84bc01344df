package app.sync;

import android.support.v4.widget.DrawerLayout;

/**
 * Runs a drawer task as a Runnable
 */
public final class DrawerTaskRunnable implements Runnable {
    private DrawerLayout.iF drawerTask;
    /**
     * The task is kept as given and passed unchanged to DrawerLayout.iF when run.
     */
    public DrawerTaskRunnable(DrawerLayout.iF task) {
        drawerTask = task;
    }
    @Override
    public final void run() {
        DrawerLayout.iF.___3(drawerTask);
    }
}
