package paladin.com.qwigra.objects.Wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter for the whole numbers from min to max; item index 0 is min.
 */
public class NumericWheelAdapter extends TextWheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // The range includes both ends. For example, min 1 and max 10 give 10 items, and index 3
        // shows 4.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return String.valueOf(minValue + index);
    }
}
