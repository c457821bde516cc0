/*
 * Runs a timed word-chain game: it loads a starting word from the server, then each new word must
 * begin with a tail of at least two letters taken from the end of the previous word. A matching
 * word is sent to the server to check that it exists, and a confirmed word earns the tail length
 * in points. Each confirmed word locks its field and adds a fresh one below, so currentEditText is
 * always the only editable field. The shared state previousWord, m_usedWords and m_points changes
 * only in the server callback, and when the timer ends the score goes to the results screen.
 */
package paladin.com.qwigra.tails;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.objects.AndroidBug5497Workaround;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.GameInfo;
import paladin.com.qwigra.objects.ProgressHUD;
import paladin.com.qwigra.objects.TimerView;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;

public class TailsFirstScreen extends CommonGameActivity {
    private static final String WORD_NOT_EXIST = "Нет такого слова";
    private static final String WORD_WAS_USED = "Слово уже было использовано";
    /**
     * The one field still accepting input; every earlier field in contentLayout is disabled.
     */
    TailsEditText currentEditText = null ;
    LinearLayout contentLayout = null;
    /**
     * Always stored after prepareWord, so it is lower case, trimmed and has "ё" replaced by "е".
     */
    String previousWord = "" ;
    InputMethodManager imm = null ;
    private static final String SOMETHING_IS_WRONG = "Что-то пошло не так";
    // letters that may be dropped from the end of the previous word (with a one-point fine)
    private String HardSymbols = "ьяй" ;
    /**
     * Running score, shown in m_txtTailsPoints and handed to the results screen when the timer
     * ends.
     */
    private int m_points = 0 ;

    /**
     * Holds the prepared form of the start word and of every confirmed word, so repeats are found
     * by exact match.
     */
    private ArrayList<String> m_usedWords = new ArrayList<String>();

    private TextView m_txtTailsPoints;
    private TextView m_txtTailsTimeRemains;
    private ScrollView m_scrollView ;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private TailsEditText CreateCommonEditText ()
    {
        TailsEditText commonEdit = new TailsEditText(this);
        int h = (int)getResources().getDimension(R.dimen.tails_text_edit_height);
        // Left padding is half the height and right padding a quarter; with h = 48 px that gives
        // 24 and 12, and the vertical margins are 8.
        commonEdit.setPadding(h/2,0,h/4,0);
        commonEdit.setSingleLine() ;
        commonEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h) ;
        p.setMargins(0, h/6, 0, h/6);
        commonEdit.setLayoutParams(p);
        commonEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both Done and Next start a check. Returning false leaves the event unconsumed,
                // so the keyboard's default action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    CheckWord();
                }
                return false;
            }
        });
        return commonEdit;
    }

    private void CheckWord() {
        // The entry is normalised the same way as previousWord, so comparisons ignore case,
        // surrounding spaces and "ё".
        String currentWord = prepareWord(currentEditText.getText().toString());
        if (currentWord.isEmpty())
            FocusOnCurrentEditText();
        else
        {
            // While a server check is pending, further submits are ignored so the same word is not
            // sent twice.
            if (currentEditText.isChecking())
                return;
            if (previousWord.compareToIgnoreCase(currentWord) == 0) {
                BlinkRed();
                return ;
            } else if (m_usedWords.contains(currentWord)) {
                ShowError(WORD_WAS_USED);
                return ;
            }

            // True means a matching tail was found and a request was sent; the result arrives
            // later in the callback, so nothing more happens here.
            boolean result = compareWords(previousWord, currentWord, 0);

            if (!result)
            {
                // Fallback for a previous word that ends in one of HardSymbols: that letter is
                // dropped and the match is retried with a fine of 1. Example: "чай" and "чаша"
                // fail the first pass, but "ча" matches, giving 2 - 1 = 1 point.
                char lastChar = previousWord.charAt(previousWord.length() - 1);
                Boolean goodWord = false;

                if (HardSymbols.indexOf(lastChar) > -1) {
                    if(compareWords(previousWord.substring(0, previousWord.length() - 1), currentWord, 1))
                        goodWord = true;
                }
                if (goodWord == false) {
                    // Posted so the scroll runs after the pending UI work and lands at the real
                    // bottom.
                    m_scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            m_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    BlinkRed();
                }
            }
        }
    }
    
    private void BlinkRed()
    {
    	FocusOnCurrentEditText();
        currentEditText.BlinkRed();
    }

    // Looks for a tail of oldWord that newWord starts with; if found, asks the server whether newWord exists
    private boolean compareWords(String oldWord, String newWord, int fine) {
        char firstCurrentChar = newWord.charAt(0) ;
        int index = 0 ;
        while (true) {
            index = oldWord.indexOf(firstCurrentChar, index);
            if (index > -1) {
                final String simpleSub = oldWord.substring(index);
                if (newWord.startsWith(simpleSub) && simpleSub.length() > 1) {
                    // The field enters checking state before the request, which is what makes
                    // CheckWord ignore submits until Checked() runs in either callback.
                    currentEditText.Checking() ;
                    m_NetworkRequest.TailsCheckWord(newWord, this, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        currentEditText.Checked() ;
                                        JSONObject data = response.getJSONObject("data");
                                        boolean check = data.getBoolean("check");
                                        if (check) {
                                            // Only a confirmed word becomes the new previousWord
                                            // and joins the used list.
                                            previousWord = newWord;
                                            m_usedWords.add(newWord);
                                            NextWord(simpleSub.length() - fine);
                                        } else
                                            ShowError(WORD_NOT_EXIST);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        ShowError(SOMETHING_IS_WRONG) ;
                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            currentEditText.Checked() ;
                            ShowError(SOMETHING_IS_WRONG) ;
                        }
                    }
                    );

                    return true;
                } else {
                    // Steps past this occurrence so indexOf finds the next one; without it the
                    // loop would never end.
                    index++;
                }
            } else
                break;
        }
        return false ;
    }

    private String prepareWord(String word) {
        // Lower-cases and trims before replacing "ё", so an upper-case "Ё" is also turned into
        // "е".
        return word.toLowerCase().trim().replaceAll("ё", "е");
    }

    private void ShowError(String errorText) {
        Toast toast = Toast.makeText(this, errorText, Toast.LENGTH_LONG);
        // The toast's own view is restyled with the game background and side padding before it is
        // shown.
        View v = toast.getView();
        v.setBackground(getResources().getDrawable(R.drawable.tails_message_background));
        int hPadding = (int)getResources().getDimension(R.dimen.tails_points_edit_right_padding);
        v.setPadding(hPadding, 0, hPadding, 0);
        toast.show();
        // Each error also refocuses the current field and flashes it red.
        BlinkRed();
    }

    private void NextWord(int points) {
        // The confirmed field is locked and labelled with its points, then the new blank field
        // becomes current.
        currentEditText.setEnabled(false);
        m_points += points;
        m_txtTailsPoints.setText(String.valueOf(m_points));
        TailsEditText t = CreateCommonEditText() ;
        StringBuilder b = new StringBuilder("+");
        b.append(points) ;
        // Pads the label to four characters: "+3" becomes "+3__" and "+12" becomes "+12_";
        // TailsEditText measures the padded form, so labels line up.
        while (b.length() < 4)
            b.append("_");
        currentEditText.setAdditionalText(b.toString());
        currentEditText.BlinkGreen() ;

        currentEditText = t ;
        contentLayout.addView(t) ;

        FocusOnCurrentEditText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate is called, so they already hold values while it
        // runs.
        m_global_layout_id = R.id.TailsFirstScreenLayout ;
        m_layout_background_id = R.drawable.background ;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tails_first_screen);

        AndroidBug5497Workaround.assistActivity(this);

        m_txtTailsTimeRemains = (TextView)findViewById(R.id.txtTailsTimeRemains);
        m_txtTailsPoints = (TextView)findViewById(R.id.txtTailsPoints);
        m_txtTailsPoints.setText(String.valueOf(m_points));
        m_scrollView = (ScrollView) findViewById(R.id.tails_scroll_view);

        final User user = QwigraSettings.getInstance().LoadUser(this);
        InitToolbar();
        contentLayout = (LinearLayout) findViewById(R.id.tails_content_layout);

        final ProgressHUD mProgressHUD = ProgressHUD.show(this, getString(R.string.Loading), true, false, null);

        // The game starts only after the quest arrives; until then the progress dialog blocks the
        // screen and currentEditText stays null.
        m_NetworkRequest.TailsGetQuest(user.id, m_info.prize_id, m_info.pvp_id, this
                , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Test", response.toString());

                        try
                        {
                            JSONObject data = response.getJSONObject("data") ;
                            String word = data.getString("word") ;
                            TailsEditText firstWord = CreateCommonEditText();

                            contentLayout.addView(firstWord);

                            // The start word is shown lower-cased but stored in prepared form, and
                            // it goes into the used list so it can't be entered again.
                            firstWord.setText(word.toLowerCase());

                            previousWord = prepareWord(word);
                            m_usedWords.add(previousWord);

                            firstWord.setEnabled(false);

                            TailsEditText t = CreateCommonEditText() ;
                            contentLayout.addView(t) ;

                            currentEditText = t;

                            FocusOnCurrentEditText();

                            // The duration and points are reset here, so a game always starts at
                            // zero with the common length.
                            m_info.time = GameInfo.COMMON_GAME_DURATION;
                            m_info.setPoints(0);

                            m_Timer.StartTimer(m_info.time, new TimerView.TimerEndListener() {
                                @Override
                                public void onTimeEnd() {
                                    // Before leaving, the result polling is stopped and the score
                                    // is saved; the stored record returned by
                                    // GetAndSetMaxTailsPoints goes to the results screen as an
                                    // extra.
                                    stopTimerCheckGameResult();
                                    Intent gameResultIntent = new ClearTopIntent();
                                    gameResultIntent.setClass(TailsFirstScreen.this, CommonGameResults.class);
                                    m_info.setPoints(m_points);

                                    int maxPoints = QwigraSettings.GetAndSetMaxTailsPoints(TailsFirstScreen.this, m_points);

                                    m_info.current_time = m_info.time;

                                    gameResultIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                                    gameResultIntent.putExtra(QwigraSettings.TAILS_LAST_RECORD_EXTRA_NAME, maxPoints);
                                    startActivity(gameResultIntent);

                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                                    ClearVariables();
                                }
                            }, new TimerView.TimerTickListener() {
                                @Override
                                public void onTimerTick(int timerValue) {
                                    m_info.current_time = timerValue;
                                    // timerValue counts elapsed time, so the remaining time is the
                                    // difference: with a time of 60 and a tick value of 15, it
                                    // shows 45.
                                    m_txtTailsTimeRemains.setText(String.valueOf(m_info.time - timerValue));
                                }
                            });

                            // Polling for the game result is started only for a
                            // player-versus-player game, which is marked by a non-zero pvp_id.
                            if (m_info.pvp_id != 0)
                                startTimerCheckGameResult();

                            mProgressHUD.dismiss();
                        }
                        catch (Exception ex)
                        {
                            // Any failure while reading the response, including a missing "word",
                            // shows the no-questions dialog, just as a network error does.
                            mProgressHUD.dismiss();
                            ShowNoQuestionsDialog() ;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("Test\n\n", error.toString());
                        mProgressHUD.dismiss();
                        ShowNoQuestionsDialog() ;
                    }
                });
    }

    private void FocusOnCurrentEditText() {
        currentEditText.requestFocus() ;

        // The scroll is posted so it runs after a newly added field has been laid out, keeping the
        // focused field in view.
        m_scrollView.post(new Runnable() {
            @Override
            public void run() {
                m_scrollView.fullScroll(ScrollView.FOCUS_DOWN) ;
            }
        });
    }

}
