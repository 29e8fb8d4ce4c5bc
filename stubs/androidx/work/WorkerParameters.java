/*
 * Stand-in for androidx.work.WorkerParameters (androidx.work:work-runtime): what WorkManager passes
 * to the constructor of a worker it creates. The app's worker only hands it on to Worker, so it
 * carries nothing here.
 */
package androidx.work;

/**
 * Holds no id, input data or tags, which the real class carries.
 */
public final class WorkerParameters {
    public WorkerParameters() {
    }
}
