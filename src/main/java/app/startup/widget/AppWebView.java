/*
 * A plain subclass of the X5 SDK WebView with only the context constructor.
 */
package app.startup.widget;

import android.content.Context;

// The Tencent X5 engine's web view.
public class AppWebView extends com.tencent.smtt.sdk.WebView {

    public AppWebView(Context context) {
        super(context);
    }
}
