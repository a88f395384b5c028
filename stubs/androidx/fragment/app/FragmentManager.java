// Stand-in for the support library's fragment manager: its pending actions.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentManager {

    public final ArrayList<Runnable> pending = new ArrayList<>();

    // Runs and clears the pending actions; true when any ran.
    public boolean execPendingActions(boolean allowStateLoss) {
        // allowStateLoss is ignored, while FragmentManager checks it and throws once state is
        // saved.
        ArrayList<Runnable> actions = new ArrayList<>(pending);
        pending.clear();
        for (Runnable action : actions) {
            action.run();
        }
        return !actions.isEmpty();
    }
}
