/*
 * Holds one quiz theme, mapped from JSON by Gson through the exposed, serialized-name fields, and
 * passed between activities as a Parcelable. writeToParcel and the parcel constructor must keep
 * the same field order: id, time, info text, image url, name, question array, points, active. Any
 * change to one must be mirrored in the other. Questions live in a list that getQuestsCount and
 * getQuestion index into. getImage_url joins the stored image name to the theme image folder,
 * while getImageUrl returns the raw name.
 */
package paladin.com.qwigra.intellectus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import paladin.com.qwigra.net.NetworkRequest;

public class IntTheme implements Parcelable
{
    /**
     * Key under which the theme is stored as an intent extra; IntSecondScreen reads it back with
     * this key.
     */
    public static final String DESCRIPTION = "IntTheme";

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("time")
    private int time;

    @Expose
    @SerializedName("info_text")
    private String infoText;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("quests")
    private List<IntQuest> quests = new ArrayList<IntQuest>();

    @Expose
    @SerializedName("active")
    private int active;

    @Expose
    @SerializedName("points")
    private int points;

    /**
     * Parcelable requires this static CREATOR to rebuild themes and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<IntTheme> CREATOR = new Parcelable.Creator<IntTheme>()
    {
        public IntTheme createFromParcel(Parcel in)
        {
            return new IntTheme(in);
        }

        public IntTheme[] newArray(int size)
        {
            return new IntTheme[size];
        }
    };

    private IntTheme(Parcel parcel)
    {
        id = parcel.readInt();
        time = parcel.readInt();
        infoText = parcel.readString();
        imageUrl = parcel.readString();
        name = parcel.readString();

        // readParcelableArray returns an untyped Parcelable[]. Arrays.copyOf with IntQuest[].class
        // turns it into a typed array whose items are then appended in order.
        Parcelable[] tempQuests = parcel.readParcelableArray(IntQuest.class.getClassLoader());
        IntQuest[] quests = null;

        if (tempQuests != null)
        {
            quests = Arrays.copyOf(tempQuests, tempQuests.length, IntQuest[].class);
        }

        for (int i = 0; i < quests.length; i++)
        {
            this.quests.add(quests[i]);
        }

        // Points is read before active, matching the order in writeToParcel.
        points = parcel.readInt();
        active = parcel.readInt();
    }

    public int describeContents(){
        // The theme holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(id);
        out.writeInt(time);
        out.writeString(infoText);
        out.writeString(imageUrl);
        out.writeString(name);
        // The list is turned into a typed array of its current size, so the reader gets exactly
        // that many questions.
        out.writeParcelableArray(this.quests.toArray(new IntQuest[this.quests.size()]), 0);
        out.writeInt(points);
        out.writeInt(active);
    }

    public String getImage_url()
    {
        // Prefixes the raw name with the theme image folder, so "a.png" becomes base +
        // "uploads/themes/a.png". Until a request has set NetworkRequest's base URL, the base part
        // is empty.
        return NetworkRequest.getIntThemeImagesUrl() + imageUrl;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getTime()
    {
        return time;
    }

    public void setTime(int time)
    {
        this.time = time;
    }

    public String getInfoText()
    {
        return infoText;
    }

    public void setInfoText(String infoText)
    {
        this.infoText = infoText;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<IntQuest> getQuests()
    {
        // Returns the live list, so changes made by callers change the theme.
        return quests;
    }

    public void setQuests(List<IntQuest> quests)
    {
        this.quests = quests;
    }

    public int getActive()
    {
        return active;
    }

    public void setActive(int active)
    {
        this.active = active;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getQuestsCount()
    {
        return quests.size();
    }

    public IntQuest getQuestion(int currentQuestion)
    {
        // Indexes the list directly; a position outside 0 to size minus 1 makes List.get throw
        // IndexOutOfBoundsException.
        return quests.get(currentQuestion);
    }
}
