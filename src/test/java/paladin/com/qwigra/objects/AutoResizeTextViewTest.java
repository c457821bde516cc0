/*
 * Lays out an AutoResizeTextView at exactly 200 by 100 px with its text size bounded to 8 to 40
 * px. A short word keeps 40 px and fires no resize callback. A long word shrinks below 40 until
 * its measured width fits 200 px, and fires exactly one callback from 40 to the new size.
 */
package paladin.com.qwigra.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import paladin.com.qwigra.AppTest;

public class AutoResizeTextViewTest extends AppTest {
    /**
     * NATIVE graphics makes Robolectric measure text with real fonts, which the width check relies
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongTextShrinksUntilItFitsAShortOneKeepsTheMaximum() {
        AutoResizeTextView view = new AutoResizeTextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setMaxTextSize(40);
        view.setMinTextSize(8);
        List<float[]> heard = new ArrayList<>();
        view.setOnResizeListener((v, from, to) -> heard.add(new float[] {from, to}));

        view.setText("КОТ");
        layOut(view);
        assertEquals(40, view.getTextSize(), 0);
        assertTrue(heard.isEmpty());

        view.setText("ПЕРЕКВАЛИФИКАЦИЯ");
        layOut(view);
        float size = view.getTextSize();
        assertTrue(size + " should be below 40", size < 40);
        assertTrue(view.getPaint().measureText("ПЕРЕКВАЛИФИКАЦИЯ") <= 200);
        assertEquals(1, heard.size());
        assertEquals(40, heard.get(0)[0], 0);
        assertEquals(size, heard.get(0)[1], 0);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
    }
}
