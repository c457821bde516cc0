/*
 * Holds one word-puzzle question and derives three things from its phrase: a normalized upper-case
 * text, its word list and a scrambled copy of those words. The getters chain lazily:
 * getShuffledWords calls getWords, which calls getWorkedPhrase. Each one caches its result in a
 * private field the first time it succeeds, so phrase must be set before any of them is called.
 * writeToParcel and the private Parcel constructor must handle fields in the same order. The
 * caches, active and points are not carried, so a restored object starts with points 50 and active
 * 0.
 */
package paladin.com.qwigra.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AbrQuest implements Parcelable{

    public int id;
    public String phrase = null;
    public String quest;
    public String ans_correct;
    public String ans_bad;
    public int active;
    public int time;
    public int points = 50;

    /**
     * Lazy caches filled by the getters below; null means not computed yet, and none is reset when
     * phrase changes.
     */
    private String workedPhrase = null;
    private String[] words;
    private String[] shuffledWords;

    public static final String DESCRIPTION = "AbrQuest";

    public AbrQuest() {

    }

    public String getWorkedPhrase() {
        // Built once and only when phrase exists; a null phrase yields null on every call.
        // Example: "Hello,  world - ok!" becomes "HELLO  WORLD OK" after the replacements, and the
        // loop then collapses it to "HELLO WORLD OK".
        if ((workedPhrase == null) && (phrase != null)) {
            //Preparing workedPharse

            workedPhrase = phrase.toUpperCase();
            workedPhrase = workedPhrase.replaceAll("[\":!,.;?]", "");
            workedPhrase = workedPhrase.replaceAll(" - ", " ");
            workedPhrase = workedPhrase.replaceAll(" ' ", " ");

            // collapse repeated spaces until nothing changes
            int phraseLength;
            // A single replaceAll pass turns four spaces into two, so the pass repeats until the
            // length stops shrinking.
            do {
                phraseLength = workedPhrase.length();
                workedPhrase = workedPhrase.replaceAll("  ", " ");
            } while (phraseLength != workedPhrase.length());
        }

        return workedPhrase;
    }

    public String[] getShuffledWords() {
        if ((shuffledWords == null) && (getWords() != null)) {

            List<String> buff = new ArrayList<String>();
            List<String> output = new ArrayList<String>();

            for (String word : getWords()) { // through words in phrase

                // split all letters of word into Character list
                List<Character> chars = new ArrayList<Character>();
                for(char c : word.toCharArray()) {
                    chars.add(c);
                }
                String tempword = word;
                StringBuilder outputS = new StringBuilder(word.length());

                // move all chars to output StringBuilder make it in random order
                while(chars.size() != 0) {
                    // we can try to get right char randomPick value incorrect
                    // countOfTrying counts if countOfTrying - less then zero than we can stop trying
                    int countOfTrying = tempword.length();

                    // pick random chars until one does not land on its original position
                    // or the count of trying runs out
                    int rand;
                    // Retries while the picked letter's first index in the word equals the slot it
                    // would fill, with at most word-length picks in all. For "AB" at slot 0,
                    // picking A twice still accepts A. Because indexOf finds only the first
                    // occurrence, repeated letters are compared by their first position.
                    do {
                        rand = (int) (Math.random() * chars.size());
                    } while ((--countOfTrying > 0) && (tempword.indexOf(chars.get(rand)) == outputS.length()));

                    tempword.replaceFirst(chars.get(rand).toString(), "_");

                    // adding letter to output string
                    outputS.append(chars.remove(rand));

                }

                // adding new shuffled word
                buff.add(outputS.toString());

            }

            // mix all phrase
            int rand;
            // Draws random entries until buff is empty, so the word order is shuffled while each
            // scrambled word stays whole.
            while(buff.size() != 0) {
                rand = (int) (Math.random() * buff.size());
                output.add(buff.remove(rand));
            }

            shuffledWords = new String[output.size()];
            shuffledWords = output.toArray(shuffledWords);
        }

        return shuffledWords;
    }

    public String[] getWords() {
        // An empty worked phrase gives null rather than an array holding one empty string.
        // Splitting on single spaces relies on getWorkedPhrase having already collapsed runs of
        // spaces.
        if ((words == null) && (getWorkedPhrase() != null) && (!getWorkedPhrase().isEmpty())) {
            words = getWorkedPhrase().split(" ");
            for(int i = 0; i < words.length; i++) {
                words[i] = words[i].toUpperCase();
            }

        }

        return words;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.phrase);
        dest.writeString(this.quest);
        dest.writeString(this.ans_correct);
        dest.writeString(this.ans_bad);
        dest.writeInt(this.time);
    }

    public static final Parcelable.Creator<AbrQuest> CREATOR = new Parcelable.Creator<AbrQuest>()
    {
        @Override
        public AbrQuest createFromParcel(Parcel source) {
            return new AbrQuest(source);
        }

        @Override
        public AbrQuest[] newArray(int size) {
            return new AbrQuest[size];
        }
    };

    private AbrQuest(Parcel source) {
        this.id = source.readInt();
        this.phrase = source.readString();
        this.quest = source.readString();
        this.ans_correct = source.readString();
        this.ans_bad = source.readString();
        this.time = source.readInt();
    }

}
