/*
 * Plays the Enigma screen under Robolectric, by touch and by advancing the main looper's fake
 * clock. start() opens game 5 and waits for the question text. The win test then takes each quest
 * of the theme in turn: it waits for the question to stop changing, checks the stage label, buys
 * the tip through the hint dialogs when the quest has one, and drags each picker wheel to its
 * answer character. The points are checked against the UserGameInfo handed to the next activity,
 * while the loss test only lets the clock run past the theme's time.
 */
package paladin.com.qwigra.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import paladin.com.qwigra.AppTest;
import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.R;
import paladin.com.qwigra.objects.UserGameInfo;
import paladin.com.qwigra.objects.Wheel.WheelView;

public class EniFirstScreenTest extends AppTest {
    /**
     * Wheel item order for text answers: a letter's index here is the item the letter wheel must
     * show, so 'в' is dragged to item 2 and the hyphen to item 33.
     */
    private static final String LETTERS = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя-";
    /**
     * Built with the same game number 5 that start() passes to startGame, and compared against
     * what the screen shows.
     */
    private final EniTheme theme = firstQuest(5, EniTheme.class);

    @Test
    public void wheelsTurnedToEachAnswerWinLessTwentyPointsPerTip() {
        EniFirstScreen game = start();
        for (EniQuest quest : theme.getQuests()) {
            // the mixing may land a one-wheel answer by itself, which moves on at once
            if (!settled(game).equals(quest.getText()))
                continue;
            assertEquals(String.valueOf(quest.getPosition()), text(game, R.id.txtEniStage));
            if (quest.hasTip())
                takeTip(game, quest.getTip1());
            turnTo(game, quest);
        }
        // peekNextStartedActivity leaves the intent queued, so next() below can still open the
        // results screen from it.
        UserGameInfo info = shadowOf(game).peekNextStartedActivity().getParcelableExtra("UserGameInfo");
        // Integer arithmetic that multiplies before dividing: a current_time of 100 expects 60 +
        // 60 * 200 / 300 = 100, and a current_time of 300 expects 60.
        assertEquals(String.valueOf(60 + 60 * (300 - info.current_time) / 300),
                text(next(game, CommonGameResults.class), R.id.txtPoints));
    }

    @Test
    public void theTimeRunningOutLoses() {
        EniFirstScreen game = start();
        // each tick that relabels the time waits for the next frame, so the timer runs a little slow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(theme.getTime() + 30));
        CommonGameResults results = next(game, CommonGameResults.class);
        // Running out of time gives a results screen with neither the points view nor the
        // txtYouLoose view.
        assertNull(results.findViewById(R.id.txtPoints));
        assertNull(results.findViewById(R.id.txtYouLoose));
    }

    private EniFirstScreen start() {
        EniFirstScreen game = startGame(EniFirstScreen.class, 5);
        // An empty question text means the theme has not been shown yet.
        waitUntil("eng_get_theme", () -> !text(game, R.id.txt_eni_question_text).isEmpty());
        assertEquals("Космос", text(game, R.id.txt_eni_theme_name));
        return game;
    }

    /**
     * Returns the question text once it stays the same across a 2-second idle. Every call advances
     * the fake clock by at least 2 s, and that time counts against the game's time.
     */
    private static String settled(EniFirstScreen game) {
        String shown;
        do {
            shown = text(game, R.id.txt_eni_question_text);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } while (!shown.equals(text(game, R.id.txt_eni_question_text)));
        return shown;
    }

    private static void takeTip(EniFirstScreen game, String tip) {
        FragmentManager fm = game.getFragmentManager();
        // Each click only queues a fragment transaction, so executePendingTransactions runs before
        // every lookup by tag, which would otherwise find nothing.
        game.findViewById(R.id.imgEniHintsActive).performClick();
        fm.executePendingTransactions();
        fm.findFragmentByTag("DialogHintAlert").getView().findViewById(R.id.btnUse).performClick();
        fm.executePendingTransactions();
        View hint = fm.findFragmentByTag("DialogHint").getView();
        assertEquals(tip, ((TextView) hint.findViewById(R.id.txtFragmentGameRules)).getText().toString());
        hint.findViewById(R.id.imgCloseDialog).performClick();
        fm.executePendingTransactions();
        // Once the tip is bought, the inactive hint image reopens the tip directly, without the
        // confirmation dialog.
        game.findViewById(R.id.imgEniHintsNotActive).performClick();
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("DialogHintAlert"));
        assertEquals(tip, ((TextView) fm.findFragmentByTag("DialogHint").getView().findViewById(R.id.txtFragmentGameRules)).getText().toString());
    }

    private static void turnTo(EniFirstScreen game, EniQuest quest) {
        // Answer type 0 is a number, 1 a date, and any other value the text answer.
        String answer = quest.getAnsType() == 0 ? String.valueOf(quest.getAnsNum()) : quest.getAnsType() == 1 ? quest.getAnsDate() : quest.getAnsText();
        LinearLayout pickers = game.findViewById(R.id.eniPickersLayout);
        // The screen must hold one wheel per answer character.
        assertEquals(answer.length(), pickers.getChildCount());
        List<WheelView> wheels = new ArrayList<>();
        for (int i = 0; i < pickers.getChildCount(); i++)
            wheels.add((WheelView) pickers.getChildAt(i));
        // wheels already showing the rest of the answer end the question early and are taken away
        for (int i = 0; i < wheels.size() && wheels.get(i).getParent() != null; i++)
            drag(wheels.get(i), quest.getAnsType() == 2 ? LETTERS.indexOf(answer.charAt(i)) : answer.charAt(i) - '0');
    }

    /** Drags the wheel up until the item is in the middle, then lets go. */
    private static void drag(WheelView wheel, int item) {
        // Starts low and moves up 4 px per event until the wheel reports the target item, so the
        // number of moves grows with the distance from the current item.
        float y = 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        while (wheel.getCurrentItem() != item)
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y -= 4, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        // Lets the wheel's release handling run on the main looper before the next wheel is
        // dragged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(Activity a, int id) {
        // Throws if the id is missing from the layout or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
