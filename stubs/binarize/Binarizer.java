// Stand-in for a barcode library's binarizer; wraps zxing's HybridBinarizer.
package binarize;

import com.google.zxing.common.HybridBinarizer;

import source.Source;

public final class Binarizer {

    public final HybridBinarizer zxing;

    public Binarizer(Source source) {
        this.zxing = new HybridBinarizer(source.zxing);
    }
}
