// Stand-in for the support library's colour utilities: the thread's buffer for colour conversions.
package color;

public final class ColorHelper {

    public static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();
}
