// Stand-in for a barcode library's decode hints, under the names the code calls; hands on to zxing.
package barcode;

import com.google.zxing.DecodeHintType;

public enum HintType {
    CHARACTER_SET(DecodeHintType.CHARACTER_SET);

    public final DecodeHintType zxing;

    HintType(DecodeHintType zxing) {
        this.zxing = zxing;
    }
}
