/*
 * Test helpers that build the launcher activity for a chosen engine, find the WebView that shows
 * the page on either engine, and long-press an image through the listener the activity set. view
 * and longPress read the controller or manager created by start, so start must come first.
 */
package app.startup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.dialogs.AppHelper;
import config.AppConfig;

// Starts the launcher activity as the app is started, with the app's static state set afresh.
public final class Screens {

    public static WebViewActivity start(boolean x5, String address) {
        // Static fields outlive each test's activity, so they are cleared to fresh-launch values
        // here. AppConfig.license is left as it is, so tests that change it restore it themselves.
        AppHelper.prefs = null;
        AppHelper.toast = null;
        AppHelper.textZoom = 100;
        AppConfig.useX5 = x5;
        AppConfig.blockCustomView = false;
        AppConfig.showPopup = true;
        AppConfig.setting = "";
        AppConfig.fullscreen = false;
        AppConfig.longClickEnabled = true;
        // The launch intent comes from the package manager, so the activity starts with the MAIN
        // action and LAUNCHER category, as the launcher would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.browser.startup");
        // A null address leaves the Intent without data.
        if (address != null) {
            launch.setData(Uri.parse(address));
        }
        // setup runs create, start, resume and visible, so any dialog shown during start-up
        // already exists when this returns.
        return Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
    }

    // The system view that shows the page: the controller's, or the one inside X5.
    public static WebView view(WebViewActivity a) {
        // A non-null webViewManager means the X5 path. Its getView result is cast to the platform
        // WebView so that Robolectric's shadow applies.
        return a.webViewManager != null ? (WebView) a.webViewManager.webView.getView() : a.browserController.webView;
    }

    // Long-presses an image at url through the listener that the activity set; the menu shown, or null.
    public static AlertDialog longPress(WebViewActivity a, String url) {
        WebView view = view(a);
        ShadowWebView shadow = shadowOf(view);
        // The faked hit test makes the listener see an image at url without a rendered page.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        // Resetting first means that a null latest dialog shows this press opened no menu.
        ShadowAlertDialog.reset();
        // The listener must report the press as consumed, even when it opens nothing.
        assertTrue(shadow.getOnLongClickListener().onLongClick(view));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
