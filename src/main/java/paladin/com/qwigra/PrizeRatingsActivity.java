/*
 * Lists prize ratings, one row per PrizeRating, showing the prize name and the player's name and
 * points. Tapping a row opens PrizeDetailsRatingsActivity for that prize. onCreate sends
 * GetPrizeRatings and binds the adapter over ratings_list, and the response listener refills that
 * list from the reply's "data" array and notifies the adapter. Rows are sized so that about five
 * of them fill the list's height. The toolbar's back action goes to the main activity.
 */
package paladin.com.qwigra;

import android.content.Context;
import android.content.Intent;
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
import paladin.com.qwigra.objects.PrizeRating;

public class PrizeRatingsActivity extends CustomAppCompatActivity {

    private ListView mListView;
    private NetworkRequest request;
    /**
     * The response listener rewrites this list in place and the adapter reads it. Swapping in a
     * new list object would leave the adapter on the old one.
     */
    private ArrayList<PrizeRating> ratings_list = new ArrayList<PrizeRating>();
    private PrizeRatingAdapter mPrizeRatingsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Title = "Рейтинг розыгрышей";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_ratings);

        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToMainActivity();
            }
        });
        request = new NetworkRequest();
        GetRatings ();

        mListView = (ListView) findViewById(R.id.lstPrizeRating);
        mPrizeRatingsAdapter = new PrizeRatingAdapter(this, R.layout.row_prize_rating, ratings_list);
        mListView.setAdapter(mPrizeRatingsAdapter);
    }

    void GetRatings ()
    {
        request.GetPrizeRatings (this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only an accepted reply clears and refills the list. Each element's
                            // JSON text is mapped by Gson onto PrizeRating.
                            if (QwigraSettings.CheckErrorForSuccess(PrizeRatingsActivity.this, response)) {
                                ratings_list.clear();
                                JSONArray ratings = response.getJSONArray("data");
                                for (int i = 0; i < ratings.length(); i++) {
                                    String data = ratings.getString(i);
                                    Gson gson = new Gson();
                                    PrizeRating rating = gson.fromJson(data, PrizeRating.class);
                                    ratings_list.add(rating);
                                }
                                mPrizeRatingsAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Malformed replies are only logged, and the list is not refreshed.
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

        /**
         * This is the number of rows meant to fit in the list's visible height, and it divides
         * that height to give each row's minimum height.
         */
        private int VisibleRowsCount = 5;

        public PrizeRatingAdapter(Context context, int resource, List<PrizeRating> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final PrizeRating rating = getItem(position);

            if (convertView == null) {
                LayoutInflater inflator = LayoutInflater.from(getContext());
                convertView = inflator.inflate(R.layout.row_prize_rating, parent, false);
            }

            TextView txtRPrizeName = (TextView) convertView.findViewById(R.id.txtRPrPHeader);
            txtRPrizeName.setText(rating.prize_name);

            TextView txtRPlayerInfo = (TextView) convertView.findViewById(R.id.txtRPrPInfo);
            txtRPlayerInfo.setText(rating.user_name + " – " + rating.points + " баллов");

            // Example: a list 1000 pixels tall gives rows at least 200 pixels tall. Before the
            // list has been laid out its height is 0, so the minimum is 0 and rows take their
            // natural height.
            convertView.setMinimumHeight(mListView.getHeight() / VisibleRowsCount);
            // The listener is set again on every call because rows are recycled. It captures this
            // position's rating, so a reused row opens the prize it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent prizeDetailsIntent = new Intent();
                    prizeDetailsIntent.setClass(PrizeRatingsActivity.this, PrizeDetailsRatingsActivity.class);
                    // The detail screen reads "prize_id" with getIntExtra and a default of 0.
                    prizeDetailsIntent.putExtra("prize_id", rating.prize_id);
                    startActivity(prizeDetailsIntent);
                }
            });

            return convertView;
        }
    }

}
