/*
 * Runs the first stage of an Intellectus round: it requests a theme of questions, shows its name,
 * picture and info dialog, starts the timer and presents the questions one by one. Each question
 * puts the right answer and two wrong ones on three buttons in random order, and a tap records the
 * choice on the IntQuest. After the last question, GoToSecondStage passes the theme and the game
 * info to IntSecondScreen. In a solo game the timer can end the round with zero points; against
 * another player it only counts, and a result check runs alongside it.
 */
package paladin.com.qwigra.intellectus;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.ProgressHUD;
import paladin.com.qwigra.objects.TimerView;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;

public class IntFirstScreen extends CommonGameActivity {

    private IntTheme m_theme;
    /**
     * Index of the question on screen; reaching the theme's question count ends the stage.
     */
    private int m_CurrentQuestion = 0;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void GoToSecondStage() {

        // Stops the result check and the timer before leaving, so neither keeps running after the
        // hand-off.
        stopTimerCheckGameResult();
        Intent secondScreenIntent = new ClearTopIntent();

        m_Timer.StopTimer();

        // A recorded time of 0 is passed on as 1, so the next stage never receives zero time.
        if (m_info.current_time == 0) {
            m_info.current_time = 1;
        }

        secondScreenIntent.setClass(this, IntSecondScreen.class);

        secondScreenIntent.putExtra(IntTheme.DESCRIPTION, m_theme);
        secondScreenIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);

        startActivity(secondScreenIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        ClearVariables();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the values are already assigned if the base activity reads
        // them there.
        m_global_layout_id = R.id.IntFirstScreenLayout;
        m_layout_background_id = R.drawable.background;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_int_first_screen);

        User user = QwigraSettings.getInstance().LoadUser(this);
        InitToolbar();

        final RelativeLayout theme_info_img = (RelativeLayout) findViewById(R.id.IntThemeInfoLayout);
        final TextView txtIntThemeName = (TextView) findViewById(R.id.txtIntThemeName);
        final ImageView btnIntThemeInfo = (ImageView) findViewById(R.id.btnIntThemeInfo);

        // Stays up until the theme request finishes; the success path, its catch and the error
        // callback each dismiss it.
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, getString(R.string.Loading), true, false, null);

        // The request needs the user id plus the prize and opponent ids from m_info; the listeners
        // run later, which is why the views above are captured as final locals.
        m_NetworkRequest.IntGetTheme(user.id, m_info.prize_id, m_info.pvp_id,
                this, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Test", response.toString());

                        try {

                            String data = response.getString("data");
                            Gson gson = new Gson();
                            m_theme = gson.fromJson(data, IntTheme.class);
                            // The theme's time limit replaces any time already in m_info, and the
                            // solo timer below counts from it.
                            m_info.time = m_theme.getTime();

                            txtIntThemeName.setText(m_theme.getName());
                            btnIntThemeInfo.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // Removes a dialog already shown under the "dialog" tag and
                                    // adds the transaction to the back stack, so repeated taps
                                    // leave only one info dialog and back undoes the transaction.
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                                    if (prev != null) {
                                        ft.remove(prev);
                                    }
                                    ft.addToBackStack(null);

                                    DialogIntThemeInfo newFragment = DialogIntThemeInfo.newInstance(m_theme.getInfoText());
                                    newFragment.show(ft, "dialog");
                                }
                            });

                            String url = m_theme.getImage_url();
                            // The picture loads asynchronously and becomes the info area's
                            // background whenever it arrives; the error argument is not checked.
                            Ion.with(IntFirstScreen.this).load(url)
                                    .withBitmap()
                                    .asBitmap()
                                    .setCallback(new FutureCallback<Bitmap>() {
                                        @Override
                                        public void onCompleted(Exception e, Bitmap result) {
                                            theme_info_img.setBackground(new BitmapDrawable(result));
                                        }
                                    });

                            // With pvp_id 0 the timer has a limit, and running out sends the
                            // player to CommonGameResults with 0 points and the full time as time
                            // spent, skipping the second stage.
                            if (m_info.pvp_id == 0) {
                                m_Timer.StartTimer(m_info.time, new TimerView.TimerEndListener() {
                                    @Override
                                    public void onTimeEnd() {
                                        Intent gameResultIntent = new ClearTopIntent();
                                        gameResultIntent.setClass(IntFirstScreen.this, CommonGameResults.class);
                                        m_info.setPoints(0);
                                        m_info.current_time = m_info.time;
                                        gameResultIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);

                                        startActivity(gameResultIntent);
                                        overridePendingTransition(
                                                R.anim.slide_in_left,
                                                R.anim.slide_out_left);
                                        ClearVariables();
                                    }
                                }, new TimerView.TimerTickListener() {
                                    @Override
                                    public void onTimerTick(int timerValue) {
                                        // Each tick stores the timer's value, so GoToSecondStage
                                        // passes the latest time.
                                        m_info.current_time = timerValue;
                                    }
                                });
                            } else {
                                // Against another player the timer gets another colour and a 3600
                                // value with no end listener; startTimerCheckGameResult is started
                                // here and stopped in GoToSecondStage.
                                m_Timer.setTimerColor(getResources().getColor(R.color.menu3));
                                m_Timer.StartTimer(3600, null, new TimerView.TimerTickListener() {
                                    @Override
                                    public void onTimerTick(int timerValue) {
                                        m_info.current_time = timerValue;
                                    }
                                });
                                startTimerCheckGameResult();
                            }

                            // Shows question 0, or goes straight to the second stage if the theme
                            // has no questions.
                            ShowCurrentQuestion();

                            mProgressHUD.dismiss();
                        } catch (Exception e) {
                            // Any failure while applying the response, such as a missing "data" or
                            // a theme that does not parse, closes the progress and shows the
                            // no-questions dialog.
                            mProgressHUD.dismiss();
                            ShowNoQuestionsDialog();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Test\n\n", error.toString());

                        mProgressHUD.dismiss();
                        ShowNoQuestionsDialog();
                    }
                });
    }

    private void ShowCurrentQuestion() {

        Log.d("test", String.valueOf(m_CurrentQuestion));

        // A theme with zero questions hands over immediately.
        if (m_CurrentQuestion >= m_theme.getQuestsCount()) {
            GoToSecondStage();
        } else {
            final IntQuest curQuest = m_theme.getQuestion(m_CurrentQuestion);
            Button b0 = (Button) findViewById(R.id.intAnswerButton0);
            Button b1 = (Button) findViewById(R.id.intAnswerButton1);
            Button b2 = (Button) findViewById(R.id.intAnswerButton2);

            List<Button> buff = new ArrayList<Button>();
            List<Button> output = new ArrayList<Button>();

            buff.add(b0);
            buff.add(b1);
            buff.add(b2);
            // Each pass picks a random remaining button, so all six orders of the three buttons
            // are equally likely. For example, Math.random() of 0.7 gives index 2 (b2) first; then
            // 0.4 over the two left gives index 0 (b0), leaving b1 last.
            while (buff.size() != 0) {
                int randPicker = (int) (Math.random() * buff.size());
                output.add(buff.remove(randPicker));
            }

            // The first shuffled button always gets the right answer, so which physical button
            // holds it changes per question.
            output.get(0).setText(curQuest.getAnsRight());

            // Listeners are replaced for every question, so a tap always acts on the question
            // currently shown.
            output.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A right answer only sets the correct flag and leaves userAnswer unset,
                    // unlike the two wrong-answer buttons.
                    curQuest.setCorrect();
                    NextQuestion();
                }
            });

            output.get(1).setText(curQuest.getAnsWrong1());

            output.get(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curQuest.setUserAnswer(curQuest.getAnsWrong1());
                    NextQuestion();
                }
            });

            output.get(2).setText(curQuest.getAnsWrong2());

            output.get(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curQuest.setUserAnswer(curQuest.getAnsWrong2());
                    NextQuestion();
                }
            });

            TextView txtIntQuestion = (TextView) findViewById(R.id.txtIntQuestion);
            txtIntQuestion.setText(curQuest.getQuest());
            // Scrolling lets a long question fit the text view.
            txtIntQuestion.setMovementMethod(new ScrollingMovementMethod());
        }

    }

    /**
     * Advances the index and redraws; past the last question this triggers GoToSecondStage.
     */
    private void NextQuestion() {
        m_CurrentQuestion++;
        ShowCurrentQuestion();
    }

}
