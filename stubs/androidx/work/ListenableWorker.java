/*
 * Stand-in for androidx.work.ListenableWorker (androidx.work:work-runtime): the base of the workers
 * that WorkManager creates (by reflection, with the constructor (Context, WorkerParameters)) and
 * runs. Result tells WorkManager how a run ended: success or failure (periodic work then waits for
 * its next period) or retry (run again after a back-off).
 */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        // workerParams is dropped; the library keeps it for the worker's id, input data and
        // attempt count.
        this.appContext = appContext;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    /** Runs the work once; WorkManager calls it on the main looper. */
    abstract Result runWork();

    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        public static Result retry() {
            return new Retry();
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass();
        }

        @Override
        public int hashCode() {
            return getClass().getName().hashCode();
        }

        static final class Success extends Result {
            @Override
            public String toString() {
                return "Success";
            }
        }

        static final class Failure extends Result {
            @Override
            public String toString() {
                return "Failure";
            }
        }

        static final class Retry extends Result {
            @Override
            public String toString() {
                return "Retry";
            }
        }
    }
}
