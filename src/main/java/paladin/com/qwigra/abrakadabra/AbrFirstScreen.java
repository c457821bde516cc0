/*
 * Runs the first stage of a word puzzle. It loads a quest from the server, lays out one row of
 * letter buttons per shuffled word, and lets the player refill each row from an on-screen keyboard
 * that holds that row's letters. Tapping a row's button selects a slot and shows that row's keys;
 * tapping a key swaps its letter into the selected slot, records it in Chars and moves the
 * selection right. Both kinds of button share the selection held in CurrentRow and CurrentCollumn.
 * When every row spells one of the quest's words, the timers stop and the quest and game info go
 * to AbrSecondScreen.
 */
package paladin.com.qwigra.abrakadabra;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import paladin.com.qwigra.CommonGameResults;
import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.common.CommonGameActivity;
import paladin.com.qwigra.objects.AbrQuest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.ProgressHUD;
import paladin.com.qwigra.objects.TimerView;
import paladin.com.qwigra.objects.User;
import paladin.com.qwigra.objects.UserGameInfo;

public class AbrFirstScreen extends CommonGameActivity {
    /**
     * Puzzle slots, one inner list per word row in the order of getShuffledWords; the index
     * [row][column] matches ButtonInfo.
     */
    ArrayList<ArrayList<Button>> CharButtons = new ArrayList<ArrayList<Button>>();
    /**
     * Keys parallel to CharButtons: row i holds as many keys as word i has letters, and they get
     * letters only when CreateKeyboard first opens that row.
     */
    ArrayList<ArrayList<Button>> KeyboardButtons = new ArrayList<ArrayList<Button>>();
    /**
     * Maps a row index to (column to letter) as the player has entered it. A row is present once
     * it has been opened, or from the start if its word has one letter, and CheckPhrase builds
     * words only from rows present here.
     */
    HashMap<Integer, HashMap<Integer, String>> Chars = new HashMap<Integer, HashMap<Integer,String>>();
    DisplayMetrics metrics = new DisplayMetrics();
    private AbrQuest m_quest;
    private LinearLayout KeyboardRow = null;
    /**
     * -1 means no slot is selected yet.
     */
    private int CurrentRow = -1;
    private int CurrentCollumn = 0;
    /**
     * Words longer than this many letters get stretching buttons; shorter ones get fixed-width
     * buttons sized so that five fit across the screen.
     */
    private final static int CRUCIAL_COUNT = 5;

    /**
     * Tag shared by a slot and its matching key, giving their row and column.
     */
    protected class ButtonInfo {
        public int row = 0;
        public int collumn = 0;

        public ButtonInfo(int r, int c){
            row = r;
            collumn = c;
        }
    }

    /**
     * Redraws the slot at (CurrentRow, CurrentCollumn) as highlighted or plain. While CurrentRow
     * is still -1 the lookup throws and the exception is ignored, so the first tap just skips the
     * unhighlight.
     */
    private void SelectCurrentButton(boolean select){
        int background;
        if (select){
            background = R.drawable.btn_abrakadabra_selected;
        }else{
            background = R.drawable.btn_abrakadabra;
        }
        try {
            CharButtons.get(CurrentRow).get(CurrentCollumn).setBackground(getResources().getDrawable(background));
        }catch(Exception e){}
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Builds a button with the game's background, color and font. For text size, the dimension in
     * pixels divided by density gives a dp value that is then set as DIP: 36 px at density 3
     * becomes 12 dp, which renders back at 36 px.
     */
    private Button CreateCommonButton(boolean autosize, boolean keyboard){
        final int width = metrics.widthPixels;
        Button commonButton = new Button(this);

        commonButton.setPadding(0,0,0,0);
        final int padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);

        commonButton.setBackground(getResources().getDrawable(R.drawable.btn_abrakadabra));

        if(!autosize){
            // Fixed width, e.g. a 1080 px screen with a 48 px margin gives 1080 / 5 - 48 = 168 px
            // per button.
            final int w = width / CRUCIAL_COUNT - padding;
            commonButton.setLayoutParams(new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            // Weight 1 on each button makes them share the row's width equally against the weight
            // sum that RedrawQuest sets to the letter count.
            commonButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        commonButton.setTextColor(getResources().getColor(R.color.Abr_Buttons_Color));
        int textSize = (int) (getResources().getDimension(R.dimen.abr_first_screen_text_size) / getResources().getDisplayMetrics().density);
        commonButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        commonButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return commonButton;
    }

    /**
     * Shows one row's keys in a single keyboard strip under the puzzle, creating the strip on
     * first use and emptying it on later calls.
     */
    private void CreateKeyboard(int row){
        if (KeyboardRow == null) {
            LinearLayout layoutMain = (LinearLayout) findViewById(R.id.AbrFirstScreenContentView);
            KeyboardRow = new LinearLayout(this);
            KeyboardRow.setGravity(Gravity.CENTER);
            KeyboardRow.setPadding((int) getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin));
            KeyboardRow.setOrientation(LinearLayout.HORIZONTAL);
            KeyboardRow.setBackgroundColor(getResources().getColor(R.color.menu0));
            layoutMain.addView(KeyboardRow);
        }else{
            KeyboardRow.removeAllViews();
        }

        // Rebuilds the puzzle if no keys exist yet, since the lookup below needs KeyboardButtons
        // filled.
        if (KeyboardButtons == null || KeyboardButtons.size() == 0){
            RedrawQuest();
        }

        // Keys are re-added on each call, so switching rows replaces the strip's content instead
        // of adding to it.
        ArrayList<Button> buttons = KeyboardButtons.get(row);
        for(int j = 0; j < buttons.size(); j++){
            Button btnTag = buttons.get(j);
            KeyboardRow.addView(btnTag);
        }
        // First time a row is opened: move its letters onto the keyboard and leave the row empty
        if (!Chars.containsKey(row)) {
            // The swap works because keys are created without text: each slot ends blank and each
            // key takes that slot's letter. Rows already in Chars, including one-letter words, are
            // never swapped again.
            for (int i = 0; i < buttons.size(); i++) {
                Button charbtn = CharButtons.get(row).get(i);
                Button key = buttons.get(i);
                CharSequence curText = charbtn.getText();
                charbtn.setText(key.getText());
                key.setText(curText);
            }
            Chars.put(row, new HashMap<Integer, String>());
        }
    }

    /**
     * Builds the puzzle from m_quest, so it must run only after the quest has been parsed. Each
     * word becomes a horizontal row with layout weight 1 inside the content view, whose weight sum
     * equals the word count, so the rows split the height evenly.
     */
    private void RedrawQuest(){
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.AbrFirstScreenContentView);
        String words[] = m_quest.getShuffledWords();

        layoutMain.setWeightSum(words.length);

        for(int i = 0; i < words.length; i++ ){
            String word = words[i];

            LinearLayout row = new LinearLayout(this);

            CharButtons.add(new ArrayList<Button>());
            KeyboardButtons.add(new ArrayList<Button>());

            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            int paddingH = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
            row.setPadding(paddingH, 0,paddingH, 0);

            int charsCount = word.length();

            // Only long words set a weight sum; their autosized buttons then each take one share,
            // so a 7-letter word gives 7 equal buttons.
            if (charsCount > CRUCIAL_COUNT)
                row.setWeightSum(charsCount);

            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            for(int j = 0; j < word.length(); j++){
                // A one-letter word goes into Chars up front, so CreateKeyboard never moves its
                // letter and CheckPhrase already counts it.
                if (word.length() == 1) {
                    Chars.put(i, new HashMap<Integer, String>());
                    Chars.get(i).put(0, String.valueOf(word.charAt(j)));
                }
                Button btnTag = CreateCommonButton(charsCount > CRUCIAL_COUNT, false);
                btnTag.setText(String.valueOf(word.charAt(j)));
                // The id comes from row and column: with 3 words, row 1 column 2 gets 2 + 1 + 3 *
                // 1 = 6.
                btnTag.setId(j + 1 + words.length * i);

                final ButtonInfo btnInfo = new ButtonInfo(i, j);
                btnTag.setTag(btnInfo);
                btnTag.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ButtonInfo info = (ButtonInfo)v.getTag();

                        // The old slot is unhighlighted before the position changes, since
                        // SelectCurrentButton reads the current position.
                        SelectCurrentButton(false);
                        // Entering a different row always starts at its first slot; within the
                        // selected row, the tapped slot is chosen.
                        if(CurrentRow != info.row){
                            CurrentCollumn = 0;
                            CurrentRow = info.row;
                        }else{
                            CurrentCollumn = info.collumn;
                        }
                        SelectCurrentButton(true);

                        CreateKeyboard(info.row);
                    }
                });
                final Button keyboardButton = CreateCommonButton(charsCount > CRUCIAL_COUNT, true);
                keyboardButton.setTag(btnInfo);
                keyboardButton.setBackground(getResources().getDrawable(R.drawable.btn_abr_keyboard_background));
                keyboardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A key tap swaps the key's letter into the selected slot of the key's own
                        // row, and the slot's old letter goes back onto the key, so letters are
                        // only ever moved, never lost.
                        SelectCurrentButton(false);
                        ButtonInfo info = (ButtonInfo) v.getTag();
                        Button key = (Button)v;
                        Button charbtn = CharButtons.get(info.row).get(CurrentCollumn);
                        CharSequence curText = charbtn.getText();
                        CharSequence newText = key.getText();
                        charbtn.setText(newText);
                        key.setText(curText);

                        // The new letter is recorded at the current column, then the selection
                        // advances and wraps after the last slot, e.g. in a 4-letter row column 3
                        // becomes 0.
                        Chars.get(info.row).put(CurrentCollumn, newText.toString());
                        CurrentCollumn++;
                        if (CurrentCollumn >= CharButtons.get(info.row).size()) {
                            CurrentCollumn = 0;
                        }
                        SelectCurrentButton(true);

                        // Checked after every key press, so the second stage starts as soon as all
                        // rows match.
                        if (CheckPhrase()){
                            GoToSecondStage();
                        }
                    }
                });

                KeyboardButtons.get(i).add(keyboardButton);

                row.addView(btnTag);
                CharButtons.get(i).add(btnTag);
            }

            layoutMain.addView(row);
        }
    }

    /**
     * Stops both the local countdown and the result check before leaving, and hands on m_info,
     * whose current_time the tick listener kept updated; AbrSecondScreen passes that value to its
     * own timer. The views are cleared only after the next screen has been started.
     */
    private void GoToSecondStage(){
        stopTimerCheckGameResult();
        Intent secondScreenIntent = new ClearTopIntent();
        m_Timer.StopTimer();
        secondScreenIntent.setClass(this, AbrSecondScreen.class);
        secondScreenIntent.putExtra(AbrQuest.DESCRIPTION, m_quest);
        secondScreenIntent.putExtra(UserGameInfo.DESCRIPTION, m_info);

        startActivity(secondScreenIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        ClearVariables();
    }

    /**
     * Returns true when the assembled rows match the quest words as a multiset, ignoring row
     * order, which matters because rows follow the shuffled order. Each row's word is read from
     * column 0 up to its map size.
     */
    private boolean CheckPhrase(){
        ArrayList<String> newWords = new ArrayList<String>(m_quest.getWords().length);
        for (int i : Chars.keySet()){
            StringBuilder builder = new StringBuilder();
            HashMap<Integer, String> newwordChars = Chars.get(i);
            if (newwordChars == null){
                continue;
            }
            for (int j = 0; j < newwordChars.size(); j++){
                builder.append(newwordChars.get(j));
            }
            newWords.add(builder.toString());
        }
        boolean compare = false;
        // Every row must be present in Chars, so any unopened row makes the counts differ and the
        // check fail.
        if (m_quest.getWords().length != newWords.size()){
            compare = false;
        }else{
            // Each quest word removes one matching entry: words {CAT, DOG} against rows {DOG, CAT}
            // leave nothing and give true, while rows {DOG, DOG} leave one DOG and give false.
            for (String word : m_quest.getWords()){
                if (newWords.contains(word)){
                    newWords.remove(word);
                }
            }
            compare = newWords.isEmpty();
        }
        return compare;
    }

    /**
     * Empties and nulls the button lists and the letter map, then removes all views from the
     * content view and the keyboard strip; it is called after starting another screen.
     */
    @Override
    protected void ClearVariables(){
        if (CharButtons != null){
            for(ArrayList<Button> row : CharButtons){
                if (row != null){
                    row.clear();
                }
            }
            CharButtons.clear();
            CharButtons = null;
        }
        if (KeyboardButtons != null){
            for(ArrayList<Button> row : KeyboardButtons){
                if (row != null){
                    row.clear();
                }
            }
            KeyboardButtons.clear();
            KeyboardButtons = null;
        }
        if (Chars != null){
            for(HashMap<Integer, String> row : Chars.values()){
                if (row != null){
                    row.clear();
                }
            }
            Chars.clear();
            Chars = null;
        }

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.AbrFirstScreenContentView);
        layoutMain.removeAllViews();

        if (KeyboardRow != null) {
            KeyboardRow.removeAllViews();
            KeyboardRow = null;
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * The layout id and background are set before super.onCreate and the content view after it.
     * The quest request then fills the screen asynchronously while a loading indicator shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_global_layout_id = R.id.AbrFirstScreenLayout;
        m_layout_background_id = R.drawable.background;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abr_first_screen);

        User user = QwigraSettings.getInstance().LoadUser(this);

        InitToolbar();

        final ProgressHUD mProgressHUD = ProgressHUD.show(this, getString(R.string.Loading), true, false, null);
        m_NetworkRequest.AbrGetQuest( user.id, m_info.prize_id, m_info.pvp_id, this,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json_response) {
                    Log.d("Test", json_response.toString());
                    try {
                        // The quest arrives as the "data" field and is parsed by Gson; any failure
                        // here or in the steps below closes the indicator and shows the
                        // no-questions dialog.
                        String data = json_response.getString("data");
                        Gson gson = new Gson();
                        m_quest = gson.fromJson(data, AbrQuest.class);
                        m_info.time = m_quest.time;
                        m_info.setPoints(m_quest.points);

                        // A pvp_id of 0 means a local countdown; otherwise the inherited result
                        // check runs instead.
                        if (m_info.pvp_id == 0){
                            m_Timer.StartTimer(m_info.time,
                                                new TimerView.TimerEndListener() {
                                @Override
                                public void onTimeEnd() {
                                    // Time running out ends the game with zero points and
                                    // current_time set to the full time.
                                    Intent gameResultIntent = new ClearTopIntent();
                                    gameResultIntent.setClass(AbrFirstScreen.this, CommonGameResults.class);
                                    gameResultIntent.putExtra(AbrQuest.DESCRIPTION, m_quest);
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
                                    m_info.current_time = timerValue;
                                }
                            });
                        }else{
                            startTimerCheckGameResult();
                        }

                        // Runs only after m_quest is set, since RedrawQuest reads it.
                        RedrawQuest();

                        mProgressHUD.dismiss();
                    } catch (Exception e) {
                        mProgressHUD.dismiss();
                        ShowNoQuestionsDialog();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure leads to the same dialog as a bad response.
                    Log.d("Test\n\n", error.toString());
                    mProgressHUD.dismiss();
                    ShowNoQuestionsDialog();
                }
            });
    }
}
