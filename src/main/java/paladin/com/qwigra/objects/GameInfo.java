/*
 * Plain holder for a game's logo URL, name, rules, id and active flag.
 */
package paladin.com.qwigra.objects;

public class GameInfo {
    public static final int COMMON_GAME_DURATION = 60 * 3;
    public String logo_url;
    public String name;
    public String rules;
    public int id;
    public int active;
}
