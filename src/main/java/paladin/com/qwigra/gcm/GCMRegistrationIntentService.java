/*
 * Gets a push token for the signed-in user and registers it with the game server. registerGCMDo
 * starts a GCMThread, whose background work calls registerGCM. That method gets the token, sends
 * it with the user id and name through NetworkRequest.DoRegPush, and then broadcasts
 * REGISTRATION_SUCCESS with the token. If any step throws, it broadcasts REGISTRATION_ERROR
 * instead, using LocalBroadcastManager.
 */
package paladin.com.qwigra.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;

import paladin.com.qwigra.AuthActivity;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.net.NetworkRequest;

public class GCMRegistrationIntentService {

    /**
     * Local broadcast actions sent when registration ends; the success intent carries the token
     * under "token".
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public GCMRegistrationIntentService() {
    }

    /**
     * Runs on the AsyncTask's worker thread, because InstanceID.getToken blocks on network I/O.
     */
    private static void registerGCM(Context context, int user_id, String name) {
        String token = null;
        Intent registrationComplete = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            token = instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Log.w("GCMRegIntentService", "token:" + token);
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);

            // The success broadcast reports only the token; the server's answer is handled
            // separately in DoRegPush's listeners.
            DoRegPush(context, token, user_id, name);

        } catch (Exception e) {
            // Any failure, including one thrown while starting DoRegPush, turns the broadcast into
            // REGISTRATION_ERROR.
            Log.w("GCMRegIntentService", "Registration error");
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(
                registrationComplete);
    }

    private static void DoRegPush(final Context context, String gcm, int user_id, String name) {

        NetworkRequest request = new NetworkRequest();
        request.DoRegPush(gcm, user_id, context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("Test", response.toString());

                try {
                    // The returned flag is not used; only exceptions thrown by the check are
                    // caught and printed.
                    QwigraSettings.CheckErrorForSuccess(context, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Test\n\n", error.toString());
            }
        });
    }

    /**
     * The activity serves as the Context for the whole registration, including the later server
     * callbacks.
     */
    public void registerGCMDo(AuthActivity authActivity, Integer id, String name) {

        GCMThread thread = new GCMThread();
        thread.setParams(authActivity, id, name);
        thread.execute();
    }


    /**
     * Carries the context, user id and name into doInBackground; setParams must be called before
     * execute.
     */
    public class GCMThread extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "TEST";
        private Context context;
        private int user_id;
        private String user_name;

        @Override
        protected Void doInBackground(Void... params) {

            registerGCM(context, user_id, user_name);
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void res) {
            Log.d(TAG, "Big computation finished");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Unboxing id throws NullPointerException if it is null.
         */
        public void setParams(AuthActivity authActivity, Integer id, String name) {
            context = authActivity;
            user_id = id;
            user_name = name;
        }
    }

}
