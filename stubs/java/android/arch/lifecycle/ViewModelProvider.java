// Plain stand-in for android.arch.lifecycle.ViewModelProvider (not served by any registry): gives the store's
// ViewModel of a class, creating it with the factory the first time.
package android.arch.lifecycle;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore mStore;
    private final Factory mFactory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        mStore = store;
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // The library keys by canonical name and rejects local classes.
        String key = modelClass.getName();
        ViewModel viewModel = mStore.get(key);
        if (!modelClass.isInstance(viewModel)) {
            viewModel = mFactory.create(modelClass);
            mStore.put(key, viewModel);
        }
        return (T) viewModel;
    }
}
