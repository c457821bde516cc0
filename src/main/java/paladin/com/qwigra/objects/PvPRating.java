package paladin.com.qwigra.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped result of one PvP match between user1 and user2; winnerId is compared against a user
 * id by PvPRatingList, and a value of 0 or below counts as no winner there.
 */
public class PvPRating {
    @SerializedName("points1")
    @Expose
    private int points1;
    @SerializedName("points2")
    @Expose
    private int points2;
    @SerializedName("time2")
    @Expose
    private int time2;
    @SerializedName("time1")
    @Expose
    private int time1;
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("user2_id")
    @Expose
    private int user2Id;
    @SerializedName("user1_id")
    @Expose
    private int user1Id;
    @SerializedName("game_id")
    @Expose
    private int gameId;
    @SerializedName("create_at")
    @Expose
    private int createAt;
    @SerializedName("winner_id")
    @Expose
    private int winnerId;
    @SerializedName("quest_id")
    @Expose
    private int questId;

    /**
     * @return The points1
     */
    public int getPoints1() {

        return points1;
    }

    /**
     * @param points1 The points1
     */
    public void setPoints1(int points1) {

        this.points1 = points1;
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
     * @return The points2
     */
    public int getPoints2() {

        return points2;
    }

    /**
     * @param points2 The points2
     */
    public void setPoints2(int points2) {

        this.points2 = points2;
    }

    /**
     * @return The time2
     */
    public int getTime2() {

        return time2;
    }

    /**
     * @param time2 The time2
     */
    public void setTime2(int time2) {

        this.time2 = time2;
    }

    /**
     * @return The time1
     */
    public int getTime1() {

        return time1;
    }

    /**
     * @param time1 The time1
     */
    public void setTime1(int time1) {

        this.time1 = time1;
    }

    /**
     * @return The user1Id
     */
    public int getUser1Id() {

        return user1Id;
    }

    /**
     * @param user1Id The user1_id
     */
    public void setUser1Id(int user1Id) {

        this.user1Id = user1Id;
    }

    /**
     * @return The gameId
     */
    public int getGameId() {

        return gameId;
    }

    /**
     * @param gameId The game_id
     */
    public void setGameId(int gameId) {

        this.gameId = gameId;
    }

    /**
     * @return The createAt
     */
    public int getCreateAt() {

        return createAt;
    }

    /**
     * @param createAt The create_at
     */
    public void setCreateAt(int createAt) {

        this.createAt = createAt;
    }

    /**
     * @return The winnerId
     */
    public int getWinnerId() {

        return winnerId;
    }

    /**
     * @param winnerId The winner_id
     */
    public void setWinnerId(int winnerId) {

        this.winnerId = winnerId;
    }

    /**
     * @return The questId
     */
    public int getQuestId() {

        return questId;
    }

    /**
     * @param questId The quest_id
     */
    public void setQuestId(int questId) {

        this.questId = questId;
    }

    /**
     * @return The user2Id
     */
    public int getUser2Id() {

        return user2Id;
    }

    /**
     * @param user2Id The user2_id
     */
    public void setUser2Id(int user2Id) {

        this.user2Id = user2Id;
    }

}
