/*
 * Exercises both browser engines' chrome and page clients against a started WebViewActivity, once
 * for the system WebView and once for x5. Each test builds a screen with Screens.start, calls the
 * client callbacks by hand, and then checks the views, dialogs and controller fields they change.
 * The system clients are reached through Robolectric's WebView shadow, while the x5 ones come
 * straight from webViewManager.webView. Main-looper work such as animators and delayed hides runs
 * only through idle. During the full-screen checks the test instance subscribes to EventBus and
 * collects ValueHolder values in events.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.startup.R;
import app.dialogs.ValueHolder;
import app.startup.BaseApplication;
import app.startup.Screens;
import app.startup.WebViewActivity;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Public so that EventBus can call onEvent on this instance while it is registered. Values are
     * added in the order they are posted.
     */
    public final List<Integer> events = new ArrayList<>();
    /**
     * Names of custom views whose hide callback has fired, in the order they fired.
     */
    private final List<String> hidden = new ArrayList<>();

    @Subscribe
    public void onEvent(ValueHolder holder) {
        events.add(holder.value);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static WebView systemView(WebViewActivity a) {
        return a.browserController.webView;
    }

    // The answer that a JavaScript dialog's button gives, with its title and message checked.
    private static Boolean answerSystem(WebViewActivity a, boolean confirm, int button) {
        // The client is cast to the app's class so its onJs methods can be called directly. done
        // flips when the JsResult reports back.
        BrowserChromeClient client = (BrowserChromeClient) shadowOf(systemView(a)).getWebChromeClient();
        boolean[] done = new boolean[1];
        JsResult result = new JsResult(r -> done[0] = true);
        if (confirm) {
            client.onJsConfirm(systemView(a), "", "sure?", result);
        } else {
            client.onJsAlert(systemView(a), "", "sure?", result);
        }
        // click returns false when the showing dialog is not the expected one. The method then
        // answers null, which makes the caller's assertion fail.
        if (!click(a, confirm ? R.string.msg_confirm : R.string.msg_alert, button)) {
            return null;
        }
        // Robolectric's JsResult keeps a cancel to itself.
        return shadowOf(result).wasCancelled() ? Boolean.FALSE : done[0] ? result.getResult() : null;
    }

    private static Boolean answerX5(WebViewActivity a, boolean confirm, int button) {
        BrowserChromeClient2 client = (BrowserChromeClient2) a.webViewManager.webView.getWebChromeClient();
        Boolean[] answer = new Boolean[1];
        // The x5 JsResult is implemented in place, recording true on confirm and false on cancel.
        // It stays null if neither is called.
        com.tencent.smtt.export.external.interfaces.JsResult result = new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() { answer[0] = false; }
            public void confirm() { answer[0] = true; }
        };
        if (confirm) {
            client.onJsConfirm(a.webViewManager.webView, "", "sure?", result);
        } else {
            client.onJsAlert(a.webViewManager.webView, "", "sure?", result);
        }
        return click(a, confirm ? R.string.msg_confirm : R.string.msg_alert, button) ? answer[0] : null;
    }

    /**
     * Takes the latest AlertDialog and checks that it is showing, with the given title and the
     * message "sure?". It then clicks the button in any case and idles 10 ms so the click's
     * effects run before the answer is read.
     */
    private static boolean click(WebViewActivity a, int title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean shown = dialog.isShowing() && a.getString(title).equals(shadowOf(dialog).getTitle().toString())
                && "sure?".equals(shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle(10);
        return shown;
    }

    @Test
    public void javaScriptDialogsConfirmWithOkAndCancelWithCancel() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity a = Screens.start(x5, "https://a.example/");
            for (boolean confirm : new boolean[]{false, true}) {
                // On both engines, for alerts and confirms alike, the positive button confirms and
                // the negative button cancels. All four dialogs reuse the same screen.
                assertEquals(Boolean.TRUE, x5 ? answerX5(a, confirm, DialogInterface.BUTTON_POSITIVE) : answerSystem(a, confirm, DialogInterface.BUTTON_POSITIVE));
                assertEquals(Boolean.FALSE, x5 ? answerX5(a, confirm, DialogInterface.BUTTON_NEGATIVE) : answerSystem(a, confirm, DialogInterface.BUTTON_NEGATIVE));
            }
        }
    }

    // Sets the controller's progress, then reports the engine's; answers the bar's animator.
    private static ValueAnimator progress(WebViewActivity a, boolean x5, int current, int value) {
        if (x5) {
            // The stored progress is the value the callback starts from, so it is written before
            // the engine's report arrives.
            a.webViewManager.currentProgress = current;
            a.webViewManager.webView.getWebChromeClient().onProgressChanged(a.webViewManager.webView, value);
            return a.webViewManager.progressAnimator;
        }
        a.browserController.progress = current;
        shadowOf(systemView(a)).getWebChromeClient().onProgressChanged(systemView(a), value);
        return a.browserController.progressAnimator;
    }

    @Test
    public void progressAndTitleReachTheScreen() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity a = Screens.start(x5, "https://a.example/");
            ProgressBar bar = x5 ? a.webViewManager.progressBar : a.browserController.progressBar;
            View view = x5 ? a.webViewManager.webView : systemView(a);
            // The bar is shown and the page hidden first, so both transitions can be observed.
            bar.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            // From a stored 90, a report of 30 keeps the bar up, and a report of 50 produces no
            // finish animator and keeps the page hidden.
            progress(a, x5, 90, 30);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertNull("no finish from below 95", progress(a, x5, 90, 50));
            assertEquals(View.GONE, view.getVisibility());
            // A stored 95 finishes even though the engine reports 60: the bar hides, the page
            // shows, and the returned animator brings the bar to 100 within 500 ms.
            ValueAnimator animator = progress(a, x5, 95, 60);
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(View.VISIBLE, view.getVisibility());
            idle(500);
            assertEquals(100, bar.getProgress());
            assertEquals(100, x5 ? a.webViewManager.currentProgress : a.browserController.progress);
            // Null here means no listeners remain, so the finish animator has removed its own.
            assertNull(animator.getListeners());
            if (x5) {
                a.webViewManager.webView.getWebChromeClient().onReceivedTitle(a.webViewManager.webView, "Page one");
            } else {
                shadowOf(systemView(a)).getWebChromeClient().onReceivedTitle(systemView(a), "Page one");
            }
            // The title callback writes straight into the activity's title view.
            assertEquals("Page one", a.titleView.getText().toString());
        }
    }

    @Test
    public void webViewClientsDriveTheBarAndLoadWebAddresses() {
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity a = Screens.start(x5, "https://a.example/");
            ProgressBar bar = x5 ? a.webViewManager.progressBar : a.browserController.progressBar;
            // The bar is hidden first, so onPageStarted must be what shows it.
            bar.setVisibility(View.GONE);
            // Only the chosen engine's client is fetched. The other variable stays null and is
            // never used.
            com.tencent.smtt.sdk.WebViewClient tbs = x5 ? a.webViewManager.webView.getWebViewClient() : null;
            android.webkit.WebViewClient system = x5 ? null : shadowOf(systemView(a)).getWebViewClient();
            if (x5) {
                tbs.onPageStarted(a.webViewManager.webView, "https://b.example/", null);
            } else {
                system.onPageStarted(systemView(a), "https://b.example/", null);
            }
            assertEquals(View.VISIBLE, bar.getVisibility());
            // After 3 s the simulated progress has climbed to 95 and holds there until the page
            // finishes.
            idle(3000);
            assertEquals(95, x5 ? a.webViewManager.currentProgress : a.browserController.progress);
            if (x5) {
                tbs.onPageFinished(a.webViewManager.webView, "https://b.example/");
                // True means the client handled the address itself. The final getUrl check shows
                // it loaded the new address.
                assertTrue(tbs.shouldOverrideUrlLoading(a.webViewManager.webView, "https://c.example/"));
            } else {
                system.onPageFinished(systemView(a), "https://b.example/");
                assertTrue(system.shouldOverrideUrlLoading(systemView(a), "https://c.example/"));
            }
            // One more second lets the finish animation carry the bar to 100.
            idle(1000);
            assertEquals(100, bar.getProgress());
            assertEquals("https://c.example/", x5 ? a.webViewManager.webView.getUrl() : systemView(a).getUrl());
        }
    }

    // Shows a custom view, refuses a second, then hides the first; answers the loading view twice.
    private void fullScreenVideo(boolean x5) {
        WebViewActivity a = Screens.start(x5, "https://a.example/");
        BrowserChromeClient system = x5 ? null : (BrowserChromeClient) shadowOf(systemView(a)).getWebChromeClient();
        BrowserChromeClient2 tbs = x5 ? (BrowserChromeClient2) a.webViewManager.webView.getWebChromeClient() : null;
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View video = new View(a);
        // Registered only while the two views are shown, so events holds exactly what those two
        // calls posted.
        EventBus.getDefault().register(this);
        // The second view arrives while the first is still shown.
        for (View view : new View[]{video, new View(a)}) {
            String name = view == video ? "first" : "second";
            if (x5) {
                tbs.onShowCustomView(view, () -> hidden.add(name));
            } else {
                system.onShowCustomView(view, () -> hidden.add(name));
            }
        }
        EventBus.getDefault().unregister(this);
        // Each show posted one ValueHolder, and both carried the same value.
        assertEquals(List.of(332341, 332341), events);
        assertTrue(BaseApplication.initialized);
        // The refused second view has its hide callback run at once. The first view stays in the
        // decor view as the controller's customView and opens the menu popup.
        assertEquals(List.of("second"), hidden);
        assertTrue(decor.indexOfChild(video) >= 0);
        assertSame(video, x5 ? a.webViewManager.customView : a.browserController.customView);
        assertTrue(a.menuPopup.isShowing());
        if (x5) {
            // Hiding runs the first view's callback and removes it from the decor view. It also
            // shows the page again, clears FLAG_FULLSCREEN and leaves a requested orientation
            // other than -1.
            tbs.onHideCustomView();
        } else {
            system.onHideCustomView();
        }
        assertEquals(List.of("second", "first"), hidden);
        assertEquals(-1, decor.indexOfChild(video));
        assertEquals(View.VISIBLE, (x5 ? a.webViewManager.webView : systemView(a)).getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotEquals(-1, a.getRequestedOrientation());
        // After 3.1 s, the popup that the show opened has closed by itself.
        idle(3100);
        assertFalse(a.menuPopup.isShowing());
        // Asked twice, the client returns the same loading view, so it is created once and then
        // kept.
        View loading = x5 ? tbs.getVideoLoadingProgressView() : system.getVideoLoadingProgressView();
        assertSame(loading, x5 ? tbs.getVideoLoadingProgressView() : system.getVideoLoadingProgressView());
    }

    @Test
    public void systemFullScreenVideo() {
        fullScreenVideo(false);
    }

    @Test
    public void x5FullScreenVideo() {
        fullScreenVideo(true);
    }

    @Test
    public void fullScreenRules() {
        WebViewActivity a = Screens.start(true, "https://a.example/");
        BrowserChromeClient2 client = (BrowserChromeClient2) a.webViewManager.webView.getWebChromeClient();
        // Static settings: an unrecognized setting, no popup and custom views blocked. enabled
        // starts true so the test can see it being turned off.
        AppConfig.setting = "not a setting";
        AppConfig.showPopup = false;
        AppConfig.blockCustomView = true;
        BaseApplication.enabled = true;
        // A blocked view has its hide callback run at once and is not stored. It turns
        // BaseApplication.enabled off, shows no popup and leaves the window in full screen.
        client.onShowCustomView(new View(a), () -> hidden.add("blocked"));
        assertEquals(List.of("blocked"), hidden);
        assertNull(a.webViewManager.customView);
        assertFalse(BaseApplication.enabled);
        assertFalse(a.menuPopup.isShowing());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        AppConfig.blockCustomView = false;
        AppConfig.setting = "";
        // With blocking off and the setting empty, the next show turns enabled back on.
        client.onShowCustomView(new View(a), () -> hidden.add("shown"));
        assertTrue("X5 takes an empty setting as enabled", BaseApplication.enabled);
    }
}
