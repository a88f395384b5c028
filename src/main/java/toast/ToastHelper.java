/*
 * A one-method pass-through that shows a toast through AppHelper.showToast with the given context
 * and text.
 */
package toast;

import android.content.Context;

import app.dialogs.AppHelper;

public final class ToastHelper {

    public static void showToast(Context context, String text) {
        AppHelper.showToast(context, text);
    }
}
