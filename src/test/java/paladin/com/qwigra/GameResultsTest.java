/*
 * Plays games to their end and checks the results screen. It covers the points shown and then
 * stored in the server's rating, where the results buttons lead after an ordinary game or a prize
 * game, the dialog shown when the server refuses a quest, the Russian plural of the points label,
 * and how UserGameInfo scales points by the time used. Each test saves a user, either through
 * signedIn or by hand, and builds a screen from a UserGameInfo intent made by game. It then idles
 * or polls the paused main looper until the server's answers or the game's timers have run.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import paladin.com.qwigra.abrakadabra.AbrFirstScreen;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;
import paladin.com.qwigra.tails.TailsFirstScreen;

public class GameResultsTest extends AppTest {
    @Test
    public void finishedGameCountsInTheRatingsAndLeadsToPlayAgainOrTheGameList() {
        User user = signedIn();
        // With prize_id 0 here and 1 in the next test, the back button on the results screen leads
        // to the game list or to the prize list.
        TailsFirstScreen tails = Robolectric.buildActivity(TailsFirstScreen.class, game(TailsFirstScreen.class, 2, 0)).setup().get();
        ViewGroup words = tails.findViewById(R.id.tails_content_layout);
        // Once hvs_get_word answers, the layout holds two children, and the second one is the
        // field to type into.
        waitUntil("hvs_get_word", () -> words.getChildCount() == 2);
        EditText field = (EditText) words.getChildAt(1);
        field.setText("грамота");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A third child appears once hvs_check_word has answered the typed word.
        waitUntil("hvs_check_word", () -> words.getChildCount() == 3);
        // Advancing the looper's clock lets the game's countdown finish, which starts
        // CommonGameResults.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(190)); // 180 s; the blinks hold the ticks back a little

        CommonGameResults results = next(tails, CommonGameResults.class);
        // The results screen shows 3 points, and the server's rating for this newly registered
        // user must then reach the same 3.
        assertEquals("3", ((TextView) results.findViewById(R.id.txtPoints)).getText().toString());
        waitUntil("hvs_finish_game in the user's rating", () -> "3".equals(userRating(user.id)));

        // Both clicks happen on the same results screen, and next takes each started intent off
        // the queue, so the checks must follow the order of the clicks.
        results.findViewById(R.id.btnAbrPlayAgain).performClick();
        next(results, TailsFirstScreen.class);
        results.findViewById(R.id.btnAbrBackToGames).performClick();
        next(results, ChooseGameActivity.class);
    }

    @Test
    public void timeUpInAPrizeGameLeadsBackToThePrizeList() {
        signedIn();
        AbrFirstScreen abr = Robolectric.buildActivity(AbrFirstScreen.class, game(AbrFirstScreen.class, 1, 1)).setup().get();
        ViewGroup rows = abr.findViewById(R.id.AbrFirstScreenContentView);
        waitUntil("abr_get_quest", () -> rows.getChildCount() > 0);
        // 120 s of looper time with no answer given lets the prize game's timer run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));

        CommonGameResults results = next(abr, CommonGameResults.class);
        // The results of a prize game have neither win nor loss label views at all.
        assertNull(results.findViewById(R.id.txtWinLabel));
        assertNull(results.findViewById(R.id.txtYouLoose));
        results.findViewById(R.id.btnAbrBackToGames).performClick();
        next(results, PrizeSelectionActivity.class);
    }

    @Test
    public void questTheServerRefusesShowsTheNoQuestionsDialogThatLeavesTheGame() {
        // The server has registered no user with this id, so it refuses abr_get_quest for this
        // user.
        User stranger = new User();
        stranger.id = 999999;
        stranger.name = newName();
        QwigraSettings.getInstance().SaveUser(context, stranger);
        AbrFirstScreen abr = Robolectric.buildActivity(AbrFirstScreen.class, game(AbrFirstScreen.class, 1, 0)).setup().get();
        // The refusal is detected by the DialogHintAlert fragment appearing, not by any change to
        // the game's views.
        waitUntil("abr_get_quest", () -> abr.getFragmentManager().findFragmentByTag("DialogHintAlert") != null);

        DialogFragment dialog = (DialogFragment) abr.getFragmentManager().findFragmentByTag("DialogHintAlert");
        // The dialog's btnUse button leaves the game and opens the game list.
        dialog.getView().findViewById(R.id.btnUse).performClick();
        next(abr, ChooseGameActivity.class);
    }

    @Test
    public void pointsLabelTakesTheRussianPlural() {
        signedIn();
        // The pairs follow Russian plural rules. 1 and 21 take балл, 3 and 22 take балла, and 5,
        // 100 and the endings 11–14 (11, 14, 111, 112) take баллов, because a last-two-digit value
        // of 11–14 overrides the last digit.
        int[] points = {1, 3, 5, 11, 14, 21, 22, 100, 111, 112};
        String[] labels = {"балл", "балла", "баллов", "баллов", "баллов", "балл", "балла", "баллов", "баллов", "баллов"};
        for (int i = 0; i < points.length; i++) {
            Intent intent = game(CommonGameResults.class, 1, 0);
            UserGameInfo info = intent.getParcelableExtra("UserGameInfo");
            info.setPoints(points[i]);
            // When time equals current_time there is no time bonus, so the label reflects exactly
            // the points that were set.
            info.time = info.current_time = 60;
            // The extra is put back so that the activity built from this intent reads the changed
            // points.
            intent.putExtra("UserGameInfo", info);
            CommonGameResults results = Robolectric.buildActivity(CommonGameResults.class, intent).setup().get();
            assertEquals(points[i] + " " + labels[i], points[i] + " "
                    + ((TextView) results.findViewById(R.id.txtPointsLabel)).getText());
        }
    }

    @Test
    public void timeLeftAddsItsShareOfThePoints() {
        // getPoints adds points × (time − current_time) / time. With 100 points and time 180, a
        // current_time of 90 gives 150, 0 gives 200 and 180 gives 100. Negative points come back
        // as 0.
        UserGameInfo info = new UserGameInfo();
        info.setPoints(100);
        info.time = 180;
        info.current_time = 90;
        assertEquals(150, info.getPoints());
        info.current_time = 0;
        assertEquals(200, info.getPoints());
        info.current_time = 180;
        assertEquals(100, info.getPoints());
        info.setPoints(-5);
        assertEquals(0, info.getPoints());
    }

    /**
     * Wraps a new UserGameInfo for the given game and prize in an intent for the screen, under the
     * UserGameInfo extra that the app's screens read.
     */
    private Intent game(Class<?> screen, int gameId, int prizeId) {
        UserGameInfo info = new UserGameInfo();
        info.game_id = gameId;
        info.prize_id = prizeId;
        return new Intent(context, screen).putExtra("UserGameInfo", info);
    }

    /**
     * Fetches get_user_raiting for the id and returns data.user_rating as a string. optString
     * turns a missing value into an empty string, so the caller's comparison keeps polling.
     */
    private String userRating(int userId) {
        JSONObject[] answer = new JSONObject[1];
        new NetworkRequest().GetUserRating(userId, context, (Response.Listener<JSONObject>) r -> answer[0] = r, null);
        waitUntil("get_user_raiting", () -> answer[0] != null);
        return answer[0].optJSONObject("data").optString("user_rating");
    }
}
