/*
 * Every button wired to this listener just dismisses its dialog. kind is stored but doesn't change
 * what a click does.
 */
package app.ui;

import android.content.DialogInterface;

// The button that only closes its dialog (kind 4: geolocation prompt, 5: saved-file dialog).
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
