// Stand-in for the support library's compat call that runs an action on the next animation frame.
package viewcompat;

import android.view.View;

public final class AnimationPoster {

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
