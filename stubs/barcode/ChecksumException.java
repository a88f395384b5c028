// Stand-in for a barcode library's exception, under the name the code catches; wraps zxing's.
package barcode;

public class ChecksumException extends Exception {

    public ChecksumException(Throwable cause) {
        super(cause);
    }
}
