// Stand-in for a barcode library's QR reader; hands on to zxing's QRCodeReader.
package decoder;

import com.google.zxing.DecodeHintType;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

import barcode.BinaryBitmap;
import barcode.ChecksumException;
import barcode.FormatException;
import barcode.HintType;
import barcode.NotFoundException;
import barcode.Result;

public final class Reader {

    // Reads a QR code with the hints given; a character set that this Java doesn't know isn't handed on.
    public Result decode(BinaryBitmap image, Hashtable hints) throws FormatException, NotFoundException, ChecksumException {
        Map<DecodeHintType, Object> zxingHints = new EnumMap<>(DecodeHintType.class);
        for (Object key : hints.keySet()) {
            Object value = hints.get(key);
            if (key != HintType.CHARACTER_SET || isCharset(String.valueOf(value))) {
                zxingHints.put(((HintType) key).zxing, value);
            }
        }
        try {
            return new Result(new QRCodeReader().decode(image.zxing, zxingHints).getText());
        } catch (com.google.zxing.NotFoundException e) {
            throw new NotFoundException(e);
        } catch (com.google.zxing.ChecksumException e) {
            throw new ChecksumException(e);
        } catch (com.google.zxing.FormatException e) {
            throw new FormatException(e);
        }
    }

    private static boolean isCharset(String name) {
        try {
            return Charset.isSupported(name);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
