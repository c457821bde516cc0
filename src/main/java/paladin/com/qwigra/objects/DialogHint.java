/*
 * Shows a title-less dialog with a free hint text and reuses the game-rules layout. The text
 * travels in the fragment arguments from newInstance to onCreate, and the close icon only
 * dismisses, with no listener.
 */
package paladin.com.qwigra.objects;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import paladin.com.qwigra.R;

public class DialogHint extends DialogFragment {

    public static final String DIALOG_NAME = "DialogHint";

    String hintText;

    /**
     * hint must not be null, because onCreateView calls trim on it.
     */
    public static DialogHint newInstance(String hint) {
        DialogHint f = new DialogHint();

        Bundle args = new Bundle();
        args.putString("hintText", hint);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hintText = getArguments().getString("hintText");

        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Same layout as the rules dialog, so the close icon keeps the layout's default drawable
        // and the rules text view holds the hint.
        final View v = inflater.inflate(R.layout.fragment_game_rules, container, false);

        final ImageView button = (ImageView) v.findViewById(R.id.imgCloseDialog);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView rules = (TextView) v.findViewById(R.id.txtFragmentGameRules);
        rules.setText(hintText.trim());

        return v;
    }

}
