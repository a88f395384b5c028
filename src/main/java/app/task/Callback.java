/*
 * Wraps one Runnable; execute runs it on the calling thread every time it is called.
 */
package app.task;

// A job that TaskRunnable kind 0 runs.
public class Callback {

    public final Runnable job;

    public Callback(Runnable job) {
        this.job = job;
    }

    public void execute() {
        job.run();
    }
}
