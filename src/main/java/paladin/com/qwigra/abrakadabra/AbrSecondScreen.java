/*
 * Runs the second stage of the game. It shows the quest's phrase in upper case and its question,
 * and puts the correct and the wrong answer on two buttons in random order. Tapping the correct
 * one calls FinishGameWin and the other calls FinishGameLoose. The countdown starts from m_info's
 * time and current_time when pvp_id is 0; otherwise the result check is started.
 */
package paladin.com.qwigra.abrakadabra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.R;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.objects.AbrQuest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.TimerView;
import paladin.com.qwigra.objects.UserGameInfo;

public class AbrSecondScreen extends CommonGameActivity {
    private AbrQuest m_quest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_global_layout_id = R.id.AbrSecondScreenLayout;
        m_layout_background_id = R.drawable.background;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abr_second_screen);

        // Read from the extra that AbrFirstScreen fills under AbrQuest.DESCRIPTION.
        m_quest = (AbrQuest)getIntent().getParcelableExtra(AbrQuest.DESCRIPTION);

        InitToolbar();

        TextView phrase = (TextView)findViewById(R.id.abrSecPhrase);
        TextView quest = (TextView)findViewById(R.id.abrSecQuest);

        phrase.setText(m_quest.phrase.toUpperCase());
        quest.setText(m_quest.quest);

        Button firstButton = (Button)findViewById(R.id.abrSecButtonTop);
        Button secondButton = (Button)findViewById(R.id.AbrSecButtonBottom);
        List<Button> buttons = new ArrayList<Button>();
        buttons.add(firstButton);
        buttons.add(secondButton);

        // Math.random() is below 1, so this is 0 or 1 and picks which button holds the correct
        // answer; the other index is 1 minus it.
        int correctButton = (int)(Math.random() * 2);
        int incorrectButton = 1 - correctButton;

        Button ans_correct = buttons.get(correctButton);
        // Only the first letter is capitalized, e.g. "river" becomes "River".
        ans_correct.setText(m_quest.ans_correct.substring(0,1).toUpperCase() + m_quest.ans_correct.substring(1));
        ans_correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishGameWin();
            }
        });
        Button ans_bad = buttons.get(incorrectButton);
        ans_bad.setText(m_quest.ans_bad.substring(0,1).toUpperCase() + m_quest.ans_bad.substring(1));
        ans_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishGameLoose();
            }
        });

        if (m_info.pvp_id == 0){
            // Unlike the first screen, this timer gets current_time as well as the total time.
            m_Timer.StartTimer(m_info.time, m_info.current_time,
                    new TimerView.TimerEndListener() {
                        @Override
                        public void onTimeEnd() {
                            // Time running out ends the game with zero points and the full time
                            // recorded.
                            stopTimerCheckGameResult();
                            Intent gameResultIntent = new ClearTopIntent();
                            gameResultIntent.setClass(AbrSecondScreen.this, CommonGameResults.class);
                            gameResultIntent.putExtra(AbrQuest.DESCRIPTION, m_quest);
                            m_info.setPoints(0);
                            m_info.current_time = m_info.time;
                            gameResultIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                            startActivity(gameResultIntent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        }
                    },
                    new TimerView.TimerTickListener() {
                        @Override
                        public void onTimerTick(int timerValue) {
                            m_info.current_time = timerValue;
                        }
                    });
        }else{
            startTimerCheckGameResult();
        }
    }
}
