// Plain stand-in for android.arch.lifecycle.ViewModelStoreOwner (not served by any registry).
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
