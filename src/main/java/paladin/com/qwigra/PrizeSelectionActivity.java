/*
 * Lists the prizes on offer and opens PrizeInfo when a prize's name or picture is tapped. onCreate
 * shows a progress overlay, requests the list and binds PrizeListAdapter over m_prizeList. The
 * response listener refills that list, publishes it as QwigraSettings' Prize_list and notifies the
 * adapter. Rows cycle through five menu colours, are sized so about five fill the list, and load a
 * preview picture asynchronously. The list's background drawable is attached in onCreate and
 * onResume and swapped for a plain colour in onStop, and back, from the toolbar or the system key,
 * goes to the main activity.
 */
package paladin.com.qwigra;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paladin.com.qwigra.common.CustomAppCompatActivity;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.Prize;
import paladin.com.qwigra.objects.ProgressHUD;

public class PrizeSelectionActivity extends CustomAppCompatActivity {

    private ListView mListView;
    private PrizeListAdapter m_prizeAdapter;
    /**
     * The response listener fills this list in place and the adapter reads it, so it must stay the
     * same object for the adapter to see new rows.
     */
    private ArrayList<Prize> m_prizeList = new ArrayList<Prize>();

    /**
     * Called from onStop, this replaces the list's drawable background with the menu2 colour while
     * the screen is not visible. loadBackground puts the drawable back on resume.
     */
    protected void removeBackground() {
        Log.d("TEst", "removed background");
        ListView layout = (ListView) findViewById(R.id.lvPrizesList);
        if (layout!=null) {
            layout.setBackground(null);
            layout.setBackgroundColor(getResources().getColor(R.color.menu2));
        }

    }

    protected void loadBackground() {
        ListView layout = (ListView) findViewById(R.id.lvPrizesList);
        if (layout!=null) {
            layout.setBackground(getResources().getDrawable(R.drawable.background_enter));
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This restores the drawable removed in onStop. On first start, onCreate has already set
        // it, so here it is set a second time.
        loadBackground();
    }

    @Override
    protected void onStop() {
        Log.d("Test", "onStop");
        super.onStop();
        // Runs after super.onStop, so the drawable is dropped once the activity is no longer
        // visible.
        removeBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Title = "Выберите приз";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_selection);


        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToMainActivity();
            }
        });

        loadBackground();

        NetworkRequest request = new NetworkRequest();
        // The progress overlay is dismissed on error or parse failure too, and after a reply that
        // CheckErrorForSuccess rejects.
        final ProgressHUD mProgressHUD = ProgressHUD.show(PrizeSelectionActivity.this, getString(R.string.Loading), true, true, null);
        request.GetPrizesList (this,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (QwigraSettings.CheckErrorForSuccess(PrizeSelectionActivity.this, response)) {
                        m_prizeList.clear();
                        JSONArray prizes = response.getJSONArray("data");
                        for (int i = 0; i < prizes.length(); i++) {
                            String data = prizes.getString(i);
                            Gson gson = new Gson();
                            Prize prize = gson.fromJson(data, Prize.class);
                            m_prizeList.add(prize);
                        }
                        // The list object itself is assigned, not a copy, so anything reading
                        // Prize_list also sees later clears and refills of m_prizeList.
                        QwigraSettings.getInstance().Prize_list = m_prizeList;
                        m_prizeAdapter.notifyDataSetChanged();
                    }
                    mProgressHUD.dismiss();
                } catch (JSONException e) {
                    // A malformed reply is logged, and the overlay is still taken down so the
                    // screen does not stay blocked.
                    e.printStackTrace();
                    mProgressHUD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressHUD.dismiss();
                    }
                });

        QwigraSettings.UpdateBackgrounds(this);
        QwigraSettings.PreloadBackgrounds(this);

        mListView = (ListView) findViewById(R.id.lvPrizesList);
        m_prizeAdapter = new PrizeListAdapter(this, R.layout.row_prize_list, m_prizeList);
        mListView.setAdapter(m_prizeAdapter);
    }

    @Override
    public void onBackPressed() {
        GoToMainActivity();
    }

    class PrizeListAdapter extends ArrayAdapter<Prize> {

        /**
         * Built from the activity's resources when the adapter is constructed. getView indexes
         * this array with position % VisibleRowsCount, so it needs at least VisibleRowsCount
         * entries, and it has five.
         */
        private int[] rowColors = {getResources().getColor(R.color.menu0),
                                   getResources().getColor(R.color.menu1),
                                   getResources().getColor(R.color.menu2),
                                   getResources().getColor(R.color.menu3),
                                   getResources().getColor(R.color.menu4)};
        private int VisibleRowsCount = 5;

        public PrizeListAdapter(Context context, int resource, List<Prize> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Prize prize = getItem(position);

            if (convertView == null) {
                LayoutInflater inflator = LayoutInflater.from(getContext());
                convertView = inflator.inflate(R.layout.row_prize_list, parent, false);
            }

            TextView txtPrizeName = (TextView) convertView.findViewById(R.id.txtPrizeNameCaption);
            txtPrizeName.setText(prize.name);
            // The name and the preview both open the same prize. Their listeners are set again on
            // every call because rows are recycled and must open the prize a row now shows.
            txtPrizeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenPrizeInfo(prize);
                }
            });

            // Example: a list 1000 pixels tall gives a 200-pixel minimum row height. Before layout
            // the list height is 0, so the minimum is 0.
            int minimumHeight = (mListView.getHeight() / VisibleRowsCount);
            convertView.setMinimumHeight(minimumHeight);
            // Colours cycle by position; for example, position 7 uses 7 % 5 = 2, the menu2 colour.
            convertView.setBackgroundColor(rowColors[position % VisibleRowsCount]);

            final ImageView prize_preview = (ImageView) convertView.findViewById(R.id.imgPrizePreview);
            String url = prize.getImage_preview_url();
            Log.d("prize_preview", url);

            // The row's old image goes, and a late image is shown only if the row still shows this
            // prize.
            prize_preview.setImageDrawable(null);
            prize_preview.setTag(url);
            Ion.with(PrizeSelectionActivity.this)
                    .load(url)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // On a failed load the result is null; the image is set only when
                            // getRoundedShape returns a bitmap and the tag check passes.
                            Bitmap b = getRoundedShape(result);
                            if(b!=null && url.equals(prize_preview.getTag()))
                                prize_preview.setImageBitmap(b);
                        }
                    });

            prize_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenPrizeInfo(prize);
                }
            });
            // The preview is square at 80% of the row's minimum height, for example 160×160 for a
            // 200-pixel row. Changing the layout params in place takes effect at the next layout
            // pass.
            prize_preview.getLayoutParams().height = (int)(minimumHeight * 0.8);
            prize_preview.getLayoutParams().width = (int)(minimumHeight * 0.8);
            return convertView;
        }

        /**
         * Passes the whole Prize as a parcelable "Prize" extra, which PrizeInfo reads back with
         * getParcelableExtra; PrizeInfo's toolbar returns here.
         */
        private void OpenPrizeInfo(Prize prize) {
            ClearTopIntent prizeInfoIntent = new ClearTopIntent();
            prizeInfoIntent.setClass(PrizeSelectionActivity.this, PrizeInfo.class);
            prizeInfoIntent.putExtra("Prize", prize);
            startActivity(prizeInfoIntent);
        }
    }
}
