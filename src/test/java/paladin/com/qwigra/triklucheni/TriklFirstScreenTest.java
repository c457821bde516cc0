/*
 * Plays the Trikluchenie screen under Robolectric. solveThreeStages() opens game 4 and waits for
 * the word list. For each of three stages it checks the shown words, types the stage keyword and
 * checks that the stage's key turns coloured, and both tests build on it. The win test waits for
 * the hint area, takes two hints and types the rest of the main word. The loss test takes all
 * three hints, checks that a used hint opens no second alert, and lets the clock run out.
 */
package paladin.com.qwigra.triklucheni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import paladin.com.qwigra.AppTest;
import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.R;
import paladin.com.qwigra.objects.AutoResizeTextView;
import paladin.com.qwigra.objects.DialogHintAlert;

public class TriklFirstScreenTest extends AppTest {
    /**
     * Built with the same game number 4 that solveThreeStages() passes to startGame.
     */
    private final TriklWords quest = firstQuest(4, TriklWords.class);
    private final int[] keys = {R.id.trikl_gray_key_1, R.id.trikl_gray_key_2, R.id.trikl_gray_key_3};
    /**
     * Only the first two stages have a keyword label, so the third stage skips that check.
     */
    private final int[] keyWords = {R.id.txt_trikl_key_1, R.id.txt_trikl_key_2};

    @Test
    public void keywordsLightTheKeysAndTheMainWordWinsLessTwentyPointsPerHint() {
        TriklFirstScreen game = solveThreeStages();
        // The hint area is checked only after 90 s of fake time.
        idleFor(90);
        assertEquals(View.VISIBLE, game.findViewById(R.id.trikl_hints).getVisibility());
        acceptHint(game, R.id.txt_trikl_get_hint, R.string.trikl_tip_1_text);
        LinearLayout keypad = game.findViewById(R.id.trikl_keypad);
        assertEquals(View.VISIBLE, keypad.getChildAt(1).getVisibility());
        acceptHint(game, R.id.trikl_small_key_2, R.string.trikl_tip_2_text);
        EditText edit = game.findViewById(R.id.txt_trikl_text_edit);
        // After the second hint the field already holds the main word's first letter, so only the
        // rest is typed.
        assertEquals("м", edit.getText().toString());
        type(game, "оре");

        CommonGameResults results = next(game, CommonGameResults.class);
        // Two hints taken; the results screen shows 30 points.
        assertEquals("30", ((TextView) results.findViewById(R.id.txtPoints)).getText().toString());
    }

    @Test
    public void theThirdHintShowsTheLastLetterAndTheTimeRunningOutLoses() {
        TriklFirstScreen game = solveThreeStages();
        acceptHint(game, R.id.trikl_small_key_1, R.string.trikl_tip_1_text);
        acceptHint(game, R.id.trikl_small_key_2, R.string.trikl_tip_2_text);
        acceptHint(game, R.id.trikl_small_key_3, R.string.trikl_tip_3_text);
        LinearLayout keypad = game.findViewById(R.id.trikl_keypad);
        // After the third hint the last keypad cell shows the main word's last letter.
        assertEquals("е", ((TextView) keypad.getChildAt(keypad.getChildCount() - 1)).getText().toString());
        // Clicking a hint that was already taken opens no alert.
        game.findViewById(R.id.trikl_small_key_3).performClick();
        game.getFragmentManager().executePendingTransactions();
        assertNull(game.getFragmentManager().findFragmentByTag("DialogHintAlert"));

        // 180 s of fake time runs the game clock out. The results screen then has neither the
        // points view nor txtYouLoose.
        idleFor(180);
        CommonGameResults results = next(game, CommonGameResults.class);
        assertNull(results.findViewById(R.id.txtPoints));
        assertNull(results.findViewById(R.id.txtYouLoose));
    }

    private TriklFirstScreen solveThreeStages() {
        TriklFirstScreen game = startGame(TriklFirstScreen.class, 4);
        LinearLayout words = game.findViewById(R.id.triklWordsLayout);
        // Stages are checked only once the word list has children.
        waitUntil("tre_get_keywords", () -> words.getChildCount() > 0);
        for (int stage = 0; stage < 3; stage++) {
            for (int i = 0; i < words.getChildCount(); i++) {
                AutoResizeTextView word = (AutoResizeTextView) words.getChildAt(i);
                // The screen shows each stage's words upper-cased, in the quest's order.
                assertEquals(quest.getWordsByIndex(stage).get(i).toUpperCase(), word.getText().toString());
            }
            type(game, quest.getKeywordByIndex(stage));
            ImageView key = game.findViewById(keys[stage]);
            assertEquals(R.drawable.icon_color_key, shadowOf(key.getDrawable()).getCreatedFromResId());
            // Keyword labels exist only for stages 0 and 1. A label shows the keyword with its
            // first letter upper-cased and the rest unchanged, so "кот" would read "Кот".
            if (stage < keyWords.length)
                assertEquals(quest.getKeywordByIndex(stage).substring(0, 1).toUpperCase() + quest.getKeywordByIndex(stage).substring(1),
                        ((TextView) game.findViewById(keyWords[stage])).getText().toString());
        }
        // After the third stage, the third word shows the quest's second keyword 3, upper-cased.
        assertEquals(quest.getSecondKeyword3().toUpperCase(), ((TextView) words.getChildAt(2)).getText().toString());
        return game;
    }

    /**
     * Clicks the first keypad cell, then appends the text one character at a time, so each partial
     * word passes through the field's text-change events.
     */
    private static void type(TriklFirstScreen game, String text) {
        LinearLayout keypad = game.findViewById(R.id.trikl_keypad);
        keypad.getChildAt(0).performClick();
        EditText edit = game.findViewById(R.id.txt_trikl_text_edit);
        for (char c : text.toCharArray())
            edit.append(String.valueOf(c));
    }

    private static void acceptHint(TriklFirstScreen game, int button, int caption) {
        // Each click only queues the dialog transaction, so pending transactions are run before
        // the dialog is looked up by tag.
        game.findViewById(button).performClick();
        game.getFragmentManager().executePendingTransactions();
        View alert = game.getFragmentManager().findFragmentByTag("DialogHintAlert").getView();
        // The alert's caption must be the string for the hint being offered.
        assertEquals(game.getString(caption), ((TextView) alert.findViewById(R.id.txt_hint_alert_caption)).getText().toString());
        alert.findViewById(R.id.btnUse).performClick();
        game.getFragmentManager().executePendingTransactions();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
