/*
 * Gson model of one puzzle plus an index-based view of it used by the activity. Stage i from 0 to
 * 2 shows list words_keyword(i+1) and its answer is second_keyword(i+1); stage 3 shows the three
 * second keywords as clues and its answer is first_keyword. The stage lists are built on first
 * access and cached, so setter calls made afterwards are not reflected in them.
 */
package paladin.com.qwigra.triklucheni;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import paladin.com.qwigra.R;

public class TriklWords {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("time")
    @Expose
    private int time;
    @SerializedName("active")
    @Expose
    private int active;
    @SerializedName("points")
    @Expose
    private int points;
    @SerializedName("words_keyword3")
    @Expose
    private List<String> wordsKeyword3 = new ArrayList<String>();
    @SerializedName("words_keyword2")
    @Expose
    private List<String> wordsKeyword2 = new ArrayList<String>();
    @SerializedName("first_keyword")
    @Expose
    private String firstKeyword;
    @SerializedName("second_keyword1")
    @Expose
    private String secondKeyword1;
    @SerializedName("second_keyword2")
    @Expose
    private String secondKeyword2;
    @SerializedName("second_keyword3")
    @Expose
    private String secondKeyword3;
    @SerializedName("words_keyword1")
    @Expose
    private List<String> wordsKeyword1 = new ArrayList<String>();

    /**
     *
     * @return
     * The id
     */
    public int getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The time
     */
    public int getTime() {
        return time;
    }

    /**
     *
     * @param time
     * The time
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     *
     * @return
     * The wordsKeyword3
     */
    public List<String> getWordsKeyword3() {
        return wordsKeyword3;
    }

    /**
     *
     * @param wordsKeyword3
     * The words_keyword3
     */
    public void setWordsKeyword3(List<String> wordsKeyword3) {
        this.wordsKeyword3 = wordsKeyword3;
    }

    /**
     *
     * @return
     * The active
     */
    public int getActive() {
        return active;
    }

    /**
     *
     * @param active
     * The active
     */
    public void setActive(int active) {
        this.active = active;
    }

    /**
     *
     * @return
     * The wordsKeyword2
     */
    public List<String> getWordsKeyword2() {
        return wordsKeyword2;
    }

    /**
     *
     * @param wordsKeyword2
     * The words_keyword2
     */
    public void setWordsKeyword2(List<String> wordsKeyword2) {
        this.wordsKeyword2 = wordsKeyword2;
    }

    /**
     *
     * @return
     * The secondKeyword2
     */
    public String getSecondKeyword2() {
        return secondKeyword2;
    }

    /**
     *
     * @param secondKeyword2
     * The second_keyword2
     */
    public void setSecondKeyword2(String secondKeyword2) {
        this.secondKeyword2 = secondKeyword2;
    }

    /**
     *
     * @return
     * The points
     */
    public int getPoints() {
        return points;
    }

    /**
     *
     * @param points
     * The points
     */
    public void setPoints(int points) {
        this.points = points;
    }

    /**
     *
     * @return
     * The secondKeyword3
     */
    public String getSecondKeyword3() {
        return secondKeyword3;
    }

    /**
     *
     * @param secondKeyword3
     * The second_keyword3
     */
    public void setSecondKeyword3(String secondKeyword3) {
        this.secondKeyword3 = secondKeyword3;
    }

    /**
     *
     * @return
     * The wordsKeyword1
     */
    public List<String> getWordsKeyword1() {
        return wordsKeyword1;
    }

    /**
     *
     * @param wordsKeyword1
     * The words_keyword1
     */
    public void setWordsKeyword1(List<String> wordsKeyword1) {
        this.wordsKeyword1 = wordsKeyword1;
    }

    /**
     *
     * @return
     * The firstKeyword
     */
    public String getFirstKeyword() {
        return firstKeyword;
    }

    /**
     *
     * @param firstKeyword
     * The first_keyword
     */
    public void setFirstKeyword(String firstKeyword) {
        this.firstKeyword = firstKeyword;
    }

    /**
     *
     * @return
     * The secondKeyword1
     */
    public String getSecondKeyword1() {
        return secondKeyword1;
    }

    /**
     *
     * @param secondKeyword1
     * The second_keyword1
     */
    public void setSecondKeyword1(String secondKeyword1) {
        this.secondKeyword1 = secondKeyword1;
    }

    /**
     * Cached on first use by getAllKeywordsWithoutLast.
     */
    private  List<String> allKeywordsWithoutLast;

    /**
     * Cached stage clue lists, built by initAllWords on first use.
     */
    private List<List<String>> allWords = null;

    /**
     * Cached stage answers, in the same order as allWords.
     */
    private List<String> allKeywords = null;

    /**
     * Valid indices are 0 to 3; List.get throws IndexOutOfBoundsException beyond that.
     */
    public List<String> getWordsByIndex(int index) {
        if(allWords == null)
            initAllWords();

        return allWords.get(index);
    }

    /**
     * Always 4 once built, one entry per stage.
     */
    public int getAllWordsCount() {
        if(allWords == null)
            initAllWords();

        return allWords.size();
    }

    /**
     * Order must match getKeywordByIndex so each clue list lines up with its answer; the lists are
     * stored by reference, not copied.
     */
    private void initAllWords() {
        allWords = new ArrayList<List<String>>();
        allWords.add(getWordsKeyword1());
        allWords.add(getWordsKeyword2());
        allWords.add(getWordsKeyword3());
        allWords.add(getAllKeywordsWithoutLast());
    }

    /**
     * Three second keywords in stage order, then first_keyword for the last stage; absent JSON
     * keys leave null entries.
     */
    public String getKeywordByIndex(int index) {
        if(allKeywords == null) {
            allKeywords = new ArrayList<>();
            allKeywords.add( getSecondKeyword1() );
            allKeywords.add( getSecondKeyword2() );
            allKeywords.add( getSecondKeyword3() );
            allKeywords.add( getFirstKeyword() );
        }

        return allKeywords.get(index);
    }

    /**
     * The three earlier answers, which serve as the clue words of the final stage.
     */
    public List<String> getAllKeywordsWithoutLast() {
        if(allKeywordsWithoutLast == null) {
            allKeywordsWithoutLast = new ArrayList<String>();

            allKeywordsWithoutLast.add(getSecondKeyword1());
            allKeywordsWithoutLast.add(getSecondKeyword2());
            allKeywordsWithoutLast.add(getSecondKeyword3());
        }

        return allKeywordsWithoutLast;
    }

    private List<Integer> allBackgrounds;

    /**
     * Color resource ids for word positions 0 to 4; List.get throws IndexOutOfBoundsException for
     * any other position.
     */
    public int getBackground(int i) {
        if(allBackgrounds == null) {
            allBackgrounds = new ArrayList<>();
            allBackgrounds.add( R.color.menu0 );
            allBackgrounds.add( R.color.menu1 );
            allBackgrounds.add( R.color.menu2 );
            allBackgrounds.add( R.color.menu3 );
            allBackgrounds.add( R.color.menu4 );
        }

        return allBackgrounds.get(i);
    }
}
