// Stand-in for a task library's queue: pending task lists by key, handed on to a consumer.
package task;

import java.util.HashMap;
import java.util.LinkedList;

import app.dispatch.TaskConsumer;

public class TaskQueue {

    public final HashMap<String, LinkedList> pending = new HashMap<>();

    // Hands each task of the list, in order, to the consumer and empties the list.
    public static void dispatch(LinkedList list, TaskConsumer consumer) {
        while (!list.isEmpty()) {
            consumer.accept(list.removeFirst());
        }
    }
}
