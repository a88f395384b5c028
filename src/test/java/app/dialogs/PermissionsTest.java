/*
 * Robolectric tests for permissions and for addresses that leave the web view, run on both engines
 * where they differ. They check that web camera requests are granted with exactly the requested
 * resources, that checkPermissions and hasPermissions answer from held runtime permissions and
 * request what is missing, and that the X5 location prompt calls back only on its positive button.
 * They also check that non-page addresses start a matching app or show cannot_open, including when
 * clicked from dialogs. Callback stands in for an activity that receives runtime permission
 * results.
 */
package app.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import action.KindedAction;
import app.browser.startup.R;
import app.dispatch.TaskRunner;
import app.startup.Screens;
import app.startup.WebViewActivity;
import app.webview.DialogActionListener;
import lifecycle.PermissionCallback;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * This is the only resource requested in the web permission test, and both grants must echo it
     * back.
     */
    private static final String[] VIDEO = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};

    /**
     * Records the grant results that TaskRunner passes, so the test can read them after run
     * returns.
     */
    public static class Callback extends Activity implements PermissionCallback {
        public int[] results;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            results = grantResults;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPermissionRequestsAreGrantedOnBothEngines() {
        List<String[]> granted = new ArrayList<>();
        WebViewActivity system = Screens.start(false, null);
        // The system and X5 engines have separate PermissionRequest types, so each gets its own
        // stub that records grants.
        shadowOf(system.browserController.webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a.example"); }
            public String[] getResources() { return VIDEO; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { }
        });
        WebViewActivity x5 = Screens.start(true, null);
        x5.webViewManager.webView.getWebChromeClient().onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a.example"); }
            public String[] getResources() { return VIDEO; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { }
        });
        // Idling before the checks lets any grant posted to the UI thread run.
        idle();
        assertEquals(2, granted.size());
        assertArrayEquals(VIDEO, granted.get(0));
        assertArrayEquals(VIDEO, granted.get(1));
    }

    @Test
    public void permissionChecksAnswerAndRequestWhatIsMissing() {
        WebViewActivity a = Screens.start(false, null);
        // With kind 17 and an activity, accepted stays false while the permission is missing, and
        // a request for just that permission is made.
        KindedAction missing = new KindedAction(17, a);
        AppHelper.checkPermissions(a, missing, CAMERA);
        assertFalse(missing.accepted);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // hasPermissions needs every listed permission, so a held camera alongside a missing
        // microphone still gives false.
        assertFalse(AppHelper.hasPermissions(a, new String[]{Manifest.permission.RECORD_AUDIO, CAMERA}));
        KindedAction held = new KindedAction(18, a);
        AppHelper.checkPermissions(a, held, CAMERA);
        assertTrue(held.accepted);
        assertTrue(AppHelper.hasPermissions(a, new String[]{CAMERA}));
        // A null activity gives no acceptance, and hasPermissions answers false instead of
        // throwing.
        KindedAction none = new KindedAction(17, false);
        AppHelper.checkPermissions(null, none, CAMERA);
        assertFalse(none.accepted);
        assertFalse(AppHelper.hasPermissions(null, new String[]{CAMERA}));
        Callback callback = Robolectric.buildActivity(Callback.class).setup().get();
        // Kind 12 reports the permissions' states to the callback. The camera granted above gives
        // 0 (PERMISSION_GRANTED), and the microphone gives -1 (PERMISSION_DENIED).
        new TaskRunner(callback, 12, new String[]{CAMERA, Manifest.permission.RECORD_AUDIO}).run();
        assertArrayEquals(new int[]{0, -1}, callback.results);
    }

    @Test
    public void geolocationPromptAllowsOrDismisses() {
        WebViewActivity a = Screens.start(true, "https://maps.example/here");
        List<String> allowed = new ArrayList<>();
        // The negative button comes first and must record nothing. Only the positive button calls
        // back, with allow and retain both true.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            a.webViewManager.webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example",
                    (origin, allow, retain) -> allowed.add(origin + allow + retain));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // The prompt must name the origin's host.
            assertTrue(shadowOf(prompt).getMessage().toString().contains("maps.example"));
            prompt.getButton(button).performClick();
            idle();
            assertFalse(prompt.isShowing());
        }
        // A single entry proves the dismissal never called the callback, not even with false.
        assertEquals(List.of("https://maps.exampletruetrue"), allowed);
    }

    @Test
    public void addressesThatAreNotPagesGoToAnotherAppOrAToastAlsoFromDialogs() {
        // Only tel addresses have a resolving activity. The other scheme matches nothing and must
        // end in the cannot_open toast.
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dial";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        for (boolean x5 : new boolean[]{false, true}) {
            WebViewActivity a = Screens.start(x5, null);
            // Each address goes through the engine's own shouldOverrideUrlLoading, as a page
            // navigation would.
            for (String url : new String[]{"tel:123", "nothing-takes:this"}) {
                if (x5) {
                    a.webViewManager.webView.getWebViewClient().shouldOverrideUrlLoading(a.webViewManager.webView, url);
                } else {
                    shadowOf(a.browserController.webView).getWebViewClient().shouldOverrideUrlLoading(a.browserController.webView, url);
                }
                idle();
            }
            assertEquals(Uri.parse("tel:123"), shadowOf(a).getNextStartedActivity().getData());
            // No second activity was started, because the unmatched address gave a toast instead.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(a.getString(R.string.cannot_open), ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = new AlertDialog.Builder(a).show();
            // Kind 1 takes an UpdateChecker and kind 2 the activity itself. Both start viewing
            // intents, and kind 2's address is expected first in the started queue.
            new DialogActionListener(new UpdateChecker(a), "tel:123", 1).onClick(dialog, 0);
            new DialogActionListener(a, "https://c.example/", 2).onClick(dialog, 0);
            assertEquals(Uri.parse("https://c.example/"), shadowOf(a).getNextStartedActivity().getData());
            assertEquals(Uri.parse("tel:123"), shadowOf(a).getNextStartedActivity().getData());
            // The click also closes the dialog it came from.
            assertFalse(dialog.isShowing());
        }
    }
}
