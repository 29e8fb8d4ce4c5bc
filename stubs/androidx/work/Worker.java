/*
 * Stand-in for androidx.work.Worker (androidx.work:work-runtime): a worker whose work is the
 * synchronous doWork(). WorkManager calls doWork on the main looper, when the main looper's clock
 * reaches the run time; an exception thrown from doWork counts as failure.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract ListenableWorker.Result doWork();

    /**
     * Calls doWork on the caller's thread, whereas the real Worker runs it on a background
     * executor.
     */
    @Override
    final Result runWork() {
        return doWork();
    }
}
