// Stand-in for the support library's fragment manager side, under the obfuscated names the code calls.
package androidx.fragment.app;

import java.util.ArrayList;

public class u315egc4_2 {

    public final ArrayList<Runnable> pending = new ArrayList<>();

    // Runs and clears the pending actions; true when any ran.
    public boolean ㅓgc4(boolean allowStateLoss) {
        ArrayList<Runnable> actions = new ArrayList<>(pending);
        pending.clear();
        for (Runnable action : actions) {
            action.run();
        }
        return !actions.isEmpty();
    }
}
