/*
 * Subclasses supply only the item count and the text for an index. getItem and getEmptyItem both
 * reuse the cached view when it is a TextView, and otherwise build a new one with a fixed style.
 * Data set observers are kept in a list for registration and removal.
 */
package paladin.com.qwigra.objects.Wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the text adapters: each item is a centred dark TextView with the item's text.
 */
abstract class TextWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private final List<DataSetObserver> observers = new ArrayList<>();

    TextWheelAdapter(Context context) {
        this.context = context;
    }

    /** Text of the item at the given index. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The style is set only when the view is freshly built; a reused view keeps its look and
        // just gets new text.
        TextView view = textView(cachedView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        view.setText("");
        return view;
    }

    private TextView textView(View cachedView) {
        // Null, or any other kind of view, leads to a new TextView, so null can be passed on first
        // use.
        if (cachedView instanceof TextView)
            return (TextView) cachedView;
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Set in sp, so the size follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        view.setTextColor(Color.rgb(0x20, 0x20, 0x20));
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
