/*
 * Robolectric tests of the two-player flow: the lobby list and its search, invitations sent and
 * answered, matches opened from a push or an accepted invitation, results, replays and leaving.
 * The app under test runs on real timers and network answers, while the second player's device is
 * played by calling NetworkRequest directly through ask. Each test therefore alternates app clicks
 * with server calls, and waits with waitUntil for the app to catch up. Every activity built
 * through open or await is kept in opened, and stopTimers stops their polling timers after each
 * test.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import paladin.com.qwigra.abrakadabra.AbrFirstScreen;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.gcm.GCMPushReceiverService;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.Prize;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;
import paladin.com.qwigra.tails.TailsFirstScreen;

public class MultiplayerTest extends AppTest {
    /**
     * Activities built by the tests, in the order opened; stopTimers walks them after each test,
     * so any screen whose timers must be stopped has to go through open or await.
     */
    private final List<Activity> opened = new ArrayList<>();

    /**
     * Stops the polling timers of each recorded screen once the test ends; the checks are separate
     * ifs, so a screen matching several types gets every matching timer stopped.
     */
    @After
    public void stopTimers() {
        for (Activity a : opened) {
            if (a instanceof Multiplayer) {
                ((Multiplayer) a).stopTimerGetUsers();
                ((Multiplayer) a).stopTimerCheckInvitation();
                ((Multiplayer) a).stopTimerInviteState();
            }
            if (a instanceof CommonGameResults)
                ((CommonGameResults) a).stopTimerInviteState();
            if (a instanceof CommonGameActivity)
                ((CommonGameActivity) a).stopTimerCheckGameResult();
        }
    }

    @Test
    public void lobbyListsOthersFindsByNameAndLeaves() {
        User me = signedIn();
        User other = register(newName(), "x");
        // Puts the other player into game 1's online list, so he has a row to show.
        lobbySeenBy(other);
        Multiplayer lobby = lobby(1);
        waitUntil("the other in the list", () -> names(lobby).contains(other.name));
        // The list shows other players online but not the signed-in user.
        assertTrue(!names(lobby).contains(me.name));

        // Opening search hides the full list: with an empty query no rows show.
        find(lobby.getWindow().getDecorView(), "Поиск").performClick();
        TextView search = lobby.findViewById(R.id.txtSearchMPUser);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertTrue(names(lobby).isEmpty());
        search.setText(other.name);
        // A full-name query leaves exactly one row.
        waitUntil("the other found by name", () -> names(lobby).equals(List.of(other.name)));
        // A query of only the first letter shows no rows, asserted right away without waiting.
        search.setText(other.name.substring(0, 1));
        assertTrue(names(lobby).isEmpty());

        lobby.findViewById(R.id.imgBack).performClick();
        await(lobby, CommonGameBegin.class);
        // lobbySeenBy returns the raw JSON reply, so the name is searched with its quotes to match
        // a whole string value rather than part of a longer name; leaving must drop the user from
        // the other's list.
        waitUntil("me out of the lobby", () -> !lobbySeenBy(other).contains('"' + me.name + '"'));
    }

    @Test
    public void invitationWaitsIsRefusedNotRepeatedThenAcceptedFromSearch() throws Exception {
        User me = signedIn();
        User other = register(newName(), "x");
        loadGameInfo(me);
        lobbySeenBy(other);
        Multiplayer lobby = lobby(1);
        waitUntil("the other in the list", () -> names(lobby).contains(other.name));

        // Inviting opens a waiting dialog whose cancel label counts down from 60; waiting for 59
        // shows the countdown runs.
        row(lobby, other.name).findViewById(R.id.btnMPInvitePlayer).performClick();
        waitUntil("waiting dialog", () -> fragment(lobby, "fragmentWaitingInviteResult") != null);
        TextView counter = fragment(lobby, "fragmentWaitingInviteResult").getView().findViewById(R.id.imgCloseDialog);
        assertEquals("Отменить (60)", counter.getText().toString());
        waitUntil("counting down", () -> counter.getText().toString().equals("Отменить (59)"));

        // A second invite to the same player while the first is pending is answered with a dialog
        // instead of a new wait.
        row(lobby, other.name).findViewById(R.id.btnMPInvitePlayer).performClick();
        waitUntil("already invited", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Пользователь уже приглашен. Попробуйте позже.") != null);

        // The other refuses (confirm 0), which must close the waiting dialog.
        answerInvitation(other, 1, 0);
        waitUntil("waiting dialog closed", () -> fragment(lobby, "fragmentWaitingInviteResult") == null);

        // The invite is repeated, this time from a search result row.
        find(lobby.getWindow().getDecorView(), "Поиск").performClick();
        ((TextView) lobby.findViewById(R.id.txtSearchMPUser)).setText(other.name);
        waitUntil("the other found by name", () -> names(lobby).equals(List.of(other.name)));
        row(lobby, other.name).findViewById(R.id.btnMPInvitePlayer).performClick();
        waitUntil("waiting dialog", () -> fragment(lobby, "fragmentWaitingInviteResult") != null);
        // While my invite waits, a third user invites me; the received-invitation dialog must
        // appear alongside the wait.
        invite(register(newName(), "x"), me, 1);
        waitUntil("an invitation to me meanwhile", () -> fragment(lobby, "fragmentInviteReceived") != null);
        // The other accepts; the pvp id his accept returns must be the one the opened game
        // carries.
        int pvpId = answerInvitation(other, 1, 1);

        AbrFirstScreen game = await(lobby, AbrFirstScreen.class);
        assertEquals(pvpId, pvp(game));
        LinearLayout title = game.findViewById(R.id.vGameNameAndMPView);
        // The game title shows the opponent's name.
        assertNotNull(find(title, "Соперник: " + other.name));
    }

    @Test
    public void invitationInLobbyIsRefusedOrAccepted() throws Exception {
        User me = signedIn();
        User other = register(newName(), "x");
        loadGameInfo(me);
        Multiplayer lobby = lobby(1);
        // Waits until the other sees me in game 1's lobby before inviting.
        waitUntil("me in the lobby", () -> lobbySeenBy(other).contains('"' + me.name + '"'));

        int refused = invite(other, me, 1);
        waitUntil("invitation shown", () -> fragment(lobby, "fragmentInviteReceived") != null);
        View dialog = fragment(lobby, "fragmentInviteReceived").getView();
        // The dialog shows the inviter's name and the name of game 1.
        assertEquals(other.name, ((TextView) dialog.findViewById(R.id.txtInviteUserName)).getText().toString());
        assertEquals("АБРАКАДАБРА", ((TextView) dialog.findViewById(R.id.txtInviteGameName)).getText().toString());
        User third = register(newName(), "x");
        // A second invitation from a third user is sent, and half a second of real time and
        // main-looper work runs before the first is refused.
        int accepted = invite(third, me, 1);
        runFor(500);
        // Closing the dialog refuses; the inviter's state check then answers with a data array,
        // while an accepted invitation answers with an object holding pvp_id, as read below.
        dialog.findViewById(R.id.imgCloseDialog).performClick();
        waitUntil("invitation refused", () -> ask("answer", l -> new NetworkRequest().MPCheckInviteState(refused, 1, context, l, null)).get("data") instanceof JSONArray);

        // The second invitation is shown next, with the third user's name.
        waitUntil("second invitation shown", () -> fragment(lobby, "fragmentInviteReceived") != null);
        assertEquals(third.name, ((TextView) fragment(lobby, "fragmentInviteReceived").getView().findViewById(R.id.txtInviteUserName)).getText().toString());
        // Accepting starts game 1 on the match the server created; its pvp id is positive and
        // equals the id the inviter sees.
        fragment(lobby, "fragmentInviteReceived").getView().findViewById(R.id.btnMPPlay).performClick();
        AbrFirstScreen game = await(lobby, AbrFirstScreen.class);
        int pvpId = ask("answer", l -> new NetworkRequest().MPCheckInviteState(accepted, 1, context, l, null)).getJSONObject("data").getInt("pvp_id");
        assertTrue(pvpId > 0);
        assertEquals(pvpId, pvp(game));
    }

    @Test
    public void pushedInvitationStartsMatchLostByPollThenReplayedAtOnce() throws Exception {
        User me = signedIn();
        User other = register(newName(), "x");
        int invitation = invite(other, me, 1);
        // A push with options and transition 8 names both users; it must produce notification 8
        // opening LoadGameScreen.
        push("options", "{\"user1_id\":\"" + me.id + "\",\"user2_id\":\"" + other.id + "\",\"transition\":\"8\"}");
        Intent opens = notificationIntent(8, LoadGameScreen.class);
        // The UserGameInfo it carries ties together the invitation id, game 1 and the inviter's
        // name.
        UserGameInfo info = opens.getParcelableExtra("UserGameInfo");
        assertEquals(invitation, info.mp_user_id);
        assertEquals(1, info.game_id);
        assertEquals(other.name, info.pvp_name);

        // Opening the intent as the notification would starts the match for that invitation.
        LoadGameScreen loading = open(Robolectric.buildActivity(LoadGameScreen.class, opens).setup().get());
        AbrFirstScreen game = await(loading, AbrFirstScreen.class);
        int pvpId = pvp(game);
        assertEquals(pvpId, ask("answer", l -> new NetworkRequest().MPCheckInviteState(invitation, 1, context, l, null)).getJSONObject("data").getInt("pvp_id"));

        // The other posts 50 points; the game screen learns the result and moves to results
        // showing a loss.
        finish(other, pvpId, 50, 1);
        CommonGameResults lost = await(game, CommonGameResults.class);
        assertEquals("Вы проиграли!", ((TextView) lost.findViewById(R.id.txtYouLoose)).getText().toString());

        // The other has already asked for a restart, so play again opens a new match at once, with
        // a larger pvp id than the finished one.
        ask("answer", l -> new NetworkRequest().MPRestartPvpGame(other.id, pvpId, context, l, null));
        lost.findViewById(R.id.btnAbrPlayAgain).performClick();
        assertTrue(pvp(await(lost, AbrFirstScreen.class)) > pvpId);
    }

    @Test
    public void tailsResultsWaitForTheOtherThenShowBothScoresAndReplayWaitsForHim() throws Exception {
        User me = signedIn();
        User other = register(newName(), "x");
        // Game 2 is Tails; match opens it for an invitation from the other.
        TailsFirstScreen game = match(me, other, 2, TailsFirstScreen.class);
        int pvpId = pvp(game);
        LinearLayout words = game.findViewById(R.id.tails_content_layout);
        waitUntil("start word", () -> words.getChildCount() > 0);
        // The opening word is the one the server gives the other for step 0 of the same match,
        // shown lower-cased.
        String word = ask("answer", l -> new NetworkRequest().TailsGetQuest(other.id, 0, pvpId, context, l, null)).getJSONObject("data").getString("word");
        assertEquals(word.toLowerCase(), ((TextView) words.getChildAt(0)).getText().toString());

        status(other, pvpId, 2);
        // Idling 200 s of main-looper time runs out my round, so the results screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        CommonGameResults results = await(game, CommonGameResults.class);
        // With the other's result still missing, no win or loss text is shown yet.
        assertNull(results.findViewById(R.id.txtYouLoose));
        finish(other, pvpId, 5, 2);
        // Status 2 means both results are on the server; one more idle second lets the results
        // screen fill in both scores.
        waitUntil("both results in", () -> status(other, pvpId, 2) == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("both scores", () -> results.findViewById(R.id.txtYouLoose) != null);
        assertEquals("Вы проиграли!\n\nВы набрали 0 баллов\n" + other.name + " набрал(а) 5 баллов",
                ((TextView) results.findViewById(R.id.txtYouLoose)).getText().toString());
        // After 1.5 s of real time the results screen has started nothing, so it stays put once
        // the match is decided.
        runFor(1500);
        assertNull(shadowOf(game).peekNextStartedActivity());

        // Play again waits for the other in a dialog whose cancel countdown starts at 30.
        results.findViewById(R.id.btnAbrPlayAgain).performClick();
        waitUntil("waiting for the other", () -> fragment(results, "fragmentWaitInviteRestart") != null);
        assertEquals("Отменить (30)", ((TextView) fragment(results, "fragmentWaitInviteRestart").getView().findViewById(R.id.imgCloseDialog)).getText().toString());
        // The other's restart returns the new pvp id, which must be the id of the Tails screen
        // that opens.
        int again = ask("answer", l -> new NetworkRequest().MPRestartPvpGame(other.id, pvpId, context, l, null)).getJSONObject("data").getInt("pvp_id");
        assertTrue(again > pvpId);
        assertEquals(again, pvp(await(results, TailsFirstScreen.class)));
    }

    @Test
    public void leavingLetsTheOtherWinAndSilenceLeadsBackToTheLobby() throws Exception {
        User me = signedIn();
        User other = register(newName(), "x");
        AbrFirstScreen game = match(me, other, 1, AbrFirstScreen.class);
        int pvpId = pvp(game);
        ViewGroup rows = game.findViewById(R.id.AbrFirstScreenContentView);
        // Waits for the first question rows before quitting, so the game is under way.
        waitUntil("abr_get_quest", () -> rows.getChildCount() > 0);
        // Quitting asks for confirmation, and the positive button leaves.
        game.findViewById(R.id.imgQuit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving starts the game choice at once; a status answer still in flight opens nothing after it.
        waitUntil("the other won", () -> status(other, pvpId, 1) == 2);
        // After the other sees status 2, half a second more lets any late answer arrive; the
        // started intents are then drained one by one and must be exactly one, the game choice.
        runFor(500);
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; )
            started.add(intent.getComponent().getClassName());
        assertEquals(List.of(ChooseGameActivity.class.getName()), started);

        // The offline timeout property is lowered to half a second for the second match, and its
        // old value is kept for the finally block.
        String offline = System.getProperty("gameserver.offline_seconds");
        System.setProperty("gameserver.offline_seconds", "0.5");
        try {
            // The other never plays this match, so the app reports no connection; confirming
            // returns to the lobby.
            AbrFirstScreen silent = match(me, other, 1, AbrFirstScreen.class);
            waitUntil("no connection", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Нет соединения!") != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(silent, Multiplayer.class);
        } finally {
            // Restores the property, clearing it when it was unset, so later tests see the earlier
            // value even if this one fails.
            if (offline == null)
                System.clearProperty("gameserver.offline_seconds");
            else
                System.setProperty("gameserver.offline_seconds", offline);
        }
    }

    @Test
    public void confirmingWithNoServerGoesBackToTheLobby() throws Exception {
        User me = signedIn();
        // Unlike match, this invitation info has no pvp_name.
        UserGameInfo info = new UserGameInfo();
        info.mp_user_id = invite(register(newName(), "x"), me, 1);
        info.game_id = 1;
        // With the server down, confirming the invitation falls back to the lobby and the loading
        // screen finishes itself.
        serverDown(() -> {
            LoadGameScreen loading = open(Robolectric.buildActivity(LoadGameScreen.class,
                    new Intent(context, LoadGameScreen.class).putExtra("UserGameInfo", info)).setup().get());
            await(loading, Multiplayer.class);
            assertTrue(loading.isFinishing());
        });
    }

    @Test
    public void alertPushesOpenMenuRatingsAndPrizes() throws Exception {
        // Alert pushes post a notification whose id is the transition number; its text is the
        // message extra that push always adds.
        push("alert", "{\"transition\":\"0\"}");
        notificationIntent(0, MainMenuActivity.class);
        assertEquals("Сообщение", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        push("alert", "{\"transition\":\"2\"}");
        notificationIntent(2, RatingsActivity.class);
        push("alert", "{\"transition\":\"1\"}");
        notificationIntent(1, PrizeSelectionActivity.class);
        // Transition 1 with a prize opens PrizeInfo for that prize instead of the selection,
        // replacing notification 1.
        push("alert", "{\"transition\":\"1\",\"prize\":\"1\"}");
        Prize prize = notificationIntent(1, PrizeInfo.class).getParcelableExtra("Prize");
        assertEquals(1, prize.id);

        // A second prize push reuses id 1, so the wait is for a new Notification object; firing
        // its intent must start PrizeInfo for prize 3, not prize 1.
        Notification first = shadowOf(notifications()).getNotification(1);
        push("alert", "{\"transition\":\"1\",\"prize\":\"3\"}");
        waitUntil("second prize notification", () -> shadowOf(notifications()).getNotification(1) != first);
        shadowOf(notifications()).getNotification(1).contentIntent.send();
        prize = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra("Prize");
        assertEquals(3, prize.id);
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T match(User me, User other, int game, Class<T> firstScreen) throws Exception {
        // Starts a match as an accepted push would: the other invites me, LoadGameScreen opens
        // with the invitation id, game and his name, and the first screen of that game is awaited.
        UserGameInfo info = new UserGameInfo();
        info.mp_user_id = invite(other, me, game);
        info.game_id = game;
        info.pvp_name = other.name;
        LoadGameScreen loading = open(Robolectric.buildActivity(LoadGameScreen.class,
                new Intent(context, LoadGameScreen.class).putExtra("UserGameInfo", info)).setup().get());
        return await(loading, firstScreen);
    }

    private static int pvp(Activity game) {
        // The match id each game screen receives in its UserGameInfo extra; tests compare it with
        // ids from the server.
        return game.getIntent().<UserGameInfo>getParcelableExtra("UserGameInfo").pvp_id;
    }

    private void finish(User player, int pvpId, int points, int game) {
        // Posts the player's points for the match in the given game, as his device would.
        ask("answer", l -> new NetworkRequest().MPSendPvpResult(player.id, pvpId, points, 10, game, context, l, null));
    }

    private int status(User player, int pvpId, int game) throws Exception {
        // Reads pvp_status for the player; the tests wait for 2 once both sides are done or the
        // other has left.
        return ask("answer", l -> new NetworkRequest().MPCheckPvpStatus(player.id, pvpId, game, context, l, null)).getJSONObject("data").getInt("pvp_status");
    }

    private void push(String key, String json) {
        // Runs the push service once with a fixed message text and one payload extra under key, as
        // a push delivery would.
        Intent intent = new Intent(context, GCMPushReceiverService.class).putExtra("message", "Сообщение").putExtra(key, json);
        Robolectric.buildService(GCMPushReceiverService.class, intent).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits for notification id to open the given screen; returns the intent it opens. */
    private Intent notificationIntent(int id, Class<? extends Activity> screen) {
        // Single-slot array so the lambda can hand back the intent it found.
        final Intent[] opens = new Intent[1];
        waitUntil("notification " + id, () -> {
            Notification n = shadowOf(notifications()).getNotification(id);
            // The saved intent behind the notification's content intent, or null while
            // notification id is not posted yet.
            opens[0] = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            return opens[0] != null && screen.getName().equals(opens[0].getComponent().getClassName());
        });
        return opens[0];
    }

    /** Marks the user online in game 1's lobby, as his lobby screen would; returns the list he gets. */
    private String lobbySeenBy(User user) {
        // The reply from ask is turned into its JSON text, which tests search for quoted names.
        return ask("answer", l -> new NetworkRequest().MPGetUsersOnline(user.id, 1, context, l, null)).toString();
    }

    private int invite(User from, User to, int game) throws Exception {
        // The invitation id (mp_user_id) from the server; the invited side answers it by this id.
        return ask("answer", l -> new NetworkRequest().MPInviteUserToGame(from.id, to.id, game, context, l, null)).getJSONObject("data").getInt("mp_user_id");
    }

    /** The invited player's device answers the pending invitation; returns the match id on accept. */
    private int answerInvitation(User invited, int game, int confirm) {
        try {
            // Fetches the invited player's pending invitation for the game, then confirms (1) or
            // refuses (0) it.
            int id = ask("answer", l -> new NetworkRequest().MPCheckForInvitation(invited.id, game, context, l, null)).getJSONObject("data").getInt("mp_user_id");
            JSONObject answer = ask("answer", l -> new NetworkRequest().MPConfirmGameWithUser(id, confirm, game, context, l, null));
            // Only an accept carries pvp_id; a refusal returns 0.
            return confirm == 1 ? answer.getJSONObject("data").getInt("pvp_id") : 0;
        } catch (Exception e) {
            // Checked failures become AssertionError so callers need not declare them.
            throw new AssertionError(e);
        }
    }

    private void loadGameInfo(User me) {
        // Reloads the user's settings and waits for the done callback; the one-slot array lets the
        // lambda set the flag.
        final boolean[] done = {false};
        QwigraSettings.getInstance().ReloadAllData(context, me.id, () -> done[0] = true, null);
        waitUntil("game info", () -> done[0]);
    }

    private Multiplayer lobby(int game) {
        // The lobby is reached the way a player would: the game's rules screen with only game_id
        // set, then its multiplayer button.
        UserGameInfo info = new UserGameInfo();
        info.game_id = game;
        CommonGameBegin rules = open(Robolectric.buildActivity(CommonGameBegin.class,
                new Intent(context, CommonGameBegin.class).putExtra("UserGameInfo", info)).setup().get());
        rules.findViewById(R.id.btnMultiplayer).performClick();
        return await(rules, Multiplayer.class);
    }

    private <T extends Activity> T open(T activity) {
        // Recorded so stopTimers can stop the activity's timers after the test.
        opened.add(activity);
        return activity;
    }

    /** Waits until the activity has started one of the given class, then builds it. */
    private <T extends Activity> T await(Activity from, Class<T> cls) {
        // Peeking leaves the intent queued for next to take, and the started class is compared by
        // name because only the intent exists yet.
        waitUntil(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return open(next(from, cls));
    }

    /** Lets the real timers and network answers run for a while. */
    private static void runFor(long ms) throws InterruptedException {
        // Wall-clock loop: every 15 ms it runs whatever the main looper has queued, so answers
        // that arrive from other threads get handled. For example, runFor(500) makes roughly 30
        // passes.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(15))
            shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment fragment(Activity activity, String tag) {
        // Pending show or dismiss transactions run first; a fragment found by tag but no longer
        // added counts as absent, which is how closed dialogs are detected.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }

    private static List<View> rows(Multiplayer lobby) {
        RecyclerView list = lobby.findViewById(R.id.lvMultiplayersList);
        // The list is measured and laid out at a fixed 480 by 1600 px so the RecyclerView creates
        // row views; only rows that fit that area become children and are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> names(Multiplayer lobby) {
        List<String> names = new ArrayList<>();
        for (View row : rows(lobby))
            names.add(((TextView) row.findViewById(R.id.txtMultiplayerUserName)).getText().toString());
        return names;
    }

    private static View row(Multiplayer lobby, String name) {
        // The first row containing a view with exactly that name; a missing row fails the test.
        for (View row : rows(lobby))
            if (find(row, name) != null)
                return row;
        throw new AssertionError("no row " + name);
    }

    /** The view under root showing exactly this text, or null. */
    private static TextView find(View root, String text) {
        // Depth-first: the root itself is checked first, then its children in order, and the first
        // exact text match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
