/*
 * Stand-in for androidx.work.PeriodicWorkRequest (androidx.work:work-runtime): a worker class run
 * every interval (at least 15 minutes, as in the library) after an initial delay, under constraints,
 * with a random id.
 */
package androidx.work;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {
    public static final long MIN_PERIODIC_INTERVAL_MILLIS = 15 * 60 * 1000L;

    private final UUID id;
    final Class<? extends ListenableWorker> workerClass;
    final long intervalMillis;
    final long initialDelayMillis;
    final Constraints constraints;

    PeriodicWorkRequest(Builder builder) {
        id = UUID.randomUUID();
        workerClass = builder.workerClass;
        intervalMillis = builder.intervalMillis;
        initialDelayMillis = builder.initialDelayMillis;
        constraints = builder.constraints;
    }

    public UUID getId() {
        return id;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final long intervalMillis;
        private long initialDelayMillis;
        private Constraints constraints = new Constraints.Builder().build();

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
            this.workerClass = workerClass;
            // A shorter interval is raised to the 15-minute minimum without notice, whereas the
            // library logs a warning when it does this.
            this.intervalMillis = Math.max(repeatIntervalTimeUnit.toMillis(repeatInterval), MIN_PERIODIC_INTERVAL_MILLIS);
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            this.initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
