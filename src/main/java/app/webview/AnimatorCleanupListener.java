/*
 * Animator listener that, once an animation ends, strips every update and lifecycle listener from
 * the progress animator held by its target. The target is a BrowserController or a WebViewManager,
 * chosen by kind. BrowserController.animateProgress pairs it with ProgressUpdateListener, so a
 * finished animator stops pushing values into the progress bar.
 */
package app.webview;

import android.animation.Animator;

// Removes the progress animator's listeners once its animation ends.
public final class AnimatorCleanupListener implements Animator.AnimatorListener {

    public final int kind;           // 0: BrowserController, otherwise: WebViewManager
    public final Object target;

    public AnimatorCleanupListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Any kind other than 0 is treated as a WebViewManager, so a target of the wrong type
        // throws ClassCastException here.
        switch (kind) {
            case 0: {
                BrowserController controller = (BrowserController) target;
                // The listener reads the target's current progressAnimator field rather than the
                // animation argument. It works because animateProgress cancels the old animator
                // before replacing the field.
                controller.progressAnimator.removeAllUpdateListeners();
                controller.progressAnimator.removeAllListeners();
                break;
            }
            default: {
                WebViewManager manager = (WebViewManager) target;
                manager.progressAnimator.removeAllUpdateListeners();
                manager.progressAnimator.removeAllListeners();
                break;
            }
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
