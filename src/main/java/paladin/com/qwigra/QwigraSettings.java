/*
 * Holds the game-wide settings in one eagerly created instance: fallback names and rules per
 * server game id, downloaded backgrounds indexed by screen, prize and game, the prize list, server
 * game info, and the current user cached in memory and stored in SharedPreferences. Static helpers
 * start game activities through ClearTopIntent and send requests through NetworkRequest.
 * ReloadAllData chains three requests (rating, then prizes, then game info), and each one starts
 * only from the previous one's success callback. Backgrounds arrive asynchronously through
 * UpdateBackgrounds, so PreloadBackgrounds and GetBackground only see what has been added by then.
 */
package paladin.com.qwigra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paladin.com.qwigra.abrakadabra.AbrFirstScreen;
import paladin.com.qwigra.enigma.EniFirstScreen;
import paladin.com.qwigra.intellectus.IntFirstScreen;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.GameBackground;
import paladin.com.qwigra.objects.GameInfo;
import paladin.com.qwigra.objects.Prize;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;
import paladin.com.qwigra.tails.TailsFirstScreen;
import paladin.com.qwigra.triklucheni.TriklFirstScreen;

/**
 * Everything reachable through getInstance shares one object, so the maps and lists below are
 * shared by every caller.
 */
public class QwigraSettings {
    /**
     * Single preferences file for both the stored user and the Tails high score; it is always
     * opened with mode 0, which is Context.MODE_PRIVATE.
     */
    static public final String PREFS_NAME = "QwigraSettingsFile";
    static public final String TAILS_LAST_RECORD_EXTRA_NAME = "TAILS_LAST_RECORD_EXTRA_NAME";
    static private final String TAILS_MAX_POINTS_KEY = "TAILS_MAX_POINTS_KEY";

    /**
     * Game ids as the server numbers them, declared out of numeric order (Intellectus is 3,
     * Triklyuchenie is 4); every id comparison in this class uses these constants.
     */
    static public final int SERVER_ABRAKADABRA_ID   = 1;
    static public final int SERVER_TAILS_ID         = 2;
    static public final int SERVER_TRIKLUCHENIE_ID  = 4;
    static public final int SERVER_INTELLECTUS_ID   = 3;
    static public final int SERVER_ENIGMA_ID        = 5;
    /**
     * Created during class initialisation, so getInstance never returns null and needs no locking.
     */
    private       static QwigraSettings ourInstance = new QwigraSettings();
    /**
     * Shared request object used only by ExitPvp; the other methods create their own
     * NetworkRequest.
     */
    private static NetworkRequest m_request = new NetworkRequest();
    /**
     * Width read back through GetPrizeDataLayoutWidth; it stays 500 until SetPrizeDataLayoutWidth
     * is called.
     */
    private static float m_dlWidth = 500.0f;
    /**
     * Fallback names that getGameName returns while GameInfoMap has no entry for an id.
     */
    private static final Map<Integer,String> m_DefaultGameNames = new HashMap<>();
    private static final Map<Integer,String> m_DefaultGameRules;

    static {
        // Both fallback maps are keyed by the same five constants, so a lookup with any other id
        // returns null.
        m_DefaultGameNames.put(SERVER_ABRAKADABRA_ID, "АБРАКАДАБРА");
        m_DefaultGameNames.put(SERVER_TAILS_ID, "ХВОСТ");
        m_DefaultGameNames.put(SERVER_TRIKLUCHENIE_ID, "ТРИКЛЮЧЕНИЕ");
        m_DefaultGameNames.put(SERVER_INTELLECTUS_ID, "ИНТЕЛЛЕКТУС");
        m_DefaultGameNames.put(SERVER_ENIGMA_ID, "ЭНИГМА");

        m_DefaultGameRules = new HashMap<Integer,String>();
        // Fallback rules text that getGameRules returns when the server has not supplied a
        // GameInfo for the id.
        m_DefaultGameRules.put(SERVER_ABRAKADABRA_ID, "Игра состоит из двух этапов.\n\nПервый этап – головоломка. Участнику предлагается восстановить слова, расставив по своим местам перепутанные внутри них буквы. Обратите внимание на то, что в задании могут использоваться как отдельные слова, так и связанные по смыслу предложения, состоящие из разных частей речи в разных падежах и временах.\n\nНа втором этапе участнику предлагается выполнить задание, связанное с восстановленной ранее фразой – продолжить ее или ответить на вопрос, выбрав правильный ответ из двух предложенных.\n\nЧем быстрее выполнены оба задания, тем больше очков набирает участник.  Более подробную информацию о системе начисления очков читайте на сайте www.wordgames.example\n\nДля мультиплеера: победа присуждается игроку, выполнившему задание первым.");
        m_DefaultGameRules.put(SERVER_TAILS_ID, "Цель игры – выстроить последовательность слов с максимальным пересечением их «хвостов» и «голов» за отведенный период времени.\n\nСтартовое слово в игре задается приложением. Участник придумывает второе слово, начальные буквы которого совпадают с последними буквами стартового слова. Третье слово должно совпасть своим началом с последними буквами второго слова и так далее. \n\nПересечение должно составлять не менее двух букв. \n\nЧем больше букв получилось в пересечении слов, тем больше очков начисляется участнику. \n\nПример: \nСтартовое слово – квигра\nВторое слово – ГРАмота (3 очка за ГРА)\nТретье слово – ОТАра (3 очка за ОТА)\nЧетвертое слово – ТАРАкан (4 очка за ТАРА)\nИ так далее.\n\nВ течение одной игры повторение слов не допускается.\n\nИгра заканчивается по истечении 120 секунд.\n\nВ словах, заканчивающихся на буквы «Й», «Ь» и «Я» допускается игнорирование последней буквы (например, эвакуАЦИЯ – АЦИдофилин). За подобное пересечение начисляется на одно очко меньше (в данном случае 2 очка за 3 буквы АЦИ).\n\nДопускается использование только существительных в именительном падеже единственного числа, присутствующих в словаре QWIGRA.. \n\nДля мультиплеера: победа присуждается игроку, набравшему большее количество очков.");
        m_DefaultGameRules.put(SERVER_TRIKLUCHENIE_ID, "Цель игры – подобрать три ключа к загаданному слову.\n\nИгра происходит в четыре этапа.\n\nНа первом этапе участник получает в качестве задания группу из пяти слов, каждое из которых ассоциируется с первым словом-ключом. Отгаданное слово-ключ вводится в пустые квадратики в нижней части экрана.  Количество пустых квадратиков соответствует числу букв в слове-ключе. Если введено правильное слово,  происходит переход к следующему этапу.\n\nВторой и третий этап игры проходят аналогично первому. По итогам трех этапов участник получает три слова-ключа.\n\nПоследняя часть задания – найти слово, ассоциирующееся с тремя словами-ключами. Загаданное слово вводится в строку. Количество букв не задается, но может быть получено с помощью подсказки, за использование которой списывается часть набранных ранее очков.\n\nОчки начисляются после завершения всех четырех этапов в зависимости от времени выполнения задания – чем быстрее, тем больше. Более подробную информацию о системе начисления очков читайте на сайте www.wordgames.example\n\nДля мультиплеера: победа присуждается игроку, выполнившему задание первым.\n");
        m_DefaultGameRules.put(SERVER_INTELLECTUS_ID, "Интеллектус – познавательная викторина, в которой Вам предлагается ответить на три вопроса по теме игры.  По каждой теме  (объекту, явлению, событию и т.д.). Вы можете получить краткую справку, нажав на символ i.\n\nЦель игры – ответить правильно на максимальное число вопросов за минимальный период времени.\n\nОчки начисляются в зависимости от количества правильных ответов и времени выполнения. Более подробную информацию о системе начисления очков читайте на сайте www.wordgames.example\n\nДля мультиплеера: победа присуждается игроку, ответившему на три вопроса первым. В случае, если ни один из игроков не дал трех правильных ответов, победа засчитывается тому, кто набрал больше правильных ответов за меньшее время.");
        m_DefaultGameRules.put(SERVER_ENIGMA_ID, "Энигма – познавательный квест. С его помощью можно узнать что-то новое и интересное.\n\nЦель игры – найти ответы на все поставленные вопросы и открыть все кодовые замки.\n\nКаждая Энигма посвящена отдельному предмету, объекту, явлению, событию или человеку. Игра состоит из нескольких уровней, на каждом из которых участник получает задание найти код доступа к следующему уровню. Число заданий в одной игре  может варьироваться.\n\nПредполагается, что для нахождения кодов участнику могут понадобиться дополнительные данные, которые он может найти самостоятельно или воспользовавшись подсказками.\n\nЗамки открываются путем прокручивания колесиков с буквами и цифрами.\n\nОчки начисляются после прохождения всех уровней в зависимости от времени выполнения заданий. Более подробную информацию о системе начисления очков читайте на сайте www.wordgames.example\n\nДля мультиплеера: победа присуждается игроку, выполнившему все задания первым");
    }
    /**
     * Nested index screen number -> prize id -> game id -> background, filled by AddBackground and
     * read by GetBackground.
     */
    private Map<Integer, Map<Integer, Map<Integer,GameBackground>>> m_GameBackgrounds;
    /**
     * Flat list in arrival order for PreloadBackgrounds; it keeps every added background, even
     * when the nested map replaced an earlier one with the same keys.
     */
    private ArrayList<GameBackground> m_GameBackgroundsList;
    /**
     * Public and mutable; ReloadAllData clears and refills it after a successful prize response.
     */
    public ArrayList <Prize> Prize_list = new ArrayList<Prize>();
    /**
     * Null means either not read from preferences yet or removed by RemoveUser; LoadUser tells the
     * two apart by reading preferences.
     */
    private User m_user = null;
    /**
     * Server game info keyed by GameInfo.id; entries are only added or replaced, never removed.
     */
    private HashMap<Integer, GameInfo> GameInfoMap;

    private QwigraSettings() {
        m_GameBackgrounds = new HashMap<>();
        m_user = null;
        GameInfoMap = new HashMap<>();
        m_GameBackgroundsList = new ArrayList<>();
    }

    public static QwigraSettings getInstance() {
        return ourInstance;
    }

    /**
     * Requires a stored user: if none was saved, LoadUser returns null and reading user.id throws.
     * Only user_id is filled in; game_id is set later by StartGame or StartPVPGame.
     */
    public static UserGameInfo GetDefaultUserGameInfo(final Context context)
    {
        UserGameInfo info = new UserGameInfo();
        User user = QwigraSettings.getInstance().LoadUser(context);
        info.user_id = user.id;
        return info;
    }

    /**
     * Unlike getGameName this has no fallback, so it must only be called after ReloadAllData has
     * filled GameInfoMap; for an unknown id, get returns null and reading .name throws.
     */
    public static String GetServerGameName(int game_id)
    {
        return QwigraSettings.getInstance().GameInfoMap.get(game_id).name;
    }

    /**
     * Writes game_id into the caller's info object before it is put into the intent extra, so the
     * caller's object changes too. Starts LoadGameScreen, which receives the whole UserGameInfo
     * under UserGameInfo.DESCRIPTION.
     */
    public static void StartGame(int game_id, UserGameInfo info, final Context context)
    {
        info.game_id = game_id;
        Log.d("Test", "GameChoosed");
        Intent loadGameIntent = new ClearTopIntent();
        loadGameIntent.setClass(context, LoadGameScreen.class);
        loadGameIntent.putExtra(UserGameInfo.DESCRIPTION, info);
        context.startActivity(loadGameIntent);
    }

    /**
     * First tells the server the user has left multiplayer for this game, then opens that game's
     * first screen directly instead of LoadGameScreen. The exit request is asynchronous with no
     * listeners, so the new activity may start before it completes.
     */
    public static void StartPVPGame(int game_id, UserGameInfo info, final Context context)
    {
        ExitPvp(game_id, info.user_id, context);
        info.game_id = game_id;
        Intent start_intent = new ClearTopIntent();
        if(game_id == SERVER_ABRAKADABRA_ID)
            start_intent.setClass(context, AbrFirstScreen.class);
        else if(game_id == SERVER_TAILS_ID)
            start_intent.setClass(context, TailsFirstScreen.class);
        else if(game_id == SERVER_TRIKLUCHENIE_ID)
            start_intent.setClass(context, TriklFirstScreen.class);
        else if(game_id == SERVER_INTELLECTUS_ID)
            start_intent.setClass(context, IntFirstScreen.class);
        else if(game_id == SERVER_ENIGMA_ID)
            start_intent.setClass(context, EniFirstScreen.class);
        start_intent.putExtra(UserGameInfo.DESCRIPTION, info);
        context.startActivity(start_intent);
    }

    public static void ExitPvp(int game_id, int user_id, final Context context)
    {
        // Both listeners are null, so neither the outcome nor any error of the request reaches
        // this class.
        m_request.MPOutOnline(user_id, game_id, context, null, null);
    }

    /**
     * Returns a color resource id, not a color value; callers must resolve it through the
     * resources. Ids other than the five constants get menu0, the same as Abrakadabra.
     */
    public static int GetGameColor(int game_id)
    {
        int color_id = R.color.menu0;
        if(game_id == SERVER_ABRAKADABRA_ID)
            color_id = R.color.menu0;
        else if(game_id == SERVER_TAILS_ID)
            color_id = R.color.menu1;
        else if(game_id == SERVER_TRIKLUCHENIE_ID)
            color_id = R.color.menu2;
        else if(game_id == SERVER_INTELLECTUS_ID)
            color_id = R.color.menu3;
        else if(game_id == SERVER_ENIGMA_ID)
            color_id = R.color.menu4;

        return color_id;
    }

    static public String CapitaliseFirstLetter(String str)
    {
        // Example: "кВИГРА" becomes "Квигра". The string needs at least one character, because
        // substring(0,1) throws on an empty one.
        return str.substring(0,1).toUpperCase() + str.substring(1).toLowerCase();
    }

    static public void SetPrizeDataLayoutWidth(float width)
    {
        // Static, so the value is shared by every screen that reads GetPrizeDataLayoutWidth.
        m_dlWidth = width;
    }

    static public float GetPrizeDataLayoutWidth()
    {
        return m_dlWidth;
    }

    /**
     * Asynchronous; the error listener is null, so a failed request adds nothing and reports
     * nothing. Each call appends to the background list again, so calling it twice stores each
     * background twice in the list.
     */
    static public void UpdateBackgrounds(final Context context)
    {
        NetworkRequest request = new NetworkRequest();
        request.GetAllBackgrounds(context,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Test", response.toString());
                        try {
                            // Any exception in parsing stops the loop, but backgrounds added
                            // before it stay in both collections.
                            JSONArray data = response.getJSONArray("data");
                            Gson gson = new Gson();
                            for(int i = 0; i < data.length(); i++)
                            {
                                // getString on an object element returns its JSON text, which Gson
                                // then maps onto GameBackground.
                                String data_str = data.getString(i);
                                GameBackground background = gson.fromJson(data_str, GameBackground.class);
                                QwigraSettings.getInstance().AddBackground(background);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    static public void PreloadBackgrounds(final Context context)
    {
        // Iterates only the backgrounds added so far, so it must run after UpdateBackgrounds has
        // received its response; before that the list may be empty.
        for(GameBackground b : QwigraSettings.getInstance().m_GameBackgroundsList)
        {
            // The bitmap and any error are dropped by the empty callback; the call only starts Ion
            // loading each path.
            Ion.with(context)
                    .load(b.getPath())
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                        }
                    });
        }
    }

    /**
     * Returns the previous best and stores points only when it is higher. Example: with 40 stored,
     * points 55 returns 40 and stores 55; points 30 returns 40 and keeps 40. With nothing stored,
     * the old value reads as 0.
     */
    static public int GetAndSetMaxTailsPoints(final Context context, int points)
    {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
        int old_max_points = settings.getInt(TAILS_MAX_POINTS_KEY, 0);
        if(points > old_max_points) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            prefsEditor.putInt(TAILS_MAX_POINTS_KEY, points);
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so the next getInt already sees the new maximum.
            prefsEditor.apply();
        }
        return old_max_points;
    }

    /*
        response - json object with field error. If field equals to success this function returns true
     */
    static public boolean CheckErrorForSuccess(final Context context, JSONObject response)
    {
        // A missing error field or a null response throws inside the try, and the method then
        // returns false, the same as a non-success value. The comparison ignores case.
        boolean res = false;
        try {
            if( response.getString(context.getString(R.string.error)).compareToIgnoreCase(context.getString(R.string.successfully)) == 0)
                res = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Creates the inner maps on first use. A background whose screen, prize and game ids match an
     * earlier one replaces it in the map but is still appended to the list.
     */
    public void AddBackground(GameBackground b)
    {
        int game_id = b.getGameId();
        int screen_number = b.getScreenNum();
        int prize_id = b.getPrizeId();

        if(!m_GameBackgrounds.containsKey(screen_number))
            m_GameBackgrounds.put(screen_number, new HashMap<Integer, Map<Integer, GameBackground>>());

        if(!m_GameBackgrounds.get(screen_number).containsKey(prize_id))
            m_GameBackgrounds.get(screen_number).put(prize_id, new HashMap<Integer, GameBackground>());

        m_GameBackgrounds.get(screen_number).get(prize_id).put(game_id, b);

        m_GameBackgroundsList.add(b);
    }

    /**
     * Checks each level before descending, so a missing screen, prize or game id returns null
     * instead of throwing.
     */
    public @Nullable GameBackground GetBackground(int screen_number, int prize_id, int game_id)
    {
        if(!m_GameBackgrounds.containsKey(screen_number))
            return null;

        if(!m_GameBackgrounds.get(screen_number).containsKey(prize_id))
            return null;

        if(!m_GameBackgrounds.get(screen_number).get(prize_id).containsKey(game_id))
            return null;

        return m_GameBackgrounds.get(screen_number).get(prize_id).get(game_id);

    }

    /**
     * Stores the user as Gson JSON under "USER" and makes it the cached m_user that LoadUser returns.
     */
    public void SaveUser(final Context context, User user)
    {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        prefsEditor.putString(User.KEY, json);
        prefsEditor.apply();
        // m_user is set right away while apply writes asynchronously, so LoadUser returns the new
        // user even before the write finishes.
        m_user = user;
    }

    public void RemoveUser(final Context context)
    {
        // Clearing both the stored JSON and the cache makes the next LoadUser read preferences,
        // find nothing and return null.
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.remove(User.KEY);
        prefsEditor.apply();
        m_user = null;
    }

    /**
     * Only the first successful call reads preferences; later calls return the cached object, so
     * changes to it are visible to all holders even before SaveUser.
     */
    public User LoadUser(final Context context)
    {
        if(m_user == null) {
            Gson gson = new Gson();

            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
            String json = settings.getString(User.KEY, "");
            // With no stored user, null is returned and nothing is cached, so every call reads
            // preferences again until SaveUser runs.
            if(json.isEmpty())
                return null;
            else {
                m_user = gson.fromJson(json, User.class);
                return m_user;
            }
        }
        else
            return m_user;
    }

    /**
     * A missing entry starts a full ReloadAllData with no callbacks and returns the fallback name
     * at once; once the download finishes, later calls return the server name. Every call for a
     * missing id starts another reload.
     */
    public String getGameName(int gameId, int userId, Context context)
    {
        Log.d("Test Game Info Count ", String.valueOf(GameInfoMap.size()));
        if(GameInfoMap.containsKey(gameId))
            return GameInfoMap.get(gameId).name;
        else {
            ReloadAllData(context, userId, null, null);
            return m_DefaultGameNames.get(gameId);
        }
    }

    /**
     * Runs three requests in sequence: user rating, then the prize list, then all game info.
     * onDownloaded runs only after all three succeed; onError is passed to each request for
     * network errors and is also called with null when parsing fails or the prize response reports
     * no success, so a listener must accept a null error.
     */
    public void ReloadAllData(final Context context, int user_id,
                               @Nullable final OnDataDownloaded onDownloaded,
                               @Nullable final Response.ErrorListener onError)
    {
        NetworkRequest request = new NetworkRequest();
        request.GetUserRating(user_id, context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject rating_response) {
                try {
                    // The rating is read from data.user_rating. A missing field, or LoadUser
                    // returning null because no user is stored, throws here and ends up in the
                    // outer catch, which calls onError.
                    String rating = rating_response.getJSONObject("data").getString("user_rating");
                    User user = QwigraSettings.getInstance().LoadUser(context);
                    user.rating = rating;
                    // The user is saved before the prize request starts, so the new rating is kept
                    // even if a later step fails.
                    QwigraSettings.getInstance().SaveUser(context, user);

                    NetworkRequest request = new NetworkRequest();
                    request.GetPrizesList(context, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject prize_response) {
                            try {
                                // If the prize response is not a success, the chain stops and
                                // onError is called.
                                if (!QwigraSettings.CheckErrorForSuccess(context, prize_response)) {
                                    if (onError!=null)
                                        onError.onErrorResponse(null);
                                    return;
                                }

                                // The list is cleared only after the success check, so a failed
                                // prize response leaves the previous prizes in place.
                                QwigraSettings.getInstance().Prize_list.clear();

                                JSONArray data = prize_response.getJSONArray("data");

                                for (int i = 0; i < data.length(); i++) {
                                    String data_str = data.getString(i);
                                    Gson gson = new Gson();
                                    Prize prize = gson.fromJson(data_str, Prize.class);
                                    QwigraSettings.getInstance().Prize_list.add(prize);

                                }
                                // Reuses the request object from the rating step, which the nested
                                // callbacks capture.
                                request.GetAllGameInfo(context, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            JSONArray data = response.getJSONArray("data");
                                            for (int i = 0; i < data.length(); i++) {
                                                Gson gson = new Gson();
                                                GameInfo gameinfo = gson.fromJson(data.getJSONObject(i).toString(), GameInfo.class);
                                                // AddGameInfo replaces any existing entry with the
                                                // same id, so repeated reloads do not duplicate
                                                // games.
                                                QwigraSettings.getInstance().AddGameInfo(gameinfo);
                                            }
                                            if(onDownloaded != null)
                                                onDownloaded.OnDownloaded();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (onError!=null)
                                                onError.onErrorResponse(null);
                                        }
                                    }
                                }, onError);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (onError!=null)
                                    onError.onErrorResponse(null);
                            }
                        }
                    }, onError);
                } catch (Exception e) {
                    // Catches every exception from the rating step, including the null user case,
                    // and reports it without a stack trace.
                    if (onError!=null)
                        onError.onErrorResponse(null);
                }
            }
        }, onError);
    }

    /**
     * Falls back to the built-in text without starting a reload, unlike getGameName; an id with
     * neither a server entry nor a default returns null.
     */
    public String getGameRules(int gameId)
    {
        if(GameInfoMap.containsKey(gameId))
            return GameInfoMap.get(gameId).rules;
        else
            return m_DefaultGameRules.get(gameId);

    }

    /**
     * Keyed by gameinfo.id, so this is the only place GameInfoMap grows.
     */
    public void AddGameInfo(GameInfo gameinfo) {
        GameInfoMap.put(gameinfo.id, gameinfo);
    }

    /**
     * Callback passed to ReloadAllData; it runs once, after the game info response has been
     * parsed.
     */
    public interface OnDataDownloaded
    {
        void OnDownloaded();
    }
}
