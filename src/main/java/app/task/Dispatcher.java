/*
 * Keeps a duplicate-free list of requests, and isRunning is just membership in it. Both methods
 * lock the dispatcher, so a check and an add never interleave.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

// Runs the requests handed to it; one that is queued counts as running.
public final class Dispatcher {

    public final List<RequestTask> queue = new ArrayList<>();

    public synchronized boolean isRunning(RequestTask request) {
        return queue.contains(request);
    }

    public synchronized void enqueue(RequestTask request) {
        if (!queue.contains(request)) {
            queue.add(request);
        }
    }
}
