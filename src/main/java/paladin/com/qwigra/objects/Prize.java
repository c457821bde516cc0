/*
 * Objects come either from the server data or back through a Parcel. writeToParcel and the private
 * Parcel constructor must handle the same six fields in the same order, with ints and strings
 * interleaved. Image addresses are rebuilt on each getter call from NetworkRequest's folder
 * prefixes.
 */
package paladin.com.qwigra.objects;

import android.os.Parcel;
import android.os.Parcelable;

import paladin.com.qwigra.net.NetworkRequest;

/**
 * A prize as the server sends it. The image fields hold bare file names; the getters put the server's
 * uploads folder in front, and an empty name stays empty.
 */
public class Prize implements Parcelable {
    public int id;
    public String name;
    public int game_id;
    public String text_info;
    private String image_preview_url;
    private String image_full_url;

    /**
     * Parcelable requires this so Android can rebuild a Prize from an Intent or Bundle.
     */
    public static final Parcelable.Creator<Prize> CREATOR = new Parcelable.Creator<Prize>() {
        public Prize createFromParcel(Parcel in) {
            return new Prize(in);
        }

        public Prize[] newArray(int size) {
            return new Prize[size];
        }
    };

    private Prize(Parcel in) {
        id = in.readInt();
        name = in.readString();
        game_id = in.readInt();
        text_info = in.readString();
        image_preview_url = in.readString();
        image_full_url = in.readString();
    }

    public String getImage_preview_url() {
        return getUrl(NetworkRequest.getPreviewsUrl(), image_preview_url);
    }

    public String getImage_full_url() {
        return getUrl(NetworkRequest.getFullPrizeImageUrl(), image_full_url);
    }

    private static String getUrl(String folder, String fileName) {
        // Null and empty both give an empty string, so callers can test isEmpty() and never get a
        // bare folder address; "a.png" gives the folder followed by a.png.
        return fileName == null || fileName.isEmpty() ? "" : folder + fileName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, or the fields read back shifted.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(game_id);
        dest.writeString(text_info);
        dest.writeString(image_preview_url);
        dest.writeString(image_full_url);
    }
}
