/*
 * An immutable holder that passes the hosting WebViewActivity to a task that runs later.
 */
package ui;

import app.startup.WebViewActivity;

// Carries the activity to TaskRunner kind 5 (an address that the X5 view leaves to another app).
public final class WebViewCallback {

    public final WebViewActivity host;

    public WebViewCallback(WebViewActivity host) {
        this.host = host;
    }
}
