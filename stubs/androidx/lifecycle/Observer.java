/*
 * Stand-in for androidx.lifecycle.Observer (androidx.lifecycle:lifecycle-livedata-core): told each new
 * value of the LiveData it observes.
 */
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
