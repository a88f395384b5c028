/*
 * A kind-0 KindedAction whose target is a fresh RequestChecker, made anew for each instance.
 */
package app.dialogs;

import action.KindedAction;
import app.task.RequestChecker;

// AppHelper.helper: the action that decides, through its RequestChecker, whether a launched task may
// run (TaskRunnable kind 1), and cancels one paused meanwhile.
public final class TrustAllCertManager extends KindedAction {

    public TrustAllCertManager() {
        super(0, new RequestChecker());
    }
}
