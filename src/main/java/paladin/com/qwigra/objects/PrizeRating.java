/*
 * Plain holder for one prize rating entry, with points kept as a string.
 */
package paladin.com.qwigra.objects;

public class PrizeRating {

    public String prize_name, points, user_name, image_preview_url, image_full_url;
    public int prize_id, user_id;

}
