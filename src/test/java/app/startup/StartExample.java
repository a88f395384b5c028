/*
 * Runs the app's launcher screen once from the command line and prints what it ended up showing.
 * main stores the address (first argument, empty when absent) and the engine (second argument, x5
 * by default) as system properties, then runs the single test through JUnit and exits with 0 on
 * success or 1 on failure. The test reads those properties back, so they must be set before
 * JUnitCore starts it. Run directly by a test runner instead, it falls back to no address and the
 * x5 engine.
 */
package app.startup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import config.AppConfig;

// The start: launches the launcher activity through its real Intent under Robolectric, with an
// address and an engine (x5 or system) from the command line, and prints what the screen holds.
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    public static void main(String[] args) {
        // Set before any test runs, because Robolectric reads this property when it loads the
        // Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.address", args.length > 0 ? args[0] : "");
        System.setProperty("start.engine", args.length > 1 ? args[1] : "x5");
        System.exit(JUnitCore.runClasses(StartExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Any engine value other than exactly "system" selects x5, including a misspelled one. The
        // flag is static, so it must be set before the activity is built.
        AppConfig.useX5 = !"system".equals(System.getProperty("start.engine", "x5"));
        Context context = RuntimeEnvironment.getApplication();
        // Both the Intent and its component come from the manifest's launcher entry, so the screen
        // class is never named in this code.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String address = System.getProperty("start.address", "");
        // An empty address leaves the Intent without data, so the activity opens its default page.
        // StartTest shows that case loading AppConfig.homeUrl.
        if (!address.isEmpty()) {
            launch.setData(Uri.parse(address));
        }
        Class<? extends WebViewActivity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(WebViewActivity.class);
        WebViewActivity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // A non-null webViewManager marks the x5 engine, and browserController is used otherwise.
        // The engine line printed below relies on the same test.
        String url = activity.webViewManager != null
                ? activity.webViewManager.webView.getUrl() : activity.browserController.webView.getUrl();
        System.out.println("engine: " + (activity.webViewManager != null ? "x5" : "system"));
        System.out.println("address: " + url);
        System.out.println("title: " + activity.titleView.getText());
        // getShownDialogs lists every dialog shown during the run, dismissed ones included, so
        // isShowing keeps only those still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog showing: " + dialog.getClass().getSimpleName()
                        + " \"" + org.robolectric.Shadows.shadowOf(dialog).getTitle() + "\"");
            }
        }
    }
}
