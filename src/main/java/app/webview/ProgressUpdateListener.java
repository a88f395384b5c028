/*
 * Per-frame animator callback that copies the animated integer into a progress bar and mirrors it
 * in the owner's progress field. The owner is a BrowserController when kind is 0 and a
 * WebViewManager otherwise.
 */
package app.webview;

import android.animation.ValueAnimator;

// Updates the progress bar value on each animation frame.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;           // 0: BrowserController, otherwise: WebViewManager
    public final Object target;

    public ProgressUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0: {
                // The animator must come from ValueAnimator.ofInt, since the value is cast to
                // Integer; a float animator would throw ClassCastException.
                int progress = (Integer) animation.getAnimatedValue();
                BrowserController controller = (BrowserController) target;
                controller.progressBar.setProgress(progress);
                // Storing the value keeps the controller's progress equal to the bar; a frame
                // yielding 42 sets both to 42.
                controller.progress = progress;
                break;
            }
            default: {
                int progress = (Integer) animation.getAnimatedValue();
                WebViewManager manager = (WebViewManager) target;
                manager.progressBar.setProgress(progress);
                // Same rule for the manager, whose field is named currentProgress.
                manager.currentProgress = progress;
                break;
            }
        }
    }
}
