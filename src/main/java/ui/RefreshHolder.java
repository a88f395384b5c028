/*
 * An immutable holder that passes one pull-to-refresh frame layout to code that runs later.
 */
package ui;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

// Carries the pull-to-refresh frame to TaskRunnable kinds 8 and 9.
public final class RefreshHolder {

    public final PtrClassicFrameLayout frame;

    public RefreshHolder(PtrClassicFrameLayout frame) {
        this.frame = frame;
    }
}
