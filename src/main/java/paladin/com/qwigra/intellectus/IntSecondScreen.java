/*
 * Shows the results of a finished quiz theme. It reads the theme from the starting intent, adds
 * one button per question to the answers layout, and shows how many answers were correct, with the
 * Russian noun form chosen by the count. Correct questions show the right answer. Wrong ones show
 * the user's answer and reveal the right one only while pressed. The continue button stops the
 * result-check timer and ends the game as a win, scoring correct count times theme points, or as a
 * loss when nothing was right. The timer is started only for PvP games.
 */
package paladin.com.qwigra.intellectus;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.common.CommonGameActivity;

public class IntSecondScreen extends CommonGameActivity
{
	private IntTheme m_theme;

	private int m_CurrentQuestion = 0;
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Builds one full-width answer button, with the same margin on all four sides taken from a
	 * dimension resource. A correct question gets the right answer on the active background and no
	 * touch handling. A wrong one gets the user's answer on the wrong background, plus a touch
	 * listener that swaps both text and background while the finger is down.
	 */
	Button CreateAnswerButton(final IntQuest q)
	{
		final Button commonButton = new Button(this);
		commonButton.setBackground(getResources().getDrawable(R.drawable.btn_abrakadabra));
	    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT, //width
	    		LinearLayout.LayoutParams.WRAP_CONTENT); //height
		int margin = (int)getResources().getDimension(R.dimen.dim5dp);
	    layout.setMargins(margin, margin, margin, margin);
	    commonButton.setLayoutParams(layout);
	    commonButton.setTextColor(getResources().getColor(R.color.colorWhite));
	    
		Log.d("Test", String.valueOf(q.isCorrect()));
	    
	    if(q.isCorrect())
	    {
	    	commonButton.setText(q.getAnsRight());
	    	
		    commonButton.setBackground(getResources().getDrawable(R.drawable.backgound_button_int_first_screen_active));
	    }
	    else
	    {
	    	commonButton.setText(q.getUserAnswer());
	    	
		    commonButton.setBackground(getResources().getDrawable(R.drawable.backgound_button_int_second_screen_wrong));
		    
		    // The drawable ids are copied into final locals so the anonymous listener below can
		    // read them.
		    final int rightAnswerBackground = R.drawable.backgound_button_int_first_screen_active;
		    
		    final int wrongAnswerBackground = R.drawable.backgound_button_int_second_screen_wrong;
		    
		    // While pressed, reveal the right answer; on release or cancel, show the user's answer again
		    commonButton.setOnTouchListener(new View.OnTouchListener() 
		    {
                @Override
                public boolean onTouch(View v, MotionEvent event) 
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) 
                    {
                    	commonButton.setText(q.getAnsRight());
                    	commonButton.setBackground(getResources().getDrawable(rightAnswerBackground));
                    } 
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
                    {
                    	commonButton.setText(q.getUserAnswer());
                    	commonButton.setBackground(getResources().getDrawable(wrongAnswerBackground));
                    }

	            // Returning true consumes every event, so ACTION_UP and ACTION_CANCEL keep
	            // arriving after ACTION_DOWN and the swap is always undone. It also means the
	            // button never reports a click.
	            return true;
	        }
	    });
	    }

	    return commonButton;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		// These base-class fields are assigned before super.onCreate, so anything the base
		// onCreate does with them sees these values.
		m_global_layout_id = R.id.IntFirstScreenLayout;	
		m_layout_background_id = R.drawable.background;		
		super.onCreate(savedInstanceState);

		// The starting intent must carry the theme under IntTheme.DESCRIPTION, because the loop
		// below reads its questions.
		m_theme = getIntent().getParcelableExtra(IntTheme.DESCRIPTION);
		
		setContentView(R.layout.activity_int_second_screen);

        QwigraSettings.getInstance().LoadUser(this);

		InitToolbar();

        LinearLayout answersLayout = (LinearLayout) findViewById(R.id.IntSecondCorrectAnswers);

        int correctAnswersCount = 0;

        // One button per question, in list order, and correct answers are counted in the same
        // pass.
        for(IntQuest q:m_theme.getQuests()){

            Button b = CreateAnswerButton(q);
            if(q.isCorrect()){
                correctAnswersCount++;
            }
            answersLayout.addView(b);
        }

		TextView txtIntCorrectAnswersCount = (TextView)findViewById(R.id.txtIntCorrectAnswersCount);

		StringBuilder sb = new StringBuilder();

		sb.append("Вы ответили правильно на ");
		sb.append(correctAnswersCount);

		// Picks the Russian noun form from the count: 0 or anything above 4 takes the first
		// ending, 1 takes the singular, and 2 to 4 take the third. For example, 3 correct yields
		// the text ending in "3 вопроса".
		if(correctAnswersCount == 0 || correctAnswersCount > 4 ){

			sb.append(" вопросов");
		}
		else{

			if(correctAnswersCount == 1){

				sb.append(" вопрос");
			}
			else if(correctAnswersCount > 1){

				sb.append(" вопроса");
			}
		}

        txtIntCorrectAnswersCount.setText(sb.toString());

        // A final copy is needed because the click listener captures it.
        final int finalCorrectAnswersCount= correctAnswersCount;
        Button btnContinue = (Button) findViewById(R.id.intContinue);
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The timer is stopped first on both outcomes, before the game is finished.
                stopTimerCheckGameResult();

                if (finalCorrectAnswersCount > 0)
                {
                    // For example, 3 correct answers on a theme worth 10 points gives 30 points.
                    m_info.setPoints(finalCorrectAnswersCount * m_theme.getPoints());
                    FinishGameWin();
                } else
                {
                    FinishGameLoose();
                }
            }
        });

        // Only a nonzero pvp_id, meaning a PvP game, starts polling for the game result.
        if(m_info.pvp_id != 0) {

            startTimerCheckGameResult();
        }
	}
}
