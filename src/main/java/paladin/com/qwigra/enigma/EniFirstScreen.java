/*
 * Runs one quest-guessing game: it fetches a theme of questions from the network, shows them one
 * at a time, and lets the player dial each answer on a row of wheel pickers. onCreate parses the
 * theme with Gson, draws the first question and starts the timer. RedrawCurrentQuestion builds
 * wheels that match the question's answer type and mixes them. Every settled wheel change calls
 * checkWheels, which reads the wheels back in order and, on a match, advances
 * m_currentQuestionIndex and redraws. m_curQuest, m_wheels and m_answerType are replaced together
 * on each redraw, and the hint and wheel callbacks read m_curQuest, so they depend on the theme
 * having loaded.
 */
package paladin.com.qwigra.enigma;

import android.animation.TimeAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import paladin.com.qwigra.objects.DialogHint;
import paladin.com.qwigra.objects.DialogHintAlert;
import paladin.com.qwigra.objects.ProgressHUD;
import paladin.com.qwigra.objects.TimerView;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;
import paladin.com.qwigra.objects.Wheel.OnWheelChangedListener;
import paladin.com.qwigra.objects.Wheel.OnWheelScrollListener;
import paladin.com.qwigra.objects.Wheel.WheelView;
import paladin.com.qwigra.objects.Wheel.adapters.ArrayWheelAdapter;
import paladin.com.qwigra.objects.Wheel.adapters.NumericWheelAdapter;

public class EniFirstScreen extends CommonGameActivity {
    private EniQuest m_curQuest;
    private TextView m_txtEniTimeRemains;
    /**
     * Wheels currently on screen, in left-to-right order; checkWheels relies on this order to
     * rebuild a number or string.
     */
    List<WheelView> m_wheels = new ArrayList<>();
    private LinearLayout m_eniPickersLayout;
    private EniTheme m_eniTheme;
    /**
     * Filled once by InitChars and kept for the activity's lifetime.
     */
    List<String> m_alphabet = new ArrayList<>();

    private static final int ANSWER_TYPE_DIGIT = 0;
    private static final int ANSWER_TYPE_DATE = 1;
    private static final int ANSWER_TYPE_TEXT = 2;
    private static final int ANIMATION_DURATION = 1000;
    private static final long ANIMATION_LATENCY = 100;
    private static final int POINTS_FOR_HINT = 20;
    /**
     * Set by the Create*Answer method that built the current wheels; it tells checkWheels how to
     * read them.
     */
    private int m_answerType;
    private int m_currentQuestionIndex = 0;
    /**
     * Number of hint alerts the player accepted across all questions; each one costs
     * POINTS_FOR_HINT when the game is won. Re-opening a tip that is already used does not raise
     * it.
     */
    private int m_currentHint = 0;
    private TextView m_StageCounter;
    private View m_imgHintActive;
    private View m_imgHintNotActive;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Both ids are assigned before super.onCreate, so they are already set when the base
        // class's onCreate runs.
        m_global_layout_id = R.id.EniFirstScreenLayout;
        m_layout_background_id = R.drawable.background;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eni_first_screen);
        final User user = QwigraSettings.getInstance().LoadUser(this);
        InitToolbar();
        m_eniPickersLayout = (LinearLayout)findViewById(R.id.eniPickersLayout);
        final TextView txtEniThemeName=(TextView)findViewById(R.id.txt_eni_theme_name);
        m_txtEniTimeRemains=(TextView)findViewById(R.id.txtEniTimeRemains);
        m_StageCounter=(TextView)findViewById(R.id.txtEniStage);
        // All three hint views share one listener, and each is null-checked because the layout may
        // not contain it.
        try{
            m_imgHintActive=findViewById(R.id.imgEniHintsActive);
            if (m_imgHintActive!=null)
                m_imgHintActive.setOnClickListener(onHintListener);
            m_imgHintNotActive=findViewById(R.id.imgEniHintsNotActive);
            if (m_imgHintNotActive!=null)
                m_imgHintNotActive.setOnClickListener(onHintListener);
            TextView txtHintCount=(TextView)findViewById(R.id.txtEniHintsCount);
            if (txtHintCount!=null)
                txtHintCount.setOnClickListener(onHintListener);
        }catch(NullPointerException exc) {
            exc.printStackTrace();
        }

        // The progress HUD is dismissed on every outcome: success, an exception while handling the
        // response, or a network error.
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, getString(R.string.Loading), true, false, null);
        m_NetworkRequest.EniGetTheme(user.id, m_info.prize_id, m_info.pvp_id, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Test", response.toString());
                try {
                    // The theme JSON is nested as a string under "data". Any exception from here
                    // to the end of the try block closes the HUD and shows the no-questions dialog
                    // instead of starting the game.
                    String data = response.getString("data");
                    Gson gson = new Gson();
                    m_eniTheme = gson.fromJson(data, EniTheme.class);
                    // The theme's own time limit becomes the timer length for both modes.
                    m_info.time=m_eniTheme.getTime(); /*set time for timer*/
                    m_info.setPoints(1);
                    //set theme name
                    if (txtEniThemeName!=null){
                        txtEniThemeName.setText(QwigraSettings.CapitaliseFirstLetter(m_eniTheme.getName()));
                    }
                    // Draws question index 0 before the timer starts, so the first tick already
                    // has a question on screen.
                    RedrawCurrentQuestion();
                    m_Timer.setTimerColor(getResources().getColor(R.color.menu4));
                    if (m_info.pvp_id==0)
                    {
                        //single mode
                        m_Timer.StartTimer(m_info.time, new TimerView.TimerEndListener() {
                            @Override
                            public void onTimeEnd() {
                                // In single mode a timeout ends the game with zero points.
                                // current_time is set to the full time limit before the results
                                // screen opens, and ClearVariables runs afterwards.
                                Intent gameResultIntent = new ClearTopIntent();
                                gameResultIntent.setClass(EniFirstScreen.this, CommonGameResults.class);
                                m_info.setPoints(0);
                                m_info.current_time=m_info.time;
                                gameResultIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                                startActivity(gameResultIntent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                ClearVariables();

                            }
                        }, new TimerView.TimerTickListener() {
                            @Override
                            public void onTimerTick(int timerValue) {
                                // Each tick stores the remaining value in m_info, so a later win
                                // or result carries the current time.
                                m_info.current_time=timerValue;
                                m_txtEniTimeRemains.setText(String.valueOf(timerValue));
                            }
                        });

                    }   else
                    {
                        //pvp mode
                        m_Timer.StartTimer(m_info.time, new TimerView.TimerEndListener() {
                            @Override
                            public void onTimeEnd() {
                                //do nothing
                            }
                        }, new TimerView.TimerTickListener() {
                            @Override
                            public void onTimerTick(int timerValue) {
                                m_info.current_time=timerValue;
                                m_txtEniTimeRemains.setText(String.valueOf(timerValue));
                            }
                        });
                        // In pvp mode the timer end is ignored, and startTimerCheckGameResult is
                        // started alongside the timer instead.
                        startTimerCheckGameResult();

                    }
                    mProgressHUD.dismiss();
                } catch (Exception e) {
                    mProgressHUD.dismiss();
                    ShowNoQuestionsDialog();
                }
            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse (VolleyError error){
                Log.d("Test\n\n",error.toString());
                mProgressHUD.dismiss();
                ShowNoQuestionsDialog();
            }
        });

    }

    /**
     * Scrolls by a random whole offset from -25 to 24 items (0..49 minus 25) over
     * ANIMATION_DURATION ms. Because the wheels are cyclic, a negative offset simply turns the
     * wheel the other way.
     */
    private void mixWheel(WheelView wheel) {
        wheel.scroll(-25 + (int) (Math.random() * 50), ANIMATION_DURATION);
    }

    private View.OnClickListener onHintListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHint();
        }
    };

    /**
     * Does nothing when the question has no tip. A tip that is already used is shown again for
     * free. Otherwise an alert is shown first, and only its accept callback adds a hint charge and
     * opens the tip.
     */
    private void onHint(){
        if (m_curQuest.hasTip()){
            if (m_curQuest.isTipIsUsed()){
                ShowHintDialog();
            } else{
                // Any alert already tagged with the same name is removed in the same transaction,
                // so only one is shown. addToBackStack lets Back undo the transaction.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag(DialogHintAlert.DIALOG_NAME);
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogHintAlert fragmentHintAlert=DialogHintAlert.newInstance();
                fragmentHintAlert.setOnAccept(new DialogHintAlert.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        m_currentHint++;
                        ShowHintDialog();
                    }
                });
                fragmentHintAlert.show(ft, DialogHintAlert.DIALOG_NAME);
            }

        }


    }

    /**
     * Marks the tip used and switches the icon to its inactive state before showing it. Only tip1
     * is ever displayed.
     */
    private void ShowHintDialog(){
        m_curQuest.setTipUsed();
        m_imgHintActive.setVisibility(View.GONE);
        m_imgHintNotActive.setVisibility(View.VISIBLE);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DialogHint.DIALOG_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogHint dialogHint=DialogHint.newInstance(m_curQuest.getTip1());
        dialogHint.show(ft, DialogHint.DIALOG_NAME);
    }

    /**
     * Redraws the screen for m_currentQuestionIndex, or ends the game once the index has passed
     * the last quest. It is called at load and again after each correct answer.
     */
    private void RedrawCurrentQuestion(){
        //check if all questions have been solved
        if (m_currentQuestionIndex >= m_eniTheme.getQuests().size())
        {
            //all questions solved
            m_info.setPoints(m_eniTheme.getPoints());
            // With two accepted hints, 2 * 20 = 40 is passed to diminishPoints after the theme's
            // points are set.
            m_info.diminishPoints(POINTS_FOR_HINT * m_currentHint);
            FinishGameWin();
        }   else
        {
            // The stage label is 1-based, so index 0 is shown as "1".
            m_StageCounter.setText(String.valueOf(m_currentQuestionIndex+1));
            m_curQuest = m_eniTheme.getQuests().get(m_currentQuestionIndex);
            TextView txtQuestion=(TextView)findViewById(R.id.txt_eni_question_text);
            if (txtQuestion!=null)
            {
                txtQuestion.setText(m_curQuest.getText());
                txtQuestion.setMovementMethod(new ScrollingMovementMethod());
            }
            // The icon only reflects whether the new question has a tip; onHint decides between
            // charging for it and re-showing it.
            if (m_curQuest.hasTip()){
                m_imgHintNotActive.setVisibility(View.GONE);
                m_imgHintActive.setVisibility(View.VISIBLE);
            }
            else{
                m_imgHintNotActive.setVisibility(View.VISIBLE);
                m_imgHintActive.setVisibility(View.GONE);
            }
            //build answer wheels and mix them after a short delay
            if (m_curQuest.getAnsType() == ANSWER_TYPE_DIGIT)
                this.CreateDigitAnswer(m_curQuest.getAnsNum());
            else if (m_curQuest.getAnsType() == ANSWER_TYPE_DATE)
                this.CreateDateAnswer(m_curQuest.getAnsDate());
            else
                this.CreateTextAnswer(m_curQuest.getAnsText());
            // The TimeAnimator serves as a one-shot delay. On the first update with totalTime of
            // at least 100 ms it ends itself and mixes every freshly built wheel once.
            final TimeAnimator animator = new TimeAnimator();
            animator.setTimeListener(new TimeAnimator.TimeListener() {
                @Override
                public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                    if (totalTime >= ANIMATION_LATENCY) {
                        animator.end();
                        for (WheelView w : m_wheels) {
                            mixWheel(w);
                        }
                    }
                }
            });
            animator.setDuration(ANIMATION_LATENCY);
            animator.start();

            //scale image and keep aspect ratio
            String url =m_curQuest.getImageUrl();

                // An empty URL, which getImageUrl returns when the quest has no image, hides the
                // image. Otherwise the previous bitmap is cleared and the view shown while Ion
                // loads the new one asynchronously.
                ImageView imgQuestion=(ImageView)findViewById(R.id.img_eni_question_image);
                if (url.isEmpty())
                {
                    if (imgQuestion!=null)
                        imgQuestion.setVisibility(View.GONE);
                }
                else {
                    final LinearLayout questionLayout = (LinearLayout) findViewById(R.id.eniFirstScreenContentView);
                    if (imgQuestion!=null)
                        imgQuestion.setImageDrawable(null);
                    if (imgQuestion!=null)
                        imgQuestion.setVisibility(View.VISIBLE);
                    final ImageView finalImgQuestion = imgQuestion;
                    Ion.with(this).load(url).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // On a load error or a null bitmap, the view stays visible but empty.
                            if (e != null || result == null)
                                return;
                            // Scale factor is container width over bitmap width (1 if the
                            // container is missing). Example: a 1080-wide layout and a 540x300
                            // bitmap give prop 2 and heightnew 300*2-1 = 599.
                            float prop = 1f;
                            if (questionLayout!=null)
                                prop= (float) questionLayout.getWidth() / result.getWidth();
                            float imgprop = (float) result.getWidth() / result.getHeight();
                            int heightnew = (int) (result.getHeight() * prop );
                            heightnew=heightnew-1;

                            LinearLayout.LayoutParams params;
                           // A landscape image (width/height > 1) gets that explicit height. A
                           // square or portrait image gets height 0 with weight 2, so it shares
                           // the layout's remaining space by weight instead.
                           if (imgprop> 1.0f)
                           {
                               params = new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.MATCH_PARENT,
                                       heightnew
                               );
                           }  else
                           {
                               params = new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.MATCH_PARENT,
                                       0,
                                       2.0f
                               );

                           }
                            if (finalImgQuestion!=null)
                                finalImgQuestion.setLayoutParams(params);
                            if (finalImgQuestion!=null)
                                finalImgQuestion.setImageDrawable(new BitmapDrawable(result));
                        }
                    });

                }

        }

    }

    /**
     * Builds one 0–9 wheel per character of the date string. checkWheels concatenates the wheel
     * digits and compares the result with ansDate, so a 4-character answer needs exactly these 4
     * wheels.
     */
    private void CreateDateAnswer(String ansDate) {
        Log.d("Test", String.valueOf(ansDate));
        m_answerType = ANSWER_TYPE_DATE;
        //set layout answer
        m_eniPickersLayout.removeAllViews();
        m_wheels.clear();
        for (int i = 0; i < ansDate.length(); i++) {
            WheelView w = initWheelDigit();
            this.m_eniPickersLayout.addView(w);
            m_wheels.add(w);
        }
    }

    /**
     * Builds one letter wheel per character of the answer text. checkWheels maps each wheel index
     * back through m_CharsForArrayWheelChar.
     */
    private void CreateTextAnswer(String ansText) {
        Log.d("Test", String.valueOf(ansText));
        m_answerType = ANSWER_TYPE_TEXT;
        //set layout answer
        m_eniPickersLayout.removeAllViews();
        m_wheels.clear();
        for (int i = 0; i < ansText.length(); i++) {
            WheelView w = initWheelChar();
            this.m_eniPickersLayout.addView(w);
            m_wheels.add(w);
        }
    }

    /**
     * Builds one wheel per decimal digit of number. The do-while guarantees at least one wheel for
     * 0. Example: 305 → 30 → 3 → 0 gives three wheels.
     */
    private void CreateDigitAnswer(int number) {
        Log.d("Test", String.valueOf(number));
        m_answerType = ANSWER_TYPE_DIGIT;
        //set layout answer
        m_eniPickersLayout.removeAllViews();
        m_wheels.clear();
        do {
            number = number / 10;
            WheelView w = initWheelDigit();
            this.m_eniPickersLayout.addView(w);
            m_wheels.add(w);
        } while (number != 0);
    }

    /**
     * The adapter's item index equals the digit shown, so checkWheels can use getCurrentItem
     * directly as a digit. The start digit is random from 0 to 9.
     */
    private WheelView initWheelDigit() {
        WheelView commonWheel = initWheel();
        commonWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9));
        commonWheel.setCurrentItem((int) (Math.random() * 10));
        commonWheel.addChangingListener(changedListener);
        commonWheel.addScrollingListener(scrolledListener);
        return commonWheel;
    }

    String[] m_CharsForArrayWheelChar;

    /**
     * Builds the lowercase Cyrillic range а..я with ё inserted right after е, then a hyphen,
     * giving 34 entries. The isEmpty guard builds the list and the array only once, and every text
     * wheel shares that array.
     */
    private void InitChars() {
        if (m_alphabet.isEmpty()) {
            for (char ch = 'а'; ch <= 'я'; ++ch) {
                m_alphabet.add(String.valueOf(ch));
                if (ch == 'е') {
                    m_alphabet.add(String.valueOf('ё'));
                }
            }
            m_alphabet.add("-");
            m_CharsForArrayWheelChar = m_alphabet.toArray(new String[m_alphabet.size()]);
        }

    }

    private WheelView initWheelChar() {
        WheelView commonWheel = initWheel();
        InitChars();
        commonWheel.setViewAdapter(new ArrayWheelAdapter<>(this, m_CharsForArrayWheelChar));
        // Picks a random start index in the alphabet. Casting to int truncates toward zero, so the
        // lowest result is 0.
        commonWheel.setCurrentItem((int) (Math.random() * m_CharsForArrayWheelChar.length - 1));
        commonWheel.addChangingListener(changedListener);
        commonWheel.addScrollingListener(scrolledListener);
        return commonWheel;
    }

    /**
     * Shared wheel setup: fixed width with full height, equal margins, cyclic scrolling, and an
     * anticipate-overshoot interpolator for scroll animations.
     */
    private WheelView initWheel() {
        WheelView commonWheel = new WheelView(this);
        int wheelWidth = (int) getResources().getDimension(R.dimen.wheelWidth);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(wheelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = (int) getResources().getDimension(R.dimen.dim5dp);
        layout.setMargins(margin, margin, margin, margin);
        commonWheel.setLayoutParams(layout);
        commonWheel.setCyclic(true);
        commonWheel.setInterpolator(new AnticipateOvershootInterpolator());
        return commonWheel;
    }

    /**
     * True between scroll start and finish. While it is true the changed listener skips checks, so
     * the answer is checked once when a scroll settles rather than for every item passed.
     */
    private boolean wheelScrolled = false;
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            checkWheels();
        }
    };
    // Wheel changed listener
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                checkWheels();
            }
        }
    };

    /**
     * Rebuilds the player's answer from m_wheels and, when it matches the current quest, moves on.
     * For digits, wheels 3,0,5 give 0*1+3=3, then 3*10+0=30, then 30*10+5=305.
     */
    private void checkWheels() {
        int iResult = 0;
        int iMultiplier = 1;
        StringBuilder sResult = new StringBuilder();
        for (WheelView w : m_wheels) {
            int i = w.getCurrentItem();
            switch (m_answerType) {
                case ANSWER_TYPE_DIGIT: //digit
                    iResult = iResult * iMultiplier + i;
                    iMultiplier = 10;
                    break;
                case ANSWER_TYPE_DATE: //date
                    // For dates the wheel index is appended as a digit, so the string is compared
                    // character by character with ansDate.
                    sResult.append(i);
                    break;
                case ANSWER_TYPE_TEXT: //text
                    sResult.append(m_CharsForArrayWheelChar[i]);
                    break;
            }
        }
        switch (m_answerType) {
            case ANSWER_TYPE_DIGIT: //digit
                if (iResult == m_curQuest.getAnsNum()) {
                    GoToNextQuestion();
                }
                break;
            case ANSWER_TYPE_DATE: //date
                // compareToIgnoreCase means an answer stored in upper case still matches the
                // lowercase wheel letters.
                if (sResult.toString().compareToIgnoreCase(m_curQuest.getAnsDate()) == 0) {
                    m_currentQuestionIndex++;
                    RedrawCurrentQuestion();
                }
                break;
            case ANSWER_TYPE_TEXT: //text
                if (sResult.toString().compareToIgnoreCase(m_curQuest.getAnsText()) == 0) {
                    m_currentQuestionIndex++;
                    RedrawCurrentQuestion();
                }
                break;
        }

    }

    /**
     * Same increment-and-redraw used inline by the date and text branches. A redraw past the last
     * quest ends the game.
     */
    private void GoToNextQuestion() {
        m_currentQuestionIndex += 1;
        RedrawCurrentQuestion();
    }
}
