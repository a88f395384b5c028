// Stand-in for a library's delayed queue: runnables with due times on System.nanoTime().
package scheduling;

import java.util.PriorityQueue;

public class DelayedQueue {

    private static final class Item {
        final long due;
        final Runnable action;

        Item(long due, Runnable action) {
            this.due = due;
            this.action = action;
        }
    }

    private final PriorityQueue<Item> items = new PriorityQueue<>((a, b) -> Long.compare(a.due, b.due));

    public synchronized void add(Runnable action, long delayNanos) {
        items.add(new Item(System.nanoTime() + delayNanos, action));
        notifyAll();
    }

    // -1 when empty; 0 after running the earliest item when it is due; else the nanoseconds until it is.
    public synchronized long delayFor(long nowNanos) {
        Item first = items.peek();
        if (first == null) {
            return -1L;
        }
        if (first.due > nowNanos) {
            return first.due - nowNanos;
        }
        items.poll();
        first.action.run();
        return 0L;
    }
}
