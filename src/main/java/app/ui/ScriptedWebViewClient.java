/*
 * Shows and animates the controller's progress bar as pages load, and decides where each
 * navigation goes. Both shouldOverrideUrlLoading forms end in the String one.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import action.KindedAction;
import app.dispatch.TaskRunner;
import app.webview.BrowserController;

// The system web view's client: page start and finish drive the progress bar; a web address loads
// in the view, any other goes to another app (TaskRunner kind 4).
public final class ScriptedWebViewClient extends WebViewClient {

    public final int kind;
    public final BrowserController controller;

    public ScriptedWebViewClient(int kind, BrowserController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        controller.progressBar.setVisibility(View.VISIBLE);
        // Stops short of 100, so onPageFinished can finish the bar from wherever it has got to.
        controller.animateProgress(0, 95, 2000);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        controller.animateProgress(controller.progress, 100, 300);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request form only forwards the address, so both call forms decide the same way.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http and https addresses load in this view. Anything else, e.g. tel:123, is posted to
        // the host's handler. true is returned either way, since this code has already loaded the
        // page or handed it off.
        if (URLUtil.isNetworkUrl(url)) {
            view.loadUrl(url);
        } else {
            controller.host.handler.post(new TaskRunner(new KindedAction(4, controller.host), 4, url));
        }
        return true;
    }
}
