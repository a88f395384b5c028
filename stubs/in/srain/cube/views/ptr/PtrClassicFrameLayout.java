// Stand-in for the pull-to-refresh library's frame layout, under the obfuscated names the code calls:
// the minimum time a refresh shows (ms), when it started, the status (4: complete), the scroller,
// the completion step that is posted again, whether the refresh started by itself, and the UI's
// refresh-complete notice.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.widget.FrameLayout;

public class PtrClassicFrameLayout extends FrameLayout {

    public static final class ScrollChecker {
        public boolean ㅑgc4;
    }

    public int ㅞgc4;
    public long ㅟgc4;
    public int ㅏgc4;
    public final ScrollChecker ㅚgc4 = new ScrollChecker();
    public Runnable ㅢgc4;
    public boolean autoRefresh;
    public boolean refreshing;
    public int completions;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public boolean ㅏgc4() {
        return autoRefresh;
    }

    public void ㅑgc4() {
        refreshing = false;
        completions++;
    }
}
