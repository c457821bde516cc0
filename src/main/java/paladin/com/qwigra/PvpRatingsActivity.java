/*
 * Shows the current user's PvP win and loss statistics in a list, with one row per game. onCreate
 * builds the screen and starts the request right away. The list is first bound to an empty row
 * list. When the server answers, each entry of the response's "data" array is parsed with Gson
 * into a PvPRating and added to a PvPRatingList for the user's id. The rows that list produces
 * replace the shown ones. The inner adapter turns each row into a game name and an HTML-formatted
 * wins/losses summary.
 */
package paladin.com.qwigra;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paladin.com.qwigra.common.CustomAppCompatActivity;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ProgressHUD;
import paladin.com.qwigra.objects.PvPRating;
import paladin.com.qwigra.objects.PvPRatingList;
import paladin.com.qwigra.objects.PvPRatingRow;

public class PvpRatingsActivity extends CustomAppCompatActivity {

    /**
     * One request helper is kept per activity and reused by GetRatings.
     */
    private NetworkRequest m_networkRequest = new NetworkRequest();
    /**
     * Starts empty so the adapter built in onCreate shows no rows until the response arrives;
     * GetRatings later replaces this reference rather than filling it.
     */
    private ArrayList<PvPRatingRow> m_ratingRows = new ArrayList<PvPRatingRow>();
    private ListView mListView;
    private PvPRatingAdapter m_pvpRatingsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base class does with Title during its
        // own onCreate sees this value.
        Title = "Рейтинг побед";
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pvp_ratings);

        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToMainActivity();
            }
        });

        // The request is started before mListView is assigned; the response listener uses
        // mListView, so it relies on onCreate having finished by the time Volley delivers the
        // result.
        GetRatings();

        mListView = (ListView) findViewById(R.id.lstPvPRating);

        m_pvpRatingsAdapter = new PvPRatingAdapter(this, R.layout.row_pvp_rating, m_ratingRows);
        mListView.setAdapter(m_pvpRatingsAdapter);
    }

    void GetRatings() {
        // The progress HUD is closed on every path: first thing in the success listener, again in
        // the JSONException handler, and in the error listener.
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, getString(R.string.Loading), true, false, null);
        m_networkRequest.GetPvPRatings(this, QwigraSettings.getInstance().LoadUser(this).id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismissed before the server check, so the HUD also closes when
                    // CheckErrorForSuccess rejects the response or parsing throws.
                    mProgressHUD.dismiss();
                    if (QwigraSettings.CheckErrorForSuccess(PvpRatingsActivity.this, response)) {
                        PvPRatingList ratingList = new PvPRatingList(QwigraSettings.getInstance().LoadUser(PvpRatingsActivity.this).id);

                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            // Each array element is read back as JSON text and then deserialized
                            // by Gson, so elements must be JSON objects whose fields match
                            // PvPRating.
                            String ratingS = data.getString(i);
                            Gson gson = new Gson();
                            PvPRating rating = gson.fromJson(ratingS, PvPRating.class);
                            ratingList.add(rating);
                        }

                        // A new adapter is built because the old one still wraps the previous list
                        // object; reassigning m_ratingRows alone would not change what is
                        // displayed.
                        m_ratingRows = ratingList.getRows();
                        m_pvpRatingsAdapter = new PvPRatingAdapter(PvpRatingsActivity.this, R.layout.row_pvp_rating, m_ratingRows);
                        mListView.setAdapter(m_pvpRatingsAdapter);
                        m_pvpRatingsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressHUD.dismiss();
                } finally {
                    System.gc();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mProgressHUD.dismiss();
            }
        });
    }

    /**
     * Binds PvPRatingRow items to R.layout.row_pvp_rating; the layout id passed to the constructor
     * is only used by the base class, while getView always inflates the row layout itself.
     */
    class PvPRatingAdapter extends ArrayAdapter<PvPRatingRow> {

        public PvPRatingAdapter(Context context, int textViewResourceId, List<PvPRatingRow> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PvPRatingRow rating = getItem(position);

            // Recycled row views are reused as they are; only when none is offered is a new one
            // inflated, without attaching it to the parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_pvp_rating, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.txtPvpGameName)).setText(rating.GameName);
            StringBuilder sb = new StringBuilder();
            // Builds one HTML string: the wins part (begin text, percent, opening-bracket text,
            // count, closing text with a line break) is wrapped in bold, and the losses part
            // follows in normal weight. With WinsCountPercent 60 and WinsCount 3, the bold part is
            // the begin text, then 60, then the bracket text, then 3.
            sb.append("<b>").append(getString(R.string.txtWinsBegin)).append(rating.WinsCountPercent).append(getString(R.string.txtOpenBrase)).append(rating.WinsCount)
                    .append(getString(R.string.txtCloseBraceHTMLCR)).append("</b>");
            sb.append(getString(R.string.txtLoosesBegin)).append(rating.LoosesCountPercent).append(getString(R.string.txtOpenBrase)).append(rating.LoosesCount)
                    .append(getString(R.string.txtCloseBraseWithoutCR));
            ((TextView) convertView.findViewById(R.id.txtPvpInfo)).setText(Html.fromHtml(sb.toString()));
            return convertView;
        }
    }
}
