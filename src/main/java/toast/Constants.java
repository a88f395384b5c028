/*
 * Asks the platform media scanner to index one saved file, so that it shows up in media apps.
 */
package toast;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class Constants {

    // Has the media scanner add a saved file to the device's media.
    public static void scanFile(Context context, File file) {
        // The null MIME types let the scanner infer the type from the file's extension, and the
        // null listener means no completion is reported.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
