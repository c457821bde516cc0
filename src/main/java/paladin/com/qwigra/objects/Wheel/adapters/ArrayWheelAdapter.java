package paladin.com.qwigra.objects.Wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter for an array; each item shows its element's toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends TextWheelAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // Count is the array length; a null array throws.
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null element throws a NullPointerException.
        return items[index].toString();
    }
}
