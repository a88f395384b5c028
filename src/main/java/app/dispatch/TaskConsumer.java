/*
 * Runs each Runnable it is given on the calling thread and ignores any other object.
 */
package app.dispatch;

// Takes the pending tasks that TaskRunner kind 0 hands on, in order, and runs them.
public class TaskConsumer {

    public void accept(Object task) {
        if (task instanceof Runnable) {
            ((Runnable) task).run();
        }
    }
}
