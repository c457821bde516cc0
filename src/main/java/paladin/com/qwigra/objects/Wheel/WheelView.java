/*
 * One float position, measured in items, drives everything. Every movement, whether from
 * setCurrentItem, a drag or an animation frame, goes through setPosition. setPosition clamps the
 * position on a plain wheel, rounds it to the nearest item, and tells the change listeners when
 * that item differs. The scroll listeners bracket a gesture: startScrolling cancels any running
 * animation and fires started once, and finishScrolling snaps to a whole item and fires finished.
 * Drawing asks the adapter for the items around the rounded position, shifts them by the
 * fractional part, and reuses one cached view per on-screen slot.
 */
package paladin.com.qwigra.objects.Wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import paladin.com.qwigra.objects.Wheel.adapters.WheelViewAdapter;

/**
 * Vertical wheel picker. The adapter's item views are drawn in a column, the current item in the
 * middle on a darker band. The position is kept in items: the current item plus a fractional
 * offset while scrolling. scroll() animates it; a finger drag moves it and settles on release.
 */
public class WheelView extends View {
    /**
     * Row height in dp; itemHeight() turns it into pixels, used both for drawing and for
     * converting drag distance into items.
     */
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length of the snap to the nearest item after the finger lifts.
     */
    private static final int SETTLE_MS = 200;

    private WheelViewAdapter adapter;
    /**
     * Index of the item nearest pos, wrapped into range; on a cyclic wheel pos itself can run past
     * either end until a scroll finishes.
     */
    private int current = 0;
    private float pos = 0;
    private boolean cyclic = false;
    /**
     * True between startScrolling and finishScrolling, so started is sent only once even when a
     * drag interrupts an animation.
     */
    private boolean scrolling = false;
    private Interpolator interpolator;
    private ValueAnimator animator;
    private float lastTouchY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * One cached view per drawing slot, counted from the top slot and handed back to the adapter
     * for reuse.
     */
    private final List<View> itemViews = new ArrayList<>();
    private final Paint paint = new Paint();

    public WheelView(Context context) {
        super(context);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        itemViews.clear();
        // Re-applies the current index so it is clamped or wrapped to the new adapter's count;
        // with no items nothing changes.
        setCurrentItem(current);
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    /** Wraps the index into range on a cyclic wheel, clamps it otherwise. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0)
            return;
        // With 10 items, index 12 becomes 2 on a cyclic wheel and 9 otherwise.
        setPosition(cyclic ? wrap(index) : Math.max(0, Math.min(count - 1, index)));
        pos = current;
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator wheelInterpolator) {
        interpolator = wheelInterpolator;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Animates a scroll by the given number of items (positive goes to higher indices). */
    public void scroll(int items, int timeMs) {
        animateBy(items, timeMs, interpolator);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = count();
        // The double modulo keeps negative input in range: with 10 items, -3 % 10 is -3, plus 10
        // is 7, and 7 % 10 is 7. Callers check the count first, since a count of 0 would divide by
        // zero.
        return ((index % count) + count) % count;
    }

    private int itemHeight() {
        return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** Moves to a position in items; the nearest item becomes current and listeners hear it. */
    private void setPosition(float p) {
        int count = count();
        if (count == 0)
            return;
        // A plain wheel stops at the first and last item; a cyclic one lets pos grow without bound
        // and wraps only the item index.
        if (!cyclic)
            p = Math.max(0, Math.min(count - 1, p));
        pos = p;
        // Rounds to the nearest item, so pos 3.49 keeps item 3 and 3.5 moves to 4; listeners hear
        // the change halfway through a drag.
        int item = wrap(Math.round(p));
        if (item != current) {
            int old = current;
            current = item;
            for (OnWheelChangedListener l : changingListeners)
                l.onChanged(this, old, item);
        }
        invalidate();
    }

    private void startScrolling() {
        // The running animation loses its listeners before it is cancelled, so its end handler
        // does not finish a scroll that a new drag or scroll has taken over.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners)
                l.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        // Rounds to a whole item, then resets pos to the wrapped index, which brings a cyclic
        // wheel's pos back into 0..count-1.
        setPosition(Math.round(pos));
        pos = current;
        scrolling = false;
        for (OnWheelScrollListener l : scrollingListeners)
            l.onScrollingFinished(this);
    }

    private void animateBy(float items, int timeMs, Interpolator animInterpolator) {
        startScrolling();
        // Animates an offset from 0 to items and adds it to the starting position, so a scroll of
        // 3 from pos 2 passes through 2 to 5.
        final ValueAnimator anim = ValueAnimator.ofFloat(0, items);
        // A negative time becomes 0.
        anim.setDuration(Math.max(0, timeMs));
        if (animInterpolator != null)
            anim.setInterpolator(animInterpolator);
        final float start = pos;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition(start + (Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animator still registered may finish the scroll; one replaced by a
                // newer animation must not.
                if (animator == anim) {
                    animator = null;
                    finishScrolling();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once the wheel has it.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // A touch stops any animation in flight and carries on from the current fractional
                // position.
                startScrolling();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up brings the next items up from below.
                setPosition(pos + (lastTouchY - event.getY()) / itemHeight());
                // Each move is measured from the previous event, not from the down point, so it
                // adds only its own step; with 80 px rows, a 40 px move up adds 0.5 to pos.
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles to the nearest whole item, e.g. from pos 4.3 it animates by -0.3 over
                // SETTLE_MS. No interpolator is set, and finishScrolling fires when the animation
                // ends.
                animateBy(Math.round(pos) - pos, SETTLE_MS, null);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two rows of width and five rows of height, adjusted to the parent's
        // constraints.
        setMeasuredDimension(resolveSize(itemHeight() * 2, widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), ih = itemHeight();
        canvas.drawColor(Color.rgb(0xF4, 0xF4, 0xF4));
        paint.setColor(Color.rgb(0xC8, 0xCE, 0xD6));
        // A band one row high, centred vertically, marks the current item.
        canvas.drawRect(0, (h - ih) / 2f, w, (h + ih) / 2f, paint);
        int count = count();
        if (count == 0)
            return;
        // Covers half the height plus one extra row on each side; 400 px high with 80 px rows
        // gives 400/80/2+1 = 3, so k runs from -3 to 3.
        int half = h / ih / 2 + 1;
        int base = Math.round(pos);
        for (int k = -half; k <= half; k++) {
            int i = base + k;
            // On a plain wheel, slots past either end stay empty; on a cyclic one the index wraps.
            if (!cyclic && (i < 0 || i >= count))
                continue;
            int slot = k + half;
            // Grows the cache with null slots so get(slot) is valid; a null slot makes the adapter
            // build a new view.
            while (itemViews.size() <= slot)
                itemViews.add(null);
            View item = adapter.getItem(wrap(i), itemViews.get(slot), null);
            itemViews.set(slot, item);
            // Item views are not children of this view, so each is measured and laid out by hand
            // to one row before drawing.
            item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
            item.layout(0, 0, w, ih);
            canvas.save();
            // Places item i so its centre sits (i - pos) rows from the view's centre; at pos 4.25
            // item 4 is a quarter row above the centre and item 5 three quarters below.
            canvas.translate(0, h / 2f + (i - pos) * ih - ih / 2f);
            item.draw(canvas);
            canvas.restore();
        }
    }
}
