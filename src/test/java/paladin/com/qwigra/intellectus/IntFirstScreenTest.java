/*
 * Plays the Intellectus screen under Robolectric. start() opens game 3 and waits for the first
 * question. answer() checks each question and its three answers, which may be shown in any order,
 * and clicks the button that carries the chosen one. One run answers right, wrong, right and
 * follows the summary screen to the results, another answers every question wrongly, and a third
 * test round-trips a theme through a Parcel.
 */
package paladin.com.qwigra.intellectus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import paladin.com.qwigra.AppTest;
import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.R;

public class IntFirstScreenTest extends AppTest {
    /**
     * Built with the same game number 3 that start() passes to startGame.
     */
    private final IntTheme theme = firstQuest(3, IntTheme.class);
    private final int[] buttons = {R.id.intAnswerButton0, R.id.intAnswerButton1, R.id.intAnswerButton2};

    @Test
    public void aThemeKeepsItsActiveFlagThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        theme.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at what was just written rather than at its end.
        parcel.setDataPosition(0);
        // Holds only if the theme under test is active.
        assertEquals(1, IntTheme.CREATOR.createFromParcel(parcel).getActive());
    }

    @Test
    public void rightAnswersAreMarkedAndScoreThePointsEach() {
        IntFirstScreen game = start();
        game.findViewById(R.id.btnIntThemeInfo).performClick();
        game.getFragmentManager().executePendingTransactions();
        // The theme info button opens a fragment tagged "dialog" whose rules text must be the
        // theme's info text.
        TextView info = game.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.txtFragmentGameRules);
        assertEquals(theme.getInfoText(), info.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        answer(game, 0, true);
        answer(game, 1, false);
        answer(game, 2, true);

        IntSecondScreen summary = next(game, IntSecondScreen.class);
        // Two right answers out of three. The count's word form changes with the number, as the
        // zero-count test shows.
        assertEquals("Вы ответили правильно на 2 вопроса", text(summary, R.id.txtIntCorrectAnswersCount));
        LinearLayout answers = summary.findViewById(R.id.IntSecondCorrectAnswers);
        assertEquals(theme.getQuestion(0).getAnsRight(), ((Button) answers.getChildAt(0)).getText().toString());
        assertMarkedRight((Button) answers.getChildAt(0), true);
        Button wrong = (Button) answers.getChildAt(1);
        // The summary lists a wrongly answered question by the answer given, and answer() always
        // takes that answer from getAnsWrong1.
        assertEquals(theme.getQuestion(1).getAnsWrong1(), wrong.getText().toString());
        assertMarkedRight(wrong, false);
        // Pressing a wrong answer shows the right one with the right-answer background. Releasing
        // puts back the wrong answer and its background.
        wrong.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(theme.getQuestion(1).getAnsRight(), wrong.getText().toString());
        assertMarkedRight(wrong, true);
        wrong.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(theme.getQuestion(1).getAnsWrong1(), wrong.getText().toString());
        assertMarkedRight(wrong, false);

        summary.findViewById(R.id.intContinue).performClick();
        // Two right answers give 60 points.
        assertEquals("60", text(next(summary, CommonGameResults.class), R.id.txtPoints));
    }

    @Test
    public void noRightAnswerLoses() {
        IntFirstScreen game = start();
        for (int q = 0; q < theme.getQuestsCount(); q++)
            answer(game, q, false);
        IntSecondScreen summary = next(game, IntSecondScreen.class);
        assertEquals("Вы ответили правильно на 0 вопросов", text(summary, R.id.txtIntCorrectAnswersCount));
        summary.findViewById(R.id.intContinue).performClick();
        // With every answer wrong, the results screen shows the txtYouLoose view.
        assertNotNull(next(summary, CommonGameResults.class).findViewById(R.id.txtYouLoose));
    }

    private IntFirstScreen start() {
        IntFirstScreen game = startGame(IntFirstScreen.class, 3);
        waitUntil("ins_get_theme_quests", () -> !text(game, R.id.txtIntQuestion).isEmpty());
        assertEquals(theme.getName(), text(game, R.id.txtIntThemeName));
        return game;
    }

    private void answer(IntFirstScreen game, int q, boolean right) {
        IntQuest quest = theme.getQuestion(q);
        assertEquals(quest.getQuest(), text(game, R.id.txtIntQuestion));
        // Compared as sets, since the screen may place the three answers on the buttons in any
        // order.
        assertEquals(new HashSet<>(Arrays.asList(quest.getAnsRight(), quest.getAnsWrong1(), quest.getAnsWrong2())),
                new HashSet<>(Arrays.asList(text(game, buttons[0]), text(game, buttons[1]), text(game, buttons[2]))));
        String choice = right ? quest.getAnsRight() : quest.getAnsWrong1();
        // Clicks the first button showing the chosen answer; the set check above makes sure one
        // does.
        for (int b : buttons)
            if (text(game, b).equals(choice)) {
                game.findViewById(b).performClick();
                return;
            }
    }

    private static void assertMarkedRight(Button b, boolean right) {
        // Checks the resource the background was created from, through Robolectric's drawable
        // shadow, rather than its pixels.
        assertEquals(right ? R.drawable.backgound_button_int_first_screen_active : R.drawable.backgound_button_int_second_screen_wrong,
                shadowOf(b.getBackground()).getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
