/*
 * One listener per dialog, its kind fixed at construction. onClick branches on kind, and onCancel
 * always answers the upload with null.
 */
package app.ui;

import android.content.DialogInterface;

import app.startup.WebViewActivity;

// Dialog answers that act on the activity. Kind 0: the file chooser's choices (a cancel hands the
// waiting upload callback null); kind 4: leaves the app.
public final class ActivityActionListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    public final WebViewActivity host;
    public final int kind;

    public ActivityActionListener(WebViewActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Items report their index, 0 or more. The cancel button reports a negative
                // constant, so it lands in the else branch.
                if (which >= 0) {
                    host.pickContent(which);
                } else {
                    host.deliverUpload(null);
                }
                return;
            // Every kind other than 0 closes the dialog and finishes the activity.
            default:
                dialog.dismiss();
                host.finish();
                return;
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        host.deliverUpload(null);
    }
}
