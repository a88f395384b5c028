/*
 * Robolectric tests that drive TaskRunner kinds one at a time with small holders and check their
 * effects. The kinds cover running a pending task list, caching a response, posting an event,
 * setting a typeface, handing values to listeners, unregistering lifecycle callbacks, and logging
 * a failing lifecycle hook. The test object subscribes itself to the EventBus and reuses seen as a
 * log of calls. hidden computes a key and message text the same way the program does, so no
 * assertion depends on its literal value.
 */
package app.dispatch;

import static org.junit.Assert.*;

import android.app.*;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import java.lang.reflect.*;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import app.startup.PayloadDecoder;
import callback.ResultListener;
import event.ActionResult;
import font.FontHolder;
import lifecycle.*;
import net.*;
import task.TaskQueue;
import typeface.TypefaceTarget;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /**
     * JUnit builds a new instance per test, so this log starts empty each time.
     */
    private final List<Object> seen = new ArrayList<>();

    // A hidden text of TaskRunner, computed as the program computes it.
    private static String hidden() {
        return PayloadDecoder.decodePayload(TaskRunner.decodeBase64Text(""));
    }

    @Test
    public void kind0HandsThePendingListUnderItsKeyToTheConsumer() {
        // Two tasks sit under the computed key and one under a different key. Only the first list
        // must run, in order, and it must end empty.
        LinkedList<Object> tasks = new LinkedList<>(List.of((Runnable) () -> seen.add("a"), (Runnable) () -> seen.add("b")));
        TaskQueue queue = new TaskQueue();
        queue.pending.put(hidden(), tasks);
        queue.pending.put(hidden() + "x", new LinkedList<>(List.of((Runnable) () -> seen.add("other"))));
        new TaskRunner(queue, 0, new TaskConsumer()).run();
        assertEquals(List.of("a", "b"), seen);
        assertTrue(tasks.isEmpty());
    }

    @Test
    public void kind1CachesTheResponseAndForgetsItsRequest() {
        RequestHolder holder = new RequestHolder();
        holder.requests.addAll(List.of(5, 6));
        Response response = new Response(5, "body");
        // Kind 1 stores the response under its id 5 and removes that id from the pending requests,
        // which leaves [6].
        new TaskRunner(holder, 1, response).run();
        assertSame(response, holder.owner.cache.responses.get(5));
        assertEquals(List.of(6), holder.requests);
    }

    /**
     * This subscription lets the test instance receive the ActionResult events posted on its own
     * bus.
     */
    @Subscribe
    public void on(ActionResult result) {
        seen.add(result.code);
    }

    @Test
    public void kind2PostsTheResolvedResultOnceThenFails() {
        EventBus bus = new EventBus();
        bus.register(this);
        // The one-argument constructor gives kind 2. The first run posts a result with code 11,
        // and the second throws with the computed message and posts nothing.
        TaskRunner runner = new TaskRunner(bus);
        runner.run();
        Exception e = assertThrows(IllegalStateException.class, runner::run);
        assertEquals(hidden(), e.getMessage());
        assertEquals(List.of(11), seen);
    }

    @Test
    public void kind10SetsTheTypefaceOnlyWhenThereIsATarget() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        FontHolder holder = new FontHolder();
        holder.target = new TypefaceTarget(view);
        new TaskRunner(Typeface.MONOSPACE, 10, holder).run();
        // The holder has no target, so this run must do nothing and must not throw.
        new TaskRunner(Typeface.SERIF, 10, new FontHolder()).run();
        // The view keeps the monospace typeface, which shows the serif run touched nothing.
        assertSame(Typeface.MONOSPACE, view.getTypeface());
    }

    @Test
    public void kind11HandsTheValueToTheListenerAndKind13SetsTheOwner() {
        ResultListener listener = new ResultListener();
        new TaskRunner("value", 11, listener).run();
        ActivityCallbacks callbacks = new ActivityCallbacks();
        // Kind 13 stores the value as the callbacks' owner.
        new TaskRunner("owner", 13, callbacks).run();
        assertEquals(List.of("value", "owner"), List.of(listener.result, callbacks.owner));
    }

    @Test
    public void kind14UnregistersTheCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityCallbacks callbacks = new ActivityCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { seen.add(activity); }
        };
        app.registerActivityLifecycleCallbacks(callbacks);
        // One activity is created while the callbacks are registered and one after kind 14 ran.
        // Only the first reaches the callback.
        Robolectric.buildActivity(Activity.class).create();
        new TaskRunner(callbacks, 14, app).run();
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(1, seen.size());
    }

    // In place of the platform's stop method: fails as that does when an activity's onStop throws.
    public static void failingHook(Object token, boolean saveState, String reason) {
        // The message starts with the computed text, so this throw can be told apart from others
        // in the log.
        throw new RuntimeException(hidden() + " stop");
    }

    // Method.invoke wraps what the hook throws in InvocationTargetException, so the re-throw
    // branch is never taken; a plain RuntimeException with the expected prefix is logged instead.
    @Test
    public void defaultKindLogsWhatTheHookThrows() throws Exception {
        Method platform = LifecycleHook.hookMethod;
        // Swapping the static hookMethod routes the runner's reflective call to failingHook. The
        // finally block restores it for other tests.
        LifecycleHook.hookMethod = getClass().getMethod("failingHook", Object.class, boolean.class, String.class);
        try {
            // Kind 99 is not one of the handled kinds, so the default branch runs the hook.
            new TaskRunner(new Object(), 99, null).run();
        } finally {
            LifecycleHook.hookMethod = platform;
        }
        // Takes the last error-level log entry, which is the one the runner just wrote.
        Throwable logged = ShadowLog.getLogs().stream().filter(item -> item.type == Log.ERROR)
                .reduce((a, b) -> b).orElseThrow().throwable;
        assertTrue(logged instanceof InvocationTargetException);
        assertEquals(RuntimeException.class, logged.getCause().getClass());
        assertEquals(hidden() + " stop", logged.getCause().getMessage());
    }
}
