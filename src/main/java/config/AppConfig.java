/*
 * Holds the app's settings as mutable static fields, which the engines' classes read and
 * Screens.start resets between tests. Three small helpers sit beside them: one writes decoded
 * Base64 bytes to a file, one logs a warning about a task, and one decides whether a request's
 * file is already on disk.
 */
package config;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import app.task.Task;

// The app's settings, read by both engines' classes.
public final class AppConfig {

    public static final String TAG = "AppConfig";

    // The address the start loads when the launching Intent carries none.
    public static String homeUrl = "https://www.example.com/";

    // true: the Tencent X5 engine (WebViewManager); false: the system WebView (BrowserController).
    public static boolean useX5 = true;

    // The licence that activation keys are checked against; the program ships none.
    public static String license = "";

    /**
     * When false, a long press on an image shows no menu, so the image menu's save and share
     * actions cannot be reached.
     */
    public static boolean longClickEnabled = true;

    public static boolean blockCustomView = false;

    public static String setting = "";

    public static boolean fullscreen = false;

    public static boolean showPopup = true;

    public static String userAgent = "";

    public static boolean useDefaultCache = true;

    // Writes the bytes of a data URL's Base64 part to the file at path.
    public static void saveDataUrl(String base64, String path) throws IOException {
        // Base64.DEFAULT accepts the standard alphabet with padding and line breaks. Malformed
        // input makes decode throw IllegalArgumentException before any file is opened, so no empty
        // file is left behind.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // try-with-resources closes the stream even when write throws. An existing file at path is
        // truncated, not appended to.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    public static void report(Task task, String message, Object... args) {
        // Arrays.toString renders the extra arguments as a bracketed list, so a call with none
        // logs "[]". A null task throws NullPointerException here.
        Log.w(TAG, "task " + task.getId() + ": " + message + " " + Arrays.toString(args));
    }

    // Takes a request whose file is already there when asked to check; the caller launches the rest.
    public static boolean tryHandle(int code, String path, boolean notify, boolean checkExisting) {
        // Only a regular file counts. A directory at path, a null path or checkExisting set to
        // false all give false, which leaves the request to the caller.
        boolean done = checkExisting && path != null && new File(path).isFile();
        if (done && notify) {
            Log.i(TAG, "request " + code + " already done: " + path);
        }
        return done;
    }
}
