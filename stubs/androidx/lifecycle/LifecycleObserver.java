/*
 * Stand-in for androidx.lifecycle.LifecycleObserver / LifecycleEventObserver
 * (androidx.lifecycle:lifecycle-common). Unlike the library's event observer it is told the new
 * state of the owner rather than the event that led to it.
 */
package androidx.lifecycle;

public interface LifecycleObserver {
    void onStateChanged(LifecycleOwner source, Lifecycle.State state);
}
