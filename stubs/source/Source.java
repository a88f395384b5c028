// A luminance source over an Android Bitmap, for zxing's readers (zxing's own sources take pixel arrays).
package source;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * Crop is not delegated, so it stays unsupported here though RGBLuminanceSource supports it.
 */
public final class Source extends LuminanceSource {

    private final LuminanceSource pixels;

    public Source(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int[] argb = new int[getWidth() * getHeight()];
        bitmap.getPixels(argb, 0, getWidth(), 0, 0, getWidth(), getHeight());
        this.pixels = new RGBLuminanceSource(getWidth(), getHeight(), argb);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return pixels.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return pixels.getMatrix();
    }
}
