/*
 * Shows the players' ranking for a single prize, whose id arrives in the "prize_id" intent extra
 * (0 when absent). onCreate sends the ratings request first and then binds an adapter over
 * ratings_list. The response listener refills that same list from the reply's "data" array and
 * tells the adapter to redraw. Each row shows a place derived from the row index, and the player's
 * name and points. The toolbar's back action finishes with RESULT_OK and a "data" extra of 0.
 */
package paladin.com.qwigra;

import android.content.Context;
import android.os.Bundle;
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
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.PrizeRating;

public class PrizeDetailsRatingsActivity extends CustomAppCompatActivity {

    private ListView mListView;
    private NetworkRequest request;
    /**
     * The response listener rewrites this list in place and the adapter reads it, so replacing it
     * with another list object would leave the adapter showing the old one.
     */
    private ArrayList<PrizeRating> ratings_list = new ArrayList<PrizeRating>();
    private PrizeRatingAdapter m_PrizeRatingsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Title = "Рейтинг розыгрышей";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_ratings);

        final int prize_id = getIntent().getIntExtra("prize_id", 0);

        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearTopIntent intent = new ClearTopIntent();
                intent.putExtra("data", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        request = new NetworkRequest();
        GetRatings(prize_id);

        mListView = (ListView) findViewById(R.id.lstPrizeRating);
        // ArrayAdapter's own getView would use the layout id given here, but the overridden
        // getView inflates row_prize_detail_rating instead.
        m_PrizeRatingsAdapter = new PrizeRatingAdapter(this, R.layout.row_prize_rating, ratings_list);
        mListView.setAdapter(m_PrizeRatingsAdapter);
    }

    void GetRatings ( int prize_id )
    {
        request.GetPrizeDetailRatings(this, prize_id,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a reply that CheckErrorForSuccess accepts replaces the list;
                            // otherwise the rows stay as they were. Each array element is read
                            // back as JSON text and mapped by Gson onto PrizeRating's fields.
                            if (QwigraSettings.CheckErrorForSuccess(PrizeDetailsRatingsActivity.this, response)) {
                                ratings_list.clear();
                                JSONArray ratings = response.getJSONArray("data");
                                for (int i = 0; i < ratings.length(); i++) {
                                    String data = ratings.getString(i);
                                    Gson gson = new Gson();
                                    PrizeRating rating = gson.fromJson(data, PrizeRating.class);
                                    ratings_list.add(rating);
                                }
                                m_PrizeRatingsAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed reply, such as one without a "data" array, is only
                            // logged, and nothing is shown to the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    class PrizeRatingAdapter extends ArrayAdapter<PrizeRating> {

        public PrizeRatingAdapter(Context context, int resource, List<PrizeRating> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PrizeRating rating = getItem(position);

            if (convertView == null) {
                LayoutInflater inflator = LayoutInflater.from(getContext());
                convertView = inflator.inflate(R.layout.row_prize_detail_rating, parent, false);
            }

            TextView txtRPlayerPlace = (TextView) convertView.findViewById(R.id.txtPDRPlace);
            // The place is the index plus one, so the ranking is the order the server sends: the
            // third element shows 3.
            txtRPlayerPlace.setText(String.valueOf(position+1));

            TextView txtRPlayerInfo = (TextView) convertView.findViewById(R.id.txtPDRPlayerName);
            // Name and points are joined into one line; points is printed in its plain Java string
            // form.
            txtRPlayerInfo.setText(rating.user_name + " – " + rating.points + " баллов");

            return convertView;
        }
    }

}
