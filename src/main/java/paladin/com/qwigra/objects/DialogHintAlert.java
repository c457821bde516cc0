/*
 * Shows a title-less alert that either offers a hint or reports that no questions are left, and
 * reports acceptance through OnAcceptListener. Mode, caption and listener are plain fields set
 * through setters. They must be set before the view is created, and they are not kept if the
 * system recreates the fragment.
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

public class DialogHintAlert extends DialogFragment {

    public static final String DIALOG_NAME = "DialogHintAlert";
    public static final int MODE_ALERT = 0;
    public static final int MODE_NO_QUESTION = 1;

    public interface OnAcceptListener {
        public void onAccept();
    }

    private OnAcceptListener m_onAccept = null;

    private TextView m_captionView;
    private String m_caption = null;

    private int m_mode = MODE_ALERT;

    public static DialogHintAlert newInstance() {
        return new DialogHintAlert();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;

        // MODE_NO_QUESTION picks its own layout; any other value, including MODE_ALERT, uses the
        // hint layout.
        if (m_mode == MODE_NO_QUESTION)
            v = inflater.inflate(R.layout.fragment_no_questions_available_alert, container, false);
        else
            v = inflater.inflate(R.layout.fragment_hint_alert, container, false);

        // View close button
        View button = v.findViewById(R.id.imgCloseDialog);
        // The null check lets a layout that has no close icon inflate without failing on the
        // listener call.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dismiss();
                }
            });
        }

        m_captionView = (TextView) v.findViewById(R.id.txt_hint_alert_caption);
        // With no caption set, the caption view keeps the text and visibility the layout gives it;
        // setting a caption also forces it visible.
        if (m_caption != null) {
            m_captionView.setText(m_caption);
            m_captionView.setVisibility(View.VISIBLE);
        }

        Button btnUse = (Button) v.findViewById(R.id.btnUse);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then calls the accept listener, so the listener runs after
                // the dialog has started closing.
                Dismiss();
                if (m_onAccept != null)
                    m_onAccept.onAccept();
            }
        });

        return v;
    }

    public void setOnAccept(OnAcceptListener onAccept) {
        m_onAccept = onAccept;
    }

    private void Dismiss() {
        dismiss();
    }

    public void setMode(int mode) {
        m_mode = mode;
    }

    public void setCaption(String caption) {
        m_caption = caption;
    }

}
