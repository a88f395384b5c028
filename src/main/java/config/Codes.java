/*
 * Keeps a mutable default request code and builds an encoded request's path by joining a folder
 * and a file name.
 */
package config;

import java.io.File;

// Request codes and the path rule of encoded requests.
public final class Codes {

    public static int defaultCode = 0;

    // An encoded request's path: its key (a file name) inside its text (a folder).
    public static String combine(String text, String key) {
        // File joins the two parts with the platform separator, so combine("dir", "f") gives
        // "dir/f". A null text leaves the key alone.
        return new File(text, key).getPath();
    }
}
