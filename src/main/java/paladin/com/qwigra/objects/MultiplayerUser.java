/*
 * Carries a multiplayer participant's user id, name and game id between Android components as a
 * Parcelable. writeToParcel writes int, string, int in that order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in the same order. Changing one order
 * without the other scrambles the fields.
 */
package paladin.com.qwigra.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiplayerUser implements Parcelable {
    public static final String Description = "MultiplayerUser";
    public static final Parcelable.Creator<MultiplayerUser> CREATOR = new Creator<MultiplayerUser>() {

        @Override
        public MultiplayerUser createFromParcel(Parcel in) {

            return new MultiplayerUser(in);
        }

        @Override
        public MultiplayerUser[] newArray(int size) {

            return new MultiplayerUser[size];
        }

    };

    public int user_id;
    public String name;
    public int game_id;

    private MultiplayerUser(Parcel in) {

        user_id = in.readInt();
        name = in.readString();
        game_id = in.readInt();
    }

    /**
     * Leaves user_id and game_id at 0 and name null until they are assigned.
     */
    public MultiplayerUser() {

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(user_id);
        dest.writeString(name);
        dest.writeInt(game_id);
    }

}
