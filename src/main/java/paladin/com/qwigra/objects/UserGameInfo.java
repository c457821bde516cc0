/*
 * Tracks one player's in-game ids, timing, PvP opponent name and points, and is passed between
 * components as a Parcelable. Points change through set, append and diminish, while getPoints
 * returns a time-weighted value instead of the raw count.
 */
package paladin.com.qwigra.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class UserGameInfo implements Parcelable {
    public static final String DESCRIPTION = "UserGameInfo";

    public static final Creator<UserGameInfo> CREATOR = new Creator<UserGameInfo>() {
        public UserGameInfo createFromParcel(Parcel in) {
            return new UserGameInfo(in);
        }

        public UserGameInfo[] newArray(int size) {
            return new UserGameInfo[size];
        }
    };

    public int pvp_id = 0;
    public int mp_user_id = 0;
    public int prize_id = 0;
    public int user_id;
    public int game_id = 0;
    public int time;
    public int current_time;
    public String pvp_name;
    private int points;

    public UserGameInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    private UserGameInfo(Parcel in) {
        user_id = in.readInt();
        pvp_id = in.readInt();
        mp_user_id = in.readInt();
        prize_id = in.readInt();
        points = in.readInt();
        time = in.readInt();
        current_time = in.readInt();
        game_id = in.readInt();
        pvp_name = in.readString();
    }

    public int getPoints() {

        // Non-positive points read as 0. Otherwise a bonus for unused time is added in integer
        // math: points 100, time 60 and current_time 15 give 100 + 4500/60 = 175. Positive points
        // need a nonzero time.
        return points <= 0 ? 0 : points + (points * (time - current_time) / time);
    }

    public void setPoints(int p) {

        points = p;
    }

    public void appendPoints(int p) {

        points += p;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(user_id);
        dest.writeInt(pvp_id);
        dest.writeInt(mp_user_id);
        dest.writeInt(prize_id);
        dest.writeInt(points);
        dest.writeInt(time);
        dest.writeInt(current_time);
        dest.writeInt(game_id);
        dest.writeString(pvp_name);
    }

    /**
     * Resets time, points and the PvP id but keeps the user, game, prize and multiplayer ids and
     * pvp_name, so isPvp turns false afterwards.
     */
    public void Clear() {
        this.time = 0;
        this.current_time = 0;
        this.points = 0;
        this.pvp_id = 0;
    }

    public void diminishPoints(int points){

        this.points -= points;
    }

    public boolean isPvp() {
        return pvp_id > 0;
    }

}
