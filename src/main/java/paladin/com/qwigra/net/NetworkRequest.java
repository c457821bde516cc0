/*
 * Builds the app's JSON POST calls to the game server API and queues them with Volley. Each public
 * method clears the shared parameter map, adds its fields as strings, and passes an endpoint name
 * to MakeRequest. MakeRequest points the static base URL at the server, then MakeRequestWithURL
 * joins base, "api/" and the endpoint, wraps the map as the JSON body, sets a 30-second timeout
 * with no retries, and adds the request to the NetQueuer queue. Results come back through the
 * caller's listeners once the request completes. Every call reuses mParams, so an instance builds
 * one request at a time.
 */
package paladin.com.qwigra.net;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest
{
    /**
     * Empty until MakeRequest copies SERVER_URL into it. Because it is static, every get*Url
     * helper on every instance sees it once any request has been made.
     */
    static String BaseURL = "";
    /**
     * Can be overridden by the qwigra.server_url system property; otherwise the built-in default
     * is used.
     */
    static String SERVER_URL = System.getProperty("qwigra.server_url", "http://203.0.113.10/");
    static String PUSH_SERVER_URL = "http://push.gameserver.example/";

    private static final String DEFAULT_GROUP_ID = "3";

    /**
     * Request fields as strings; each public method clears this before adding its own fields, so
     * keys from an earlier call are not sent again.
     */
    Map<String, String> mParams = new HashMap<>();

    public static String getBaseURL()
    {
        return BaseURL;
    }

    public static String getPreviewsUrl(){

        // Every folder path ends with a slash, so a file name can be appended directly. Theme
        // images and Eni question images share the same "uploads/themes/" folder.
        return getBaseURL() + "uploads/previews/";
    }

    public static String getIntThemeImagesUrl(){

        return getBaseURL() + "uploads/themes/";
    }

    public static String getBackgroundsUrl(){

        return getBaseURL() + "uploads/backgrounds/";
    }

    public static String getEniQuestImagesUrl(){

        return getBaseURL() + "uploads/themes/";
    }

    public static String getFullPrizeImageUrl(){

        return getBaseURL() + "uploads/full/";
    }

    public static String getApiUrl(){

        // Root of all API calls; with a base of "S/" this gives "S/api/", to which the endpoint
        // name is appended.
        return getBaseURL() + "api/";
    }

    private void AddParam(String key, String value)
    {
        // put replaces any earlier value under the same key.
        mParams.put(key, value);
    }

    private void MakeRequest(Context context,
                             @Nullable Response.Listener<JSONObject> listener,
                             @Nullable Response.ErrorListener errorListener,
                             String requestURL)
    {
        // Setting the static base here, before building the URL, is what makes getApiUrl return
        // the server path instead of a relative one.
        BaseURL = SERVER_URL;
        MakeRequestWithURL(context, listener, errorListener, requestURL);
    }

    private void MakeRequestWithURL(Context context,
                                    @Nullable Response.Listener<JSONObject> successListener,
                                    @Nullable Response.ErrorListener errorListener,
                                    String requestURL)
    {
        // For example, endpoint "user_auth" becomes SERVER_URL + "api/user_auth".
        String url = getApiUrl() + requestURL;

        // Every value was added as a string, so numbers arrive as JSON strings, for example
        // "user_id":"42". A null Integer passed through String.valueOf becomes the text "null".
        JSONObject parameters = new JSONObject(mParams);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, parameters, successListener, errorListener);
        int socketTimeout = 30000;//30 seconds
        int max_retries = 0;
        // A 30000 ms socket timeout with 0 retries; the backoff multiplier of 1 has no effect
        // because nothing is retried.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, max_retries, 1f);
        jsObjRequest.setRetryPolicy(policy);

        // The request is only queued here; this method returns before any listener is called.
        NetQueuer.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    public void DoRegPush(String token, Integer user_id, Context context,
                          @Nullable Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();

        AddParam("push_android", token);
        // Android clients always send an empty iOS token next to the Android one.
        AddParam("push_ios", "");
        AddParam("user_id", String.valueOf(user_id));
        MakeRequest(context, listener, errorListener, "token");
    }

    public void DoReg(String name, String pass, String email, String age,
                      String gender, Context context, @Nullable Response.Listener<JSONObject> listener,
                      @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();

        AddParam("name", name);
        AddParam("pass", pass);
        AddParam("email", email);
        AddParam("age", age);
        AddParam("gender", gender);
        MakeRequest(context, listener, errorListener, "user_reg");
    }

    public void GetCommonRatings(Context context, String date_interval,
                                 @Nullable Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("date_interval", date_interval);
        // date_interval is passed through unchanged as given by the caller.
        MakeRequest(context, listener, errorListener, "get_raiting");
    }

    public void GetPrizeRatings(Context context, @Nullable Response.Listener<JSONObject> listener,
                                @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        // No fields are added, so the body is an empty JSON object; the same holds for the other
        // calls that only clear the map.
        MakeRequest(context, listener, errorListener, "get_raiting_prize");
    }

    public void GetPvPRatings(Context context, int user_id, @Nullable Response.Listener<JSONObject> listener,
                              @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        MakeRequest(context, listener, errorListener, "get_raiting_pvp");
    }

    public void GetPrizesList(Context context,
                              @Nullable Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        MakeRequest(context, listener, errorListener, "get_all_prize");
    }

    public void DoAuth(String name, String pass,
                       Context context, @Nullable Response.Listener<JSONObject> listener,
                       @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();

        // The credentials travel as plain fields of the JSON body, as with registration.
        AddParam("name", name);
        AddParam("pass", pass);
        MakeRequest(context, listener, errorListener, "user_auth");
    }

    /**
     * Abr, Tails, Trikl, Int and Eni each have a fetch call with user_id, prize_id and pvp_id, and
     * a finish call with user_id, prize_id, points and time, differing only in endpoint.
     */
    public void AbrGetQuest(Integer user_id, Integer prize_id, Integer pvp_id, Context context,
                          @Nullable Response.Listener<JSONObject> listener,
                          @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();

        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("pvp_id", String.valueOf(pvp_id));
        MakeRequest(context, listener, errorListener, "abr_get_quest");
    }

    public void AbrFinishGame(Integer user_id, Integer prize_id, Integer points, Integer time, Context context,
                              @Nullable Response.Listener<JSONObject> listener,
                              @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();

        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("points", String.valueOf(points));
        AddParam("time", String.valueOf(time));
        MakeRequest(context, listener, errorListener, "abr_finish_game");
    }

    public void GetUserRating(Integer user_id, Context context,
                              @Nullable Response.Listener<JSONObject> listener,
                              @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();

        AddParam("user_id", String.valueOf(user_id));
        MakeRequest(context, listener, errorListener, "get_user_raiting");
    }

    public void GetAllGameInfo(Context context,
                              @Nullable Response.Listener<JSONObject> listener,
                              @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        MakeRequest(context, listener, errorListener, "get_all_game_info");
    }

    public void GetAllUsers(Context context,
                               @Nullable Response.Listener<JSONObject> listener,
                               @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        MakeRequest(context, listener, errorListener, "get_all_users");
    }


    public void FindUserByName(Context context, String name,
                               @Nullable Response.Listener<JSONObject> listener,
                               @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_name", name);
        // The name is sent under the key user_name.
        MakeRequest(context, listener, errorListener, "FindMPUserByName");
    }

    public void GetAllBackgrounds(Context context,
                               @Nullable Response.Listener<JSONObject> listener,
                               @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        MakeRequest(context, listener, errorListener, "get_all_backgrounds");
    }

    /**
     * Multiplayer calls scope the user to a game through game_id.
     */
    public void MPGetUsersOnline(int user_id, int game_id, Context context,
                                    @Nullable Response.Listener<JSONObject> listener,
                                    @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener, "get_mp_list_users");
    }

    public void MPOutOnline(int user_id, int game_id, Context context,
                                    @Nullable Response.Listener<JSONObject> listener,
                                    @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener, "out_game_mp");
    }

    public void MPRestartPvpGame(int user_id, int pvp_id, Context context,
                            @Nullable Response.Listener<JSONObject> listener,
                            @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("pvp_id", String.valueOf(pvp_id));
        MakeRequest(context, listener, errorListener, "restart_pvp_game");
    }

    public void MPInviteUserToGame(int user_id, int invited_user_id, int game_id, Context context,
                                         @Nullable Response.Listener<JSONObject> listener,
                                         @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        // The inviting user goes in user1_id and the invited user in user2_id.
        AddParam("user1_id", String.valueOf(user_id));
        AddParam("user2_id", String.valueOf(invited_user_id));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener, "invite_user_to_game");
    }

    public void MPCheckInviteState(int mp_user_id, int game_id, Context context,
                                   @Nullable Response.Listener<JSONObject> listener,
                                   @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        // This call and the confirm call identify the player by mp_user_id rather than user_id.
        AddParam("mp_user_id", String.valueOf(mp_user_id));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener, "check_user_to_game");
    }

    public void MPCheckForInvitation(int user_id, int game_id, Context context,
                                     @Nullable Response.Listener<JSONObject> listener,
                                     @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener, "check_invite");
    }

    public void MPConfirmGameWithUser(int mp_user_id, int confirm, int game_id, Context context,
                                      @Nullable Response.Listener<JSONObject> listener,
                                      @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("mp_user_id", String.valueOf(mp_user_id));
        // confirm is sent as its decimal text, for example 1 becomes "1".
        AddParam("confirm", String.valueOf(confirm));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener,"confirm_game_with_user");
    }

    public void MPSendPush(int user_id_from, int user_id_to, String game_name, int transition,
                           Context context, @Nullable Response.Listener<JSONObject> listener,
                           @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        // The recipient is sent as user1_id and the sender as user2_id, the reverse of the
        // parameter order; transition is sent as its decimal text.
        AddParam("user1_id", String.valueOf(user_id_to));
        AddParam("user2_id", String.valueOf(user_id_from));
        AddParam("transition", String.valueOf(transition));
        AddParam("game_name", game_name);
        MakeRequest(context, listener, errorListener, "send_push");
    }

    public void MPCheckPvpStatus(int user_id, int pvp_id, int game_id, Context context,
                                      @Nullable Response.Listener<JSONObject> listener,
                                      @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("pvp_id", String.valueOf(pvp_id));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener, "check_pvp_status");
    }

    public void MPSendPvpResult(int user_id, int pvp_id, int points, int time, int game_id, Context context,
                                 @Nullable Response.Listener<JSONObject> listener,
                                 @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        // The PvP id is sent under the key raiting_pvp_id, not pvp_id as in the other PvP calls.
        AddParam("raiting_pvp_id", String.valueOf(pvp_id));
        AddParam("points", String.valueOf(points));
        AddParam("time", String.valueOf(time));
        AddParam("game_id", String.valueOf(game_id));
        MakeRequest(context, listener, errorListener, "finish_pvp");
    }

    public void DoRememberPass(String email, Activity context)
    {
        mParams.clear();
        AddParam("email", email);
        // No listeners are passed, so the caller learns nothing of the outcome.
        MakeRequest(context, null, null, "user_repair");
    }

    public void TailsGetQuest(Integer user_id, Integer prize_id, Integer pvp_id, Context context,
                            @Nullable Response.Listener<JSONObject> listener,
                            @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("pvp_id", String.valueOf(pvp_id));
        MakeRequest(context, listener, errorListener, "hvs_get_word");
    }

    public void TailsCheckWord(String word, Context context,
                               @Nullable Response.Listener<JSONObject> listener,
                               @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("word", word);
        // Only the word is sent, with no user or game ids.
        MakeRequest(context, listener, errorListener, "hvs_check_word");
    }

    public void TailsFinishGame(Integer user_id, Integer prize_id, Integer points, Integer time, Context context,
                                @Nullable Response.Listener<JSONObject> listener,
                                @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("points", String.valueOf(points));
        AddParam("time", String.valueOf(time));
        MakeRequest(context, listener, errorListener, "hvs_finish_game");
    }

    public void TriklGetWords(Integer user_id, Integer prize_id,
                                    Integer pvp_id, Context context,
                                    @Nullable Response.Listener<JSONObject> listener,
                                    @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("pvp_id", String.valueOf(pvp_id));
        MakeRequest(context, listener, errorListener, "tre_get_keywords");
    }

    public void TriklFinishGame(Integer user_id, Integer prize_id, Integer points, Integer time, Context context,
                              @Nullable Response.Listener<JSONObject> listener,
                              @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("points", String.valueOf(points));
        AddParam("time", String.valueOf(time));
        MakeRequest(context, listener, errorListener,"tre_finish_game");
    }

    public void IntGetTheme(Integer user_id, Integer prize_id, Integer pvp_id, Context context,
                            @Nullable Response.Listener<JSONObject> listener,
                            @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("pvp_id", String.valueOf(pvp_id));
        // Uses the same three ids as the other fetch calls, sent to the theme-quests endpoint.
        MakeRequest(context, listener, errorListener, "ins_get_theme_quests");
    }

    public void IntFinishGame(Integer user_id, Integer prize_id, Integer points, Integer time, Context context,
                              @Nullable Response.Listener<JSONObject> listener,
                              @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("points", String.valueOf(points));
        AddParam("time", String.valueOf(time));
        // Sends the points and time of a finished Int game; IntSecondScreen's score is correct
        // answers times theme points.
        MakeRequest(context, listener, errorListener, "ins_finish_game");
    }

    public void EniGetTheme(Integer user_id, Integer prize_id, Integer pvp_id, Context context,
                            @Nullable Response.Listener<JSONObject> listener,
                            @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("pvp_id", String.valueOf(pvp_id));
        MakeRequest(context, listener, errorListener, "eng_get_theme");
    }

    public void EniFinishGame(Integer user_id, Integer prize_id, Integer points, Integer time, Context context,
                              @Nullable Response.Listener<JSONObject> listener,
                              @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("user_id", String.valueOf(user_id));
        AddParam("prize_id", String.valueOf(prize_id));
        AddParam("points", String.valueOf(points));
        AddParam("time", String.valueOf(time));
        MakeRequest(context, listener, errorListener, "eng_finish_game");
    }

    public void GetPrizeDetailRatings(Context context, int prize_id,
                                      @Nullable Response.Listener<JSONObject> listener,
                                @Nullable Response.ErrorListener errorListener)
    {
        mParams.clear();
        AddParam("prize_id", String.valueOf(prize_id));
        // prize_id is sent as its decimal text to select one prize's rating detail.
        MakeRequest(context, listener, errorListener, "get_raiting_prize_detail");
    }

}
