/*
 * Holds one activity reference, fixed at construction, for a listener to use.
 */
package app.dialogs;

import app.startup.WebViewActivity;

// Carries the activity to DialogActionListener kind 1, which opens an address through it.
public final class UpdateChecker {

    public final WebViewActivity context;

    public UpdateChecker(WebViewActivity context) {
        this.context = context;
    }
}
