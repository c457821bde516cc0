/*
 * Collects a name, password, repeated password, optional email, age and gender, checks them
 * locally, and sends them to the server through NetworkRequest.DoReg. Gender is kept in a field
 * set by two toggle buttons. If the server accepts the data, the returned user id is saved
 * together with the entered credentials, and the main menu opens with a ClearTopIntent. Failures
 * are shown as non-cancelable alert dialogs through ShowError. The back button instead returns a
 * result to the calling activity and closes this screen.
 */
package paladin.com.qwigra;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import paladin.com.qwigra.net.NetworkRequest;
import paladin.com.qwigra.objects.ClearTopIntent;
import paladin.com.qwigra.objects.User;

public class RegistrationActivity extends AppCompatActivity {

    private static final int MIN_NAME_LENGHT = 3;

    /**
     * Empty until a gender button is pressed, then "1" or "0"; it is sent to DoReg as is, so an
     * empty value goes out if no gender was chosen.
     */
    private String GenderString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Button bBack = (Button) findViewById(R.id.btnBackToAuth);
        if (bBack != null) {
            bBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports RESULT_OK with extra "data" = 0 to whoever started this activity for
                    // a result, then applies the slide animation to the closing transition.
                    Intent intent = new Intent();
                    intent.putExtra("data", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                }
            });
        }

        final TextView txtGenderLabel = (TextView) findViewById(R.id.txtGenderLabel);

        final Button bMan = (Button) findViewById(R.id.btnGenderMan);
        final Button bWoman = (Button) findViewById(R.id.btnGenderWoman);
        if (bMan != null) {
            bMan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtGenderLabel.setText("Мужчина");
                    // The two buttons act as a pair: selecting one always deselects the other and
                    // updates the label and GenderString together.
                    bMan.setSelected(true);
                    bWoman.setSelected(false);
                    GenderString = "1";
                }
            });
        }
        if(bWoman != null){
            bWoman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    txtGenderLabel.setText("Женщина");
                    bMan.setSelected(false);
                    bWoman.setSelected(true);
                    GenderString = "0";
                }
            });
        }
        Button bDoReg = (Button) findViewById(R.id.btnDoRegistration);
        if(bDoReg != null){
            bDoReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkRequest request = new NetworkRequest();
                    String regName = ((TextView) findViewById(R.id.txtRegLogin)).getText().toString();
                    String regPass = ((TextView) findViewById(R.id.txtRegPass)).getText().toString();
                    String regPassRepeat = ((TextView) findViewById(R.id.txtRegPassRepeat)).getText().toString();
                    String regEmail = ((TextView) findViewById(R.id.txtRegEmail)).getText().toString();
                    String regAge = ((TextView) findViewById(R.id.txtRegAge)).getText().toString();

                    // Checks run in a fixed order and only the first failure is reported: password
                    // mismatch, then empty name or password, then a non-empty email lacking "@".
                    // An empty email is allowed, and age is never checked here.
                    if(regPass.compareTo(regPassRepeat) != 0){
                        ShowError("Не совпадают пароли");
                    }else if(regName.isEmpty() || regPass.isEmpty()){
                        ShowError("Заполните поля имя и пароль");
                    }else if(!regEmail.isEmpty() && !regEmail.contains("@")){
                        ShowError("Email указан неверно");
                    }else{
                        request.DoReg(regName, regPass, regEmail, regAge, GenderString,
                                RegistrationActivity.this, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("Test", response.toString());
                                try {
                                    // When the server check reports failure, a fixed dialog about
                                    // name/email is shown instead of the server's own message, and
                                    // the screen stays open.
                                    if(!QwigraSettings.CheckErrorForSuccess(RegistrationActivity.this, response)){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                                        builder.setTitle("Ошибка")
                                                .setMessage("Неверно указаны поля Имя / Email")
                                                .setCancelable(false)
                                                .setNegativeButton("ОК",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }else{
                                        // Needs a "data" object with an integer "user_id"; if
                                        // either is missing, the exception falls to the catch
                                        // below and shows the connection-error message.
                                        JSONObject data = response.getJSONObject("data");
                                        // Only name, id, password and email are stored; the age
                                        // and gender that were sent are not saved in the local
                                        // User.
                                        User user = new User();
                                        user.name = regName;
                                        user.id = data.getInt("user_id");
                                        user.pass = regPass;
                                        user.email = regEmail;
                                        QwigraSettings.getInstance().SaveUser(RegistrationActivity.this, user);
                                        Intent mainMenuIntent = new ClearTopIntent();
                                        mainMenuIntent.setClass(RegistrationActivity.this, MainMenuActivity.class);
                                        startActivity(mainMenuIntent);
                                    }
                                }catch(Exception e){
                                    ShowError("Не удалось связаться с сервером");
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Test\n\n", error.toString());
                                ShowError("Не удалось связаться с сервером");
                            }
                        });
                    }
                }
            });
        }
    }

    private void ShowError(String error){
        ShowError(this, error);
    }

    /**
     * Static so other code with any Context can show the same dialog; it cannot be dismissed by
     * back or outside taps, only by its OK button, which cancels it.
     */
    static void ShowError(Context context, String error){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Ошибка")
                .setMessage(error)
                .setCancelable(false)
                .setNegativeButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
