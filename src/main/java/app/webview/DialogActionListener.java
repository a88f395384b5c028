/*
 * One dialog click listener whose action is chosen by kind, with two untyped payload fields cast
 * differently per case. Kind 0 grants a geolocation request, and kind 1 hands a URL to the
 * UpdateChecker's activity. Kind 2 starts an activity with an intent built from a decoded action
 * and the parsed URL. Any other kind may start a download for a long-pressed hit-test target. The
 * two constructors differ only in parameter order.
 */
package app.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.dialogs.DownloadTask;
import app.dialogs.UpdateChecker;
import app.dialogs.WebLongClickListener;
import app.startup.PayloadDecoder;
import app.startup.WebViewActivity;

// Dialog button handler; the action depends on kind.
public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object first;
    public final Object second;

    /**
     * first and second must match the casts onClick makes for the chosen kind, or a click throws
     * ClassCastException.
     */
    public DialogActionListener(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * This overload takes a String first and stores the same three fields as the other
     * constructor.
     */
    public DialogActionListener(Object second, String first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    public static void ignore(String element1, String element2) {
    }

    /**
     * Returns a constant that every caller ignores.
     */
    public static String spacer() {
        return "nsxjfmgw2n58lts6b08j08vl";
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it.
    public static String decodeText(String encoded) {
        try {
            String decodedString = new String(Base64.decode(encoded, Base64.DEFAULT));
            spacer();
            // Decoded text without this separator fails on index 1, and the catch below returns
            // the input as is.
            String importantPart = decodedString.split("\u01d6\u00fa\u010b")[1];
            spacer();
            ignore("\\'", "\\'");
            spacer();
            ignore("'", "'");
            String original = importantPart.replace("\\'", "'");
            spacer();
            spacer();
            // Literal backslash-n pairs become newlines and literal backslash-r pairs are dropped;
            // quotes are unescaped before either step.
            original = original.replace("\\n", "\n");
            spacer();
            ignore("\\r", "\\r");
            spacer();
            ignore("", "");
            original = original.replace("\\r", "");
            spacer();
            return original;
        } catch (Exception e) {
            spacer();
            return encoded;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            // grant geolocation access to the origin
            case 0: {
                String origin = (String) first;
                ((GeolocationPermissionsCallback) second).invoke(origin, true, true);
                break;
            }
            case 1: {
                WebViewActivity context = ((UpdateChecker) second).context;
                // The activity handles the URL, passing itself as the context argument.
                context.handleUrl(context, (String) first);
                break;
            }
            case 2: {
                String url = (String) first;
                Uri uri = Uri.parse(url);
                // The intent action is a decoded constant; the activity held in second starts the
                // intent, then the dialog is dismissed.
                Intent intent = new Intent(PayloadDecoder.decodePayload(
                        decodeText("w7plxIvHlsO6xIt3N25IbHNTSlptTEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1V1NVVlhabUxFZzhlWXhhdkVpUT09x5bDusSLYseUxI0=")), uri);
                ((WebViewActivity) second).startActivity(intent);
                dialog.dismiss();
                break;
            }
            // items below 3 start a download of the hit-test target
            default: {
                String extra = ((WebView.HitTestResult) second).getExtra();
                // which is the chosen item index and is also passed to DownloadTask with the
                // hit-test extra. The download runs on a new thread.
                if (which < 3) {
                    Activity activity = ((WebLongClickListener) first).activity;
                    new Thread(new DownloadTask(extra, activity, which, 0)).start();
                }
                // cancel rather than dismiss, so any cancel listener on the dialog also runs.
                dialog.cancel();
                break;
            }
        }
    }
}
