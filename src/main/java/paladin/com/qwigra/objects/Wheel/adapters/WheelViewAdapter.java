package paladin.com.qwigra.objects.Wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView adapter interface. The adapter is used to provide items for
 * WheelView
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from Xml layout
     * file. When the View is inflated, the parent View (GridView,ListView...)
     * will apply layout parameters defined in Xml file. You should NOT supply
     * dataset index
     *
     * @param index       the position of item whose tag may be retrieved
     * @param cachedView  the old view to reuse if possible. Note: You should check that
     *                    this view is non-null and of an appropriate type before using.
     *                    If it is not possible to convert this view to display
     *                    correct data,this method can create a new view.
     * @param parent      the parent that this view will eventually be attached to
     * @return the Android View corresponding to the data at the specified
     * position.
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Return an empty View indicating end of wheel. For example: the end of
     * list or wheel.
     *
     * @param convertView the old view to reuse if possible. Note: You should check that
     *                    this view is non-null and of an appropriate type before using.
     *                    If it is not possible to convert this view to display
     *                    correct data,this method can create a new view.
     * @param parent      the parent that this view will eventually be attached to
     * @return the Android View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data
     * used by this adapter
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
