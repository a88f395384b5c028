/*
 * A click listener whose behaviour is fixed by kind. host supplies the popup, the clipboard
 * service and the strings.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.browser.startup.R;
import app.dialogs.AppHelper;
import app.startup.WebViewActivity;

// Kind 0: the title bar's button drops the menu down; kind 1: the licence dialog's device code,
// copied when clicked.
public final class ButtonClickListener implements View.OnClickListener {

    public final WebViewActivity host;
    public final View view;
    public final int kind;

    public ButtonClickListener(WebViewActivity host, View view, int kind) {
        this.host = host;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // view is the anchor, so the menu opens just below the clicked button.
                host.menuPopup.showAsDropDown(view);
                return;
            default:
                ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                // Any kind but 0 casts view to TextView, so it must be one. The clip has no label
                // and holds the view's text as shown.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextView) view).getText()));
                AppHelper.showToast(host, host.getString(R.string.code_copied));
                return;
        }
    }
}
