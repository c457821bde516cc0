/*
 * Each of the three buttons opens one ratings screen through the same helper. Both the toolbar
 * arrow and the back key go to the main activity rather than popping the activity stack.
 */
package paladin.com.qwigra;

import android.os.Bundle;
import android.view.View;

import paladin.com.qwigra.common.CustomAppCompatActivity;
import paladin.com.qwigra.objects.ClearTopIntent;

/**
 * Ratings hub: opens the common, prize and PvP ratings.
 */
public class RatingsActivity extends CustomAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Title = "Рейтинги";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings);

        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToMainActivity();
            }
        });

        SetOpensOnClick(R.id.btnCommonRatings, CommonRatingsActivity.class);
        SetOpensOnClick(R.id.btnPrizeRatings, PrizeRatingsActivity.class);
        SetOpensOnClick(R.id.btnPvpRatings, PvpRatingsActivity.class);
    }

    /**
     * The target class is captured by the listener, and each click builds its own ClearTopIntent,
     * so no intent is shared between buttons; the slide animation is the same one the sign-in
     * screen uses.
     */
    private void SetOpensOnClick(int buttonId, final Class<?> activityClass) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearTopIntent ratingsIntent = new ClearTopIntent();
                ratingsIntent.setClass(RatingsActivity.this, activityClass);
                startActivity(ratingsIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        GoToMainActivity();
    }
}
