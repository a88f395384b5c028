/*
 * Wraps an activity and a text so that a toast can be shown later from a Runnable, for example one
 * posted to the UI thread. The kind is stored with them.
 */
package toast;

import android.app.Activity;

import app.dialogs.AppHelper;

// Shows a toast when run on the UI thread (AppHelper.showOnUiThread posts it as kind 1).
public final class ToastRunnable implements Runnable {

    public final int kind;
    public final Activity activity;
    public final String text;

    public ToastRunnable(Activity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        AppHelper.showToast(activity, text);
    }
}
