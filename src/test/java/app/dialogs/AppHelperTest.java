/*
 * Robolectric tests for AppHelper's dialogs, status bar, size formatting and toasts. Each test
 * starts the launcher activity through Screens.start and drains the paused main looper by hand.
 * The licence test checks that the dialog shown at X5 start-up cannot be cancelled, refuses keys
 * with a toast and stays up, copies the device code when tapped, and finishes the activity on
 * cancel. The other tests cover status-bar icon contrast, the unit boundaries of formatSize and
 * the reuse of one Toast.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.startup.R;
import app.dispatch.TaskRunner;
import app.startup.Screens;
import app.startup.WebViewActivity;
import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    /**
     * Robolectric's main looper is paused, so posted work such as UI-thread toasts and dialog
     * dismissals runs only when this drains the queue.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Types a key into the licence dialog and presses OK; true when the dialog is up again after.
    private static boolean tryKey(AlertDialog dialog, String key) {
        // The key field is reached by its position among the dialog view's children, so a layout
        // change that moves it breaks these tests.
        ViewGroup root = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) root.getChildAt(4)).setText(key);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog.isShowing();
    }

    @Test
    public void licenceDialogRefusesKeysCopiesTheCodeAndCancelLeaves() {
        WebViewActivity a = Screens.start(true, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog reports the search key as handled, while the listener returns false for a
        // letter key and leaves it to normal handling.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertFalse(new SearchKeyListener(1).onKey(dialog, KeyEvent.KEYCODE_A, null));
        ViewGroup root = (ViewGroup) shadowOf(dialog).getView();
        EditText code = (EditText) root.getChildAt(2);
        // The code field must show exactly what AppHelper.getDeviceId returns for the same
        // activity.
        assertEquals(AppHelper.getDeviceId(a), code.getText().toString());
        // Both an empty key and a well-formed-looking key are refused while no licence is set.
        // Each refusal leaves the dialog up and shows the key_refused toast.
        for (String key : new String[]{"", "0123456789abcdef"}) {
            assertTrue(tryKey(dialog, key));
            assertEquals(a.getString(R.string.key_refused), ShadowToast.getTextOfLatestToast());
        }
        // Even with a non-empty licence this key is refused. The finally block restores the
        // default so that later tests see no licence.
        AppConfig.license = "a licence";
        try {
            assertTrue(tryKey(dialog, "0123456789abcdef"));
        } finally {
            AppConfig.license = "";
        }
        // Tapping the code field copies its text to the clipboard and shows the code_copied toast.
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.code_copied), ShadowToast.getTextOfLatestToast());
        // Cancel is the negative button, and it finishes the whole activity, not only the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void statusBarIconsFollowTheColoursLuminance() {
        WebViewActivity a = Screens.start(false, null);
        View decor = a.getWindow().getDecorView();
        // The yellow is far lighter than the indigo used next (relative luminance near 0.8 against
        // 0.1). The yellow must set the light-status-bar flag for dark icons, and the indigo must
        // clear it.
        AppHelper.setStatusBarColor(a, Color.rgb(255, 235, 59));
        assertEquals(Color.rgb(255, 235, 59), a.getWindow().getStatusBarColor());
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        AppHelper.setStatusBarColor(a, Color.rgb(63, 81, 181));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // ColorHelper's shared scratch array is expected to hold exactly three entries.
        assertEquals(3, color.ColorHelper.TEMP_ARRAY.get().length);
    }

    @Test
    public void sizesUseTheirUnitsBound() {
        long kb = 1024;
        // Zero formats as an empty string, not "0". Below 1024, the byte count prints as it is.
        assertEquals("", AppHelper.formatSize(0));
        assertEquals("512", AppHelper.formatSize(512));
        // Each power of 1024 moves the value to the next unit, and the text carries no unit
        // suffix. So 1536 bytes gives 1.5, 512 KiB gives 512, 1 MiB gives 1 and 2 GiB gives 2.
        assertEquals("1", AppHelper.formatSize(kb));
        assertEquals("1.5", AppHelper.formatSize(kb + 512));
        assertEquals("512", AppHelper.formatSize(512 * kb));
        assertEquals("1", AppHelper.formatSize(kb * kb));
        assertEquals("512", AppHelper.formatSize(512 * kb * kb));
        assertEquals("1", AppHelper.formatSize(kb * kb * kb));
        assertEquals("2", AppHelper.formatSize(2 * kb * kb * kb));
    }

    @Test
    public void toastsAreSharedAndShown() {
        WebViewActivity a = Screens.start(false, null);
        AppHelper.showToast(a, "one");
        // AppHelper.toast is the shared instance. showOnUiThread must reuse it rather than replace
        // it.
        Toast first = AppHelper.toast;
        AppHelper.showOnUiThread(a, "two");
        idle();
        assertSame(first, AppHelper.toast);
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        // TaskRunner kind 9, given a string and an activity, shows that string as a long toast.
        new TaskRunner("three", 9, a).run();
        assertEquals("three", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // getCache returns one shared object, created with kind 20.
        assertSame(AppHelper.getCache(), AppHelper.getCache());
        assertEquals(20, AppHelper.getCache().kind);
    }
}
