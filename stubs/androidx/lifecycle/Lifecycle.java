/*
 * Stand-in for androidx.lifecycle.Lifecycle together with LifecycleRegistry
 * (androidx.lifecycle:lifecycle-common / lifecycle-runtime): the state of one owner, moved by the
 * owner with setCurrentState, which tells every observer. An observer added later is told the
 * current state at once. Used on the main thread only.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Lifecycle {
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;

    public Lifecycle(LifecycleOwner owner) {
        this.owner = owner;
    }

    public State getCurrentState() {
        return state;
    }

    public void setCurrentState(State newState) {
        if (state == newState || state == State.DESTROYED) {
            return;
        }
        // Observers get only the end state; the library's registry also sends each state between.
        state = newState;
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            if (observers.contains(observer)) {
                observer.onStateChanged(owner, newState);
            }
        }
        if (newState == State.DESTROYED) {
            observers.clear();
        }
    }

    public void addObserver(LifecycleObserver observer) {
        if (observers.contains(observer)) {
            return;
        }
        if (state != State.DESTROYED) {
            observers.add(observer);
        }
        observer.onStateChanged(owner, state);
    }

    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }
}
