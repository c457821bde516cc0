/*
 * Plays the Abrakadabra game end to end on the first quest of game 1, with AppTest providing the
 * setup. solveFirstQuest unscrambles every row of letters on the first screen and moves to the
 * second screen. There the tests check the shown phrase and question, click an answer button by
 * its text, and read the results screen. A third test checks AbrQuest's phrase cleanup directly,
 * without any screen.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import paladin.com.qwigra.abrakadabra.AbrFirstScreen;
import paladin.com.qwigra.abrakadabra.AbrSecondScreen;
import paladin.com.qwigra.objects.AbrQuest;

public class AbrakadabraTest extends AppTest {
    /**
     * Quest data for game 1 read as a Gson object; its phrase, quest, ans_correct and ans_bad
     * fields drive the assertions.
     */
    private final JsonObject quest = firstQuest(1, JsonObject.class);

    @Test
    public void unscrambledPhraseAndTheRightAnswerWin() {
        // Lets 30 seconds of main-looper time pass on the first screen before it is solved.
        AbrSecondScreen second = solveFirstQuest(30);
        // The second screen shows the phrase upper-cased and the question unchanged.
        assertEquals(quest.get("phrase").getAsString().toUpperCase(), text(second, R.id.abrSecPhrase));
        assertEquals(quest.get("quest").getAsString(), text(second, R.id.abrSecQuest));

        answer(second, quest.get("ans_correct").getAsString());
        CommonGameResults results = next(second, CommonGameResults.class);
        assertEquals("87", text(results, R.id.txtPoints));
        assertEquals("баллов", text(results, R.id.txtPointsLabel));
    }

    @Test
    public void wrongAnswerLoses() {
        AbrSecondScreen second = solveFirstQuest(0);
        answer(second, quest.get("ans_bad").getAsString());
        CommonGameResults results = next(second, CommonGameResults.class);
        // Only the presence of the lose view is checked, not its text or any points.
        assertNotNull(results.findViewById(R.id.txtYouLoose));
    }

    @Test
    public void phraseIsSplitIntoUpperCaseWordsWithoutPunctuation() {
        AbrQuest abr = new AbrQuest();
        // Mixed case, commas, a dash, a double space and an exclamation mark: all punctuation is
        // dropped and runs of spaces collapse to one.
        abr.phrase = "Без труда, не вытащишь  рыбку - из пруда!";
        assertEquals("БЕЗ ТРУДА НЕ ВЫТАЩИШЬ РЫБКУ ИЗ ПРУДА", abr.getWorkedPhrase());
        assertArrayEquals(new String[]{"БЕЗ", "ТРУДА", "НЕ", "ВЫТАЩИШЬ", "РЫБКУ", "ИЗ", "ПРУДА"}, abr.getWords());
    }

    /** Plays a new user's first quest: taps each row's first letter, then the keys in the word's order. */
    private AbrSecondScreen solveFirstQuest(int secondsBefore) {
        AbrFirstScreen first = startGame(AbrFirstScreen.class, 1);
        ViewGroup content = first.findViewById(R.id.AbrFirstScreenContentView);
        // Waits for the quest reply, which shows up as rows appearing in the content view.
        waitUntil("abr_get_quest", () -> content.getChildCount() > 0);
        // Advances the main looper's clock, so the first screen's timers run as if that much time
        // had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsBefore));

        // Words not yet matched; each row removes the word it solves, so repeated anagrams are
        // matched only once each.
        List<String> words = new ArrayList<>(Arrays.asList(quest.get("phrase").getAsString().toUpperCase().split(" ")));
        int rows = content.getChildCount();
        for (int r = 0; r < rows; r++) {
            ViewGroup row = (ViewGroup) content.getChildAt(r);
            StringBuilder shuffled = new StringBuilder();
            for (int i = 0; i < row.getChildCount(); i++)
                shuffled.append(((Button) row.getChildAt(i)).getText());
            // A row's buttons hold one word's letters in shuffled order, so the word is found by
            // comparing sorted letters; get() throws if no word matches, which fails the test.
            String word = words.stream().filter(w -> sorted(w).equals(sorted(shuffled.toString()))).findFirst().get();
            words.remove(word);
            // Tapping the row's first letter selects that row for input.
            row.getChildAt(0).performClick();
            // The keyboard is the view right after the last row.
            ViewGroup keyboard = (ViewGroup) content.getChildAt(rows);
            // For each letter the first matching key is tapped and the break stops the search, so
            // each letter is exactly one tap.
            for (char c : word.toCharArray())
                for (int k = 0; k < keyboard.getChildCount(); k++)
                    if (((Button) keyboard.getChildAt(k)).getText().toString().equals(String.valueOf(c))) {
                        keyboard.getChildAt(k).performClick();
                        break;
                    }
        }
        return next(first, AbrSecondScreen.class);
    }

    /**
     * Sorted letters as an anagram key: two words match when their sorted letters are equal.
     */
    private static String sorted(String word) {
        char[] chars = word.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    private static void answer(AbrSecondScreen second, String answer) {
        // Clicks whichever of the two answer buttons shows the given answer, ignoring case; if
        // neither matches, nothing is clicked.
        for (int id : new int[]{R.id.abrSecButtonTop, R.id.AbrSecButtonBottom})
            if (text(second, id).equalsIgnoreCase(answer))
                second.findViewById(id).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
