// Stand-in for a barcode library's exception, under the name the code catches; wraps zxing's.
package barcode;

public class FormatException extends Exception {

    public FormatException(Throwable cause) {
        super(cause);
    }
}
