/*
 * getFileExtension reads at most twelve bytes of a file and matches them against a few known image
 * and document signatures. If none match, it falls back to the file's own name.
 */
package app.task;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Tells a file's real type from its first bytes.
public final class MimeUtil {

    public final Context context;

    public MimeUtil(Context context) {
        this.context = context;
    }

    // The extension (without the dot) of the type that the file's first bytes show; the file's own
    // extension, or "bin", when they show none that is known here.
    public static String getFileExtension(File file) {
        byte[] head = new byte[12];
        int n = 0;
        try (InputStream in = new FileInputStream(file)) {
            // Loops because one read may return fewer bytes than asked. A file shorter than twelve
            // bytes leaves n at its length.
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                n += r;
            }
        } catch (IOException e) {
            // An unreadable file counts as empty, so only its name decides.
            n = 0;
        }
        // ISO-8859-1 maps each byte to the char of the same value, so the checks below compare
        // byte for byte.
        String text = new String(head, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (n >= 8 && text.startsWith("\u0089PNG\r\n\u001a\n")) {
            return "png";
        }
        if (n >= 3 && text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        }
        if (text.startsWith("GIF87a") || text.startsWith("GIF89a")) {
            return "gif";
        }
        if (n >= 12 && text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (text.startsWith("BM")) {
            return "bmp";
        }
        if (text.startsWith("%PDF")) {
            return "pdf";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The dot must be neither first nor last. photo.JPG gives JPG as written, while .png and
        // name. both give bin.
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "bin";
    }
}
