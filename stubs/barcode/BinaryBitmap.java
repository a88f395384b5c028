// Stand-in for a barcode library's binary bitmap; wraps zxing's.
package barcode;

import binarize.Binarizer;

public final class BinaryBitmap {

    public final com.google.zxing.BinaryBitmap zxing;

    public BinaryBitmap(Binarizer binarizer) {
        this.zxing = new com.google.zxing.BinaryBitmap(binarizer.zxing);
    }
}
