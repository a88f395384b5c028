/*
 * A plain subclass of the platform WebView with only the context constructor.
 */
package app.startup.web;

import android.content.Context;

// The system engine's web view.
public class AppWebView extends android.webkit.WebView {

    public AppWebView(Context context) {
        super(context);
    }
}
