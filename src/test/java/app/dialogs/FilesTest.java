/*
 * Robolectric tests for file handling on both engines: the upload chooser, the page-script bridges
 * that open images and save data URLs, and the image long-press menu that saves, shares and
 * reports failed fetches. Each test starts the launcher activity with storage permission granted
 * and a page address, then drives dialogs and the paused main looper by hand. The image-menu test
 * serves a GIF from a local HttpServer on a free port. waitForMainLooper gives background
 * downloads real time to finish while still running the UI work they post.
 */
package app.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.browser.startup.R;
import app.startup.BaseApplication;
import app.startup.Screens;
import app.startup.WebViewActivity;
import app.webview.JsBridge;
import app.webview.JsBridge2;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    // A 1x1 GIF as a data URL.
    private static final String GIF = "data:image/gif;base64,R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";

    /**
     * Storage permission is granted before the activity is built, so the saving paths under test
     * run with it held.
     */
    private static WebViewActivity start(boolean x5) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WebViewActivity.STORAGE_PERMISSION);
        return Screens.start(x5, "https://a.example/");
    }

    /**
     * Sleeping in short steps and idling each time lets worker threads post results that then run
     * on the paused main looper. A single idle would miss work posted after it.
     */
    private static void waitForMainLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadHandsThePickOrNullToTheWaitingCallback() {
        // Both engines run in one test, each with a fresh activity from Screens.start.
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity a = start(x5);
            List<Object> got = new ArrayList<>();
            if (x5) {
                // X5 uses the older openFileChooser callback, which takes one value. The system
                // view uses onShowFileChooser, which takes an array, so its lambda passes the
                // first element or null.
                a.webViewManager.webView.getWebChromeClient().openFileChooser(got::add, "", "");
            } else {
                shadowOf(a.browserController.webView).getWebChromeClient().onShowFileChooser(null, v -> got.add(v == null ? null : v[0]), null);
            }
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(chooser).clickOnItem(1);
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals("image/*", pick.getType());
            Uri picked = Uri.parse("content://media/1");
            // Delivering the result hands the picked Uri to the waiting callback, which becomes
            // the first entry of got.
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            // The second round goes through the options dialog with a callback set directly. Its
            // negative button must pass null and clear fileCallback.
            a.showOptionsDialog();
            a.fileCallback = v -> got.add(v);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, got.size());
            assertEquals(picked, got.get(0));
            assertNull(got.get(1));
            assertNull(a.fileCallback);
        }
    }

    @Test
    public void pageScriptsSaveNamedFilesOpenImagesRefuseBadNamesAndLeaveFlagsForOtherValues() throws Exception {
        WebViewActivity a = start(false);
        WebViewActivity a2 = Screens.start(true, null);
        // The script interfaces that the controllers added, under their hidden name ("").
        JsBridge bridge = (JsBridge) shadowOf(Screens.view(a)).getJavascriptInterface("");
        JsBridge2 bridge2 = (JsBridge2) shadowOf(Screens.view(a2)).getJavascriptInterface("");
        for (String image : new String[]{"https://a.example/1.png", "https://b.example/2.gif"}) {
            // The bridge methods are called from a plain thread, as page scripts call injected
            // interfaces off the UI thread. The page loads only after the main looper is idled.
            Thread script = new Thread(() -> {
                bridge.openImage(image);
                bridge2.openImage(image);
            });
            script.start();
            script.join();
            shadowOf(Looper.getMainLooper()).idle();
            // An address on the page's own host and one on another host are both opened in the
            // same view.
            assertEquals(image, a.browserController.webView.getUrl());
            assertEquals(image, a2.webViewManager.webView.getUrl());
        }
        // The listing taken before any save lets the test prove that a refused name writes
        // nothing.
        File cwd = new File("").getAbsoluteFile();
        String[] before = cwd.list();
        // Both flags are set first, so the calls with a non-marker text can be seen to leave them
        // untouched.
        BaseApplication.blocks = BaseApplication.enabled = true;
        bridge.getSource("not a marker");
        bridge2.getSource("not a marker");
        assertTrue(BaseApplication.blocks && BaseApplication.enabled);
        // A name without an extension is refused, and the working directory's listing must stay
        // the same.
        bridge.down(GIF, "no-extension");
        waitForMainLooper(1000);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, cwd.list());
        // The X5 bridge saves the same data URL under a name that has a folder part.
        bridge2.down(GIF, "x/pic.gif");
        waitForMainLooper(1000);
        // The folder and the extension marker are hidden (""): the file lands in the working
        // directory, under the name that replace("", ".gif") makes.
        String saved = "pic.gif".replace("", ".gif");
        File file = new File(saved);
        try {
            assertTrue(file.isFile());
            assertEquals(String.format(a.getString(R.string.file_saved), saved), ShadowToast.getTextOfLatestToast());
        } finally {
            // Deleting in finally leaves the working directory as it was for later runs.
            file.delete();
        }
    }

    @Test
    public void imageMenuSavesSharesAndTellsOfAFailedFetch() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic", x -> {
            // The server sends the same bytes as the data URL, with a fixed-length header.
            byte[] gif = android.util.Base64.decode(GIF.substring(GIF.indexOf(',') + 1), 0);
            x.sendResponseHeaders(200, gif.length);
            x.getResponseBody().write(gif);
            x.close();
        });
        server.start();
        try {
            for (boolean x5 : new boolean[]{false, true}) {
                WebViewActivity a = start(x5);
                // With long clicks disabled, the listener shows no menu, so longPress returns
                // null.
                AppConfig.longClickEnabled = false;
                assertNull(Screens.longPress(a, GIF));
                AppConfig.longClickEnabled = true;
                AlertDialog menu = Screens.longPress(a, "http://127.0.0.1:" + server.getAddress().getPort() + "/pic");
                assertEquals(a.getString(R.string.title_image), shadowOf(menu).getTitle().toString());
                // The image menu has four items. Item 0 saves and item 1 shares.
                assertEquals(4, menu.getListView().getAdapter().getCount());
                shadowOf(menu).clickOnItem(0);
                // The save runs in the background, so the test waits real time before checking the
                // dialogs.
                waitForMainLooper(1500);
                assertFalse(menu.isShowing());
                AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(saved.isShowing());
                assertFalse(shadowOf(saved).isCancelable());
                String message = shadowOf(saved).getMessage().toString();
                // The saved path is read from the message, from its first slash to its end.
                File file = new File(message.substring(message.indexOf('/')));
                assertTrue(file.getName().endsWith(".gif") && file.isFile());
                // Saving also broadcasts the file's Uri. Broadcasts are cleared at the end of each
                // round so that this index stays 0 for the next engine.
                assertEquals(Uri.fromFile(file), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
                // The negative button of the non-cancelable saved dialog opens the file with an
                // ACTION_VIEW intent.
                saved.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(Uri.fromFile(file), view.getData());
                // Sharing a data URL writes it to a file first and wraps an ACTION_SEND in a
                // chooser, whose inner intent is read from EXTRA_INTENT.
                shadowOf(Screens.longPress(a, GIF)).clickOnItem(1);
                waitForMainLooper(1000);
                Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
                // The server has no context for /none, so it answers 404, the fetch fails and the
                // fetch_failed toast is expected.
                shadowOf(Screens.longPress(a, "http://127.0.0.1:" + server.getAddress().getPort() + "/none")).clickOnItem(1);
                waitForMainLooper(1000);
                assertEquals(a.getString(R.string.fetch_failed), ShadowToast.getTextOfLatestToast());
                shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            }
        } finally {
            // stop(0) closes the server at once, even after a failed assertion.
            server.stop(0);
        }
    }
}
