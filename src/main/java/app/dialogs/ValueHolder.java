/*
 * An immutable carrier of one int set at construction.
 */
package app.dialogs;

// An event with one value, posted on the EventBus (332341: a page's video went full screen).
public final class ValueHolder {

    public final int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
