// Stand-in for the support library's activity-recreation hooks: the platform's stop-activity methods,
// looked up once by reflection (null where the platform has none).
package lifecycle;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class LifecycleHook {

    public static Method hookMethod = find(IBinder.class, boolean.class, String.class);
    public static Method fallbackMethod = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameters) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameters);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
