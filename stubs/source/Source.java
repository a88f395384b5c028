// Stand-in for a barcode library's luminance source: gives zxing a bitmap's luminance.
package source;

import android.graphics.Bitmap;

import com.google.zxing.RGBLuminanceSource;

public final class Source {

    public final RGBLuminanceSource zxing;

    public Source(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        this.zxing = new RGBLuminanceSource(width, height, pixels);
    }
}
