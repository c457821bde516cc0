/*
 * Checks the main menu, the ratings screens and the prize screens against the server. Each test
 * signs a user in and posts results through NetworkRequest with ask, so the server holds known
 * scores. It then opens a screen and polls its list until the expected rows arrive. Rows are read
 * through each list's own adapter: rows gathers every TextView of a row view in tree order and
 * joins their texts with ": ", which is the shape every expected string takes. hubOpens enters
 * each ratings screen through RatingsActivity, so that screen's buttons are exercised as well.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.Prize;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;

public class MenusTest extends AppTest {
    /**
     * A single NetworkRequest sends every request; each call gets its own listener from ask.
     */
    private final NetworkRequest net = new NetworkRequest();

    @Test
    public void mainMenuShowsRatingOpensScreensAndLeavesHome() {
        User user = signedIn();
        // Posts an Abrakadabra result of 42 points so that the menu has a known rating to show.
        ask("abr_finish_game", l -> net.AbrFinishGame(user.id, 0, 42, 30, context, l, null));
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitUntil("rating", () -> "42".equals(text(menu.findViewById(android.R.id.content), R.id.txtMyPoints)));

        // buttons and screens are paired by index. getNextStartedActivity removes each intent as
        // it reads it, so each click is checked only against its own screen.
        int[] buttons = {R.id.btnGames, R.id.btnPrizes, R.id.btnRatings, R.id.imgAppInfo};
        Class<?>[] screens = {ChooseGameActivity.class, PrizeSelectionActivity.class, RatingsActivity.class,
                ApplicationInfo.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // Back opens an AlertDialog. Its positive button starts the home screen, with ACTION_MAIN
        // and CATEGORY_HOME, rather than another screen of the app.
        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Выход", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Вы уверены?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void commonRatingsSumEachIntervalBestFirst() {
        // Анна's earlier results in the stand-in's data: 1, 2, 4, 8 and 16 points, 400, 100, 20, 3 and 0 days ago
        User user = signedIn();
        ask("abr_finish_game", l -> net.AbrFinishGame(user.id, 0, 50, 30, context, l, null));

        CommonRatingsActivity ratings = hubOpens(R.id.btnCommonRatings, CommonRatingsActivity.class);
        ListView list = ratings.findViewById(R.id.lstCommonRating);
        // The new user's 50 points are posted now, so they count in every interval, the day
        // included.
        waitUntil("day", () -> shows(list, "Анна: 16 баллов") && shows(list, user.name + ": 50 баллов"));
        int[] buttons = {R.id.rbAll, R.id.rbDay, R.id.rbYear, R.id.rbMonth, R.id.rbWeek};
        // These are Анна's sums per interval. All: 1+2+4+8+16 = 31. Day: 16 only. Year: without
        // the 400-day 1, 30. Month: also without the 100-day 2, 28. Week: also without the 20-day
        // 4, 24.
        int[] sums = {31, 16, 30, 28, 24};
        for (int i = 0; i < buttons.length; i++) {
            ratings.findViewById(buttons[i]).performClick();
            String row = "Анна: " + sums[i] + " баллов";
            // Each click reloads the list, so the test waits for the new sum before it checks the
            // order.
            waitUntil("interval " + i, () -> shows(list, row) && shows(list, user.name + ": 50 баллов"));
            int best = Integer.MAX_VALUE;
            // Places must run 1, 2, 3… and points must never rise down the list. Points are the
            // number before the first space in txtCRPoints.
            for (int place = 0; place < list.getAdapter().getCount(); place++) {
                View view = list.getAdapter().getView(place, null, list);
                assertEquals(String.valueOf(place + 1), text(view, R.id.txtCRPlace));
                int points = Integer.parseInt(text(view, R.id.txtCRPoints).split(" ")[0]);
                assertTrue(points <= best);
                best = points;
            }
        }
    }

    @Test
    public void prizeRatingsShowLeadersAndEachPrizesRanking() {
        User first = signedIn(), second = register(newName(), "secret");
        // Scores of 900001 and 900000 put the two new users first and second, one point apart, in
        // the ranking the test opens.
        ask("ins_finish_game", l -> net.IntFinishGame(first.id, 3, 900001, 30, context, l, null));
        ask("ins_finish_game", l -> net.IntFinishGame(second.id, 3, 900000, 30, context, l, null));

        PrizeRatingsActivity ratings = hubOpens(R.id.btnPrizeRatings, PrizeRatingsActivity.class);
        ListView list = ratings.findViewById(R.id.lstPrizeRating);
        String leader = first.name + " – 900001 баллов";
        // The leaders list has one row per prize, and the row is found by its full text, prize
        // name included.
        waitUntil("get_raiting_prize", () -> rows(list).contains("Кружка QWIGRA: " + leader));
        rowOf(list, "Кружка QWIGRA: " + leader).performClick();

        PrizeDetailsRatingsActivity details = next(ratings, PrizeDetailsRatingsActivity.class);
        ListView ranking = details.findViewById(R.id.lstPrizeRating);
        // Waiting for more than one row ensures both users are listed before their order is
        // checked.
        waitUntil("get_raiting_prize_detail", () -> rows(ranking).size() > 1);
        assertEquals("1: " + leader, rows(ranking).get(0));
        assertEquals("2: " + second.name + " – 900000 баллов", rows(ranking).get(1));
    }

    @Test
    public void pvpRatingsCountWinsAndLossesPerGame() {
        User me = signedIn(), rival = register(newName(), "secret");
        boolean[] reloaded = {false};
        // The test waits for ReloadAllData's completion callback before any invitation is sent.
        QwigraSettings.getInstance().ReloadAllData(context, me.id, () -> reloaded[0] = true, null);
        waitUntil("reload", () -> reloaded[0]);
        // Three games between the same pair, one won by me and two by the rival, give 1 win in 3.
        // Two of three shows as 66%, so the share is truncated rather than rounded.
        for (User winner : new User[] {me, rival, rival}) {
            // Each invitation returns an mp_user_id that confirms it, and the confirmation's
            // pvp_id names the game for the result and the status check.
            int invite = ask("invite", l -> net.MPInviteUserToGame(me.id, rival.id, 1, context, l, null))
                    .optJSONObject("data").optInt("mp_user_id");
            int pvp = ask("confirm", l -> net.MPConfirmGameWithUser(invite, 1, 1, context, l, null))
                    .optJSONObject("data").optInt("pvp_id");
            ask("finish_pvp", l -> net.MPSendPvpResult(winner.id, pvp, 10, 20, 1, context, l, null));
            ask("check_pvp_status", l -> net.MPCheckPvpStatus(me.id, pvp, 1, context, l, null));
        }

        PvpRatingsActivity ratings = hubOpens(R.id.btnPvpRatings, PvpRatingsActivity.class);
        ListView list = ratings.findViewById(R.id.lstPvPRating);
        // Only game 1 has been played, so the list has just its one row.
        waitUntil("get_raiting_pvp", () -> list.getAdapter().getCount() == 1);
        assertEquals("АБРАКАДАБРА: Побед: 33% (1)\nПоражений: 66% (2)", rows(list).get(0));
    }

    @Test
    public void prizeListOpensTermsAndPlaysThePrizeGameWithoutMultiplayer() {
        signedIn();
        PrizeSelectionActivity prizes = Robolectric.buildActivity(PrizeSelectionActivity.class).setup().get();
        ListView list = prizes.findViewById(R.id.lvPrizesList);
        // The test waits until the adapter holds all three prizes.
        waitUntil("get_all_prize", () -> list.getAdapter().getCount() == 3);
        // Row i must have the background colour menu i.
        int[] colours = {R.color.menu0, R.color.menu1, R.color.menu2};
        List<ImageView> previews = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(prizes.getResources().getColor(colours[i]), ((ColorDrawable) row.getBackground()).getColor());
            previews.add(row.findViewById(R.id.imgPrizePreview));
        }
        // The previews load asynchronously. The first one is then expected to be 32 px wide.
        waitUntil("previews", () -> previews.stream().allMatch(p -> p.getDrawable() instanceof BitmapDrawable));
        assertEquals(32, ((BitmapDrawable) previews.get(0).getDrawable()).getBitmap().getWidth());

        ((View) previews.get(1).getParent()).findViewById(R.id.txtPrizeNameCaption).performClick();
        // Clicking the second row's caption starts an activity whose Prize extra has id 2.
        assertEquals(2, ((Prize) shadowOf(prizes).getNextStartedActivity().getParcelableExtra("Prize")).id);
        previews.get(0).performClick();
        PrizeInfo info = next(prizes, PrizeInfo.class);
        WebView terms = info.findViewById(R.id.txtPrizeInfo);
        // The terms are loaded as HTML through loadDataWithBaseURL, and only their closing
        // paragraph is compared.
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.endsWith("<p>Сыграйте в <b>Абракадабру</b> на этот приз. "
                + "Книгу получит игрок с наибольшей суммой очков до конца месяца.</p>"));
        ImageView full = info.findViewById(R.id.imgPrizeFullImage);
        waitUntil("full image", () -> full.getDrawable() instanceof BitmapDrawable);

        // imgBack's intent is taken off the queue here, so next further down reads the intent
        // started by the play button.
        info.findViewById(R.id.imgBack).performClick();
        assertEquals(PrizeSelectionActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        View play = info.findViewById(R.id.btnPlayPrizeGame);
        // The play button stays hidden until the conditions box is checked.
        assertEquals(View.INVISIBLE, play.getVisibility());
        info.findViewById(R.id.chkConfirmConditionsPrize).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();

        LoadGameScreen loading = next(info, LoadGameScreen.class);
        UserGameInfo game = loading.getIntent().getParcelableExtra("UserGameInfo");
        // The prize game reaches the loading screen with prize_id 1 and game_id 1.
        assertEquals(1, game.prize_id);
        assertEquals(1, game.game_id);
        waitUntil("rules screen", () -> shadowOf(loading).peekNextStartedActivity() != null);
        CommonGameBegin rules = next(loading, CommonGameBegin.class);
        // With a prize set, the rules screen removes the multiplayer button entirely (GONE, not
        // just INVISIBLE).
        assertEquals(View.GONE, rules.findViewById(R.id.btnMultiplayer).getVisibility());
    }

    /**
     * Opens RatingsActivity, clicks one of its buttons and returns the screen that click starts,
     * created and resumed.
     */
    private <T extends Activity> T hubOpens(int button, Class<T> screen) {
        RatingsActivity hub = Robolectric.buildActivity(RatingsActivity.class).setup().get();
        hub.findViewById(button).performClick();
        return next(hub, screen);
    }

    /** Each row of the list as its texts joined by ": ", through the app's adapter. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A null convertView makes the adapter build a fresh row view for each index.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join(": ", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        return rows;
    }

    private static boolean shows(ListView list, String row) {
        // Matching is by the end of the row, so a leading place number or label is ignored.
        return rows(list).stream().anyMatch(r -> r.endsWith(row));
    }

    private static View rowOf(ListView list, String row) {
        // The text must match a row exactly; otherwise indexOf gives -1 and that index is passed
        // to getView.
        return list.getAdapter().getView(rows(list).indexOf(row), null, list);
    }

    private static List<String> texts(View view, List<String> into) {
        // Descends depth-first in child order, so texts appear in tree order; views that are
        // neither TextView nor ViewGroup add nothing.
        if (view instanceof TextView)
            into.add(((TextView) view).getText().toString());
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                texts(((android.view.ViewGroup) view).getChildAt(i), into);
        return into;
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent: a missing view fails on getText, and a view
        // of another type fails the cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
