/*
 * show() is the only way to get one. It builds the dialog and its layout, attaches the cancel
 * listener, shows it, and returns it so the caller can dismiss it when the request ends.
 */
package paladin.com.qwigra.objects;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog with a spinner and a message, shown while a request runs.
 */
public class ProgressHUD extends Dialog {

    private ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // Must come before setContentView, or Android throws when the feature is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels; at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(indeterminate);
        layout.addView(progress);
        TextView text = new TextView(context);
        text.setText(message);
        // Left padding only, which separates the message from the spinner.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Called only when the dialog is cancelled, for example by back when cancelable is true,
        // and not on a plain dismiss.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
