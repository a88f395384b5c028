// Stand-in for the support library's list scroll helper.
package autoscroll;

import android.widget.ListView;

public final class ScrollUtils {

    public static void scrollBy(ListView list, int delta) {
        list.scrollListBy(delta);
    }
}
