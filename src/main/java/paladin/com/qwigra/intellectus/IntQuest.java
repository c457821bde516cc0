/*
 * Holds one Intellectus question as Gson reads it from the server: the question text, the right
 * answer and two wrong ones. It also keeps the player's choice, recorded during play. The class is
 * Parcelable, so a question, answer state included, can travel in an Intent between screens. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package paladin.com.qwigra.intellectus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IntQuest implements Parcelable {

    /**
     * Used by Android to rebuild questions, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<IntQuest> CREATOR = new Parcelable.Creator<IntQuest>() {
        public IntQuest createFromParcel(Parcel in) {
            return new IntQuest(in);
        }

        public IntQuest[] newArray(int size) {
            return new IntQuest[size];
        }
    };
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("position")
    private int position;
    @Expose
    @SerializedName("ins_theme")
    private int insTheme;
    @Expose
    @SerializedName("ans_wrong2")
    private String ansWrong2;
    @Expose
    @SerializedName("ans_wrong1")
    private String ansWrong1;
    @Expose
    @SerializedName("ans_right")
    private String ansRight;
    @Expose
    @SerializedName("quest")
    private String quest;
    /**
     * Play state set by the screens rather than the server; it stays false and null until an
     * answer is chosen.
     */
    private boolean m_isCorrect = false;
    private String userAnswer;

    /**
     * Must read in the same order and with the same types as writeToParcel; swapping two string
     * reads would silently put each value into the other field.
     */
    private IntQuest(Parcel in) {
        id = in.readInt();
        position = in.readInt();
        insTheme = in.readInt();
        ansWrong2 = in.readString();
        ansWrong1 = in.readString();
        ansRight = in.readString();
        quest = in.readString();
        // The flag is stored as an int: 1 for true, 0 for false.
        m_isCorrect = in.readInt() > 0;
        userAnswer = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(position);
        dest.writeInt(insTheme);
        dest.writeString(ansWrong2);
        dest.writeString(ansWrong1);
        dest.writeString(ansRight);
        dest.writeString(quest);
        dest.writeInt(m_isCorrect ? 1 : 0);
        // userAnswer may be null; writeString accepts null and the matching read returns null.
        dest.writeString(userAnswer);
    }

    /**
     * @return The position
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position The position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return The ansRight
     */
    public String getAnsRight() {
        return ansRight;
    }

    /**
     * @param ansRight The ans_right
     */
    public void setAnsRight(String ansRight) {
        this.ansRight = ansRight;
    }

    /**
     * @return The insTheme
     */
    public int getInsTheme() {
        return insTheme;
    }

    /**
     * @param insTheme The ins_theme
     */
    public void setInsTheme(int insTheme) {
        this.insTheme = insTheme;
    }

    /**
     * @return The ansWrong2
     */
    public String getAnsWrong2() {
        return ansWrong2;
    }

    /**
     * @param ansWrong2 The ans_wrong2
     */
    public void setAnsWrong2(String ansWrong2) {
        this.ansWrong2 = ansWrong2;
    }

    /**
     * @return The quest
     */
    public String getQuest() {
        return quest;
    }

    /**
     * @param quest The quest
     */
    public void setQuest(String quest) {
        this.quest = quest;
    }

    /**
     * @return The ansWrong1
     */
    public String getAnsWrong1() {
        return ansWrong1;
    }

    /**
     * @param ansWrong1 The ans_wrong1
     */
    public void setAnsWrong1(String ansWrong1) {
        this.ansWrong1 = ansWrong1;
    }

    /**
     * Marks the right answer as chosen; nothing here clears it back to false.
     */
    public void setCorrect() {
        m_isCorrect = true;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean isCorrect() {
        return m_isCorrect;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    /**
     * Records the text of a chosen wrong answer; the first screen does not call it for the right
     * answer.
     */
    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

}
