/*
 * Shows an incoming multiplayer game invite and sends the player's answer to the server.
 * newInstance stores the inviter id, game id and inviter name in the arguments, onCreate reads
 * them back, and onCreateView fills in the name and game title. The close icon sends a refusal and
 * dismisses. Play sends an acceptance, and when the reply carries a pvp id it prepares the default
 * user game info and starts the PVP game through QwigraSettings. The nested OnDismissListener is
 * also used by other dialogs in this package.
 */
package paladin.com.qwigra.objects;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;
import paladin.com.qwigra.net.NetworkRequest;

public class DialogInviteReceived extends DialogFragment {

    public static final String DIALOG_NAME = "fragmentInviteReceived";

    String PvpUserName;
    int mp_user_id;
    int game_id;

    /**
     * Plain fields set by setOnDismiss and setOnAccept; both are optional and checked for null
     * before use.
     */
    private OnDismissListener onDismiss;
    private OnAcceptListener onAccept;

    // interface to the Dialog results.
    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnAcceptListener {
        void onAccept();
    }


    public static DialogInviteReceived newInstance(int mpUserId, int gameId, String userName) {
        DialogInviteReceived f = new DialogInviteReceived();

        Bundle args = new Bundle();
        args.putInt("mp_user_id", mpUserId);
        args.putInt("game_id", gameId);
        args.putString("userName", userName);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mp_user_id = getArguments().getInt("mp_user_id");
        game_id = getArguments().getInt("game_id");
        PvpUserName = getArguments().getString("userName");

        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_invite_received, container, false);

        //Fill user and game info
        final TextView txtUserName = (TextView) v.findViewById(R.id.txtInviteUserName);
        txtUserName.setText(PvpUserName);

        final TextView txtGameName = (TextView) v.findViewById(R.id.txtInviteGameName);
        txtGameName.setText(QwigraSettings.GetServerGameName(game_id));

        View btnCloseDialog = v.findViewById(R.id.imgCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send refuse to server and close popup
                NetworkRequest networkRequest = new NetworkRequest();
                // The second argument 0 sends a refusal. No response or error listeners are
                // passed, so the dialog closes without waiting for the server.
                networkRequest.MPConfirmGameWithUser(mp_user_id, 0, game_id, getActivity(), null, null);
                Dismiss();
            }
        });

        Button btnPlay = (Button) v.findViewById(R.id.btnMPPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Test", "PVP Confirmed");

                // A progress overlay stays up until a response arrives; the response listener
                // dismisses it as its first step.
                final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), getString(R.string.Loading), true, true, null);

                NetworkRequest networkRequest = new NetworkRequest();
                // The second argument 1 sends an acceptance, the counterpart of the 0 sent by the
                // close icon.
                networkRequest.MPConfirmGameWithUser(mp_user_id, 1, game_id, getActivity(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressHUD.dismiss();
                        try {
                            Log.d("Test", "PVP Confirmed and responsed");
                            // getJSONObject throws when data is missing or is not an object, so
                            // that case reaches the catch, which dismisses the dialog and notifies
                            // onDismiss.
                            JSONObject responseData = response.getJSONObject("data");
                            if (responseData == null)
                                Dismiss();
                            else {

                                int pvp_id = responseData.getInt("pvp_id");
                                Log.d("Test", "PVP Confirmed " + String.valueOf(pvp_id));

                                // change for pvp game params
                                //---------------------------
                                UserGameInfo userInfo = QwigraSettings.GetDefaultUserGameInfo(getActivity());
                                userInfo.pvp_id = pvp_id;
                                userInfo.pvp_name = PvpUserName;
                                Log.d("Test", "PVP Confirmed" + String.valueOf(pvp_id));

                                // start the game
                                //---------------
                                QwigraSettings.StartPVPGame(game_id, userInfo, getActivity());
                                // onAccept fires only after StartPVPGame returns without throwing;
                                // a throw there dismisses the dialog instead.
                                if (onAccept != null)
                                    onAccept.onAccept();
                            }
                        } catch (Exception ex) {
                            Dismiss();
                        }
                    }
                },
                        null);
            }
        });

        return v;
    }

    /**
     * Notifies the listener before dismissing, so the parent hears of it while the dialog still
     * exists.
     */
    private void Dismiss() {
        // notify parent (if want)
        if (onDismiss != null)
            onDismiss.onDismiss();
        dismiss();
    }

    public void setOnDismiss(OnDismissListener _onDismiss) {
        onDismiss = _onDismiss;
    }

    public void setOnAccept(OnAcceptListener _onAccept) {
        onAccept = _onAccept;
    }

}
