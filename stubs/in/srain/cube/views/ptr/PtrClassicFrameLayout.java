// Stand-in for the pull-to-refresh library's frame layout: the minimum time a refresh shows (ms), when
// it started, the status (4: complete), the scroller, the completion step that is posted again, whether
// the refresh started by itself, and the UI's refresh-complete notice.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.widget.FrameLayout;

public class PtrClassicFrameLayout extends FrameLayout {

    public static final class ScrollChecker {
        public boolean isRunning;
    }

    public int loadingMinTime;
    public long loadingStartTime;
    public int status;
    public final ScrollChecker scrollChecker = new ScrollChecker();
    public Runnable performRefreshCompleteDelay;
    public boolean autoRefresh;
    public boolean refreshing;
    public int completions;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Only clears the flag and counts; the library's version also notifies its UI handlers.
     */
    public void notifyUIRefreshComplete() {
        refreshing = false;
        completions++;
    }
}
