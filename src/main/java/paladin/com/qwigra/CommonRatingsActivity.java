/*
 * Shows the overall player ranking in a list and reloads it from the server when a date-interval
 * radio button changes. GetRatings sends the interval code, parses each array element with Gson
 * into ratings_list, which backs the adapter, and then notifies the adapter. The first load uses
 * "4", the same code as the day button.
 */
package paladin.com.qwigra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import paladin.com.qwigra.objects.CommonRating;
import paladin.com.qwigra.objects.ProgressHUD;

public class CommonRatingsActivity extends CustomAppCompatActivity {
   private ListView mListView;
   private CommonRatingAdapter mCommonRatingsAdapter;
   /**
    * Backing list of the adapter: it is cleared and refilled in place, so the adapter keeps seeing
    * the same object.
    */
   private ArrayList<CommonRating> ratings_list = new ArrayList<CommonRating>();
   private NetworkRequest request;
   
   class CommonRatingAdapter extends ArrayAdapter<CommonRating> {
	   /**
	    * Rows get at least a seventh of the list height, so about seven fill the screen; with a
	    * 700-pixel list, each row is at least 100 pixels.
	    */
	   private int VisibleRowsCount = 7;
	   
	   
	   public CommonRatingAdapter(Context context, int textViewResourceId, List<CommonRating> objects) {
		   super(context, textViewResourceId, objects);
		   
	   }
	   
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
		   // Recycled rows are rebound in full, so no text from a previous item remains.
		   CommonRating rating = getItem(position);
		   if (convertView == null) {
			   convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_common_rating, parent, false);
		   }
		   TextView txtCRPlayerName = (TextView) convertView.findViewById(R.id.txtCRPlayerName);
		   txtCRPlayerName.setText(rating.name);
		   
		   TextView txtCRPoints = (TextView) convertView.findViewById(R.id.txtCRPoints);
		   txtCRPoints.setText(rating.points + " баллов");

		   TextView txtCRPlace = (TextView) convertView.findViewById(R.id.txtCRPlace);
		   // The place is the position plus one, so the ranking follows the order the server sent.
		   txtCRPlace.setText(String.valueOf(position + 1));
		   
		   convertView.setMinimumHeight(mListView.getHeight() / VisibleRowsCount);

		   return convertView;
	   }
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
		Title = "Общий рейтинг";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_ratings);

		InitToolbar(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoToMainActivity();
			}
		});

		request = new NetworkRequest();
		// Called before the adapter exists. This works because Volley delivers the reply later on
		// the main thread, after onCreate has assigned mCommonRatingsAdapter.
		GetRatings("4");
		mListView = (ListView) findViewById(R.id.lstCommonRating);
		mCommonRatingsAdapter = new CommonRatingAdapter(this, R.layout.row_common_rating, ratings_list);
		mListView.setAdapter(mCommonRatingsAdapter);
		RadioGroup rgpDateInterval = (RadioGroup) findViewById(R.id.rgpDateInterval);
		rgpDateInterval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int idRb) {
				switch (idRb) {
				case R.id.rbAll:
					GetRatings("0");
					break;
				case R.id.rbYear:
					GetRatings("1");
					break;
				case R.id.rbMonth:
					GetRatings("2");
					break;
				case R.id.rbWeek:
					GetRatings("3");
					break;
				case R.id.rbDay:
					GetRatings("4");
					break;
				// Unknown ids leave the list unchanged.
				default:
					break;
				}
				
			}
		});
   }
   
   void GetRatings(String dateInterval) { 
		// Each call shows its own progress indicator, which is dismissed by whichever callback
		// fires.
		final ProgressHUD mProgressHUD = ProgressHUD.show(this, getString(R.string.Loading), true, false, null);
		request.GetCommonRatings(this, dateInterval, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// If the response is not a success, the list is left unchanged; the
								// progress indicator is dismissed either way.
								if (QwigraSettings.CheckErrorForSuccess(CommonRatingsActivity.this, response)) {
									CommonRatingsActivity.this.ratings_list.clear();
									JSONArray ratings = response.getJSONArray("data");
									
								    for (int i = 0; i < ratings.length(); ++i) {
								    	// Each element is turned back into a JSON string and
								    	// parsed by Gson into a CommonRating.
								    	String data = ratings.getString(i);
								    	Gson gson = new Gson();
									    CommonRating rating = gson.fromJson(data, CommonRating.class);
									    CommonRatingsActivity.this.ratings_list.add(rating);
								    }
								    	
								    CommonRatingsActivity.this.mCommonRatingsAdapter.notifyDataSetChanged();
								}
								mProgressHUD.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
							    mProgressHUD.dismiss();
							}
			}
		}, new Response.ErrorListener()   {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressHUD.dismiss();
			}
		});
	}
}
