/*
 * Stand-in for androidx.lifecycle.LifecycleOwner (androidx.lifecycle:lifecycle-common): something with
 * a Lifecycle, such as ComponentActivity, that LiveData observers are bound to.
 */
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
