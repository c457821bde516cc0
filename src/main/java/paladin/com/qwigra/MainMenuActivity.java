/*
 * Main menu: each of four tappable views opens a separate screen (game choice, prizes, ratings,
 * app info), all with the same slide animation. The stored user is loaded, and the rating label is
 * filled in when that user's rating update calls back. Back asks for confirmation and, on yes,
 * goes to the device home screen rather than finishing the activity. Every view lookup is
 * null-checked, so a layout without one of these views just leaves that action out.
 */
package paladin.com.qwigra;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.User;

public class MainMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        LinearLayout btnGames = (LinearLayout) findViewById(R.id.btnGames);
        if(btnGames!=null){
            btnGames.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent chooseGameIntent = new ClearTopIntent();
                    chooseGameIntent.setClass(MainMenuActivity.this, ChooseGameActivity.class);
                    startActivity(chooseGameIntent);
                    // Called right after startActivity so the slide animation applies to this
                    // transition.
                    MainMenuActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
        }

        LinearLayout btnPrizes = (LinearLayout) findViewById(R.id.btnPrizes);
        if(btnPrizes!=null){
            btnPrizes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent prizeSelectionIntent = new ClearTopIntent();
                    prizeSelectionIntent.setClass(MainMenuActivity.this, PrizeSelectionActivity.class);
                    startActivity(prizeSelectionIntent);
                    MainMenuActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
        }

        LinearLayout btnRatings = (LinearLayout) findViewById(R.id.btnRatings);
        if(btnRatings!=null){
            btnRatings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ratingsIntent = new ClearTopIntent();
                    ratingsIntent.setClass(MainMenuActivity.this, RatingsActivity.class);
                    startActivity(ratingsIntent);
                    MainMenuActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
        }

        ImageView imgAppInfo = (ImageView) findViewById(R.id.imgAppInfo);
        if(imgAppInfo!=null){
            imgAppInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent applicationInfoIntent = new ClearTopIntent();
                    applicationInfoIntent.setClass(MainMenuActivity.this, ApplicationInfo.class);
                    startActivity(applicationInfoIntent);
                    MainMenuActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
        }

        // Declared final so the anonymous OnUpdate callback can read it after updateRating
        // returns.
        final User user;
        user=QwigraSettings.getInstance().LoadUser(this);
        user.updateRating(this, new User.OnUpdate() {
            @Override
            public void onUpdate() {
                // The label is looked up when the callback fires, not earlier, and it is skipped
                // if the layout lacks it.
                TextView userRatings =(TextView) findViewById(R.id.txtMyPoints);
                if(userRatings!=null)
                    userRatings.setText(user.rating);
            }
        });
    }

    /**
     * Replaces the default back action, which would finish this activity, with a confirmation
     * dialog.
     */
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title and buttons are hard-coded Russian strings meaning exit, are you sure, yes and
        // no.
        builder.setTitle("Выход").setMessage("Вы уверены?")
                .setCancelable(true)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // ACTION_MAIN with CATEGORY_HOME opens the launcher, and NEW_TASK
                                // is needed to start it in its own task; this activity is not
                                // finished and stays in its task.
                                Intent intent =new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling only dismisses the dialog; because it is cancelable,
                                // the back key does the same.
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
