/*
 * Turns a user's PvPRating records into per-game totals. add keys three maps by game id. Every
 * record counts as played, a winner id equal to the owning user counts as a win, and any other
 * positive winner id counts as a loss, so a winner id of zero or below counts only as played.
 * getRows builds one PvPRatingRow per game, in HashMap order rather than sorted.
 */
package paladin.com.qwigra.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import paladin.com.qwigra.QwigraSettings;

public class PvPRatingList {
    private Map<Integer, Integer> m_winsCount = new HashMap<>();
    private Map<Integer, Integer> m_loosesCount = new HashMap<>();
    private Map<Integer, Integer> m_gamesCount = new HashMap<>();
    private final int m_userId;

    public PvPRatingList(int userId){
        m_userId = userId;
    }

    public void add(PvPRating rating){
        if(!m_gamesCount.containsKey(rating.getGameId())){
            m_gamesCount.put(rating.getGameId(), 0);
        }
        m_gamesCount.put(rating.getGameId(), m_gamesCount.get(rating.getGameId()) + 1);

        // Wins and losses are seeded with zero for each game seen, so getRows can unbox both for
        // every game key.
        if(!m_winsCount.containsKey(rating.getGameId())){
            m_winsCount.put(rating.getGameId(), 0);
        }

        if(!m_loosesCount.containsKey(rating.getGameId())){
            m_loosesCount.put(rating.getGameId(), 0);
        }

        if(rating.getWinnerId() == m_userId){
            m_winsCount.put(rating.getGameId(), m_winsCount.get(rating.getGameId()) + 1);
        } else if(rating.getWinnerId() > 0){
            m_loosesCount.put(rating.getGameId(), m_loosesCount.get(rating.getGameId()) + 1);
        }


    }

    public ArrayList<PvPRatingRow> getRows(){
        ArrayList<PvPRatingRow> result = new ArrayList<>();

        for (int key: m_gamesCount.keySet()){
            int gamesCount = m_gamesCount.get(key);
            int gamesWin = m_winsCount.get(key);
            int gamesLoose = m_loosesCount.get(key);
            PvPRatingRow row = new PvPRatingRow();
            // If the name lookup throws, the row keeps a null GameName and is still added.
            try {
                row.GameName = QwigraSettings.GetServerGameName(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            row.GamesCount = gamesCount;
            row.WinsCount = gamesWin;
            row.LoosesCount = gamesLoose;
            // gamesCount is at least 1 for every key, and percentages truncate: 2 losses in 3
            // games gives 66.
            row.LoosesCountPercent = (int)((float)gamesLoose/(float)gamesCount * 100);
            row.WinsCountPercent = (int)((float)gamesWin/(float)gamesCount * 100);
            result.add(row);
        }

        return result;
    }
}
