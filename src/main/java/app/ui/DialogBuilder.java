/*
 * Holds dialog settings in public fields and passes them on only in show. show copies each field
 * into an alert.DialogBuilder's params and shows the dialog it creates.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import dialogs.DialogParams;

// A two-button message dialog: fill the fields, then show().
public final class DialogBuilder {

    public final Activity activity;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new dialog from the current fields; changing a field later doesn't affect
     * a dialog already shown.
     */
    public void show() {
        alert.DialogBuilder builder = new alert.DialogBuilder(activity);
        DialogParams p = builder.params;
        p.title = title;
        p.message = message;
        p.positiveButtonText = positiveText;
        p.positiveButtonListener = positiveListener;
        p.negativeButtonText = negativeText;
        p.negativeButtonListener = negativeListener;
        builder.create().show();
    }
}
