/*
 * Sets up a host's WebView for browsing. It attaches a JsBridge under a decoded interface name,
 * applies the stored text zoom, and sets JavaScript, storage, cache, zoom and mixed-content
 * options. It then styles the progress bar and installs a ScriptedWebViewClient and a
 * BrowserChromeClient, both of which receive this controller and share its public fields.
 * animateProgress drives the bar through a ValueAnimator whose listeners write back into
 * progressBar and progress.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.dialogs.AppHelper;
import app.startup.BaseApplication;
import app.startup.PayloadDecoder;
import app.startup.WebViewActivity;
import app.startup.web.AppWebView;
import app.ui.ScriptedWebViewClient;
import config.AppConfig;

public final class BrowserController {

    public final Activity activity;
    public final ProgressBar progressBar;
    public final WebSettings webSettings;
    public final WebViewActivity host;
    /**
     * Replaced by each animateProgress call; its listeners are cleared when its animation ends.
     */
    public ValueAnimator progressAnimator;
    public final AppWebView webView;
    public View customView;
    public View fullscreenView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Last animated value written by ProgressUpdateListener, kept equal to what the bar shows.
     */
    public int progress = 0;

    public BrowserController(WebViewActivity host, AppWebView webView,
                              ProgressBar progressBar, Activity activity) {
        // Both clients get this controller before any field is assigned, so their constructors see
        // the fields still unset. The clients are installed on the view only at the end of the
        // constructor.
        ScriptedWebViewClient webViewClient = new ScriptedWebViewClient(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);

        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;

        webSettings = webView.getSettings();
        JsBridge bridge = new JsBridge(this);
        // The bridge is exposed under a decoded name, and page scripts call JsBridge methods
        // through that name.
        webView.addJavascriptInterface(bridge, PayloadDecoder.decodePayload(decodeText("")));
        webSettings.setBlockNetworkImage(false);
        // The application singleton must exist before shared preferences can be opened.
        if (BaseApplication.instance == null) {
            throw new IllegalStateException();
        }
        // The current static zoom serves as the default when no zoom is stored.
        int fontSize = AppHelper.textZoom;
        SharedPreferences prefs = AppHelper.prefs;
        // AppHelper.prefs is opened lazily, and both places that read it repeat this check first.
        if (prefs == null) {
            AppHelper.prefs = BaseApplication.instance.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs2 = AppHelper.prefs;
        AppHelper.textZoom = prefs2.getInt("", fontSize);
        // A stored zoom below 50 is reset to 100 and written back synchronously with commit. For
        // example, a stored 30 ends as 100 in both AppHelper.textZoom and the preferences.
        if (AppHelper.textZoom < 50) {
            AppHelper.textZoom = 100;
            if (BaseApplication.instance == null) {
                throw new IllegalStateException();
            }
            int size = AppHelper.textZoom;
            if (AppHelper.prefs == null) {
                AppHelper.prefs = BaseApplication.instance.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppHelper.prefs.edit().putInt("", size).commit();
        }
        webSettings.setTextZoom(AppHelper.textZoom);
        // This is the same settings object as webSettings, fetched again.
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setSupportMultipleWindows(false);
        s.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        // An empty configured user agent leaves the WebView default in place.
        if (!"".equals(userAgent)) {
            s.setUserAgentString(AppConfig.userAgent);
        }
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // LOAD_DEFAULT lets HTTP cache headers decide; otherwise every load bypasses the cache.
        if (AppConfig.useDefaultCache) {
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        // getDir creates the private directory if it is missing; the returned path is discarded.
        applicationContext.getDir(PayloadDecoder.decodePayload(decodeText("")), Context.MODE_MULTI_PROCESS).getPath();
        Context context = webView.getContext();
        // The database path points at a directory obtained the same way, but from the view's own
        // context.
        s.setDatabasePath(context.getDir(PayloadDecoder.decodePayload(decodeText("")), Context.MODE_MULTI_PROCESS).getPath());
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        s.setLoadsImagesAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // Clients are installed last, after every setting above has been applied.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it.
    public static String decodeText(String encoded) {
        try {
            String decodedString = new String(Base64.decode(encoded, Base64.DEFAULT));
            // filler and ignore do nothing useful, so these calls never change the result.
            filler();
            ignore("", "");
            String importantPart = decodedString.split("")[1];
            filler();
            filler();
            String original = importantPart.replace("\\'", "'");
            filler();
            ignore("", "");
            filler();
            original = original.replace("", "\n");
            filler();
            ignore("", "");
            filler();
            ignore("", "");
            original = original.replace("", "");
            filler();
            return original;
        } catch (Exception e) {
            filler();
            return encoded;
        }
    }

    /**
     * No-op; both arguments are ignored.
     */
    public static void ignore(String element1, String element2) {
    }

    /**
     * Returns an empty string that every caller discards.
     */
    public static String filler() {
        return "";
    }

    // Animates the page-load progress bar from fromValue to toValue over
    // durationMs with a decelerate curve; cancels any running animation first.
    public final void animateProgress(int fromValue, int toValue, int durationMs) {
        // Update listeners are removed before cancel so the old animation stops writing to the
        // bar. The cancel then ends that animation, which triggers AnimatorCleanupListener to
        // clear the rest.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // A fresh animator is built on every call. For example, animateProgress(20, 100, 500)
        // eases from 20 to 100 over 500 ms, moving fast at first and slowing near 100.
        progressAnimator = ValueAnimator.ofInt(fromValue, toValue);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        // Kind 0 makes both listeners treat this object as a BrowserController.
        progressAnimator.addListener(new AnimatorCleanupListener(0, this));
        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

}
