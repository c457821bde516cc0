// Plain stand-in for android.arch.lifecycle.ViewModel (lifecycle-viewmodel 1.1.1, not served by any registry):
// only what the support library 28 classes call.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
