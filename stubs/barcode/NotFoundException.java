// Stand-in for a barcode library's exception, under the name the code catches; wraps zxing's.
package barcode;

public class NotFoundException extends Exception {

    public NotFoundException(Throwable cause) {
        super(cause);
    }
}
