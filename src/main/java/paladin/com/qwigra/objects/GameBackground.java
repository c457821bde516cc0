/*
 * Holds one background record that Gson fills from the path, id, upload_time_screen, screen_num,
 * prize_id and game_id keys. Two getters change the stored value on the way out, and the rest
 * return it as set.
 */
package paladin.com.qwigra.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import paladin.com.qwigra.net.NetworkRequest;

public class GameBackground {

    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("upload_time_screen")
    @Expose
    private float uploadTimeScreen;
    @SerializedName("screen_num")
    @Expose
    private int screenNum;
    @SerializedName("prize_id")
    @Expose
    private int prizeId;
    @SerializedName("game_id")
    @Expose
    private int gameId;


    public String getPath() {

        // Prefixes the stored relative path with the string from
        // NetworkRequest.getBackgroundsUrl(), so setPath("a.png") later reads back as that prefix
        // plus "a.png".
        return NetworkRequest.getBackgroundsUrl() + path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUploadTimeScreen() {
        // Converts the stored float to whole milliseconds, truncating toward zero: 1.5 gives 1500
        // and 0.0004 gives 0.
        return (int) (uploadTimeScreen * 1000);
    }

    public void setUploadTimeScreen(float uploadTimeScreen) {
        this.uploadTimeScreen = uploadTimeScreen;
    }

    public int getScreenNum() {
        return screenNum;
    }

    public void setScreenNum(int screenNum) {
        this.screenNum = screenNum;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(int prizeId) {
        this.prizeId = prizeId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }


}
