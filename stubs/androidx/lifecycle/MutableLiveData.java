/*
 * Stand-in for androidx.lifecycle.MutableLiveData (androidx.lifecycle:lifecycle-livedata-core): a
 * LiveData whose setValue (main thread) and postValue (any thread) are public.
 */
package androidx.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
