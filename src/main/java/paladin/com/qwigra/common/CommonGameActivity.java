/*
 * Base activity for the game screens: it reads the game info from the launching intent, sets up
 * the game toolbar, timer view and background, and sends the player from a game to a results,
 * prize, game choice or multiplayer screen. InitToolbar looks views up by id, so it needs the
 * layout to be in place. In a pvp game, startTimerCheckGameResult polls the server once a second
 * and records the outcome in the shared PvpStatus field. Once that field holds a loss, win or
 * draw, later poll responses are ignored. The background is loaded on resume and dropped on stop,
 * and the poll timer is cancelled on destroy.
 */
package paladin.com.qwigra.common;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import paladin.com.qwigra.ChooseGameActivity;
import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.Multiplayer;
import paladin.com.qwigra.PrizeSelectionActivity;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.DialogGameRules;
import paladin.com.qwigra.objects.DialogHintAlert;
import paladin.com.qwigra.objects.DialogInviteReceived;
import paladin.com.qwigra.objects.GameBackground;
import paladin.com.qwigra.objects.TimerView;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;

public class CommonGameActivity extends AppCompatActivity {

    /**
     * Result codes that the poll handler compares directly with the server's pvp_status value and
     * stores in PvpStatus.
     */
    protected static final int GAME_RESULT_LOOSE = 1;
    protected static final int GAME_RESULT_WIN = 2;
    protected static final int GAME_RESULT_DRAW = 3;
    protected static final int GAME_RESULT_OFFLINE = 4;

    protected ImageView imgRulesButton;

    /**
     * Id of the root LinearLayout that carries the game background. loadBackground and
     * removeBackground find the view with it and do nothing when the lookup returns null.
     */
    protected int m_global_layout_id;

    /**
     * Game session data taken from the launching intent in onCreate, which also fills in the user
     * id. It is passed on to the results and multiplayer screens.
     */
    protected UserGameInfo m_info;

    protected NetworkRequest m_NetworkRequest = new NetworkRequest();

    protected String Title = "";

    protected int m_layout_background_id = R.drawable.background;
    protected TimerView m_Timer;
    protected GameBackground m_gameBackground;

    /**
     * Last known pvp outcome, -1 until a result is known. Once it holds a loss, win or draw, the
     * poll handler stops acting on responses. ExitFromGame sets it to a loss.
     */
    protected int PvpStatus = -1;
    /**
     * Screen number that onCreate passes to GetBackground to pick the background. It must be
     * changed before onCreate reads it for a different value to count.
     */
    protected int m_screenNumber = 2;
    /**
     * Static, so all instances of these game activities share it. It is set while the offline
     * dialog is up and cleared when the dialog's button is pressed.
     */
    protected static boolean statusOffDialog = false;

    //timer
    private Timer mTimerCheckGameResult;
    private CheckGameResultTask mRunTaskCheckGameResult;
    /**
     * Poll period: the first check runs at once, then one runs every 1000 ms.
     */
    private static final long TIMER_CHECK_GAME_RESULT_UPDATE_DELAY = 1000; //ms

    /**
     * Called from onStop, so the view no longer holds the background drawable while the screen is
     * hidden. A plain menu color takes its place, and onResume loads the background again.
     */
    protected void removeBackground() {
        Log.d("TEst", "removed background");
        LinearLayout layout = (LinearLayout)findViewById(m_global_layout_id);
        if (layout != null) {
            layout.setBackground(null);
            layout.setBackgroundColor(getResources().getColor(R.color.menu3));
        }
    }

    /**
     * Shows the no-questions notice. Accepting it leaves the game through ExitFromGame.
     */
    protected void ShowNoQuestionsDialog()
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // An earlier notice with the same tag is removed in the same transaction, so repeated
        // calls leave one notice on screen.
        Fragment prev = getFragmentManager().findFragmentByTag(DialogHintAlert.DIALOG_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogHintAlert fragmentNoQuestions = DialogHintAlert.newInstance();
        fragmentNoQuestions.setMode(DialogHintAlert.MODE_NO_QUESTION);
        fragmentNoQuestions.setOnAccept(new DialogHintAlert.OnAcceptListener() {
            @Override
            public void onAccept() {
                ExitFromGame();
            }
        });
        fragmentNoQuestions.show(ft, DialogHintAlert.DIALOG_NAME);
    }

    /**
     * Sets the root layout background. With a configured game background, Ion fetches the image at
     * its path asynchronously and applies it in the callback. Otherwise the drawable in
     * m_layout_background_id is set at once.
     */
    protected void loadBackground()
    {
        final LinearLayout layout = (LinearLayout)findViewById(m_global_layout_id);

        if (layout != null) {
            if (m_gameBackground != null) {
                Ion.with(this)
                        .load(m_gameBackground.getPath())
                        .withBitmap()
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                // When the load fails, result is null and the default drawable
                                // resource is used.
                                if (result != null)
                                    layout.setBackground(new BitmapDrawable(result));
                                else layout.setBackground(getResources().getDrawable(m_layout_background_id));
                            }
                        });
            } else layout.setBackground(getResources().getDrawable(m_layout_background_id));
        }
    }

    @Override
    protected void onPause() {
        // The timer view is told its host is paused. onResume reverses this and also reloads the
        // background that onStop dropped.
        super.onPause();
        if (m_Timer!=null)
            m_Timer.setHostActivityPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_Timer!=null)
            m_Timer.setHostActivityPaused(false);
        loadBackground();
    }

    @Override
    protected void onStop() {
        Log.d("Test", "onStop");
        super.onStop();
        removeBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels polling, so the timer thread does not keep posting network checks for a
        // destroyed activity.
        stopTimerCheckGameResult();
    }

    /**
     * Hook for subclasses; it is empty here. ExitFromGame calls it just before finish.
     */
    protected void ClearVariables()
    {}

    /**
     * Stops the timer and, in a pvp game, stops polling and reports zero points before opening the
     * prize or game choice screen and finishing. The network response is ignored, so the screen
     * changes without waiting for it. m_info must be set, which onCreate does.
     */
    protected void ExitFromGame()
    {
        if (m_Timer!=null) m_Timer.StopTimer();

        if (m_info.pvp_id>0)
        {
            // Polling stops before the zero-point result is sent, and the game counts as lost, so a
            // late poll cannot start a win or loss screen after the player has left.
            stopTimerCheckGameResult();
            PvpStatus = GAME_RESULT_LOOSE;
            m_info.setPoints(0);
            m_NetworkRequest.MPSendPvpResult(  m_info.user_id, m_info.pvp_id, m_info.getPoints(), m_info.current_time, m_info.game_id, CommonGameActivity.this,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jObj) {
                        }
                    },
                    null);
        }
        // The next screen depends on prize_id: a positive value opens prize selection, and zero or
        // a negative value opens game choice.
        if (m_info.prize_id>0){
            Intent prizeSelectionIntent = new Intent();
            prizeSelectionIntent.setClass(this, PrizeSelectionActivity.class);
            startActivity(prizeSelectionIntent);

        }else {
            Intent chooseGameIntent = new Intent();
            chooseGameIntent.setClass(this, ChooseGameActivity.class);
            startActivity(chooseGameIntent);
        }

        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);

        ClearVariables();
        finish();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the game directly. It asks for confirmation and, on yes, goes through
        // ExitFromGame.
        ShowExitDialog(null);
    }

    /**
     * Exit confirmation. It cannot be cancelled, so only its two buttons close it. The optional
     * onAccept runs before ExitFromGame, so a caller can act before the pvp result is sent and the
     * activity finishes.
     */
    protected void ShowExitDialog(@Nullable final DialogInviteReceived.OnAcceptListener onAccept)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("Выход")
                .setMessage("Вы уверены?")
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (onAccept!=null)
                                    onAccept.onAccept();
                                ExitFromGame();
                            }
                        })
                .setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when a poll reports the opponent offline. The dialog cannot be cancelled, and its
     * single button leads back to the multiplayer screen.
     */
    protected void ShowOfflineDialog()
    {
        statusOffDialog = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("Нет соединения!")
                .setMessage("Потеря связи с игроком!")
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent multiplayerIntent = new ClearTopIntent();
                                // Clear runs before the extra is put, so the multiplayer screen
                                // receives m_info in its state after Clear, not the finished
                                // game's data.
                                m_info.Clear();
                                multiplayerIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                                multiplayerIntent.setClass(CommonGameActivity.this, Multiplayer.class);
                                startActivity(multiplayerIntent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                statusOffDialog=false;
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The game info extra must be present, since user_id is written into it straight away. The
     * background choice uses m_screenNumber, prize_id and game_id, so those must be final before
     * this runs.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = QwigraSettings.getInstance().LoadUser(this);
        m_info = getIntent().getParcelableExtra(UserGameInfo.DESCRIPTION);
        m_info.user_id = user.id;
        m_gameBackground = QwigraSettings.getInstance().GetBackground(m_screenNumber, m_info.prize_id, m_info.game_id);
    }

    /**
     * Call after the content view is set. It binds the custom toolbar, colors it for the game,
     * writes the game name in upper case, wires the quit and rules buttons, takes the TimerView
     * from the layout and finally loads the background.
     */
    protected void InitToolbar(){
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_custom_game_bar);
        setSupportActionBar(mActionBarToolbar);

        if (mActionBarToolbar!=null)
            mActionBarToolbar.setBackgroundColor(getResources().getColor(QwigraSettings.GetGameColor(m_info.game_id)));

        Log.d("Test gameId", String.valueOf(m_info.game_id));
        Title = QwigraSettings.getInstance().getGameName(m_info.game_id, m_info.user_id, this);

        TextView txtHeader = null ;
        if (mActionBarToolbar!=null)
            txtHeader = ((TextView)mActionBarToolbar.findViewById(R.id.tHeader));
        if (txtHeader != null)
            txtHeader.setText(Title.toUpperCase());
        ImageView bBack = null;
        if (mActionBarToolbar!=null)
            bBack = ((ImageView)mActionBarToolbar.findViewById(R.id.imgQuit));
        if (bBack!=null)
            bBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowExitDialog(null);
            }
        });

        // m_Timer is set only here, so lifecycle calls made before InitToolbar skip the timer.
        m_Timer = (TimerView)findViewById(R.id.vTimer);

        if (mActionBarToolbar!=null)
            imgRulesButton = ((ImageView)mActionBarToolbar.findViewById(R.id.imgInfo));
        imgRulesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Same remove-then-show pattern as the no-questions notice, under the tag
                // "dialog", so repeated taps leave one rules dialog.
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                DialogGameRules.newInstance(m_info.game_id).show(ft, "dialog");

            }
        });

        // In a pvp game the header text shrinks, and a line with the multiplayer label and the
        // opponent name is added to the name view.
        if (m_info.pvp_id>0)
        {
            LinearLayout layout = null;
            if (mActionBarToolbar!=null)
                layout = (LinearLayout) mActionBarToolbar.findViewById(R.id.vGameNameAndMPView);
            // getDimension returns pixels, and dividing by density gives dp, which setTextSize
            // then takes as DIP. For example, 24 px at density 2.0 gives 12 dp, and 25 px
            // truncates to 12 as well.
            final int dp = (int)(getResources().getDimension(R.dimen.toolbar_header_text_size_mp)/this.getResources().getDisplayMetrics().density);
            if (txtHeader!=null) {
                txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
                txtHeader.setPadding(0,0,0,5);
                TextView txtMPName = new TextView(this);
                txtMPName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                txtMPName.setText(String.format("%s%s", getString(R.string.lblMultiplayerText), m_info.pvp_name));
                txtMPName.setTextSize(10);
                txtMPName.setTextColor(getResources().getColor(R.color.colorWhite));
                layout.addView(txtMPName);
            }
        }
        loadBackground();
    }


    /**
     * Restarts polling. Any running timer is cancelled first, so calling this twice leaves one
     * timer, not two. The task runs at once and then every TIMER_CHECK_GAME_RESULT_UPDATE_DELAY
     * ms.
     */
    public void startTimerCheckGameResult() {
        stopTimerCheckGameResult();
        mTimerCheckGameResult = new Timer();
        mRunTaskCheckGameResult = new CheckGameResultTask();
        mTimerCheckGameResult.schedule(mRunTaskCheckGameResult, 0, TIMER_CHECK_GAME_RESULT_UPDATE_DELAY);
    }

    /**
     * Does nothing when no timer runs. The field is nulled so that a later start makes a fresh
     * Timer, since a cancelled java.util.Timer cannot schedule again.
     */
    public void stopTimerCheckGameResult() {
        if (mTimerCheckGameResult != null) {
            mTimerCheckGameResult.cancel();
            mTimerCheckGameResult = null;
        }
    }

    /**
     * Each tick runs on the Timer's background thread and hands the request to the UI thread.
     * Volley delivers the response on the main thread as well, so the handler reads and writes
     * PvpStatus and m_info there.
     */
    class CheckGameResultTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    m_NetworkRequest.MPCheckPvpStatus(m_info.user_id, m_info.pvp_id, m_info.game_id, CommonGameActivity.this,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Once a loss, win or draw is recorded, further responses are
                                    // ignored, so a request already in flight when polling stopped
                                    // cannot open a second results screen.
                                    if ((PvpStatus != GAME_RESULT_LOOSE)&&(PvpStatus != GAME_RESULT_WIN)&&(PvpStatus != GAME_RESULT_DRAW)) {

                                        JSONObject data = response.getJSONObject("data");
                                        Log.d("TEST", "data=" + data.toString());

                                        if (data != null) {
                                            // getJSONObject and getInt throw if the key is missing
                                            // or has the wrong type. The catch below prints the
                                            // stack trace, and that tick is skipped.
                                            int pvp_status = data.getInt("pvp_status");
                                            if (pvp_status == GAME_RESULT_WIN) {
                                                PvpStatus = GAME_RESULT_WIN;
                                                // A win reported with zero or negative points is
                                                // raised to 1 before the results screen. For
                                                // example, 0 points become 1, while 7 points stay 7.
                                                if(m_info.getPoints()<= 0) {
                                                    m_info.setPoints(1);
                                                }
                                                FinishGameWinPVP();
                                            } else if (pvp_status == GAME_RESULT_LOOSE) {
                                                PvpStatus = GAME_RESULT_LOOSE;
                                                FinishGameLoosePVP();
                                            } else if (pvp_status == GAME_RESULT_OFFLINE) {
                                                PvpStatus = GAME_RESULT_OFFLINE;
                                                // Polling stops before the dialog appears, so the
                                                // next tick cannot show the dialog a second time.
                                                stopTimerCheckGameResult();
                                                ShowOfflineDialog();
                                            }
                                        }
                                    }
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            // Network errors are ignored, and the next tick simply polls again.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                }
            });
        }
    }

    /**
     * Loss results screen. Points are zeroed before m_info goes into the intent, so the results
     * screen receives zero.
     */
    protected void FinishGameLoose()
    {
        stopTimerCheckGameResult();
        Intent gameResultIntent = new ClearTopIntent();
        gameResultIntent.setClass(this, CommonGameResults.class);
        m_info.setPoints(0);
        m_Timer.StopTimer();
        gameResultIntent.putExtra(UserGameInfo.DESCRIPTION,m_info);
        startActivity(gameResultIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Win results screen. Unlike the loss path, it keeps the points m_info already has.
     */
    protected void FinishGameWin()
    {
        m_Timer.StopTimer();
        stopTimerCheckGameResult();
        Intent gameResultIntent = new ClearTopIntent();
        gameResultIntent.setClass(this, CommonGameResults.class);
        gameResultIntent.putExtra(UserGameInfo.DESCRIPTION,m_info);
        startActivity(gameResultIntent);
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Reached from a polled win, by which point the handler has already made the points at least
     * 1.
     */
    private void FinishGameWinPVP()
    {
        stopTimerCheckGameResult();
        m_Timer.StopTimer();
        stopTimerCheckGameResult();
        Intent gameResultIntent = new ClearTopIntent();
        gameResultIntent.setClass(this, CommonGameResults.class);
        gameResultIntent.putExtra(UserGameInfo.DESCRIPTION,m_info);
        startActivity(gameResultIntent);
        overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Reached from a polled loss. It takes the same steps as FinishGameLoose, zeroing the points
     * before the results screen.
     */
    private void FinishGameLoosePVP()
    {
        stopTimerCheckGameResult();
        Intent gameResultIntent = new ClearTopIntent();
        gameResultIntent.setClass(this, CommonGameResults.class);
        m_info.setPoints(0);
        m_Timer.StopTimer();
        gameResultIntent.putExtra(UserGameInfo.DESCRIPTION,m_info);
        startActivity(gameResultIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
