package paladin.com.qwigra.objects;

// Container for common rate list
public class CommonRating {

    public String name;
    /**
     * Points are held as text, not as a number.
     */
    public String points;

    public CommonRating() { }

}
