package paladin.com.qwigra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;

/**
 * Base of the app's tests: the game server's stand-in, started in-process before any app class reads the server
 * address (unless -Dqwigra.server_url names a running one), and helpers that let Volley's answers arrive on the
 * paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The counter keeps names apart within one JVM; the identity-hash suffix makes a clash with
     * names left on the server by earlier runs less likely.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();

    static {
        // Runs once, when the first test class loads. The property must be set before
        // NetworkRequest reads it. Port 0 lets the OS pick a free port.
        if (System.getProperty("qwigra.server_url") == null) {
            GameServer server = GameServer.start(0, "stubs/server/data.json");
            System.setProperty("qwigra.server_url", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    protected Context context;

    @Before
    public void forgetSavedUser() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts signed out, so a user saved by an earlier test can't leak in.
        QwigraSettings.getInstance().RemoveUser(context);
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        try {
            // This allows at most 1000 rounds with a 15 ms sleep each, so a condition fails after
            // roughly 15 s plus the time spent idling.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                Thread.sleep(15);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, or an interrupted sleep, fails the test under
            // the given description.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the steps with the app pointed at a port where nothing listens, as when the server can't be reached. */
    public static void serverDown(Runnable steps) throws Exception {
        Field url = NetworkRequest.class.getDeclaredField("SERVER_URL");
        url.setAccessible(true);
        Object was = url.get(null);
        // The port is bound and closed again before the steps run, so requests to it are refused
        // rather than answered.
        try (ServerSocket closed = new ServerSocket(0)) {
            url.set(null, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            steps.run();
        } finally {
            // The address is restored even if the steps throw, so later tests still reach the
            // server.
            url.set(null, was);
        }
    }

    /** The stand-in's data file: games, quests and dictionary, as a player who knows the quests would. */
    public static JsonObject serverData() {
        try (FileReader reader = new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A name no other test has used on this server. */
    public static String newName() {
        return "игрок" + NAMES.incrementAndGet() + "_" + Integer.toHexString(System.identityHashCode(new Object()));
    }

    /** Registers a user on the server, as another device would, and returns it with its id. */
    public User register(String name, String pass) {
        // The lambda receives the listener that ask() supplies, so the call's answer lands in
        // ask()'s holder.
        JSONObject answer = ask("user_reg", l -> new NetworkRequest().DoReg(name, pass, "", "20", "1", context, l, null));
        User user = new User();
        user.name = name;
        user.pass = pass;
        // optInt gives 0 if the id is missing. An answer without "data" throws here.
        user.id = answer.optJSONObject("data").optInt("user_id");
        return user;
    }

    /** Sends a request as another device (or the app) would and waits for the server's answer. */
    public static JSONObject ask(String what, Consumer<Response.Listener<JSONObject>> request) {
        // A one-element array, because the listener lambda can't assign a local variable.
        JSONObject[] answer = new JSONObject[1];
        request.accept(response -> answer[0] = response);
        waitUntil(what, () -> answer[0] != null);
        return answer[0];
    }

    /** Registers a user and saves it as the signed-in one. */
    public User signedIn() {
        User user = register(newName(), "secret");
        QwigraSettings.getInstance().SaveUser(context, user);
        return user;
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned screen is already showing.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The first quest of a game in the stand-in's data: what a new user's first game of that kind gets. */
    public static <T> T firstQuest(int gameId, Class<T> type) {
        return new Gson().fromJson(serverData().getAsJsonObject("quests").getAsJsonArray(String.valueOf(gameId)).get(0), type);
    }

    /** A game's first screen for a new signed-in user, started as CommonGameBegin starts it. */
    public <T extends Activity> T startGame(Class<T> screen, int gameId) {
        signedIn();
        UserGameInfo info = new UserGameInfo();
        info.game_id = gameId;
        return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("UserGameInfo", info)).setup().get();
    }
}
