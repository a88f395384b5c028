/*
 * An immutable pair of a task's id and the throwable that ended it.
 */
package errors;

// Why a task failed, with the task it belongs to.
public final class ErrorInfo {

    public final int taskId;
    public final Throwable cause;

    public ErrorInfo(int taskId, Throwable cause) {
        this.taskId = taskId;
        this.cause = cause;
    }
}
