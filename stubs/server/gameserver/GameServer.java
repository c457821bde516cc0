/*
 * A plain stand-in of the Qwigra game server, not the real one. It lets the app's code run on this
 * machine: it answers every endpoint the app's net/NetworkRequest calls (JSON-object POSTs to
 * /api/<name>) with the shapes the app reads, keeps users, finished games, lobby, invitations and
 * matches in memory, and reads games, prizes, backgrounds, quests, the Tails dictionary and a few
 * earlier players with their past results from a small data file. Every /uploads/... path answers
 * one placeholder PNG. No push service is called.
 *
 * Start: java -cp <gson-2.8.9.jar> stubs/server/gameserver/GameServer.java [port] [data file]
 * In-process: GameServer.start(0, "stubs/server/data.json").port() ... stop().
 * System property gameserver.offline_seconds (default 10): how long a match's player may stay
 * silent (no check_pvp_status, no result) before the opponent is told "offline" (pvp_status 4).
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class GameServer {
    /** Endpoint prefix -> game id (1 Abrakadabra, 2 Tails, 3 Intellectus, 4 Trikluchenie, 5 Enigma). */
    private static final Map<String, Integer> GAME_BY_PREFIX = Map.of("abr", 1, "hvs", 2, "ins", 3, "tre", 4, "eng", 5);
    /** get_raiting date_interval -> days back (0 = all time). */
    private static final int[] INTERVAL_DAYS = {0, 365, 30, 7, 1};
    private static final long ONLINE_MS = 30_000;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonObject data;
    private final Set<String> dictionary = new HashSet<>();
    private final byte[] png;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Result> results = new ArrayList<>();
    private final Map<Integer, Map<Integer, Long>> online = new HashMap<>(); // game -> user -> last seen ms
    private final Map<String, Integer> rotation = new HashMap<>();           // "user:game" -> quests given
    private final Map<Integer, Invite> invites = new LinkedHashMap<>();
    private final Map<Integer, Match> matches = new LinkedHashMap<>();
    private final List<JsonObject> pushes = new ArrayList<>();
    private int nextUserId = 1, nextInviteId = 1, nextMatchId = 1;

    static class User { int id; String name, pass, email, age, gender, push = ""; }
    static class Result { int userId, gameId, prizeId, points, time; long at; }
    static class Invite { int id, from, to, game, restartOf, pvpId; }
    static class Match {
        int id, game, questIndex, questId, winner;
        long createdAt;
        boolean decided;
        int first = -1;                              // slot whose result came first
        int[] users = new int[2], times = new int[2];
        Integer[] points = new Integer[2];           // null until that player's finish_pvp
        long[] seen = new long[2];                   // last check_pvp_status per slot, ms

        int slot(int user) { return users[0] == user ? 0 : users[1] == user ? 1 : -1; }
    }

    /** A refusal: answered as {"error": message, "data": []}. */
    static class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    /** Request parameters: the POST body's JSON object, string values. */
    static class Req {
        final JsonObject o;
        Req(JsonObject o) { this.o = o; }
        String s(String key) { JsonElement e = o.get(key); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
        int i(String key) {
            try { return Integer.parseInt(s(key).trim()); } catch (NumberFormatException e) { return 0; }
        }
    }

    private GameServer(int port, String dataPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement w : array(data, "dictionary"))
            dictionary.add(norm(w.getAsString()));
        for (JsonElement e : array(data, "users")) { // players who were here before, with their past results
            User u = gson.fromJson(e, User.class);
            u.id = nextUserId++;
            users.put(u.id, u);
        }
        for (JsonElement e : array(data, "results")) {
            JsonObject o = e.getAsJsonObject();
            Result res = new Result();
            res.userId = o.get("user_id").getAsInt();
            res.gameId = o.get("game_id").getAsInt();
            res.points = o.get("points").getAsInt();
            res.at = now() / 1000 - o.get("days_ago").getAsLong() * 86400;
            results.add(res);
        }
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(0x60, 0x7D, 0x8B));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try { handle(ex); } finally { ex.close(); }
        });
        http.start(); // no executor: one thread answers every request in turn, so state needs no locks
    }

    public static GameServer start(int port, String dataPath) {
        try {
            return new GameServer(port, dataPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String path = args.length > 1 ? args[1] : "stubs/server/data.json";
        GameServer server = start(port, path);
        System.out.println("Qwigra game server stand-in: http://127.0.0.1:" + server.port() + "/ (data " + path + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/uploads/")) {
            send(ex, 200, "image/png", png);
            return;
        }
        if (!path.startsWith("/api/")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        int code = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject params = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            JsonElement result = call(path.substring("/api/".length()), new Req(params));
            answer.addProperty("error", "success");
            answer.add("data", result);
        } catch (Refusal r) {
            answer.addProperty("error", r.getMessage());
            answer.add("data", new JsonArray());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer.addProperty("error", "server error: " + e);
            answer.add("data", new JsonArray());
        }
        send(ex, code, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private JsonElement call(String name, Req r) {
        String prefix = name.contains("_") ? name.substring(0, name.indexOf('_')) : "";
        Integer game = GAME_BY_PREFIX.get(prefix);
        if (game != null && name.endsWith("_finish_game"))
            return finishGame(game, r);
        switch (name) {
            case "user_reg": return userReg(r);
            case "user_auth": return userAuth(r);
            case "user_repair": return userRepair(r);
            case "token": user(r.i("user_id")).push = r.s("push_android"); return new JsonArray();
            case "get_user_raiting": return userRating(r);
            case "get_raiting": return commonRating(r.i("date_interval"));
            case "get_raiting_prize": return prizeRating();
            case "get_raiting_prize_detail": return prizeRatingDetail(r.i("prize_id"));
            case "get_raiting_pvp": return pvpRating(r.i("user_id"));
            case "get_all_prize": return array(data, "prizes");
            case "get_all_game_info": return array(data, "games");
            case "get_all_backgrounds": return array(data, "backgrounds");
            case "get_all_users": return usersWhere(u -> true, 0);
            case "FindMPUserByName": return findUsers(r.s("user_name"));
            case "abr_get_quest": case "hvs_get_word": case "ins_get_theme_quests":
            case "tre_get_keywords": case "eng_get_theme": return quest(game, r);
            case "hvs_check_word": return obj("check", dictionary.contains(norm(r.s("word"))));
            case "get_mp_list_users": return lobby(r.i("user_id"), r.i("game_id"));
            case "out_game_mp": online.getOrDefault(r.i("game_id"), new HashMap<>()).remove(r.i("user_id")); return new JsonArray();
            case "invite_user_to_game": return inviteUser(r.i("user1_id"), r.i("user2_id"), r.i("game_id"));
            case "check_invite": return checkInvite(r.i("user_id"), r.i("game_id"));
            case "check_user_to_game": return checkInviteState(r.i("mp_user_id"));
            case "confirm_game_with_user": return confirmInvite(r.i("mp_user_id"), r.i("confirm"));
            case "send_push": return sendPush(r);
            case "restart_pvp_game": return restartMatch(r.i("user_id"), r.i("pvp_id"));
            case "finish_pvp": return finishPvp(r.i("user_id"), r.i("raiting_pvp_id"), r.i("points"), r.i("time"));
            case "check_pvp_status": return pvpStatus(r.i("user_id"), r.i("pvp_id"));
            default: throw new Refusal("Неизвестный метод " + name);
        }
    }

    // ---------------------------------------------------------------- users

    private JsonElement userReg(Req r) {
        String name = r.s("name").trim();
        if (name.isEmpty() || r.s("pass").isEmpty())
            throw new Refusal("Заполните имя и пароль");
        if (byName(name) != null)
            throw new Refusal("Имя уже занято");
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.pass = r.s("pass");
        u.email = r.s("email");
        u.age = r.s("age");
        u.gender = r.s("gender");
        users.put(u.id, u);
        return obj("user_id", u.id);
    }

    private JsonElement userAuth(Req r) {
        User u = byName(r.s("name").trim());
        if (u == null || !u.pass.equals(r.s("pass")))
            throw new Refusal("Неверное имя или пароль");
        return obj("user_id", u.id);
    }

    private JsonElement userRepair(Req r) {
        String email = r.s("email").trim();
        for (User u : users.values())
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email))
                return new JsonArray(); // the real server would mail the password; this one only says it found the user
        throw new Refusal("Пользователь с таким email не найден");
    }

    private User byName(String name) {
        for (User u : users.values())
            if (u.name.equalsIgnoreCase(name))
                return u;
        return null;
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null)
            throw new Refusal("Нет пользователя " + id);
        return u;
    }

    private JsonArray usersWhere(Predicate<User> filter, int gameId) {
        JsonArray list = new JsonArray();
        for (User u : users.values())
            if (filter.test(u)) {
                JsonObject o = obj("user_id", u.id);
                o.addProperty("name", u.name);
                o.addProperty("game_id", gameId);
                list.add(o);
            }
        return list;
    }

    private JsonElement findUsers(String text) {
        String t = text.trim().toLowerCase();
        return usersWhere(u -> u.name.toLowerCase().contains(t), 0);
    }

    // ---------------------------------------------------------------- results and ratings

    private JsonElement finishGame(int game, Req r) {
        Result res = new Result();
        res.userId = user(r.i("user_id")).id;
        res.gameId = game;
        res.prizeId = r.i("prize_id");
        res.points = r.i("points");
        res.time = r.i("time");
        res.at = now() / 1000;
        results.add(res);
        return new JsonArray();
    }

    /** Points summed per user over the results that pass the filter, best first. */
    private List<Map.Entry<Integer, Integer>> ranking(Predicate<Result> filter) {
        Map<Integer, Integer> sums = new LinkedHashMap<>();
        for (Result res : results)
            if (filter.test(res))
                sums.merge(res.userId, res.points, Integer::sum);
        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(sums.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        return list;
    }

    private JsonElement userRating(Req r) {
        int id = user(r.i("user_id")).id;
        int total = 0;
        for (Result res : results)
            if (res.userId == id)
                total += res.points;
        return obj("user_rating", String.valueOf(total));
    }

    private JsonElement commonRating(int interval) {
        int days = interval > 0 && interval < INTERVAL_DAYS.length ? INTERVAL_DAYS[interval] : 0;
        long since = days == 0 ? Long.MIN_VALUE : now() / 1000 - days * 86400L;
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : ranking(res -> res.at >= since)) {
            JsonObject o = obj("name", users.get(e.getKey()).name);
            o.addProperty("points", String.valueOf(e.getValue()));
            list.add(o);
        }
        return list;
    }

    private JsonObject prizeRow(JsonObject prize, int userId, int points) {
        JsonObject o = obj("prize_id", prize.get("id").getAsInt());
        o.add("prize_name", prize.get("name"));
        o.addProperty("user_id", userId);
        o.addProperty("user_name", users.get(userId).name);
        o.addProperty("points", String.valueOf(points));
        o.add("image_preview_url", prize.get("image_preview_url"));
        o.add("image_full_url", prize.get("image_full_url"));
        return o;
    }

    private JsonElement prizeRating() {
        JsonArray list = new JsonArray();
        for (JsonElement p : array(data, "prizes")) {
            int id = p.getAsJsonObject().get("id").getAsInt();
            List<Map.Entry<Integer, Integer>> ranking = ranking(res -> res.prizeId == id);
            if (!ranking.isEmpty())
                list.add(prizeRow(p.getAsJsonObject(), ranking.get(0).getKey(), ranking.get(0).getValue()));
        }
        return list;
    }

    private JsonElement prizeRatingDetail(int prizeId) {
        for (JsonElement p : array(data, "prizes"))
            if (p.getAsJsonObject().get("id").getAsInt() == prizeId) {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, Integer> e : ranking(res -> res.prizeId == prizeId))
                    list.add(prizeRow(p.getAsJsonObject(), e.getKey(), e.getValue()));
                return list;
            }
        throw new Refusal("Нет приза " + prizeId);
    }

    private JsonElement pvpRating(int userId) {
        user(userId);
        JsonArray list = new JsonArray();
        for (Match m : matches.values())
            if (m.slot(userId) >= 0) {
                JsonObject o = obj("id", m.id);
                o.addProperty("user1_id", m.users[0]);
                o.addProperty("user2_id", m.users[1]);
                o.addProperty("game_id", m.game);
                o.addProperty("points1", m.points[0] == null ? 0 : m.points[0]);
                o.addProperty("points2", m.points[1] == null ? 0 : m.points[1]);
                o.addProperty("time1", m.times[0]);
                o.addProperty("time2", m.times[1]);
                o.addProperty("winner_id", m.decided ? m.winner : 0);
                o.addProperty("create_at", m.createdAt);
                o.addProperty("quest_id", m.questId);
                list.add(o);
            }
        return list;
    }

    // ---------------------------------------------------------------- quests

    private JsonArray quests(int game) {
        JsonObject all = data.has("quests") ? data.getAsJsonObject("quests") : new JsonObject();
        return array(all, String.valueOf(game));
    }

    /**
     * A match's quest is fixed when the match is made; otherwise each user walks through the
     * game's quests in data-file order (prize games too), starting again after the last.
     */
    private JsonElement quest(int game, Req r) {
        JsonArray list = quests(game);
        if (list.size() == 0)
            throw new Refusal("Нет вопросов");
        int pvpId = r.i("pvp_id");
        if (pvpId > 0)
            return list.get(match(pvpId).questIndex % list.size());
        int given = rotation.merge(user(r.i("user_id")).id + ":" + game, 1, Integer::sum) - 1;
        return list.get(given % list.size());
    }

    // ---------------------------------------------------------------- lobby and invitations

    private JsonElement lobby(int userId, int gameId) {
        user(userId);
        Map<Integer, Long> seen = online.computeIfAbsent(gameId, g -> new HashMap<>());
        long now = now();
        seen.put(userId, now);
        return usersWhere(u -> seen.containsKey(u.id) && now - seen.get(u.id) <= ONLINE_MS, gameId);
    }

    private JsonElement inviteUser(int from, int to, int game) {
        user(from);
        user(to);
        if (from == to)
            throw new Refusal("Нельзя пригласить себя");
        for (Invite inv : invites.values())
            if (inv.pvpId == 0 && inv.from == from && inv.to == to && inv.game == game)
                throw new Refusal("Пользователь уже приглашен");
        return obj("mp_user_id", newInvite(from, to, game, 0).id);
    }

    private Invite newInvite(int from, int to, int game, int restartOf) {
        Invite inv = new Invite();
        inv.id = nextInviteId++;
        inv.from = from;
        inv.to = to;
        inv.game = game;
        inv.restartOf = restartOf;
        invites.put(inv.id, inv);
        return inv;
    }

    /** The newest pending invitation to this user for this game, or data []. */
    private JsonElement checkInvite(int userId, int game) {
        Invite found = null;
        for (Invite inv : invites.values())
            if (inv.pvpId == 0 && inv.to == userId && inv.game == game)
                found = inv;
        if (found == null)
            return new JsonArray();
        JsonObject o = obj("mp_user_id", found.id);
        o.addProperty("user_inv_name", users.get(found.from).name);
        return o;
    }

    /** data [] once the invitation is gone, pvp_id 0 while pending, the match id once accepted. */
    private JsonElement checkInviteState(int inviteId) {
        Invite inv = invites.get(inviteId);
        return inv == null ? new JsonArray() : obj("pvp_id", inv.pvpId);
    }

    private JsonElement confirmInvite(int inviteId, int confirm) {
        Invite inv = invites.get(inviteId);
        if (inv == null)
            throw new Refusal("Приглашение отменено");
        if (confirm == 1) {
            if (inv.pvpId == 0)
                inv.pvpId = newMatch(inv.from, inv.to, inv.game).id;
            return obj("pvp_id", inv.pvpId);
        }
        if (inv.pvpId == 0)
            invites.remove(inviteId);
        return new JsonArray();
    }

    private JsonElement sendPush(Req r) {
        user(r.i("user1_id"));
        JsonObject push = obj("to", r.i("user1_id"));
        push.addProperty("from", r.i("user2_id"));
        push.addProperty("transition", r.s("transition"));
        push.addProperty("game_name", r.s("game_name"));
        pushes.add(push); // kept only; no push service is called
        return new JsonArray();
    }

    // ---------------------------------------------------------------- matches

    private Match newMatch(int user1, int user2, int game) {
        Match m = new Match();
        m.id = nextMatchId++;
        m.game = game;
        m.users[0] = user1;
        m.users[1] = user2;
        m.createdAt = now() / 1000;
        m.seen[0] = m.seen[1] = now();
        JsonArray list = quests(game);
        m.questIndex = list.size() == 0 ? 0 : (m.id - 1) % list.size();
        JsonElement id = list.size() == 0 ? null : list.get(m.questIndex).getAsJsonObject().get("id");
        m.questId = id == null ? 0 : id.getAsInt();
        matches.put(m.id, m);
        return m;
    }

    private Match match(int id) {
        Match m = matches.get(id);
        if (m == null)
            throw new Refusal("Нет поединка " + id);
        return m;
    }

    private int slotOf(Match m, int userId) {
        int s = m.slot(userId);
        if (s < 0)
            throw new Refusal("Пользователь " + userId + " не играет в поединке " + m.id);
        return s;
    }

    /**
     * Accepts the opponent's pending restart of this match if there is one (a new match), else
     * invites the opponent to a new match of the same game (pvp_id 0 until he accepts).
     */
    private JsonElement restartMatch(int userId, int pvpId) {
        Match m = match(pvpId);
        int opponent = m.users[1 - slotOf(m, userId)];
        Invite mine = null;
        for (Invite inv : invites.values()) {
            if (inv.pvpId == 0 && inv.restartOf == pvpId && inv.from == opponent && inv.to == userId) {
                inv.pvpId = newMatch(opponent, userId, m.game).id;
                JsonObject o = obj("mp_user_id", inv.id);
                o.addProperty("pvp_id", inv.pvpId);
                return o;
            }
            if (inv.pvpId == 0 && inv.restartOf == pvpId && inv.from == userId)
                mine = inv;
        }
        if (mine == null)
            mine = newInvite(userId, opponent, m.game, pvpId);
        JsonObject o = obj("mp_user_id", mine.id);
        o.addProperty("pvp_id", 0);
        return o;
    }

    /** Only a player's first result counts (leaving the results screen sends 0 again). */
    private JsonElement finishPvp(int userId, int pvpId, int points, int time) {
        Match m = match(pvpId);
        int s = slotOf(m, userId);
        if (m.points[s] == null) {
            m.points[s] = points;
            m.times[s] = time;
            if (m.first < 0)
                m.first = s;
        }
        decide(m);
        return new JsonArray();
    }

    /**
     * After the rules in QwigraSettings: in games 2 (Tails) and 3 (Intellectus) both results are
     * compared once both are in; in games 1, 4 and 5 the first result decides: points above 0 win
     * for its sender, 0 (the player left or lost) wins for the other.
     */
    private static void decide(Match m) {
        if (m.decided)
            return;
        if (m.game == 2 || m.game == 3) {
            if (m.points[0] != null && m.points[1] != null) {
                m.decided = true;
                int p0 = m.points[0], p1 = m.points[1];
                m.winner = p0 > p1 ? m.users[0] : p1 > p0 ? m.users[1] : 0;
            }
        } else if (m.first >= 0) {
            m.decided = true;
            m.winner = m.points[m.first] > 0 ? m.users[m.first] : m.users[1 - m.first];
        }
    }

    /**
     * pvp_status 2 the asker won, 1 lost, 3 draw, 4 the opponent has neither a result nor asked
     * for this match's status for gameserver.offline_seconds, 0 undecided. points1 are the
     * asker's, points2 the opponent's (0 while missing).
     */
    private JsonElement pvpStatus(int userId, int pvpId) {
        Match m = match(pvpId);
        int s = slotOf(m, userId), o = 1 - s;
        long now = now();
        m.seen[s] = now;
        decide(m);
        long offlineMs = (long) (Double.parseDouble(System.getProperty("gameserver.offline_seconds", "10")) * 1000);
        int status;
        if (m.decided)
            status = m.winner == 0 ? 3 : m.winner == userId ? 2 : 1;
        else
            status = m.points[o] == null && now - m.seen[o] > offlineMs ? 4 : 0;
        JsonObject r = obj("pvp_status", status);
        r.addProperty("points1", m.points[s] == null ? 0 : m.points[s]);
        r.addProperty("points2", m.points[o] == null ? 0 : m.points[o]);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Wall-clock ms. Not System.currentTimeMillis(): when tests load this class inside Robolectric,
     * that call is rewritten to Robolectric's fake clock.
     */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number)
            o.addProperty(key, (Number) value);
        else if (value instanceof Boolean)
            o.addProperty(key, (Boolean) value);
        else
            o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** Tails words are compared as the app sends them: lower case, trimmed, ё as е. */
    private static String norm(String word) {
        return word.trim().toLowerCase().replace('ё', 'е');
    }
}
