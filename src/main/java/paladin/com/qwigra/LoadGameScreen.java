/*
 * Shows a loading screen for the chosen game, then hands the player on to the next screen. When
 * mp_user_id is positive, it asks the server to confirm the game with the opponent, stores the
 * returned pvp_id and starts the PvP game. An error reply, or a reply it cannot read, sends the
 * player back to Multiplayer instead. Otherwise a one-shot Timer fires after a delay, and
 * RunGameTask opens CommonGameBegin. onStop cancels that timer and onRestart schedules it again,
 * so the delay starts over each time the screen comes back.
 */
package paladin.com.qwigra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.UserGameInfo;

public class LoadGameScreen extends CommonGameActivity {

    private Timer mTimer;
    private int duration;
    private static final int LOAD_GAME_SCREEN_NUMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These are assigned before super.onCreate, so they already hold this screen's values
        // while the base class's onCreate runs.
        m_global_layout_id = R.id.v_load_game_screen_layout;
        m_layout_background_id = R.drawable.background_loading;
        m_screenNumber = LOAD_GAME_SCREEN_NUMBER;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_game_screen);

        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();

        // The 1500 ms default is used only when there is no game background; Timer.schedule takes
        // milliseconds.
        duration = 1500;
        if(m_gameBackground!=null)
            duration = m_gameBackground.getUploadTimeScreen();

        // A positive mp_user_id selects the multiplayer path; zero or a negative value uses the
        // timer, the same test onRestart makes.
        if (m_info.mp_user_id>0){
            NetworkRequest networkRequest = new NetworkRequest();
            // With no reply, or a reply without a game, the player goes back to the player list.
            final Response.ErrorListener backToMultiplayer = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Intent multiplayerIntent = new ClearTopIntent();
                    multiplayerIntent.setClass(LoadGameScreen.this, Multiplayer.class);
                    multiplayerIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                    startActivity(multiplayerIntent);
                    LoadGameScreen.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                    finish();
                }
            };
            networkRequest.MPConfirmGameWithUser(m_info.mp_user_id, 1, m_info.game_id, this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing "data" or "pvp_id" makes the org.json getters throw, and the
                        // catch below then routes back to Multiplayer.
                        JSONObject data = response.getJSONObject("data");
                        if (data != null) {
                            m_info.pvp_id = data.getInt("pvp_id");
                            QwigraSettings.StartPVPGame(m_info.game_id,m_info,LoadGameScreen.this);
                            LoadGameScreen.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // The listener never reads its error argument, so passing null is harmless
                        // here.
                        backToMultiplayer.onErrorResponse(null);
                    }
                }
            }, backToMultiplayer);
        }else {
            mRunGameTask = new RunGameTask();
            mTimer.schedule(mRunGameTask,duration);
        }

        TextView gameName = (TextView) findViewById(R.id.txtLSGameName);
        if (gameName != null) {
            try {
                // A NullPointerException here, such as from a null game name, is only logged, and
                // the label keeps its layout text.
                gameName.setText(QwigraSettings.getInstance().getGameName(m_info.game_id, m_info.user_id, this).toUpperCase());
            } catch (NullPointerException e) {
                Log.d("Test", String.valueOf(m_info.game_id));
            }
        }
        loadBackground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled, so the game cannot start while the screen is stopped; onRestart
        // schedules the single-player hand-off again.
        if (mTimer != null)
            mTimer.cancel();
        // A cancelled Timer cannot schedule again, so both references are dropped and onRestart
        // builds new ones.
        mRunGameTask = null;
        mTimer = null;
        System.gc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the single-player hand-off is rescheduled; the multiplayer request from onCreate is
        // not sent again.
        if (m_info.mp_user_id <= 0) {
            mTimer = new Timer();
            mRunGameTask = new RunGameTask();
            mTimer.schedule(mRunGameTask, duration);
        }
    }

    /**
     * Runs on the Timer's own background thread, so the screen change is posted to the UI thread.
     */
    class RunGameTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent gameBeginIntent = new ClearTopIntent();

                    gameBeginIntent.setClass(LoadGameScreen.this, CommonGameBegin.class);
                    // Passes m_info on so CommonGameBegin receives the same session data.
                    gameBeginIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                    startActivity(gameBeginIntent);
                    LoadGameScreen.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                    finish();
                }
            });
        }
    }

    private RunGameTask mRunGameTask;

}
