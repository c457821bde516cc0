/*
 * Lists five games as buttons. Each click calls StartGame with that game's server id from
 * QwigraSettings and a fresh default UserGameInfo. The toolbar and the back key both return to the
 * main screen.
 */
package paladin.com.qwigra;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import paladin.com.qwigra.common.CustomAppCompatActivity;

public class ChooseGameActivity extends CustomAppCompatActivity {

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class setup sees this title.
        Title = "Выберите игру";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_game);

        // The toolbar navigation click leads to the main screen, the same place the back key goes.
        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToMainActivity();
            }
        });

        // The five handlers differ only in the server id they pass. GetDefaultUserGameInfo is
        // called on every click, so no info object is shared between games or clicks.
        Button abr = (Button)findViewById(R.id.btnAbrakadabra);
        abr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartGame(QwigraSettings.SERVER_ABRAKADABRA_ID, GetDefaultUserGameInfo());
            }
        });

        Button tails = (Button)findViewById(R.id.btnTailes);
        tails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartGame(QwigraSettings.SERVER_TAILS_ID, GetDefaultUserGameInfo());
            }
        });

        Button trikl = (Button)findViewById(R.id.btnTrikl);
        trikl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartGame(QwigraSettings.SERVER_TRIKLUCHENIE_ID, GetDefaultUserGameInfo());
            }
        });

        Button intel = (Button)findViewById(R.id.btnIntellectus);
        intel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartGame(QwigraSettings.SERVER_INTELLECTUS_ID, GetDefaultUserGameInfo());
            }
        });


        Button enigma = (Button)findViewById(R.id.btnEnigma);
        enigma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartGame(QwigraSettings.SERVER_ENIGMA_ID, GetDefaultUserGameInfo());
            }
        });
    }

    /**
     * Overridden so back goes to the main screen instead of just closing this activity.
     */
    @Override
    public void onBackPressed() {
        GoToMainActivity();
    }
}
