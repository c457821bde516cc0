/*
 * Restarts a TimerView half a second after starting it and expects only ticks 1 and 2 in the next
 * two seconds, so a second StartTimer replaces the running count rather than adding a second one.
 */
package paladin.com.qwigra.objects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import paladin.com.qwigra.AppTest;

public class TimerViewTest extends AppTest {
    @Test
    public void startingAgainTicksOncePerSecond() {
        TimerView timer = new TimerView(context);
        List<Integer> ticks = new ArrayList<>();
        timer.StartTimer(10, null, ticks::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        timer.StartTimer(10, null, ticks::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(1, 2), ticks);
    }
}
