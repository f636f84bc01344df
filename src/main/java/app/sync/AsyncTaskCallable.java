package app.sync;

import android.os.Process;
import android.support.v4.content.ModernAsyncTask;

/**
 * 异步Callable
 */
public final class AsyncTaskCallable extends ModernAsyncTask.if_ {
    private ModernAsyncTask task;

    public AsyncTaskCallable(ModernAsyncTask task) {
        super((byte) 0);
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Object call() {
        // 标记任务已被调用
        ModernAsyncTask.___5(task).set(true);
        // Worker threads run at background priority so the task does not compete with the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return ModernAsyncTask.___3(task, task.___7());
    }
}
