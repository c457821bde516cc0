/*
 * Scrolls a cyclic numeric wheel of items 0 to 9 three items forward from 8. It expects one start
 * event, one change per step including the wrap from 9 to 0, and a finish event at item 1, since 8
 * + 3 = 11 taken modulo 10 is 1.
 */
package paladin.com.qwigra.objects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import paladin.com.qwigra.AppTest;
import paladin.com.qwigra.objects.Wheel.OnWheelScrollListener;
import paladin.com.qwigra.objects.Wheel.WheelView;
import paladin.com.qwigra.objects.Wheel.adapters.NumericWheelAdapter;

public class WheelViewTest extends AppTest {
    @Test
    public void aCyclicWheelScrollsPastItsEndTellingEachChange() {
        WheelView wheel = new WheelView(context);
        wheel.setCyclic(true);
        wheel.setViewAdapter(new NumericWheelAdapter(context, 0, 9));
        // Set before any listener is added, so the move to 8 is not recorded.
        wheel.setCurrentItem(8);
        List<String> heard = new ArrayList<>();
        wheel.addChangingListener((w, from, to) -> heard.add(from + ">" + to));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
                heard.add("start");
            }

            public void onScrollingFinished(WheelView w) {
                heard.add("end at " + w.getCurrentItem());
            }
        });

        wheel.scroll(3, 500);
        // Gives the 500 ms scroll time to finish on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("start", "8>9", "9>0", "0>1", "end at 1"), heard);
    }
}
