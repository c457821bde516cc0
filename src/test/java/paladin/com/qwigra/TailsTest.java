/*
 * Robolectric tests of the single-player Tails word chain: scoring of accepted words, messages for
 * repeated and unknown words, the end of the timed round with the record, and which word endings
 * let the next word join. A Toast shadow gives text toasts a view. Helper methods start the game,
 * submit words and wait for the server's check before the next step.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import paladin.com.qwigra.tails.TailsEditText;
import paladin.com.qwigra.tails.TailsFirstScreen;

/**
 * Registers the toast shadow for every test in this class.
 */
@Config(shadows = TailsTest.TextToastWithView.class)
public class TailsTest extends AppTest {
    /** Robolectric's text toasts have no view; on a device an app targeting SDK 25 gets one. */
    @Implements(Toast.class)
    public static class TextToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The toast is made as Robolectric would make it, then given a plain TextView as its
            // view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    /**
     * Set by start: the game screen and the layout holding the chain, one child per word field.
     */
    private TailsFirstScreen screen;
    private ViewGroup words;

    @Test
    public void chainScoresUntilTheTimeEndsWithTheRecord() {
        // Stores a record of 4 before the game, so the results can show it and the final score can
        // raise it.
        QwigraSettings.GetAndSetMaxTailsPoints(context, 4);
        start();
        // The first field holds the server's first quest word for game 2.
        assertEquals(firstQuest(2, JsonObject.class).get("word").getAsString(),
                ((EditText) words.getChildAt(0)).getText().toString());
        // Two accepted words bring the score to 6; NEXT and DONE both submit.
        type("грамота", EditorInfo.IME_ACTION_NEXT);
        type("отара", EditorInfo.IME_ACTION_DONE);
        assertEquals("6", points());

        // A repeated word and an unknown word each get a toast and add no field, so the chain
        // keeps 4 children.
        type("грамота", EditorInfo.IME_ACTION_DONE);
        assertEquals("Слово уже было использовано", ShadowToast.getTextOfLatestToast());
        type("рамка", EditorInfo.IME_ACTION_DONE);
        assertEquals("Нет такого слова", ShadowToast.getTextOfLatestToast());
        assertEquals(4, words.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(190)); // 180 s; the blinks hold the ticks back a little
        // The results show this game's 6 and the old record of 4, while the stored record is now
        // 6.
        CommonGameResults results = next(screen, CommonGameResults.class);
        assertEquals("6", ((TextView) results.findViewById(R.id.txtPoints)).getText().toString());
        assertEquals("Ваш рекорд: 4", ((TextView) results.findViewById(R.id.txtLastRecordLabel)).getText().toString());
        assertEquals(6, QwigraSettings.GetAndSetMaxTailsPoints(context, 0));
    }

    @Test
    public void tailOfTwoLettersOrWithoutTheLastSoftLetterJoins() {
        start();
        // камень joins after рака and the score reads 4; енот then joins after камень and raises
        // it to 5.
        type("рака", EditorInfo.IME_ACTION_DONE);
        type("камень", EditorInfo.IME_ACTION_DONE);
        assertEquals("4", points());
        type("енот", EditorInfo.IME_ACTION_DONE);
        assertEquals("5", points());

        // тапок does not join after енот: once submitted, the field starts the red blink and the
        // score stays at 5.
        current().setText("тапок");
        current().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("the red blink's first frame", Color.rgb(255, 55, 55), current().getCurrentTextColor());
        assertEquals("5", points());
    }

    /** A new user's first Tails game. */
    private void start() {
        screen = startGame(TailsFirstScreen.class, 2);
        words = screen.findViewById(R.id.tails_content_layout);
        // Two children: the start word and the open field for the next word.
        waitUntil("hvs_get_word", () -> words.getChildCount() == 2);
    }

    /** Types a word into the open field and submits it; waits for the server when it joins the chain. */
    private void type(String word, int action) {
        TailsEditText field = (TailsEditText) current();
        // Field count before submitting, to tell an accepted word (a new field appended) from a
        // rejected one.
        int fields = words.getChildCount();
        field.setText(word);
        field.onEditorAction(action);
        // Waits until a new field appears or the field's check is over, which covers both
        // outcomes.
        waitUntil("hvs_check_word", () -> words.getChildCount() > fields || !field.isChecking());
    }

    private EditText current() {
        // The last child is the field being typed into.
        return (EditText) words.getChildAt(words.getChildCount() - 1);
    }

    private String points() {
        // The score as shown on screen.
        return ((TextView) screen.findViewById(R.id.txtTailsPoints)).getText().toString();
    }
}
