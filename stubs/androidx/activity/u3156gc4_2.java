// Stand-in for the support library's back-press step, under the obfuscated names the code calls.
package androidx.activity;

import activity.BaseActivity;

public final class u3156gc4_2 {

    // Runs the activity's back handling.
    public static void ㅒgc4(BaseActivity activity) {
        activity.onBackPressed();
    }
}
