/*
 * Turns incoming push messages into system notifications. onMessageReceived reads the "message"
 * text plus an "alert" or an "options" JSON payload. Alerts go through sendNotification, which
 * picks the target screen from the alert's transition and, for one specific prize, first fetches
 * the prize list. Options go through sendNotificationInvite, which asks the server about the
 * invitation before building a game-loading intent. Both paths end in createNotification, which
 * posts under an id equal to the message type, so a newer notification of one type replaces the
 * older one.
 */
package paladin.com.qwigra.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paladin.com.qwigra.LoadGameScreen;
import paladin.com.qwigra.MainMenuActivity;
import paladin.com.qwigra.PrizeInfo;
import paladin.com.qwigra.PrizeSelectionActivity;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.RatingsActivity;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.Prize;
import paladin.com.qwigra.objects.UserGameInfo;

public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Notification ids passed to createNotification; alert transitions 0, 1 and 2 are used
     * directly as ids, so they coincide with MAIN, PRIZE and COMMON_RATINGS.
     */
    static final int Message_Type_MAIN = 0;
    static final int Message_Type_PRIZE = 1;
    static final int Message_Type_COMMON_RATINGS = 2;
    static final int Message_Type_ABR = 3;
    static final int Message_Type_TAIL = 4;
    static final int Message_Type_TRIKL = 5;
    static final int Message_Type_INT = 6;
    static final int Message_Type_ENI = 7;
    static final int Message_Type_MULTIPLAYER = 8;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("message");
        String alertjson = data.getString("alert");
        String optionsjson = data.getString("options");

        Gson gson = new Gson();

        // An alert payload wins when both are present; a message carrying neither produces no
        // notification.
        if (alertjson != null) {

            AlertMessage alert = gson.fromJson(alertjson, AlertMessage.class);
            sendNotification(message, alert);

        } else if (optionsjson != null) {

            OptionsMessage options = gson.fromJson(optionsjson, OptionsMessage.class);
            sendNotificationInvite(message, options);

        }
    }

    private void sendNotificationInvite(final String message, final OptionsMessage options) {
        NetworkRequest networkRequest = new NetworkRequest();

        // The notification is posted only from the success callback, and only if the response has
        // a "data" object holding "mp_user_id" and "user_inv_name"; the error callback posts
        // nothing.
        networkRequest.MPCheckForInvitation(options.getMe(), options.getGameId(), getApplicationContext(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            JSONObject data = response.getJSONObject("data");
                            int mp_user_id = data.getInt("mp_user_id");
                            String fromName = data.getString("user_inv_name");

                            Intent intent = new Intent(GCMPushReceiverService.this, LoadGameScreen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            UserGameInfo gameInfo = new UserGameInfo();
                            gameInfo.mp_user_id = mp_user_id;
                            // The game id comes from the options' transition, not from the server
                            // response.
                            gameInfo.game_id = options.getGameId();
                            gameInfo.pvp_name = fromName;
                            intent.putExtra(UserGameInfo.DESCRIPTION, gameInfo);

                            // Posted under MULTIPLAYER, so a second invitation replaces the first
                            // one if it is still showing.
                            createNotification(intent, message, Message_Type_MULTIPLAYER);
                        } catch (Exception e) {
                            // Any parse failure, such as a missing key, is only logged and no
                            // notification appears.
                            Log.d("Exception", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * The alert's transition picks both the screen and the notification id. For example,
     * transition "1" with prize "5" opens PrizeInfo and waits for the prize list, while transition
     * "1" with no usable prize opens PrizeSelectionActivity at once under id 1. Transitions other
     * than 0, 1 and 2 reach no case, so nothing is posted even though the intent was built.
     */
    private void sendNotification(String message, AlertMessage type) {
        // getIntentClass parses the transition, so a missing or non-numeric transition throws
        // NumberFormatException here, before any notification is built.
        Intent intent = new Intent(this, type.getIntentClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        switch (type.getTransition()) {
            case 0:
                createNotification(intent, message, type.getTransition());
                break;
            case 1:
                if (type.getPrize() > -1) {
                    createPrizeNotification(type.getPrize(), intent, message);
                } else {
                    createNotification(intent, message, type.getTransition());
                }
                break;
            case 2:
                createNotification(intent, message, type.getTransition());
                break;
        }

    }

    /**
     * Downloads the whole prize list and attaches the entry whose id equals prizeId as the "Prize"
     * extra before posting under PRIZE. If the server reports failure or no entry matches, nothing
     * is posted. If several entries match, each one posts in turn and the last stays visible.
     */
    private void createPrizeNotification(final int prizeId, final Intent intent, final String message) {

        NetworkRequest request = new NetworkRequest();

        request.GetPrizesList(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    if (QwigraSettings.CheckErrorForSuccess(GCMPushReceiverService.this, response)) {

                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            // Each element is read back as a JSON string and parsed by Gson on its
                            // own into a Prize.
                            String prizeJSON = data.getString(i);
                            Gson gson = new Gson();
                            Prize prize = gson.fromJson(prizeJSON, Prize.class);

                            if (prize.id == prizeId) {
                                intent.putExtra("Prize", prize);
                                createNotification(intent, message, Message_Type_PRIZE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error ends the loop and is only printed, so prizes not yet reached
                    // are never checked.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Builds one auto-cancelling notification with the app name as title, the message as both
     * short and expanded text, and the default notification sound; type becomes the id passed to
     * NotificationManager.notify.
     */
    private void createNotification(Intent intent, String message, int type) {

        // Every notification uses request code 0, so a pending intent of the same screen is reused;
        // FLAG_UPDATE_CURRENT gives it this notification's extras.
        int requestCode = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notif = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Reusing an id replaces the earlier notification with that id instead of adding a second
        // one.
        notificationManager.notify(type, notif);
    }

    /**
     * Gson target for the "alert" JSON; both fields arrive as text and are parsed to numbers on
     * demand.
     */
    class AlertMessage {
        String transition;
        String prize;

        /**
         * Returns -1 when prize is missing or not an integer, because Integer.parseInt throws
         * NumberFormatException in both cases and the catch keeps the default; "7" gives 7.
         */
        int getPrize() {
            int i = -1;
            try {
                i = Integer.parseInt(prize);
            } catch (NumberFormatException e) {
            }

            return i;
        }

        int getTransition() {
            return Integer.parseInt(transition);
        }

        /**
         * Maps transition to the screen to open: 0 is the main menu; 1 is prize details when a
         * prize id is present, or prize selection otherwise; 2 is ratings; anything else is the
         * main menu.
         */
        Class<?> getIntentClass() {
            Class c;
            switch (getTransition()) {
                case 0:
                    c = MainMenuActivity.class;
                    break;
                case 1:
                    if (getPrize() > -1) {
                        c = PrizeInfo.class;
                    } else {
                        c = PrizeSelectionActivity.class;
                    }
                    break;
                case 2:
                    c = RatingsActivity.class;
                    break;
                default:
                    c = MainMenuActivity.class;
                    break;
            }

            return c;
        }
    }

    /**
     * Gson target for the "options" JSON of an invitation; the user ids and the transition arrive
     * as text.
     */
    class OptionsMessage {
        String user1_id;
        String user2_id;
        String transition;

        /**
         * Transitions "8" to "12" select one of five server game ids, and any other text falls
         * back to the same id as "8". A null transition throws NullPointerException, because a
         * switch on a String dereferences it.
         */
        int getGameId() {
            int res = QwigraSettings.SERVER_ABRAKADABRA_ID;

            switch (transition) {
                case "8":
                    res = QwigraSettings.SERVER_ABRAKADABRA_ID;
                    break;
                case "9":
                    res = QwigraSettings.SERVER_TAILS_ID;
                    break;
                case "10":
                    res = QwigraSettings.SERVER_TRIKLUCHENIE_ID;
                    break;
                case "11":
                    res = QwigraSettings.SERVER_INTELLECTUS_ID;
                    break;
                case "12":
                    res = QwigraSettings.SERVER_ENIGMA_ID;
                    break;
            }

            return res;
        }

        public int getFrom() {
            return Integer.parseInt(user2_id);
        }

        /**
         * getMe parses user1_id and getFrom parses user2_id; each throws NumberFormatException
         * unless its text is an integer.
         */
        int getMe() {
            return Integer.parseInt(user1_id);
        }
    }
}
