/*
 * Pairs a code with a one-shot flag, so resolve hands out at most one ActionResult per node.
 */
package app.dialogs;

import event.ActionResult;

// A result that can be resolved once: resolve() answers it, then null once it is taken.
public final class ChainNode {

    public final int code;
    public boolean resolved;

    public ChainNode(int code, boolean resolved) {
        this.code = code;
        this.resolved = resolved;
    }

    /**
     * Synchronized so two threads can't both see false here. A node built with resolved true only
     * ever returns null.
     */
    public synchronized ActionResult resolve() {
        if (resolved) {
            return null;
        }
        resolved = true;
        return new ActionResult(code);
    }
}
