/*
 * Runs a four-stage word puzzle: a server response is parsed into TriklWords, each stage shows a
 * column of clue words and a row of letter boxes sized to that stage's keyword, and typing into
 * one EditText fills the boxes until the text matches the keyword. afterTextChanged drives play: a
 * match calls UpdateInfoBar, advances m_currentStage and calls RedrawWords, which rebuilds clues
 * and boxes or, after the fourth stage, subtracts hint costs and finishes the game. On the last
 * stage the EditText moves into the keypad row and hints appear; ShowHint gives help step by step
 * and m_currentHint sets the point deduction. All view wiring happens inside the request's success
 * callback, so the view fields and m_triklWords stay null until it runs.
 */
package paladin.com.qwigra.triklucheni;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.objects.AndroidBug5497Workaround;
import paladin.com.qwigra.objects.AutoResizeTextView;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.DialogHintAlert;
import paladin.com.qwigra.objects.ProgressHUD;
import paladin.com.qwigra.objects.TimerView;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;

public class TriklFirstScreen extends CommonGameActivity {

    /**
     * Parsed server data, set only in the success callback; RedrawWords reads clue lists, keywords
     * and background colors for every stage from it.
     */
    private TriklWords m_triklWords;

    LinearLayout contentLayout = null;

    /**
     * Index of the stage being played, 0 to 3; reaching 4 (the value of getAllWordsCount) ends the
     * game in RedrawWords. It is raised only after UpdateInfoBar, so that method still sees the
     * solved stage.
     */
    private int m_currentStage = 0;

    /**
     * One button per letter of m_currentKey. Its size is both the maximum text length and the loop
     * bound in afterTextChanged; RedrawWords clears and refills it.
     */
    private List<Button> m_keypadButtons = new ArrayList<>();

    private LinearLayout m_wordsLayout;

    private EditText m_textEdit;

    private LinearLayout m_keypadLayout;

    /**
     * Answer for the current stage, from getKeywordByIndex(m_currentStage); while it is null
     * CheckCurrentWord returns false.
     */
    private String m_currentKey = null;

    /**
     * Three key images indexed by stage in UpdateInfoBar.
     */
    private List<ImageView> m_imgKeys;

    /**
     * Only two labels, so UpdateInfoBar writes keyword text for stages 0 and 1 alone.
     */
    private List<TextView> m_txtKeys;

    /**
     * Tapping any letter box focuses m_textEdit, opens the soft keyboard and moves the caret to
     * the end, so typed letters are appended and then mirrored into the boxes.
     */
    private View.OnClickListener onCharButtonTouched = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            m_textEdit.requestFocus();
            imm.showSoftInput(m_textEdit, InputMethodManager.SHOW_IMPLICIT);
            m_textEdit.setSelection(m_textEdit.getText().length());
        }
    };

    /**
     * Hint controls; made visible only when RedrawWords reaches the last stage.
     */
    private View m_hintLayout;

    /**
     * One small key image per hint; ShowHint grays the one at m_currentHint.
     */
    private List<ImageView> m_imgSmallKeys;

    /**
     * With three hints used, a tap reapplies the last hint at once; otherwise a confirmation
     * dialog captioned for hint m_currentHint (0 to 2) opens and ShowHint runs only on accept. Any
     * dialog already shown under the same tag is removed first so only one is on screen.
     */
    private View.OnClickListener onGetHint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(m_currentHint == 3) {
                ShowHint();
            } else {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag(DialogHintAlert.DIALOG_NAME);
                if (prev != null)
                    ft.remove(prev);
                ft.addToBackStack(null);
                DialogHintAlert fragmentHintAlert = DialogHintAlert.newInstance();
                fragmentHintAlert.setCaption(m_hintAlertCaptions[m_currentHint]);
                fragmentHintAlert.setOnAccept(new DialogHintAlert.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        ShowHint();
                    }
                });
                fragmentHintAlert.show(ft, DialogHintAlert.DIALOG_NAME);
            }
        }
    };

    private View m_txt_get_hint;

    /**
     * Hints taken, 0 to 3; ShowHint clamps it at 3 and RedrawWords charges POINTS_FOR_HINT for
     * each one.
     */
    private int m_currentHint = 0;

    /**
     * Indexed by m_currentHint while it is below 3, so it needs exactly three entries.
     */
    private String[] m_hintAlertCaptions;

    /**
     * Hints come in a fixed order: first the letter boxes become visible over the shrunken editor,
     * second the key's first letter replaces the first typed character, third the key's last
     * letter shows in the last box. Further calls at 3 repeat only the third step.
     */
    private void ShowHint() {
        // Guard needed because onGetHint calls this again when m_currentHint is already 3.
        if(m_currentHint < m_imgSmallKeys.size())
            m_imgSmallKeys.get(m_currentHint).setImageDrawable(getResources().getDrawable(R.drawable.icon_gray_key_small));
        m_currentHint++;
        if(m_currentHint > 3)
            m_currentHint = 3;

        switch (m_currentHint) {
            case 1:
                for (Button b : m_keypadButtons) {
                    // A 1×1 editor stays focusable for typing while the boxes become the visible
                    // display; the same params are reapplied on each pass of the loop.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, 1);
                    m_textEdit.setLayoutParams(params);
                    b.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Keeps what was typed after the first character and puts the key's first letter
                // in front: key "Forest" with text "xor" gives "for", empty text gives "f".
                // setText fires afterTextChanged, so a finished word is checked at once.
                String temp = m_textEdit.getText().toString();
                if(!temp.isEmpty()) {
                    temp = String.format("%s%s",
                            m_currentKey.substring(0,1).toLowerCase(),
                            temp.substring(1).toLowerCase());
                } else {
                    temp = String.format("%s",
                            m_currentKey.substring(0,1).toLowerCase());
                }
                m_textEdit.setText(temp);
                break;
            default:
                // This only changes the button label; afterTextChanged keeps it while the last
                // letter is not typed.
                m_keypadButtons.get(m_keypadButtons.size() - 1).setText(m_currentKey.substring(m_currentKey.length() - 1));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Points removed per hint at game end; three hints cost 60.
     */
    private static final int POINTS_FOR_HINT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_global_layout_id = R.id.TriklFirstScreenLayout;
        m_layout_background_id = R.drawable.background;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trikl_first_screen);

        // Captions for hints 0, 1 and 2, in the order ShowHint applies them.
        m_hintAlertCaptions = new String[] { getString(R.string.trikl_tip_1_text),
                                             getString(R.string.trikl_tip_2_text),
                                             getString(R.string.trikl_tip_3_text)};

        final User user = QwigraSettings.getInstance().LoadUser(this);

        //toolbar
        InitToolbar();

        contentLayout = (LinearLayout) findViewById(R.id.tails_content_layout);
        AndroidBug5497Workaround.assistActivity(this);

        // The loading overlay is dismissed on each of the three exits: finished setup, an
        // exception during setup, or a network error.
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, getString(R.string.Loading), true, false, null);

                // Asks for the puzzle by user, prize and pvp ids; both outcomes arrive on the
                // callbacks below.
                m_NetworkRequest.TriklGetWords(user.id,
                                                m_info.prize_id,
                                                m_info.pvp_id,
                                                this,
                                                    new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("Test", response.toString());

                                                            // Any exception in this block, from a missing "data"
                                                            // key to a missing view, lands in the catch and
                                                            // shows the no-questions dialog.
                                                            try {
                                                                String data = response.getString("data");
                                                                Gson gson = new Gson();
                                                                m_triklWords = gson.fromJson(data, TriklWords.class);
                                                                // Server time and points overwrite those in m_info;
                                                                // the time sets the single-player countdown below.
                                                                m_info.time = m_triklWords.getTime();
                                                                m_info.setPoints(m_triklWords.getPoints());

                                                                m_wordsLayout = (LinearLayout) findViewById(R.id.triklWordsLayout);

                                                                m_textEdit = (EditText) findViewById(R.id.txt_trikl_text_edit);
                                                                m_textEdit.addTextChangedListener(new TextWatcher() {
                                                                    @Override
                                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                                    }

                                                                    @Override
                                                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                                    }

                                                                    @Override
                                                                    public void afterTextChanged(Editable s) {
                                                                        String curText = m_textEdit.getText().toString();

                                                                        if( CheckCurrentWord() ) {
                                                                            //правильный ответ
                                                                            UpdateInfoBar();
                                                                            m_currentStage++;
                                                                            RedrawWords();
                                                                        }else {
                                                                            // Truncation re-enters this listener through
                                                                            // setText; the outer call then finishes with the
                                                                            // longer curText, but the loop reads only the first
                                                                            // m_keypadButtons.size() characters, so both passes
                                                                            // write the same labels. With 5 boxes, "abcdef"
                                                                            // becomes "abcde".
                                                                            if (curText.length() > m_keypadButtons.size())
                                                                                m_textEdit.setText(curText.subSequence(0, m_keypadButtons.size()));
                                                                            //fill keypad buttons
                                                                            for (int i = 0; i < m_keypadButtons.size(); i++) {
                                                                                // After the third hint the last box keeps the key's
                                                                                // last letter for as long as that position is
                                                                                // untyped.
                                                                                if (i < curText.length())
                                                                                    m_keypadButtons.get(i).setText(String.valueOf(curText.charAt(i)));
                                                                                else if (m_currentHint == 3 && i == m_keypadButtons.size() - 1)
                                                                                    m_keypadButtons.get(i).setText(m_currentKey.substring(m_currentKey.length() - 1));
                                                                                else
                                                                                    m_keypadButtons.get(i).setText("");
                                                                            }
                                                                            // Keeps the caret at the end after any truncation or
                                                                            // rewrite.
                                                                            m_textEdit.setSelection(m_textEdit.getText().length());
                                                                        }
                                                                    }
                                                                });
                                                                m_textEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                                    @Override
                                                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                                        // Returning false leaves editor actions to the
                                                                        // default handling.
                                                                        return false;
                                                                    }
                                                                });

                                                                m_keypadLayout = (LinearLayout)findViewById(R.id.trikl_keypad);

                                                                RedrawWords();

                                                                // A local countdown runs only when pvp_id is 0;
                                                                // otherwise startTimerCheckGameResult is used.
                                                                if(m_info.pvp_id == 0) {
                                                                    m_Timer.StartTimer(m_info.time, new TimerView.TimerEndListener() {
                                                                        @Override
                                                                        public void onTimeEnd() {
                                                                            //время вышло
                                                                            Intent gameResultIntent = new ClearTopIntent();
                                                                            gameResultIntent.setClass(TriklFirstScreen.this, CommonGameResults.class);
                                                                            m_info.setPoints(0);
                                                                            m_info.current_time = m_info.time;
                                                                            gameResultIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);
                                                                            startActivity(gameResultIntent);
                                                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                                                            ClearVariables();
                                                                        }
                                                                    }, new TimerView.TimerTickListener() {
                                                                        @Override
                                                                        public void onTimerTick(int timerValue) {
                                                                            // Each tick's value is stored so the results carry
                                                                            // the time reached.
                                                                            m_info.current_time = timerValue;
                                                                        }
                                                                    });
                                                                } else {
                                                                    startTimerCheckGameResult();
                                                                }

                                                                ImageView grayKey1 = (ImageView) findViewById(R.id.trikl_gray_key_1);
                                                                TextView textKey1 = (TextView) findViewById(R.id.txt_trikl_key_1);

                                                                ImageView grayKey2 = (ImageView) findViewById(R.id.trikl_gray_key_2);
                                                                TextView textKey2 = (TextView) findViewById(R.id.txt_trikl_key_2);

                                                                ImageView grayKey3 = (ImageView) findViewById(R.id.trikl_gray_key_3);

                                                                // Three images but only two labels follow;
                                                                // UpdateInfoBar checks each list's size separately.
                                                                m_imgKeys = new ArrayList<>();
                                                                m_imgKeys.add(grayKey1);
                                                                m_imgKeys.add(grayKey2);
                                                                m_imgKeys.add(grayKey3);

                                                                m_txtKeys = new ArrayList<>();
                                                                m_txtKeys.add(textKey1);
                                                                m_txtKeys.add(textKey2);

                                                                m_hintLayout = findViewById(R.id.trikl_hints);

                                                                m_txt_get_hint = findViewById(R.id.txt_trikl_get_hint);
                                                                // The view is looked up by id and wired only when it
                                                                // exists in the layout.
                                                                if(m_txt_get_hint != null) {
                                                                    m_txt_get_hint.setOnClickListener(onGetHint);
                                                                }

                                                                m_imgSmallKeys = new ArrayList<>();
                                                                m_imgSmallKeys.add((ImageView)findViewById(R.id.trikl_small_key_1));
                                                                m_imgSmallKeys.add((ImageView)findViewById(R.id.trikl_small_key_2));
                                                                m_imgSmallKeys.add((ImageView)findViewById(R.id.trikl_small_key_3));

                                                                // Small key images open the same hint flow as the
                                                                // hint label.
                                                                for(ImageView v : m_imgSmallKeys) {
                                                                    v.setOnClickListener(onGetHint);
                                                                }

                                                                mProgressHUD.dismiss();
                                                            }
                                                            catch (Exception e) {
                                                                mProgressHUD.dismiss();
                                                                ShowNoQuestionsDialog();
                                                            }

                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            Log.d("Test\n\n", error.toString());
                                                            mProgressHUD.dismiss();
                                                            ShowNoQuestionsDialog();
                                                        }
                                                    }
                                                );
    }

    /**
     * Called while m_currentStage and m_currentKey still refer to the solved stage. It colors that
     * stage's key image, reveals the next one and writes the capitalised keyword into its label.
     * Solving stage 1 colors image 1, shows image 2 and fills label 1; solving stage 2 colors
     * image 2 with no label; solving stage 3 changes nothing because every index is out of range.
     */
    private void UpdateInfoBar() {
        if(m_currentStage < m_imgKeys.size()) {
            ImageView greyKey = m_imgKeys.get(m_currentStage);
            greyKey.setImageDrawable(getResources().getDrawable(R.drawable.icon_color_key));
            greyKey.setVisibility(View.VISIBLE);
        }
        if(m_currentStage + 1 < m_imgKeys.size()) {
            ImageView greyKey = m_imgKeys.get(m_currentStage + 1);
            greyKey.setVisibility(View.VISIBLE);
        }

        if(m_currentStage < m_txtKeys.size()) {
            TextView textKey = m_txtKeys.get(m_currentStage);

            String text = QwigraSettings.CapitaliseFirstLetter(m_currentKey);

            textKey.setText(text);
            textKey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-insensitive exact comparison in which ё and е count as the same letter, so "ЁЖ" typed
     * as "еж" matches.
     */
    boolean CheckCurrentWord() {
        if(m_currentKey != null) {
            String w0 = m_currentKey.toLowerCase().replace('ё', 'е');
            String w1 = m_textEdit.getText().toString().toLowerCase().replace('ё', 'е');

            if (w0.compareTo(w1) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Smallest text size reported among the current clue words; RedrawWords resets it to three
     * times the default size so the first reported resize always lowers it.
     */
    private float m_minwordTextSize;

    /**
     * Clearing the text runs afterTextChanged against the previous key and buttons, so it never
     * counts as a match unless that key is empty. Then either ends the game or rebuilds clue words
     * and letter boxes for m_currentStage.
     */
    private void RedrawWords() {
        try {
            m_textEdit.setText("");
        }catch (Exception e) {
            e.printStackTrace();
        }

        // All stages solved: the deduction is hints × 20, so two hints cost 40 points.
        if(m_currentStage >= m_triklWords.getAllWordsCount()) {
            m_info.diminishPoints(m_currentHint * POINTS_FOR_HINT);
            FinishGameWin();
        } else {
            // With four stages this is true at index 3, the stage whose clues are the three
            // earlier answers.
            boolean isLastStage = (m_currentStage == m_triklWords.getAllWordsCount() - 1);
            if(isLastStage ) {
                m_hintLayout.setVisibility(View.VISIBLE);
            }

            m_wordsLayout.removeAllViews();
            m_keypadButtons.clear();

            m_minwordTextSize = getResources().getDimension(R.dimen.trikl_words_text_size)*3;

            List<String> currentWords = m_triklWords.getWordsByIndex(m_currentStage);
            for(int i=0;i<currentWords.size(); i++) {
                AutoResizeTextView word = new AutoResizeTextView(this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                word.setLayoutParams(params);

                word.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                word.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.trikl_words_text_size));
                word.setMaxTextSize(getResources().getDimension(R.dimen.trikl_words_text_size));
                word.setMinTextSize(getResources().getDimension(R.dimen.trikl_words_text_padding));
                word.setPadding((int) getResources().getDimension(R.dimen.trikl_words_text_padding),
                        (int) getResources().getDimension(R.dimen.trikl_words_text_padding) / 2,
                        (int) getResources().getDimension(R.dimen.trikl_words_text_padding),
                        (int) getResources().getDimension(R.dimen.trikl_words_text_padding) / 2);
                // Each word gets the palette color for its position; the first word and the last
                // word then get a drawable that replaces that color. The last word's drawable
                // depends on whether it is at index 3 or later (i > 2), and words in between keep
                // the plain color.
                word.setBackgroundColor(getResources().getColor(m_triklWords.getBackground(i)));
                if (i == 0)
                    word.setBackground(getResources().getDrawable(R.drawable.trikl_top_word_background));
                else if (i == currentWords.size() - 1 && i > 2)
                    word.setBackground(getResources().getDrawable(R.drawable.trikl_bottom_word_background));
                else if (i == currentWords.size() - 1)
                    word.setBackground(getResources().getDrawable(R.drawable.trikl_bottom_word_background_color2));
                word.setText(currentWords.get(i).toUpperCase());
                // keep all words at the same (smallest) text size
                word.setOnResizeListener(new AutoResizeTextView.OnTextResizeListener() {
                    @Override
                    public void onTextResize(TextView textView, float oldSize, float newSize) {
                        // Resizes while m_keypadButtons is empty are ignored. A word shrinking
                        // below the minimum lowers it; a word larger than the minimum is forced
                        // down; either way every clue word is set to the minimum so all match.
                        if(!m_keypadButtons.isEmpty() && (m_minwordTextSize > newSize || oldSize > m_minwordTextSize)) {
                            if(m_minwordTextSize > newSize)
                                m_minwordTextSize = newSize;
                            for(int i=0;i<m_wordsLayout.getChildCount();i++) {
                                TextView w = (TextView)m_wordsLayout.getChildAt(i);
                                if(w != null) {
                                    w.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_minwordTextSize);
                                }
                            }
                            Log.d("Test", String.valueOf(m_minwordTextSize));
                        }
                    }
                });
                word.setTextColor(Color.WHITE);
                m_wordsLayout.addView(word);
            }

            m_currentKey = m_triklWords.getKeywordByIndex(m_currentStage);
            // Box size comes from the keypad's current measured size.
            double keyPadHeight = m_keypadLayout.getHeight();

            int buttonMargin = (int) getResources().getDimension(R.dimen.trikl_button_margin);
            float keypadPadding = getResources().getDimension(R.dimen.padding_tails_layout);

            // Width left after padding on both sides and a margin on each side of every box, plus
            // one more margin. With width 1000, padding 20, margin 5 and a 6-letter key: 1000 − 40
            // − 60 − 5 = 895.
            double keyPadWidth = m_keypadLayout.getWidth() - keypadPadding*2 - m_currentKey.length() * buttonMargin*2 - buttonMargin;
            // Boxes start at 60% of the keypad height and shrink when the row would overflow:
            // height 200 gives 120, and 6 × 120 = 720 fits in 895; a 10-letter key leaves 855, so
            // 1200 overflows and each box becomes 85 px.
            double buttonHeight = keyPadHeight * 0.6;
            if(m_currentKey.length() * buttonHeight > keyPadWidth) {
                buttonHeight = keyPadWidth / m_currentKey.length();
            }

            Log.d("Test Cur Word ", m_currentKey);

            m_keypadButtons.clear();
            m_keypadLayout.removeAllViews();

            // On the last stage the editor is moved into the keypad row at full size and the boxes
            // are created hidden, so the player types straight into it until the first hint swaps
            // them.
            if(isLastStage) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((LinearLayout)m_textEdit.getParent()).removeViewInLayout(m_textEdit);
                m_textEdit.setLayoutParams(params);
                m_keypadLayout.addView(m_textEdit);
            }

            // One square box per keyword letter, each forwarding taps to the editor.
            for(int i=0;i<m_currentKey.length();i++) {
                Button b = new Button(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)buttonHeight,
                                                                                 (int)buttonHeight);
                params.setMarginStart(buttonMargin);
                params.setMarginEnd(buttonMargin);
                b.setLayoutParams(params);
                b.setPadding(0,0,0,0);
                b.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                if(isLastStage)
                    b.setVisibility(View.GONE);
                b.setTextColor(getResources().getColor(R.color.colorDarkGray));
                b.setBackgroundColor(Color.WHITE);
                b.setOnClickListener(onCharButtonTouched);
                m_keypadLayout.addView(b);
                m_keypadButtons.add(b);
            }
        }
    }
}
