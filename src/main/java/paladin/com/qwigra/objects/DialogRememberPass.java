/*
 * Shows a title-less dialog that asks for an email and sends a password-reminder request for it.
 * Both buttons close the dialog through Dismiss, which first notifies the optional dismiss
 * listener.
 */
package paladin.com.qwigra.objects;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import paladin.com.qwigra.R;
import paladin.com.qwigra.net.NetworkRequest;

public class DialogRememberPass extends DialogFragment {

    private DialogInviteReceived.OnDismissListener onDismiss;

    public static final String DIALOG_NAME = "dialogRememberPass";

    public static DialogRememberPass newInstance() {
        return new DialogRememberPass();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // btnRememberExit only closes the dialog; btnRemember sends the request and then closes
        // it.
        final View v = inflater.inflate(R.layout.fragment_remember_password, container, false);

        Button btnExit = (Button) v.findViewById(R.id.btnRememberExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dismiss();
            }
        });
        Button btnRemember = (Button) v.findViewById(R.id.btnRemember);

        final TextView email = (TextView) v.findViewById(R.id.txtRememberEmail);

        btnRemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkRequest request = new NetworkRequest();
                // The email text is sent exactly as typed, with no checks. The dialog closes right
                // after the request is issued, without waiting for its result, so any outcome must
                // be reported by the request code itself.
                request.DoRememberPass(email.getText().toString(), getActivity());
                Dismiss();
            }
        });

        return v;
    }

    private void Dismiss() {
        // notify parent (if want)
        if (onDismiss != null)
            onDismiss.onDismiss();
        dismiss();
    }

}
