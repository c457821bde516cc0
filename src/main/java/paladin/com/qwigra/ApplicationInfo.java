/*
 * Shows the about screen with the stored player's name, a logout button that removes the saved
 * user and opens AuthActivity, and a toolbar and back key that both lead to the main screen.
 */
package paladin.com.qwigra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import paladin.com.qwigra.common.CustomAppCompatActivity;
import paladin.com.qwigra.objects.ClearTopIntent;

public class ApplicationInfo extends CustomAppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that any use of the title during the base class setup
        // sees this value.
        Title = "О приложении";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_info);

        InitToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToMainActivity();
            }
        });


        Button btnLogout = (Button)findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is removed before AuthActivity starts, so it is already gone when the
                // auth screen opens.
                QwigraSettings.getInstance().RemoveUser(ApplicationInfo.this);
                Intent authIntent = new ClearTopIntent();
                authIntent.setClass(ApplicationInfo.this, AuthActivity.class);
                startActivity(authIntent);
                overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
            }
        });


        TextView playerName = (TextView)findViewById(R.id.txtPlayerName);
        playerName.setText(QwigraSettings.getInstance().LoadUser(this).name);


        final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollview));
        // The scroll is posted to run after layout. Called directly here, the view is not yet
        // measured and would not reach the bottom.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    // HANDLER FOR ACTIVITY EVENTS
    @Override
    public void onBackPressed() {
        GoToMainActivity();
    }

}
