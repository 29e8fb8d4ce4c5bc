/*
 * Stand-in for androidx.work.WorkManager (androidx.work:work-runtime), in memory and on the main
 * looper's clock (android.os.Handler on Looper.getMainLooper(), SystemClock.uptimeMillis): unique
 * periodic work runs first after its initial delay and then every interval, each time by creating
 * the worker class by reflection with (Context, WorkerParameters) and calling it on the main looper,
 * so advancing the main looper's clock (as Robolectric tests do) runs it. While it runs its WorkInfo
 * is RUNNING, otherwise ENQUEUED. success or failure starts the next period; retry runs it again
 * after a back-off of 30 s doubling with each attempt (at most 5 hours). When the constraints are not
 * met at run time they are checked again every minute. Enqueuing a unique name again follows the
 * ExistingPeriodicWorkPolicy, so a name never has two schedules. Nothing is kept across processes;
 * one instance per application context (a new application context, as in each Robolectric test,
 * gets a new instance and the old one's schedules are dropped).
 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class WorkManager {
    private static final String TAG = "WorkManager";
    private static final long BACKOFF_MILLIS = 30 * 1000L;
    private static final long MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L;
    private static final long CONSTRAINT_CHECK_MILLIS = 60 * 1000L;

    private static WorkManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Work> uniqueWork = new HashMap<>();
    private final Map<UUID, Work> workById = new HashMap<>();
    private final Map<UUID, MutableLiveData<WorkInfo>> liveDataById = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.context != appContext) {
            if (sInstance != null) {
                sInstance.handler.removeCallbacksAndMessages(null);
            }
            sInstance = new WorkManager(appContext);
        }
        return sInstance;
    }

    public synchronized void enqueueUniquePeriodicWork(final String uniqueWorkName, final ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy,
            final PeriodicWorkRequest periodicWork) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enqueueUniquePeriodicWork(uniqueWorkName, existingPeriodicWorkPolicy, periodicWork);
                }
            });
            return;
        }
        Work existing = uniqueWork.get(uniqueWorkName);
        if (existing != null) {
            if (existingPeriodicWorkPolicy == ExistingPeriodicWorkPolicy.KEEP) {
                return;
            }
            if (existingPeriodicWorkPolicy == ExistingPeriodicWorkPolicy.UPDATE) {
                existing.request = periodicWork;
                schedule(existing, existing.periodStart + existing.currentDelay());
                return;
            }
            handler.removeCallbacks(existing.runnable);
            setState(existing, WorkInfo.State.CANCELLED);
        }
        Work work = new Work(periodicWork);
        uniqueWork.put(uniqueWorkName, work);
        workById.put(work.id, work);
        setState(work, WorkInfo.State.ENQUEUED);
        schedule(work, work.periodStart + work.currentDelay());
    }

    public synchronized LiveData<WorkInfo> getWorkInfoByIdLiveData(final UUID id) {
        MutableLiveData<WorkInfo> liveData = liveDataById.get(id);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            liveDataById.put(id, liveData);
            // Unknown ids give null, as the library's query does.
            Work work = workById.get(id);
            WorkInfo info = work == null ? null : new WorkInfo(work.state);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                liveData.setValue(info);
            } else {
                liveData.postValue(info);
            }
        }
        return liveData;
    }

    private void schedule(Work work, long uptimeMillis) {
        handler.removeCallbacks(work.runnable);
        handler.postAtTime(work.runnable, uptimeMillis);
    }

    private void setState(Work work, WorkInfo.State state) {
        work.state = state;
        MutableLiveData<WorkInfo> liveData = liveDataById.get(work.id);
        if (liveData != null) {
            liveData.setValue(new WorkInfo(state));
        }
    }

    private void run(Work work) {
        if (work.state == WorkInfo.State.CANCELLED) {
            return;
        }
        PeriodicWorkRequest request = work.request;
        if (!request.constraints.areMet(context)) {
            // Polled each minute; the library runs the work once its trackers see the constraints
            // met.
            schedule(work, SystemClock.uptimeMillis() + CONSTRAINT_CHECK_MILLIS);
            return;
        }
        setState(work, WorkInfo.State.RUNNING);
        ListenableWorker.Result result;
        try {
            ListenableWorker worker = request.workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters());
            result = worker.runWork();
        } catch (Exception e) {
            Log.e(TAG, "Work " + work.id + " (" + request.workerClass.getName() + ") failed", e);
            result = ListenableWorker.Result.failure();
        }
        if (work.state == WorkInfo.State.CANCELLED) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (result instanceof ListenableWorker.Result.Retry) {
            work.runAttemptCount++;
            long backoff = Math.min(BACKOFF_MILLIS << Math.min(work.runAttemptCount - 1, 30), MAX_BACKOFF_MILLIS);
            setState(work, WorkInfo.State.ENQUEUED);
            schedule(work, now + backoff);
        } else {
            work.runAttemptCount = 0;
            work.periodCount++;
            work.periodStart = now;
            setState(work, WorkInfo.State.ENQUEUED);
            schedule(work, now + work.currentDelay());
        }
    }

    private final class Work {
        final UUID id;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WorkManager.this.run(Work.this);
            }
        };
        PeriodicWorkRequest request;
        WorkInfo.State state;
        long periodStart = SystemClock.uptimeMillis();
        int periodCount;
        int runAttemptCount;

        Work(PeriodicWorkRequest request) {
            this.id = request.getId();
            this.request = request;
        }

        /** The wait from the start of the current period: the initial delay before the first run. */
        long currentDelay() {
            return periodCount == 0 ? request.initialDelayMillis : request.intervalMillis;
        }
    }
}
