// Stand-in for the support library's list auto-scroller: its flags, ramp, view and list.
package autoscroll;

import android.view.View;
import android.widget.ListView;

public class AutoScroller {

    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public final ScrollState scroller = new ScrollState();
    public View view;
    public ListView scrollTarget;

    // Whether the list can still scroll in the direction of the velocity.
    public boolean shouldAnimate() {
        float velocity = scroller.velocity;
        return scrollTarget != null && velocity != 0f && scrollTarget.canScrollList(velocity > 0 ? 1 : -1);
    }
}
