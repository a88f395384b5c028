/*
 * Checks what each engine applies at start: the loaded address, JavaScript turned on, and the text
 * zoom read from preferences. A stored 120 is kept, while a stored 30 is reset to 100 and that 100
 * is written back.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // The controllers read the text zoom from the app's preferences, whose names are hidden ("").
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", 4);
    }

    @Test
    public void x5StartLoadsTheAddressWithTheStoredZoom() {
        // commit writes synchronously, so the stored zoom is in place before Screens.start builds
        // the activity.
        prefs().edit().putInt("", 120).commit();
        WebViewActivity activity = Screens.start(true, "https://a.example/x");
        assertEquals("https://a.example/x", activity.webViewManager.webView.getUrl());
        assertTrue(activity.webViewManager.settings.getJavaScriptEnabled());
        assertEquals(120, activity.webViewManager.settings.getTextZoom());
    }

    @Test
    public void systemStartLoadsHomeAndResetsATooSmallZoom() {
        prefs().edit().putInt("", 30).commit();
        // A null address makes the system engine load AppConfig.homeUrl.
        WebViewActivity activity = Screens.start(false, null);
        assertEquals(AppConfig.homeUrl, activity.browserController.webView.getUrl());
        assertTrue(activity.browserController.webSettings.getJavaScriptEnabled());
        assertEquals(100, activity.browserController.webSettings.getTextZoom());
        // The reset value is stored as well as applied to the settings, so a later start reads
        // 100.
        assertEquals(100, prefs().getInt("", 0));
    }
}
