/*
 * Unit checks of app rules that need no play against another user: per-game win and loss counts in
 * a rating list, how a server reply is judged successful, and a Prize surviving a Parcel round
 * trip with image URLs prefixed by the server address only when they are set.
 */
package paladin.com.qwigra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

import paladin.com.qwigra.objects.Prize;
import paladin.com.qwigra.objects.PvPRating;
import paladin.com.qwigra.objects.PvPRatingList;
import paladin.com.qwigra.objects.PvPRatingRow;

public class RulesTest extends AppTest {
    @Test
    public void pvpRatingListCountsWinsLossesAndUndecidedMatchesPerGame() {
        // The list is built for 7: in game 1, 7 won once, 9 won once and one match has winner 0;
        // game 3 has one match won by 9.
        PvPRatingList list = new PvPRatingList(7);
        int[][] matches = {{1, 7}, {1, 9}, {1, 0}, {3, 9}};
        for (int[] match : matches) {
            PvPRating rating = new PvPRating();
            rating.setGameId(match[0]);
            rating.setWinnerId(match[1]);
            list.add(rating);
        }
        Set<String> rows = new HashSet<>();
        // Rows are compared as a set of strings, so their order does not matter.
        for (PvPRatingRow row : list.getRows())
            rows.add(row.GamesCount + ": " + row.WinsCount + " " + row.WinsCountPercent + "%, "
                    + row.LoosesCount + " " + row.LoosesCountPercent + "%");
        // Game 1 has 3 matches, 1 win and 1 loss, each 1 of 3 shown as 33%, with the winner-0
        // match in neither count; game 3 has 1 match, 0 wins and 1 loss at 100%.
        assertEquals(new HashSet<>(Arrays.asList("3: 1 33%, 1 33%", "1: 0 0%, 1 100%")), rows);
    }

    @Test
    public void onlyTheSuccessReplyCountsAsSuccess() throws Exception {
        // Only an error equal to SUCCESS passes; another error text fails, and so does a reply
        // without error even when data is present.
        assertTrue(QwigraSettings.CheckErrorForSuccess(context, new JSONObject("{\"error\":\"SUCCESS\",\"data\":[]}")));
        assertFalse(QwigraSettings.CheckErrorForSuccess(context, new JSONObject("{\"error\":\"Неверное имя или пароль\",\"data\":[]}")));
        assertFalse(QwigraSettings.CheckErrorForSuccess(context, new JSONObject("{\"data\":{\"user_id\":5}}")));
    }

    @Test
    public void prizeKeepsItsFieldsThroughAParcelAndPrefixesOnlySetImages() {
        register(newName(), "secret");
        // Empty image names stay empty after the round trip, with no server prefix added.
        Prize empty = throughParcel("{\"id\":3,\"name\":\"Кружка\",\"game_id\":3,\"text_info\":\"<p>т</p>\","
                + "\"image_preview_url\":\"\",\"image_full_url\":\"\"}");
        assertEquals("", empty.getImage_preview_url());
        assertEquals("", empty.getImage_full_url());

        Prize set = throughParcel("{\"id\":1,\"name\":\"Книга\",\"game_id\":1,\"text_info\":\"<p>у</p>\","
                + "\"image_preview_url\":\"p.png\",\"image_full_url\":\"f.png\"}");
        assertEquals(1, set.id);
        assertEquals("Книга", set.name);
        assertEquals(1, set.game_id);
        assertEquals("<p>у</p>", set.text_info);
        // Set image names get the qwigra.server_url property value plus the previews or full
        // upload folder.
        String server = System.getProperty("qwigra.server_url");
        assertEquals(server + "uploads/previews/p.png", set.getImage_preview_url());
        assertEquals(server + "uploads/full/f.png", set.getImage_full_url());
    }

    private static Prize throughParcel(String json) {
        Parcel parcel = Parcel.obtain();
        new Gson().fromJson(json, Prize.class).writeToParcel(parcel, 0);
        // The read must start at the beginning of what was just written; without rewinding, the
        // parcel would be read from its end.
        parcel.setDataPosition(0);
        return Prize.CREATOR.createFromParcel(parcel);
    }
}
