/*
 * Decodes QR codes from image files and data URLs through FlashlightActivity under Robolectric's
 * native graphics. Images are drawn with ZXing and ImageIO, written to the app's cache directory,
 * and passed to the activity by path in an Intent extra. The activity reads them on a worker
 * thread and reports through the main looper, so open alternates real sleeps with looper idling
 * until a result text or a toast appears. The last test starts from a long press on an image in
 * WebViewActivity and follows the scanner Intent that it launches.
 */
package kwkm.se74.lgfk.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.browser.startup.R;
import app.dialogs.AppHelper;
import app.startup.Screens;
import app.startup.WebViewActivity;

// Reading a QR code from an image. NATIVE graphics: BitmapFactory decodes the real pixels.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {

    /**
     * The decoded text must match this string exactly, in the result view and in the result extra.
     */
    private static final String TEXT = "https://www.example.org/qr?id=7";

    @Before
    public void resetToast() {
        // Cleared so that no toast held from an earlier test carries over into this one.
        AppHelper.toast = null;
    }

    // A PNG of the given text's QR code (400 px, so kind 12 samples it down), or all white when text is null.
    private static byte[] png(String text) throws Exception {
        int size = 400;
        // With no text the matrix is null, and every pixel falls through to white.
        BitMatrix matrix = text == null ? null
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // A set module becomes black and an unset one white, in an RGB image with no
                // alpha.
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String file(String name, byte[] bytes) throws Exception {
        // The cache directory belongs to the Robolectric application, so the activity can read the
        // path it is given.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getAbsolutePath();
    }

    private static Intent scan(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), FlashlightActivity.class)
                .putExtra(FlashlightActivity.EXTRA_PATH, path);
    }

    // Lets the worker thread read the image and the main looper run its message, until one came.
    private static FlashlightActivity open(Intent intent) throws Exception {
        FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class, intent).setup().get();
        // Up to 200 rounds of 50 ms, about 10 s in all. After that it returns the activity as it
        // stands and lets the assertions fail.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            // Only idling runs the message that the worker posted to the main looper; sleeping
            // alone never delivers it.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.resultView.getText().length() > 0 || ShadowToast.getTextOfLatestToast() != null) {
                break;
            }
        }
        return activity;
    }

    @Test
    public void qrImageGivesItsTextAsTheResult() throws Exception {
        FlashlightActivity activity = open(scan(file("qr.png", png(TEXT))));
        assertEquals(TEXT, activity.resultView.getText().toString());
        // The decoded text is also returned as the activity result, under EXTRA_RESULT.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra(FlashlightActivity.EXTRA_RESULT));
    }

    @Test
    public void imageWithoutCodeShowsTheToast() throws Exception {
        FlashlightActivity activity = open(scan(file("white.png", png(null))));
        // A white image gives the qr_none toast, an empty result view and a cancelled result.
        assertEquals(activity.getString(R.string.qr_none), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.resultView.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void longPressMenuItemTwoReadsTheCode() throws Exception {
        // Storage permission is granted beforehand, so choosing the menu item can go on to the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WebViewActivity.STORAGE_PERMISSION);
        WebViewActivity activity = Screens.start(false, null);
        // The QR PNG is embedded in a base64 data URL without line breaks and used as the
        // long-pressed image's address.
        String url = "data:image/png;base64," + Base64.encodeToString(png(TEXT), Base64.NO_WRAP);
        // Screens.longPress returns the context menu dialog, and item 2 is the one that reads a
        // code.
        shadowOf(Screens.longPress(activity, url)).clickOnItem(2);
        // The permission request is a started Intent too: wait for the one with a component.
        Intent started = null;
        // Takes the next started Intent every 50 ms, up to 200 times, and skips any Intent that
        // has no component.
        for (int i = 0; i < 200 && (started == null || started.getComponent() == null); i++) {
            Thread.sleep(50);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FlashlightActivity.class.getName(), started.getComponent().getClassName());
        // The captured Intent is replayed into a new FlashlightActivity, which must decode the
        // same text.
        FlashlightActivity scanner = open(started);
        assertEquals(TEXT, scanner.resultView.getText().toString());
    }
}
