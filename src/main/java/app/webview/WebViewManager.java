/*
 * Sets up an X5 (Tencent) web view for the host activity and drives its loading progress bar. The
 * constructor builds the page client, chrome client and JavaScript bridge around this object. It
 * then restores the saved text zoom from shared preferences and applies script, storage, cache and
 * layout settings. Last, it styles the progress bar and attaches the two clients. animateProgress
 * replaces any running progress animation with a new decelerating one, keeping the latest animator
 * in a field.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import config.AppConfig;
import app.dialogs.AppHelper;
import app.startup.BaseApplication;
import app.startup.PayloadDecoder;
import app.startup.WebViewActivity;
import app.startup.widget.AppWebView;
import app.ui.WebPageClient;

public final class WebViewManager {
    public final WebViewActivity host;

    public final AppWebView webView;

    public final ProgressBar progressBar;

    public View customView;

    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public final Activity activity;

    public View videoContainer;

    public final WebSettings settings;

    public WebViewManager(WebViewActivity host, AppWebView webView, ProgressBar progressBar, Activity activity) {
        // Both clients get this manager before any field is assigned, but they are attached to the
        // view only at the end of the constructor.
        WebPageClient webViewClient = new WebPageClient(1, this);
        BrowserChromeClient2 chromeClient = new BrowserChromeClient2(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();
        JsBridge2 jsBridge = new JsBridge2(this);
        // The bridge's JavaScript name is built at runtime by passing the decodeBase64 result
        // through PayloadDecoder.
        webView.addJavascriptInterface(jsBridge, PayloadDecoder.decodePayload(decodeBase64("")));
        // 内置交互接口
        settings.setBlockNetworkImage(false);
        // BaseApplication.instance must already be set when a manager is built, or construction
        // stops with IllegalStateException.
        Context ctx = BaseApplication.instance;
        if (ctx == null) {
            throw new IllegalStateException();
        }
        // The zoom already in AppHelper is only the default, used when the preferences hold no
        // stored value.
        int savedZoom = AppHelper.textZoom;
        SharedPreferences preferences = AppHelper.prefs;
        if (preferences == null) {
            // AppHelper.prefs is created lazily and shared, in multi-process mode.
            AppHelper.prefs = ctx.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences storedPreferences = AppHelper.prefs;
        // Fall back to 100% text zoom when the stored value is too small
        if ((AppHelper.textZoom = storedPreferences.getInt("", savedZoom)) < 50) {
            AppHelper.textZoom = 100;
            Context appContext = BaseApplication.instance;
            if (appContext == null) {
                throw new IllegalStateException();
            }
            int zoom = AppHelper.textZoom;
            if (AppHelper.prefs == null) {
                AppHelper.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppHelper.prefs.edit().putInt("", zoom).commit();
        }
        // The zoom is applied only after the check above, so it is never below 50.
        settings.setTextZoom(AppHelper.textZoom);
        {
            WebSettings s = webView.getSettings();
            s.setJavaScriptEnabled(true);
            // 完全支持JavaScript模式
            s.setJavaScriptCanOpenWindowsAutomatically(true);
            // 支持JS弹出窗口
            s.setAllowFileAccess(true);
            // 允许webview启用文件访问
            s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Page zoom and its controls are turned off, so textZoom is the only size control
            // left.
            s.setSupportZoom(false);
            s.setBuiltInZoomControls(false);
            s.setDisplayZoomControls(false);

            s.setUseWideViewPort(true);
            s.setSupportMultipleWindows(false);
            s.setLoadWithOverviewMode(true);
            s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            String ua = AppConfig.userAgent;
            // An empty configured user agent keeps the engine's default string.
            if (!"".equals(ua)) {
                s.setUserAgentString(AppConfig.userAgent);
            }
            // The same flag controls both the cache mode here and the app cache switch below.
            if (AppConfig.useDefaultCache) {
                s.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            s.setDatabaseEnabled(true);
            s.setDomStorageEnabled(true);
            s.setGeolocationEnabled(true);
            s.setPluginState(WebSettings.PluginState.ON_DEMAND);
            s.setAppCacheEnabled(AppConfig.useDefaultCache);
            s.setAppCacheMaxSize(Long.MAX_VALUE);
            // getDir creates the app cache and database folders under the app's private storage if
            // they do not exist.
            Context applicationContext = webView.getContext().getApplicationContext();
            s.setAppCachePath(applicationContext
                    .getDir(PayloadDecoder.decodePayload(decodeBase64("")), Context.MODE_MULTI_PROCESS).getPath());
            Context context = webView.getContext();
            s.setDatabasePath(context
                    .getDir(PayloadDecoder.decodePayload(decodeBase64("")), Context.MODE_MULTI_PROCESS).getPath());
            s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            s.setLoadsImagesAutomatically(true);
            s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // The extension is present only when the X5 kernel is in use. Its misc-method name and
        // Bundle keys are also built at runtime.
        if (webView.getX5WebViewExtension() != null) {
            final Bundle data = new Bundle();
            data.putBoolean(PayloadDecoder.decodePayload(decodeBase64("")), true);
            data.putBoolean(PayloadDecoder.decodePayload(decodeBase64("")), false);
            data.putInt(PayloadDecoder.decodePayload(decodeBase64("")), 1);
            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            extension.invokeMiscMethod(
                    PayloadDecoder.decodePayload(decodeBase64("")), data);
        }

        // The extension is fetched and null-checked again on its own, so scrollbar fading is off
        // whenever it exists.
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }

        // 综合设置
        {
            webView.setEnabled(true);
            webView.requestFocus();
            webView.requestFocus(View.FOCUS_DOWN);

            webView.requestFocusFromTouch();
        }

        {
            // A maximum of 100 makes progress values percentages. The secondary progress is reset
            // along with the main value.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setBackgroundColor(Color.rgb(0x56, 0x92, 0xa5));
            // Negative side padding lets the bar reach slightly past its horizontal bounds.
            progressBar.setPadding(-5, 0, -5, 0);
            progressBar.setSecondaryProgress(0);
        }

        {
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);
        }
    }

    // Intentionally does nothing.
    public static void stubCall(String dummyKey, String dummyValue) {
    }

    public static String emptyString() {
        return "";
    }

    // Decodes a Base64 payload, takes its second segment and unescapes it; returns the input on failure.
    public static String decodeBase64(String encoded) {
        String group;
        try {
            // The decoded bytes become text in the platform's default charset.
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            // With fewer than two segments, index 1 throws. The catch below then returns the input
            // unchanged, as it does for invalid Base64.
            group = decoded.split(emptyString())[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        emptyString();
        stubCall("\\'", "\\'");
        emptyString();
        // Escaped single quotes are turned back into plain quotes.
        group = group.replace("\\'", "'");
        emptyString();
        stubCall("", "");
        emptyString();
        stubCall("\n", "\n");
        group = group.replace("", "\n");
        emptyString();
        stubCall("", "");
        emptyString();
        group = group.replace("", "");
        emptyString();
        return group;
    }

    public int currentProgress = 0;

    /**
     * Holds the most recent animator so that the next call can stop it.
     */
    public ValueAnimator progressAnimator;

    public final void animateProgress(int fromProgress, int toProgress, int animationDuration) {

        // Update listeners are removed before cancel, so the stopped animator pushes no more
        // values. cancel still calls its AnimatorListener callbacks, including the cleanup
        // listener.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        // For example, ofInt(20, 100) with a duration of 500 produces integers from 20 to 100 over
        // 500 ms.
        progressAnimator = ValueAnimator.ofInt(fromProgress, toProgress);

        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new AnimatorCleanupListener(1, this));

        progressAnimator.setDuration(animationDuration);
        // Decelerate makes the bar move quickly at first and slow down near the target value.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
