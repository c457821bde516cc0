/*
 * Text changes, size changes and a new maximum set a flag and request layout; onLayout then runs
 * the fit on the box minus the compound padding. The fit tries sizes from the maximum downward,
 * one pixel at a time. A size fits only if the wrapped text is no taller than the box and no
 * single word is wider than it.
 */
package paladin.com.qwigra.objects;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the maximum size down to the minimum, until the text fits its box.
 * Each change of size is reported to the resize listener. The fit is worked out again when the text or the
 * box changes.
 */
public class AutoResizeTextView extends TextView {

    public interface OnTextResizeListener {
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    private OnTextResizeListener mResizeListener;
    private float mMinTextSize;
    private float mMaxTextSize;
    /**
     * Set when the fit must be redone at the next layout; cleared only once resizeText actually
     * measures.
     */
    private boolean mNeedsResize = false;

    public AutoResizeTextView(Context context) {
        super(context);
        // The maximum starts at the size the view was created with, and the minimum starts at 0.
        mMaxTextSize = getTextSize();
    }

    public void setOnResizeListener(OnTextResizeListener listener) {
        mResizeListener = listener;
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        // Does not set mNeedsResize, so the new minimum is used at the next fit that something
        // else triggers.
        requestLayout();
    }

    public void setMaxTextSize(float maxTextSize) {
        mMaxTextSize = maxTextSize;
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            mNeedsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize)
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Empty text, or a box with no room, leaves the size unchanged and keeps the flag set, so
        // the fit is tried again at a later layout.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0)
            return;
        mNeedsResize = false;

        float size = mMaxTextSize;
        // Steps down one pixel at a time, floored at the minimum; with max 20 and min 12.5 it
        // tries 20, 19, … 13, then 12.5, and stops there even if the text still does not fit.
        while (size > mMinTextSize && !fits(text, size, width, height))
            size = Math.max(mMinTextSize, size - 1);

        float oldSize = getTextSize();
        // The listener hears only real changes, with the old and new sizes in pixels.
        if (size != oldSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (mResizeListener != null)
                mResizeListener.onTextResize(this, oldSize, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        // A copy of the view's paint is resized, so the trial sizes never touch the paint used for
        // drawing.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        // Wraps at the box width with the view's own line spacing, so the layout height is the
        // height the text would take.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height && fitsWords(text, paint, width);
    }

    private static boolean fitsWords(CharSequence text, TextPaint paint, int width) {
        // A word wider than the box would be broken mid-word by the layout, so it counts as not
        // fitting even when the height is fine.
        for (String word : text.toString().split("\\s+"))
            if (paint.measureText(word) > width)
                return false;
        return true;
    }
}
