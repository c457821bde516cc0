/*
 * Walks a signed-in user from the game list through the loading and rules screens into the first
 * game and back out, and checks that the loading screen's delayed start waits while the screen is
 * stopped. Screens are chained with next, which takes the intent an activity started and builds
 * the target from it. Between steps the main looper is idled or polled so that timers and server
 * answers can arrive.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import paladin.com.qwigra.abrakadabra.AbrFirstScreen;
import paladin.com.qwigra.objects.UserGameInfo;

public class GameStartTest extends AppTest {
    @Test
    public void gameListLeadsThroughTheRulesToTheGameAndBack() {
        signedIn();
        // The first game in the server's data is the one the Abrakadabra button opens; its rules
        // are later read back through getGameRules(1).
        String rules = serverData().getAsJsonArray("games").get(0).getAsJsonObject().get("rules").getAsString();
        ChooseGameActivity list = Robolectric.buildActivity(ChooseGameActivity.class).setup().get();
        list.findViewById(R.id.btnAbrakadabra).performClick();

        LoadGameScreen load = next(list, LoadGameScreen.class);
        assertEquals("АБРАКАДАБРА", ((TextView) load.findViewById(R.id.txtLSGameName)).getText().toString());
        // peekNextStartedActivity leaves the intent queued so that next can take it.
        waitUntil("the loading delay", () -> shadowOf(load).peekNextStartedActivity() != null);
        // The rules must be held by QwigraSettings before CommonGameBegin is built, so that its
        // rules text can be compared.
        waitUntil("the server's game info", () -> rules.equals(QwigraSettings.getInstance().getGameRules(1)));

        CommonGameBegin begin = next(load, CommonGameBegin.class);
        assertEquals(rules, ((TextView) begin.findViewById(R.id.txtGameRules)).getText().toString());
        assertEquals(View.INVISIBLE, begin.findViewById(R.id.imgInfo).getVisibility());
        begin.findViewById(R.id.btnPlayGame).performClick();

        AbrFirstScreen game = next(begin, AbrFirstScreen.class);
        game.findViewById(R.id.imgInfo).performClick();
        game.getFragmentManager().executePendingTransactions();
        // executePendingTransactions commits the dialog's fragment so that it can be found by its
        // tag.
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        // The dialog shows the rules trimmed, while the rules screen shows them exactly as the
        // server sent them.
        assertEquals(rules.trim(), ((TextView) dialog.getView().findViewById(R.id.txtFragmentGameRules)).getText().toString());

        game.findViewById(R.id.imgQuit).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Вы уверены?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        next(game, ChooseGameActivity.class);
        assertTrue(game.isFinishing());
    }

    @Test
    public void loadingLeftBeforeItsDelayStartsTheGameOnlyOnReturn() throws Exception {
        signedIn();
        UserGameInfo info = new UserGameInfo();
        info.game_id = 1;
        ActivityController<LoadGameScreen> load = Robolectric.buildActivity(LoadGameScreen.class,
                new Intent(context, LoadGameScreen.class).putExtra("UserGameInfo", info)).setup();
        // The screen is stopped straight after setup, and the 2.5 s sleep lets the loading delay
        // pass while it is stopped.
        load.pause().stop();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(load.get()).getNextStartedActivity());
        // Nothing may start while the screen is stopped; only after restart and resume does the
        // delay lead on to CommonGameBegin.
        load.restart().start().resume();
        waitUntil("the loading delay", () -> shadowOf(load.get()).peekNextStartedActivity() != null);
        next(load.get(), CommonGameBegin.class);
    }
}
