/*
 * The X5 counterpart of ScriptedWebViewClient: the same progress animation and the same split
 * between web and other addresses. It uses WebViewManager's currentProgress and a WebViewCallback
 * action.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.URLUtil;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.dispatch.TaskRunner;
import app.webview.WebViewManager;
import ui.WebViewCallback;

// The X5 web view's client: page start and finish drive the progress bar; a web address loads in
// the view, any other goes to another app (TaskRunner kind 5).
public final class WebPageClient extends WebViewClient {

    public final int kind;
    public final WebViewManager controller;

    public WebPageClient(int kind, WebViewManager controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        controller.progressBar.setVisibility(View.VISIBLE);
        controller.animateProgress(0, 95, 2000);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Animates from the value the start animation has reached up to 100.
        controller.animateProgress(controller.currentProgress, 100, 300);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web addresses load in this view, and any other is posted to the host's handler as
        // TaskRunner kind 5. Returning true in both cases stops the X5 view's own loading.
        if (URLUtil.isNetworkUrl(url)) {
            view.loadUrl(url);
        } else {
            controller.host.handler.post(new TaskRunner(new WebViewCallback(controller.host), 5, url));
        }
        return true;
    }
}
