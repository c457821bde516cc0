/*
 * Drives the sign-in, registration, password reminder, sign-out and push-token flows through real
 * activities and the app's own Volley queue. A listener attached in @Before and removed in @After
 * records every request the queue accepts, so a test can read the JSON body sent to an endpoint
 * and check whether its reply arrived. Reflection reaches the queue inside NetQueuer and the game
 * map inside QwigraSettings. AppTest helpers such as register, newName, ask, waitUntil, next and
 * serverDown create users, call the server directly and step between screens.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import paladin.com.qwigra.gcm.GCMRegistrationIntentService;
import paladin.com.qwigra.net.NetQueuer;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.DialogRememberPass;
import paladin.com.qwigra.objects.User;

public class AccountsTest extends AppTest {
    /**
     * Copy-on-write, so the recorder can add entries while request() iterates over the list.
     */
    private final List<Request<?>> sent = new CopyOnWriteArrayList<>();
    /**
     * Only the queued event is kept, so each request is recorded once; later events such as
     * finished are ignored.
     */
    private final RequestQueue.RequestEventListener recorder = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
            sent.add(request);
    };

    @Before
    public void recordRequests() throws Exception {
        // The queue is shared by the whole process, so the listener is removed after each test;
        // otherwise recorders from earlier tests would keep collecting.
        queue().addRequestEventListener(recorder);
    }

    @After
    public void stopRecording() throws Exception {
        queue().removeRequestEventListener(recorder);
    }

    @Test
    public void registrationSavesServerUserAndOpensMainMenu() throws Exception {
        RegistrationActivity reg = registration();
        String name = newName();
        // Picks the woman option, which the assertion below expects to be sent as gender 0.
        reg.findViewById(R.id.btnGenderWoman).performClick();
        fill(reg, name, "pw", "pw", "me@mail.ru", "30");
        // The registration reply is asynchronous, so the test polls until the screen starts
        // another activity.
        waitUntil("main menu", () -> shadowOf(reg).peekNextStartedActivity() != null);
        next(reg, MainMenuActivity.class);
        JSONObject body = sentTo("user_reg");
        assertEquals("me@mail.ru 30 0", body.get("email") + " " + body.get("age") + " " + body.get("gender"));
        // Signs in directly through NetworkRequest to learn the server's id for the new name, then
        // checks that the saved user has that id.
        int id = ask("answer", l -> new NetworkRequest().DoAuth(name, "pw", context, l, null))
                .getJSONObject("data").getInt("user_id");
        assertEquals(id, (int) QwigraSettings.getInstance().LoadUser(context).id);
    }

    @Test
    public void registrationRefusalsShowErrorAndStay() throws Exception {
        RegistrationActivity reg = registration();
        // Each of these three refusals is decided on the device: mismatched passwords, an empty
        // name, and an email without the expected form.
        fill(reg, "имя", "a", "b", "", "");
        assertEquals("Не совпадают пароли", error());
        fill(reg, "", "a", "a", "", "");
        assertEquals("Заполните поля имя и пароль", error());
        fill(reg, "имя", "a", "a", "mail.ru", "");
        assertEquals("Email указан неверно", error());
        // None of the refusals above sent a registration request.
        assertNull(sentTo("user_reg"));

        // A name that is already registered makes the server refuse; the dialog appears only with
        // its reply, so the test waits for it.
        fill(reg, register(newName(), "pw").name, "a", "a", "", "");
        waitUntil("refusal", () -> "Неверно указаны поля Имя / Email".equals(error()));
        // Inside serverDown the expected dialog is the connection failure message rather than a
        // refusal.
        serverDown(() -> {
            fill(reg, newName(), "a", "a", "", "");
            waitUntil("no server", () -> "Не удалось связаться с сервером".equals(error()));
        });
        // No attempt opened another screen.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void registrationBackReturnsToSignIn() {
        RegistrationActivity reg = registration();
        // The back button finishes the screen with RESULT_OK and 0 in the data extra.
        reg.findViewById(R.id.btnBackToAuth).performClick();
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(0, shadowOf(reg).getResultIntent().getIntExtra("data", -1));
    }

    @Test
    public void signInOpensMainMenuWithRatingAndIsRemembered() throws Exception {
        User user = register(newName(), "pw");
        // Finishes a game for the user directly through NetworkRequest; the menu below is expected
        // to show 7.
        ask("answer", l -> new NetworkRequest().AbrFinishGame(user.id, 0, 7, 30, context, l, null));
        AuthActivity auth = signIn(user.name, "pw");
        waitUntil("main menu", () -> shadowOf(auth).peekNextStartedActivity() != null);
        MainMenuActivity menu = next(auth, MainMenuActivity.class);
        // The rating arrives after the menu opens, so the test polls for it.
        waitUntil("rating", () -> "7".equals(text(menu, R.id.txtMyPoints)));

        // A new process of the app: the saved user's menu opens once the game names are loaded again.
        gameInfo().clear();
        // A fresh launcher with a saved user goes to the menu on its own; because the map was
        // cleared above, the game name check proves it reloaded the data from the server.
        AuthActivity again = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitUntil("main menu", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("АБРАКАДАБРА", QwigraSettings.GetServerGameName(1));
        next(again, MainMenuActivity.class);
        // The launcher stays under the menu instead of finishing.
        assertFalse(again.isFinishing());

        // Another user signs in over the remembered one, and is remembered instead.
        User other = register(newName(), "pw");
        ((TextView) again.findViewById(R.id.txtAuthLogin)).setText(other.name);
        ((TextView) again.findViewById(R.id.txtAuthPass)).setText("pw");
        // Signing in on a launcher that already forwarded the saved user replaces the saved user.
        again.findViewById(R.id.btnDoAuth).performClick();
        waitUntil("the other's menu", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(other.name, QwigraSettings.getInstance().LoadUser(context).name);
    }

    @Test
    public void signInRefusalsShowErrorAndStay() {
        User user = register(newName(), "pw");
        // The empty password is refused on the device with the fill-in message, and no sign-in
        // request is sent.
        AuthActivity auth = signIn(user.name, "");
        assertEquals("Заполните поля имя и пароль", error());
        assertNull(sentTo("user_auth"));

        ((TextView) auth.findViewById(R.id.txtAuthPass)).setText("wrong");
        auth.findViewById(R.id.btnDoAuth).performClick();
        // A wrong password does reach the server; the refusal dialog comes with its reply.
        waitUntil("refusal", () -> "Неверно указаны имя или пароль".equals(error()));
        assertFalse(auth.isFinishing());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void reminderSendsTypedEmailAndCloses() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.btnRememberPass).performClick();
        // Runs the pending transaction now, so the dialog fragment exists before it is looked up.
        auth.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogRememberPass) auth.getFragmentManager()
                .findFragmentByTag(DialogRememberPass.DIALOG_NAME)).getDialog();
        ((TextView) dialog.findViewById(R.id.txtRememberEmail)).setText("me@mail.ru");
        dialog.findViewById(R.id.btnRemember).performClick();
        // Runs the dismiss now, so the fragment is gone before the check.
        auth.getFragmentManager().executePendingTransactions();
        assertNull(auth.getFragmentManager().findFragmentByTag(DialogRememberPass.DIALOG_NAME));
        assertEquals("me@mail.ru", sentTo("user_repair").get("email"));
        // The test ends only after the server's answer has reached the request.
        waitUntil("user_repair answered", () -> answered("user_repair"));
    }

    @Test
    public void signOutFromAppInfo() {
        // signedIn leaves a saved user, so the new launcher forwards to the menu on its own.
        User user = signedIn();
        AuthActivity launcher = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitUntil("main menu", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        MainMenuActivity menu = next(launcher, MainMenuActivity.class);
        menu.findViewById(R.id.imgAppInfo).performClick();
        ApplicationInfo info = next(menu, ApplicationInfo.class);
        assertEquals(user.name, text(info, R.id.txtPlayerName));
        info.findViewById(R.id.btnLogout).performClick();
        // Signing out removes the saved user at once.
        assertNull(QwigraSettings.getInstance().LoadUser(context));

        // The sign-in screen is still under the menu, so Android clears the menu and app info above it and starts
        // it again: back then leaves the app, where app info's back arrow reopened a menu with no user.
        assertFalse(launcher.isFinishing());
        assertTrue((shadowOf(info).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AuthActivity signIn = next(info, AuthActivity.class);
        // Back on the restarted sign-in screen finishes it and starts nothing.
        signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signInSendsPushTokenAndBroadcastsIt() throws Exception {
        User user = register(newName(), "pw");
        List<String> tokens = new CopyOnWriteArrayList<>();
        // Records the token from every success broadcast on the local bus.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(GCMRegistrationIntentService.REGISTRATION_SUCCESS));
        signIn(user.name, "pw");
        // Waits for both the server's reply to the token request and the broadcast, since either
        // may come first.
        waitUntil("token sent and broadcast", () -> answered("token") && !tokens.isEmpty());
        // Unregistered before the assertions, so a failing assertion leaves no receiver behind.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        // Asks Instance ID again with the same sender id; the same token is expected both in the
        // sent body and in the first broadcast.
        String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId), "GCM", null);
        JSONObject body = sentTo("token");
        assertEquals(token + " " + user.id, body.get("push_android") + " " + body.get("user_id"));
        assertEquals(token, tokens.get(0));
    }

    /**
     * Opens registration from a fresh sign-in screen, through its button as a user would.
     */
    private RegistrationActivity registration() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.btnToRegistration).performClick();
        return next(auth, RegistrationActivity.class);
    }

    /**
     * Fills the five registration fields and presses register; an empty string leaves a field
     * blank.
     */
    private static void fill(Activity reg, String name, String pass, String repeat, String email, String age) {
        ((TextView) reg.findViewById(R.id.txtRegLogin)).setText(name);
        ((TextView) reg.findViewById(R.id.txtRegPass)).setText(pass);
        ((TextView) reg.findViewById(R.id.txtRegPassRepeat)).setText(repeat);
        ((TextView) reg.findViewById(R.id.txtRegEmail)).setText(email);
        ((TextView) reg.findViewById(R.id.txtRegAge)).setText(age);
        reg.findViewById(R.id.btnDoRegistration).performClick();
    }

    /**
     * Builds a fresh launcher, fills the form and presses sign-in without waiting; the caller
     * checks the outcome.
     */
    private static AuthActivity signIn(String name, String pass) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((TextView) auth.findViewById(R.id.txtAuthLogin)).setText(name);
        ((TextView) auth.findViewById(R.id.txtAuthPass)).setText(pass);
        auth.findViewById(R.id.btnDoAuth).performClick();
        return auth;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the error dialog on screen, or null. */
    private static String error() {
        // The latest dialog of any kind; one that is no longer showing counts as no error.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Reads the private queue field so listeners can be attached; getInstance creates the
     * singleton if nothing has yet.
     */
    private RequestQueue queue() throws Exception {
        Field field = NetQueuer.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        return (RequestQueue) field.get(NetQueuer.getInstance(context));
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, ?> gameInfo() throws Exception {
        // The private map of game info that the launcher refills from the server.
        Field field = QwigraSettings.class.getDeclaredField("GameInfoMap");
        field.setAccessible(true);
        return (Map<Integer, ?>) field.get(QwigraSettings.getInstance());
    }

    /**
     * Returns the first recorded request whose URL ends in /api/ plus the endpoint, or null if
     * none was queued; a later request to the same endpoint is never returned.
     */
    private Request<?> request(String endpoint) {
        for (Request<?> r : sent)
            if (r.getUrl().endsWith("/api/" + endpoint))
                return r;
        return null;
    }

    private JSONObject sentTo(String endpoint) {
        Request<?> r = request(endpoint);
        try {
            // Parses the body as UTF-8 JSON text; a body that cannot be read or parsed fails the
            // test with an AssertionError.
            return r == null ? null : new JSONObject(new String(r.getBody(), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private boolean answered(String endpoint) {
        Request<?> r = request(endpoint);
        // True once Volley has delivered a response to the request, whether it succeeded or
        // failed.
        return r != null && r.hasHadResponseDelivered();
    }
}
