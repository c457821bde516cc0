/*
 * Shows a title-less dialog with one game's rules and a close icon drawn to match that game.
 * newInstance puts the game id into the fragment arguments and onCreate reads it back.
 * onCreateView then uses the id to pick the icon and fetch the rules text from QwigraSettings.
 * Closing calls the optional dismiss listener before dismissing.
 */
package paladin.com.qwigra.objects;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import paladin.com.qwigra.QwigraSettings;
import paladin.com.qwigra.R;

public class DialogGameRules extends DialogFragment {

    public static final String DIALOG_NAME = "DialogGameRules";

    int game_id;
    int mp_user_id;
    private DialogInviteReceived.OnDismissListener onDismiss;

    /**
     * The id goes into arguments rather than a field so it survives the system recreating the
     * fragment.
     */
    public static DialogGameRules newInstance(int game_id) {
        DialogGameRules f = new DialogGameRules();

        Bundle args = new Bundle();
        args.putInt("game_id", game_id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        game_id = getArguments().getInt("game_id");

        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_game_rules, container, false);

        final ImageView button = (ImageView) v.findViewById(R.id.imgCloseDialog);

        // close icon matching the game
        switch (game_id) {
            case QwigraSettings.SERVER_ABRAKADABRA_ID: {
                button.setImageDrawable(getResources().getDrawable(R.drawable.abr_icon_cross)); break;
            }
            case QwigraSettings.SERVER_INTELLECTUS_ID: {
                button.setImageDrawable(getResources().getDrawable(R.drawable.int_icon_cross)); break;
            }

            case QwigraSettings.SERVER_TAILS_ID: {
                button.setImageDrawable(getResources().getDrawable(R.drawable.tails_icon_cross)); break;
            }
            case QwigraSettings.SERVER_ENIGMA_ID: {
                button.setImageDrawable(getResources().getDrawable(R.drawable.eni_icon_cross)); break;
            }
            case QwigraSettings.SERVER_TRIKLUCHENIE_ID: {
                button.setImageDrawable(getResources().getDrawable(R.drawable.trikl_icon_cross)); break;
            }
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dismiss();
            }
        });

        TextView rules = (TextView) v.findViewById(R.id.txtFragmentGameRules);
        // getGameRules must return non-null text for this id, since trim is called on the result
        // directly.
        rules.setText(QwigraSettings.getInstance().getGameRules(game_id).trim());

        return v;
    }

    /**
     * Notifies the listener first, so it runs while the dialog is still showing. The listener is a
     * plain field set through setOnDismiss and is not kept if the fragment is recreated.
     */
    private void Dismiss() {
        if (onDismiss != null)
            onDismiss.onDismiss();

        dismiss();
    }

    public void setOnDismiss(DialogInviteReceived.OnDismissListener _onDismiss) {
        onDismiss = _onDismiss;
    }
}
