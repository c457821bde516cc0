package paladin.com.qwigra.objects;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard: after each layout the content view is given the height
 * of the window's visible frame, which shrinks while the keyboard is open.
 */
public class AndroidBug5497Workaround {

    private final View mContent;
    private int mVisibleHeight;

    public static void assistActivity(Activity activity) {
        // The global layout listener holds the new object, so nothing here needs to keep a
        // reference.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // Reads the activity's own layout, so this must run after setContentView; otherwise
        // getChildAt(0) is null.
        mContent = frame.getChildAt(0);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom - visible.top;
        // Zero heights and unchanged heights are skipped. Setting the height causes another layout
        // pass, and the equality check keeps that pass from resizing again.
        if (height > 0 && height != mVisibleHeight) {
            mVisibleHeight = height;
            mContent.getLayoutParams().height = height;
            mContent.requestLayout();
        }
    }
}
