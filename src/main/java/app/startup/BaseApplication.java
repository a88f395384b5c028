/*
 * Static state shared across the app. instance is set in onCreate, so it is null for any code that
 * runs before the application is created.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

// The application: keeps its context for the code that has none at hand, and the page-set flags.
public class BaseApplication extends Application {

    public static Context instance;

    // Set by page scripts (JsBridge.getSource / JsBridge2.getSource) and by full-screen video.
    public static boolean enabled;

    public static boolean initialized;

    public static boolean blocks;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
