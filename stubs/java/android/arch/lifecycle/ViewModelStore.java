// Plain stand-in for android.arch.lifecycle.ViewModelStore (not served by any registry): keeps the ViewModels of
// one owner and clears them with it.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> mMap = new HashMap<>();

    final ViewModel get(String key) {
        return mMap.get(key);
    }

    final void put(String key, ViewModel viewModel) {
        // Unlike the library, a replaced model is not cleared here.
        mMap.put(key, viewModel);
    }

    public final void clear() {
        for (ViewModel vm : mMap.values())
            vm.onCleared();
        mMap.clear();
    }
}
