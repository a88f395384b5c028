/*
 * Run turns the image address into a file and then acts on it by which. Case 0 keeps the file in
 * the app's external pictures folder and hands it to a TaskRunner on the UI thread. Case 1 offers
 * it to other apps through a chooser, and any other value opens FlashlightActivity with the file's
 * path. Any failure while fetching or writing shows one message and returns before the switch.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.browser.startup.R;
import app.dispatch.TaskRunner;
import app.task.MimeUtil;
import kwkm.se74.lgfk.camera.activity.FlashlightActivity;

// The long-press image menu's items: fetches the image (an http(s) or a data: address) into a file,
// then item 0 saves it and shows the saved-file dialog, item 1 shares it, item 2 reads a QR code in it.
public final class DownloadTask implements Runnable {

    public final String url;
    public final Activity activity;
    public final int which;
    public final int mode;

    public DownloadTask(String url, Activity activity, int which, int mode) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    @Override
    public final void run() {
        File file;
        try {
            // Only item 0 keeps the image in the external pictures folder; sharing and scanning
            // use the cache folder.
            File dir = which == 0
                    ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    : activity.getCacheDir();
            file = fetch(dir);
        } catch (IOException | RuntimeException e) {
            AppHelper.showOnUiThread(activity, activity.getString(R.string.fetch_failed));
            return;
        }
        switch (which) {
            case 0:
                activity.runOnUiThread(new TaskRunner(file, 8, activity));
                return;
            case 1:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_image)));
                return;
            default:
                Intent scan = new Intent(activity, FlashlightActivity.class);
                scan.putExtra(FlashlightActivity.EXTRA_PATH, file.getAbsolutePath());
                activity.startActivity(scan);
        }
    }

    // Writes the image's bytes to a new file in dir, named by the type that its bytes show.
    private File fetch(File dir) throws IOException {
        byte[] bytes;
        if (url.startsWith("data:")) {
            // For data:image/png;base64,AAAA the comma is at index 21. The header
            // data:image/png;base64 ends in ;base64, so AAAA is Base64-decoded. Without that
            // suffix, the part after the comma is percent-decoded and taken as UTF-8 bytes.
            int comma = url.indexOf(',');
            String data = url.substring(comma + 1);
            bytes = url.substring(0, comma).endsWith(";base64")
                    ? Base64.decode(data, Base64.DEFAULT)
                    : Uri.decode(data).getBytes(StandardCharsets.UTF_8);
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
            } finally {
                connection.disconnect();
            }
        }
        dir.mkdirs();
        // The file first gets no extension, because MimeUtil has to read the written bytes to pick
        // one. If the bytes match no known type, this dotless name makes the extension fall back
        // to bin, e.g. IMG_123.bin.
        File file = new File(dir, "IMG_" + System.currentTimeMillis());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        File named = new File(dir, file.getName() + "." + MimeUtil.getFileExtension(file));
        // A failed rename throws IOException, so run shows the fetch-failed message instead of
        // using the unnamed file.
        if (!file.renameTo(named)) {
            throw new IOException("cannot name " + file);
        }
        return named;
    }
}
