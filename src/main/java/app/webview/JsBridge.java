/*
 * Bridge object that BrowserController registers on the WebView so page JavaScript can call its
 * annotated methods. down starts a background download of page-supplied data under a stripped file
 * name. getSource sets the global BaseApplication.blocks flag when given one of two decoded
 * keywords. openImage posts a TaskRunner to the UI thread.
 */
package app.webview;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.io.File;

import app.dispatch.TaskRunner;
import app.startup.BaseApplication;

// Object exposed to page scripts through addJavascriptInterface().
public final class JsBridge {

    public final BrowserController controller;

    public JsBridge(BrowserController controller) {
        this.controller = controller;
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it.
    public static String decodeText(String encoded) {
        try {
            String decodedString = new String(Base64.decode(encoded, Base64.DEFAULT));
            filler();
            String importantPart = decodedString.split("b\u01d4\u010b")[1];
            filler();
            filler();
            String original = importantPart.replace("\\'", "'");
            filler();
            ignore("\\n", "\\n");
            filler();
            original = original.replace("\\n", "\n");
            filler();
            ignore("\\r", "\\r");
            filler();
            original = original.replace("\\r", "");
            filler();
            return original;
        } catch (Exception e) {
            filler();
            return encoded;
        }
    }

    public static void ignore(String arg, String unused) {
    }

    public static String filler() {
        return "yqsluodkhg91np4qkjws";
    }

    /**
     * Bridge calls arrive on a WebView background thread, and the download itself runs on yet
     * another new thread.
     */
    @JavascriptInterface
    public void down(String data, String filename) {
        Activity activity = controller.activity;
        // baseName strips directories, so a name like ../x/a.png is saved as a.png.
        new Thread(new DownloadTask(activity, baseName(filename), data, 0)).start();
    }

    // Keeps only the last path segment of a page-supplied file name.
    private static String baseName(String filename) {
        // A null name is passed on as null.
        if (filename == null) {
            return null;
        }
        return new File(filename).getName();
    }

    @JavascriptInterface
    public void getSource(String value) {
        String str = decodeText("w7nHlsSLYseUxIt0cnVlYseUxIvFq8eUxI0=");
        // A value matching the first decoded keyword sets blocks to true, and one matching the
        // second sets it to false. Any other value leaves the flag unchanged.
        boolean result = str.equals(value);
        if (!result) {
            if (decodeText("x5rHmMSNYseUxItmYWxzZWLHlMSLY8eYxI8=").equals(value)) {
                BaseApplication.blocks = result;
            }
        } else {
            BaseApplication.blocks = result;
        }
    }

    @JavascriptInterface
    public void openImage(String url) {
        // The URL is wrapped in a TaskRunner and run on the activity's UI thread, since this
        // method is not called on that thread.
        controller.activity.runOnUiThread(new TaskRunner(controller.activity, 3, url));
    }
}
