/*
 * check passes for a non-empty text with zero or more retries, e.g. retries 0 passes and -1 fails.
 */
package app.task;

// Decides whether a launched request may run: it needs a text and must not have run out of retries.
public final class RequestChecker {

    public boolean check(String label, String text, boolean encoded, int retries) {
        return text != null && !text.isEmpty() && retries >= 0;
    }
}
