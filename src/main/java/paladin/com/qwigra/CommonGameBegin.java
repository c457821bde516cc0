/*
 * Serves as the start screen for every game. It shows the rules for m_info's game and offers a
 * play button that opens that game's own first screen, plus a multiplayer button. Both buttons
 * forward m_info as an extra. m_info, inherited from CommonGameActivity, is first read right after
 * super.onCreate, so it must be set by then. The rules text is cleared in onStop and reloaded in
 * onResume, so it is held only while the screen is visible.
 */
package paladin.com.qwigra;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import paladin.com.qwigra.abrakadabra.AbrFirstScreen;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.enigma.EniFirstScreen;
import paladin.com.qwigra.intellectus.IntFirstScreen;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.UserGameInfo;
import paladin.com.qwigra.tails.TailsFirstScreen;
import paladin.com.qwigra.triklucheni.TriklFirstScreen;

public class CommonGameBegin extends CommonGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Background and root layout ids are set before super.onCreate so the base class setup can
        // use them.
        m_layout_background_id = R.drawable.background;
        m_global_layout_id = R.id.v_common_game_begin_layout;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_game_begin);


        InitToolbar();

        Button btnPlayGame = (Button)findViewById(R.id.btnPlayGame);
        // Both buttons are null-checked, so a layout without them still loads and simply gets no
        // listeners.
        if (btnPlayGame != null)
            btnPlayGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent firstScreenIntent = new ClearTopIntent();
                    // Ids are compared in order against the five server ids, and the matching one
                    // picks the first-screen class.
                    if (m_info.game_id == QwigraSettings.SERVER_ABRAKADABRA_ID)
                        firstScreenIntent.setClass(CommonGameBegin.this, AbrFirstScreen.class);
                    else if (m_info.game_id == QwigraSettings.SERVER_TAILS_ID)
                        firstScreenIntent.setClass(CommonGameBegin.this, TailsFirstScreen.class);
                    else if (m_info.game_id == QwigraSettings.SERVER_TRIKLUCHENIE_ID)
                        firstScreenIntent.setClass(CommonGameBegin.this, TriklFirstScreen.class);
                    else if (m_info.game_id == QwigraSettings.SERVER_INTELLECTUS_ID)
                        firstScreenIntent.setClass(CommonGameBegin.this, IntFirstScreen.class);
                    else if (m_info.game_id == QwigraSettings.SERVER_ENIGMA_ID)
                        firstScreenIntent.setClass(CommonGameBegin.this, EniFirstScreen.class);

                    // The whole game info travels under UserGameInfo.DESCRIPTION, so the next
                    // screen receives the same game id, prize id and other fields.
                    firstScreenIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                    startActivity(firstScreenIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });

        Button btnMultiplayer = (Button)findViewById(R.id.btnMultiplayer);
        if (btnMultiplayer != null)
            btnMultiplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent multiplayerIntent = new ClearTopIntent();
                    multiplayerIntent.setClass(CommonGameBegin.this, Multiplayer.class);
                    multiplayerIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                    startActivity(multiplayerIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });

        // A game with a prize (prize_id above 0, for example 3) hides multiplayer, and GONE also
        // frees the button's space. With prize_id 0 the button stays.
        if (m_info.prize_id > 0 && btnMultiplayer != null)
            btnMultiplayer.setVisibility(View.GONE);


        TextView gameRules = (TextView)findViewById(R.id.txtGameRules);

        // With no game background, the rules scroll view gets alpha 0, which makes it fully
        // transparent so the layout background shows through.
        if (m_gameBackground == null) {
            View contRules = findViewById(R.id.scrollView);
            contRules.setBackgroundColor( Color.argb(0, 255, 255, 255) );
        }
        gameRules.setText(QwigraSettings.getInstance().getGameRules(m_info.game_id));
        // INVISIBLE hides the rules icon but keeps its space, since the rules are already shown on
        // this screen.
        imgRulesButton.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onStop() {
        super.onStop();

        TextView gameRules = (TextView)findViewById(R.id.txtGameRules) ;
        // Emptying the text and requesting garbage collection lets the rules string be freed while
        // the screen is hidden. onResume puts it back.
        gameRules.setText("");
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView gameRules = (TextView)findViewById(R.id.txtGameRules);
        // onResume also runs right after onCreate, so on first display the rules are set twice.
        // After that, it refills the text cleared in onStop.
        gameRules.setText(QwigraSettings.getInstance().getGameRules(m_info.game_id));
    }
}
