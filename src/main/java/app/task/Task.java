/*
 * Pairs an id with its request. state is volatile, so a change made on one thread is seen on
 * others. wrapError tags a throwable with this id.
 */
package app.task;

import errors.ErrorInfo;

// A launchable task: state 10 is ready to launch, 11 launched, -2 paused.
public final class Task {

    public final int id;
    public final RequestTask request;
    public final Object lock = new Object();
    public volatile int state = 10;

    public Task(int id, RequestTask request) {
        this.id = id;
        this.request = request;
    }

    public int getId() {
        return id;
    }

    public ErrorInfo wrapError(Throwable error) {
        return new ErrorInfo(id, error);
    }
}
