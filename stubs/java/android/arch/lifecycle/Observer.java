// Plain stand-in for android.arch.lifecycle.Observer (lifecycle-livedata 1.1.1, not served by any registry).
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
