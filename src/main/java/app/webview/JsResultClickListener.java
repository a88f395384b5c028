/*
 * Dialog button listener that settles a pending JavaScript dialog: kinds 0 and 2 cancel the
 * JsResult, while kind 1 and every other kind confirm it.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// Cancels or confirms a pending JavaScript dialog result.
public final class JsResultClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final JsResult result;

    public JsResultClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    /**
     * Either call releases the page script that is waiting on the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // A null result is skipped, so the click leaves the page untouched.
                if (result != null) {
                    result.cancel();
                }
                break;
            case 1:
                if (result != null) {
                    result.confirm();
                }
                break;
            case 2:
                if (result != null) {
                    result.cancel();
                }
                break;
            default:
                if (result != null) {
                    result.confirm();
                }
                break;
        }
    }
}
