/*
 * Stand-in for androidx.work.ExistingPeriodicWorkPolicy (androidx.work:work-runtime 2.8+): what
 * WorkManager.enqueueUniquePeriodicWork does when work of the same unique name is already enqueued.
 * KEEP leaves the existing work as it is; REPLACE cancels it and enqueues the new request; UPDATE
 * keeps the existing work (its id and the start of its current period) and gives it the new
 * request's worker class, interval, initial delay and constraints.
 */
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    REPLACE, KEEP, UPDATE
}
