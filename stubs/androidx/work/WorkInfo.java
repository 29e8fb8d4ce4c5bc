/*
 * Stand-in for androidx.work.WorkInfo (androidx.work:work-runtime): the state of one work request.
 * Periodic work is ENQUEUED between runs, RUNNING during one, and CANCELLED once it is replaced.
 */
package androidx.work;

public final class WorkInfo {
    public enum State {
        ENQUEUED, RUNNING, CANCELLED
    }

    private final State state;

    WorkInfo(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
