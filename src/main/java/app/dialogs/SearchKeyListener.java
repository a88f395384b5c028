/*
 * Consumes back and search key events by returning true for them and lets every other key through.
 * kind doesn't change that.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Kind 1: keeps the back and search keys from closing the licence dialog.
public final class SearchKeyListener implements DialogInterface.OnKeyListener {

    public final int kind;

    public SearchKeyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
