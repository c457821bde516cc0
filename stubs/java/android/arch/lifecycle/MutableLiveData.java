// Plain stand-in for android.arch.lifecycle.MutableLiveData (lifecycle-livedata 1.1.1, not served by any registry):
// a value holder that hands each new value to its observers; the owner's lifecycle is not followed.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class MutableLiveData<T> {
    private final List<Observer<? super T>> mObservers = new ArrayList<>();

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        mObservers.add(observer);
        if (mObservers.size() == 1)
            onActive();
    }

    public void removeObserver(Observer<? super T> observer) {
        if (mObservers.remove(observer) && mObservers.isEmpty())
            onInactive();
    }

    /**
     * Unlike LiveData, this keeps no value and skips the main-thread check.
     */
    public void setValue(T value) {
        for (Observer<? super T> observer : new ArrayList<>(mObservers))
            observer.onChanged(value);
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
