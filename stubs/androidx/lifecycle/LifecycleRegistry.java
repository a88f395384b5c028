// Stand-in for the support library's lifecycle registry: keeps the events it handled, in order.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry {

    public final List<Lifecycle.Event> handled = new ArrayList<>();

    /**
     * Only records the event; the real registry also moves its state and notifies observers.
     */
    public void handleLifecycleEvent(Lifecycle.Event event) {
        handled.add(event);
    }
}
