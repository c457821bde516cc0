/*
 * Reads the saved user at start-up and, if there is one, starts push registration and a reload of
 * the server data, opening the main menu once the data arrives. Otherwise the form waits for the
 * sign-in button. A sign-in the server accepts stores the user and takes the same loading path, so
 * both routes meet in LoadDataAndGoToMainMenu. Transport errors, refused sign-ins and replies that
 * fail to parse each end in an error dialog from RegistrationActivity.ShowError, and the screen
 * stays where it is.
 */
package paladin.com.qwigra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import paladin.com.qwigra.gcm.GCMRegistrationIntentService;
import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.DialogRememberPass;
import paladin.com.qwigra.objects.User;

/**
 * Launcher: signs the player in by name and password, or opens the registration and the password reminder.
 * A user saved by an earlier sign-in goes to the main menu once the server data is loaded. The menu opens on top of
 * this screen, so that signing out returns here through a ClearTopIntent.
 */
public class AuthActivity extends AppCompatActivity {

    /**
     * Request code sent with the registration screen, so its result can be told apart from other
     * started activities.
     */
    private static final int REGISTRATION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // A saved user starts loading at once, but the listeners below are still wired, so the
        // form still works if that loading fails.
        User saved = QwigraSettings.getInstance().LoadUser(this);
        if (saved != null)
            LoadDataAndGoToMainMenu(saved);

        findViewById(R.id.btnDoAuth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ((TextView) findViewById(R.id.txtAuthLogin)).getText().toString();
                String pass = ((TextView) findViewById(R.id.txtAuthPass)).getText().toString();
                // If either field is empty, the fill-in message is shown and nothing is sent; only
                // two non-empty values reach DoAuth.
                if (name.isEmpty() || pass.isEmpty())
                    RegistrationActivity.ShowError(AuthActivity.this, "Заполните поля имя и пароль");
                else
                    DoAuth(name, pass);
            }
        });

        findViewById(R.id.btnToRegistration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AuthActivity.this, RegistrationActivity.class), REGISTRATION_REQUEST);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.btnRememberPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogRememberPass.newInstance().show(getFragmentManager(), DialogRememberPass.DIALOG_NAME);
            }
        });
    }

    private Response.ErrorListener ServerError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RegistrationActivity.ShowError(AuthActivity.this, "Не удалось связаться с сервером");
            }
        };
    }

    private void DoAuth(final String name, final String pass) {
        // Held in a final local so the success listener can reuse it: a reply that throws while
        // being read is reported as a server failure, passing a null error that this listener does
        // not use.
        final Response.ErrorListener onError = ServerError();
        new NetworkRequest().DoAuth(name, pass, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // CheckErrorForSuccess reads the server's verdict on the name and password; a
                    // refusal shows the wrong-credentials message and saves nothing.
                    if (!QwigraSettings.CheckErrorForSuccess(AuthActivity.this, response)) {
                        RegistrationActivity.ShowError(AuthActivity.this, "Неверно указаны имя или пароль");
                        return;
                    }
                    User user = new User();
                    // The id comes from data.user_id in the reply, while the name and password are
                    // the typed ones; saving before loading lets the next launch skip the form.
                    user.id = response.getJSONObject("data").getInt("user_id");
                    user.name = name;
                    user.pass = pass;
                    QwigraSettings.getInstance().SaveUser(AuthActivity.this, user);
                    LoadDataAndGoToMainMenu(user);
                } catch (Exception e) {
                    onError.onErrorResponse(null);
                }
            }
        }, onError);
    }

    private void LoadDataAndGoToMainMenu(User user) {
        // Push registration starts without waiting on the reload; the menu opens only from
        // OnDownloaded, and a failed reload shows the server error instead.
        new GCMRegistrationIntentService().registerGCMDo(this, user.id, user.name);
        QwigraSettings.getInstance().ReloadAllData(this, user.id, new QwigraSettings.OnDataDownloaded() {
            @Override
            public void OnDownloaded() {
                GoToMainMenu();
            }
        }, ServerError());
    }

    private void GoToMainMenu() {
        Intent mainMenuIntent = new ClearTopIntent();
        mainMenuIntent.setClass(this, MainMenuActivity.class);
        // No finish() follows, so this screen stays under the menu.
        startActivity(mainMenuIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
