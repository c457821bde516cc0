/*
 * Shows a waiting dialog for an invite answer, with a cancel button that counts down 60 seconds.
 * Tapping it or letting the time run out declines the game on the server. The user and game ids
 * travel through the fragment arguments, and onCreateView stamps the start time. From then on the
 * owner polls CountDown to update the label and catch the timeout.
 */
package paladin.com.qwigra.objects;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Calendar;
import java.util.Locale;

import paladin.com.qwigra.R;
import paladin.com.qwigra.net.NetworkRequest;

public class DialogWaitingInviteResult extends DialogFragment {

    private DialogInviteReceived.OnDismissListener onDismiss;

    private Button btnCancelAndCounter;

    public static final String DIALOG_NAME = "fragmentWaitingInviteResult";
    /**
     * Wait limit in seconds; it is both the starting label value and the threshold CountDown
     * checks.
     */
    private static final long TIME_TO_WAIT_INVITE_RESULT = 60;

    private Calendar m_counterWasCreated;

    int game_id;
    int mp_user_id;

    public static DialogWaitingInviteResult newInstance(int mp_user_id, int game_id) {
        DialogWaitingInviteResult f = new DialogWaitingInviteResult();
        Bundle args = new Bundle();
        args.putInt("mp_user_id", mp_user_id);
        args.putInt("game_id", game_id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mp_user_id = getArguments().getInt("mp_user_id");
        game_id = getArguments().getInt("game_id");

        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_waiting_invite_result, container, false);

        btnCancelAndCounter = (Button) v.findViewById(R.id.imgCloseDialog);
        btnCancelAndCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dismiss();
            }
        });

        // The long passed here needs an integer placeholder such as %d in cancelInvite.
        btnCancelAndCounter.setText(String.format(Locale.getDefault(), getString(R.string.cancelInvite), TIME_TO_WAIT_INVITE_RESULT));

        m_counterWasCreated = Calendar.getInstance();

        return v;
    }

    /**
     * A tap and the timeout both end here, so either way the server receives the decline (0)
     * before the listener is told and the dialog closes.
     */
    private void Dismiss() {
        // send declining to server
        NetworkRequest networkRequest = new NetworkRequest();
        networkRequest.MPConfirmGameWithUser(mp_user_id, 0, game_id, getActivity(), null, null);

        // notify parent (if want)
        if (onDismiss != null)
            onDismiss.onDismiss();

        dismiss();
    }

    public void setOnDismiss(DialogInviteReceived.OnDismissListener _onDismiss) {
        onDismiss = _onDismiss;
    }

    /**
     * Needs onCreateView to have run first, because it reads the start time and the button.
     * Seconds are truncated: 45.3 s after creation gives 45 and a label of 15. At 60 or more it
     * dismisses and returns true. Any call after that would decline and dismiss once more, so
     * polling should stop once it returns true.
     */
    public boolean CountDown() {
        long time = (Calendar.getInstance().getTimeInMillis()-m_counterWasCreated.getTimeInMillis())/1000;

        btnCancelAndCounter.setText(String.format(Locale.getDefault(),getString(R.string.cancelInvite), TIME_TO_WAIT_INVITE_RESULT-time));

        if (time >= TIME_TO_WAIT_INVITE_RESULT) {
            Dismiss();
        }

        return time >= TIME_TO_WAIT_INVITE_RESULT;
    }

}
