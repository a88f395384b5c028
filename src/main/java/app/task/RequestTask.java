/*
 * An immutable bundle of six values. It doesn't override equals, so the contains checks in
 * Dispatcher and Tracker match only the same object, never an equal copy.
 */
package app.task;

// What a task asks for: its text (a path, or a folder when encoded with a key), label and retries.
public final class RequestTask {

    public final int code;
    public final String text;
    public final boolean encoded;
    public final String key;
    public final String label;
    public final int retries;

    public RequestTask(int code, String text, boolean encoded, String key, String label, int retries) {
        this.code = code;
        this.text = text;
        this.encoded = encoded;
        this.key = key;
        this.label = label;
        this.retries = retries;
    }

    public int getCode() {
        return code;
    }
}
