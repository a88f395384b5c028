/*
 * A Tracker with one shared static instance.
 */
package app.task;

// The tracker that launched tasks report to.
public final class Scheduler extends Tracker {

    public static final Scheduler instance = new Scheduler();
}
