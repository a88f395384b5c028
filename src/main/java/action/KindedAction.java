/*
 * Holds a fixed int kind with an optional target object. It also carries a mutable yes/no answer
 * and a mutable set of cancelled ids, which callers change after construction through accept and
 * cancel.
 */
package action;

import java.util.HashSet;
import java.util.Set;

// A small action whose kind says what it stands for: 17 and 18 take the answer of a permission check
// for the system and X5 chrome clients, 20 is AppHelper's cached one, TaskRunner kind 4 finds its
// activity in target, and AppHelper.helper checks requests through its RequestChecker target.
public class KindedAction {

    public final int kind;
    public final Object target;
    public boolean accepted;
    /**
     * Collects the ids passed to cancel. Being a HashSet, an id cancelled twice is kept once, and
     * no order is kept.
     */
    public final Set<Integer> cancelled = new HashSet<>();

    public KindedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * This answer-only form has no target, so target is null.
     */
    public KindedAction(int kind, boolean accepted) {
        this.kind = kind;
        this.target = null;
        this.accepted = accepted;
    }

    // The answer of the check this action waited for.
    public void accept(boolean granted) {
        accepted = granted;
    }

    // Cancels the task with this id: TaskRunnable kind 1 cancels an accepted task that was paused.
    public void cancel(int id) {
        cancelled.add(id);
    }
}
