/*
 * Shows a theme's info text in a title-less dialog built from the game rules layout; the close
 * image dismisses it, calling an optional dismiss listener first.
 */
package paladin.com.qwigra.intellectus;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import paladin.com.qwigra.R;
import paladin.com.qwigra.objects.DialogInviteReceived;

public class DialogIntThemeInfo extends DialogFragment {
	String Theme_Info = "";

	/**
	 * The text travels in the arguments bundle, so it survives the fragment being recreated, and
	 * onCreate reads it back.
	 */
	public static DialogIntThemeInfo newInstance(String theme_info) {
		DialogIntThemeInfo f = new DialogIntThemeInfo();
		Bundle args = new Bundle();
		args.putString("theme_info", theme_info);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Theme_Info = getArguments().getString("theme_info");
		// Theme 0 keeps the default dialog theme for the no-title style.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_game_rules, container,
				false);
		ImageView button = (ImageView) v.findViewById(R.id.imgCloseDialog);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dismiss();
			}
		});

		TextView rules = (TextView) v.findViewById(R.id.txtFragmentGameRules);
		// trim drops surrounding whitespace from the server text.
		rules.setText(Theme_Info.trim());
		return v;
	}

	/**
	 * Calls the listener before closing, and only if setOnDismiss supplied one; closing by back
	 * press or an outside touch skips it.
	 */
	private void Dismiss() {
		if (onDismiss != null)
			onDismiss.onDismiss();
		dismiss();
	}

	private DialogInviteReceived.OnDismissListener onDismiss;

	public void setOnDismiss(DialogInviteReceived.OnDismissListener onDismiss) {
		this.onDismiss = onDismiss;
	}

}
