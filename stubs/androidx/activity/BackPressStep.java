// Stand-in for the support library's back-press step.
package androidx.activity;

import activity.BaseActivity;

public final class BackPressStep {

    // Runs the activity's back handling.
    public static void perform(BaseActivity activity) {
        activity.onBackPressed();
    }
}
