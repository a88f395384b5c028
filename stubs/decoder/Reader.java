// zxing's QR reader, handed only the character set hint that this Java knows.
package decoder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

public final class Reader {

    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        Map<DecodeHintType, Object> known = new EnumMap<>(DecodeHintType.class);
        // A null hints map throws NullPointerException here, while QRCodeReader accepts null
        // hints.
        for (Map.Entry<DecodeHintType, ?> hint : hints.entrySet()) {
            if (hint.getKey() != DecodeHintType.CHARACTER_SET || isCharset(String.valueOf(hint.getValue()))) {
                known.put(hint.getKey(), hint.getValue());
            }
        }
        return new QRCodeReader().decode(image, known);
    }

    private static boolean isCharset(String name) {
        try {
            return Charset.isSupported(name);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
