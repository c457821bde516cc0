package paladin.com.qwigra.enigma;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of an Enigma theme: its name, time limit, points for solving it and its quests in order.
 */
public class EniTheme {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("time")
    @Expose
    private int time;
    @SerializedName("points")
    @Expose
    private int points;
    /**
     * When the key is missing from the JSON, the list starts empty rather than null.
     */
    @SerializedName("quests")
    @Expose
    private List<EniQuest> quests = new ArrayList<EniQuest>();

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public int getPoints() {
        return points;
    }

    public List<EniQuest> getQuests() {
        return quests;
    }
}
