// Stand-in for the support library's view helper's map of views.
package viewcompat;

import java.util.WeakHashMap;

public final class ViewHelper {

    public static final WeakHashMap viewMap = new WeakHashMap();
}
