/*
 * One display row of per-game PvP totals with whole-number percentages.
 */
package paladin.com.qwigra.objects;

public class PvPRatingRow {
    public String GameName;
    public int GamesCount;
    public int WinsCount;
    public int LoosesCount;

    public int LoosesCountPercent;
    public int WinsCountPercent;
}
