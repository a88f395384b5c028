/*
 * Drives TaskRunnable with each kind number against a concrete target and checks the effect on
 * that target. Tracker, the current dispatcher's queue and AppHelper's cancelled list are
 * process-wide singletons that kind 1 writes into, so they are cleared before every test. The seen
 * list records callback effects in order for the assertions. Kinds 8 and 9 post follow-up work,
 * which idleFor advances on the main looper, while kind 14 reposts itself through its view's
 * postOnAnimation. Activities come from Robolectric so that views have a real context and window.
 */
package app.task;

import static androidx.lifecycle.Lifecycle.Event.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.view.animation.AnimationUtils;
import android.widget.*;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.io.File;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import action.KindedAction;
import activity.BaseActivity;
import app.dialogs.AppHelper;
import app.startup.*;
import app.ui.ButtonClickListener;
import autoscroll.AutoScroller;
import drawable.AnimatedDrawable;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import polling.Poller;
import results.Wrapper;
import scheduling.DelayedQueue;
import ui.RefreshHolder;
import widget.*;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {

    /**
     * JUnit creates a new instance for each test, so this record of callbacks always starts empty.
     */
    private final List<Object> seen = new ArrayList<>();
    private final Tracker tracker = Scheduler.instance;
    /**
     * This is the queue list of the dispatcher that is current when the test instance is made.
     * Kind 1 is expected to append accepted requests to it.
     */
    private final List<RequestTask> queue = DispatcherProvider.instance.current().queue;

    @Before
    public void clearSingletons() {
        // These lists outlive a test instance because they belong to static singletons. Entries
        // left from an earlier test would break the emptiness checks.
        tracker.pending.clear();
        tracker.failed.clear();
        queue.clear();
        AppHelper.helper.cancelled.clear();
    }

    private static Activity shown() {
        // setup runs create, start and resume, so the returned activity has a window that views
        // and popups can attach to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idleFor(long millis) {
        // Robolectric's main looper runs posted work only as its clock is advanced. idleFor moves
        // that clock forward and runs everything that has come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void kind0RunsTheCallbackKind4ThePendingActionsKind13NothingElse() {
        // Kind 0 runs the Callback's runnable, and kind 4 drains the FragmentManager's pending
        // list in order. The Wrapper is passed with the arguments in the other order and 5, and
        // must change neither seen nor its value.
        new TaskRunnable(0, new Callback(() -> seen.add("callback"))).run();
        FragmentManager fragments = new FragmentManager();
        fragments.pending.add(() -> seen.add("a"));
        fragments.pending.add(() -> seen.add("b"));
        new TaskRunnable(4, fragments).run();
        Wrapper wrapper = new Wrapper();
        wrapper.value = "v";
        new TaskRunnable(wrapper, 5).run();
        assertEquals(List.of("callback", "a", "b"), seen);
        assertTrue(fragments.pending.isEmpty());
        assertEquals("v", wrapper.value);
    }

    @Test
    public void kind15ActivatesThenRedrawsAndKind16ClearsThePendingActionBeforeRefreshing() {
        AnimatedDrawable drawable = new AnimatedDrawable();
        drawable.setCallback(new Drawable.Callback() {
            // Records active at the moment of invalidation, so a recorded true shows that kind 15
            // activated the drawable before redrawing it.
            public void invalidateDrawable(Drawable d) { seen.add(drawable.active); }
            public void scheduleDrawable(Drawable d, Runnable r, long when) { }
            public void unscheduleDrawable(Drawable d, Runnable r) { }
        });
        new TaskRunnable(15, drawable).run();
        PressableView view = new PressableView(shown()) {
            @Override
            public void drawableStateChanged() {
                // Records pendingAction as it is during the state change. A recorded "null" shows
                // that kind 16 cleared it before refreshing the drawable state.
                seen.add(String.valueOf(pendingAction));
            }
        };
        view.pendingAction = () -> { };
        new TaskRunnable(16, view).run();
        assertEquals(true, seen.get(0));
        assertEquals("null", seen.get(seen.size() - 1));
    }

    @Test
    public void defaultKindShowsTheOverflowMenuOnlyWithViewAndController() {
        Activity activity = shown();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        PopupWindow popup = new PopupWindow(new TextView(activity), 10, 10);
        Toolbar toolbar = new Toolbar();
        // The first run has no menuView, and the second has a menuView but no presenter. Neither
        // may show the popup; only the third run, with a MenuController holding the popup and its
        // anchor, shows it.
        new TaskRunnable(99, toolbar).run();
        toolbar.menuView = new ActionMenuView();
        new TaskRunnable(99, toolbar).run();
        assertFalse(popup.isShowing());
        toolbar.menuView.presenter = new MenuController(popup, anchor);
        new TaskRunnable(99, toolbar).run();
        assertTrue(popup.isShowing());
    }

    private static Task launch(int state, RequestTask request) {
        // The id 7 is what a failure record carries back. Kind 1 runs synchronously, so the
        // returned task already holds its new state.
        Task task = new Task(7, request);
        task.state = state;
        new TaskRunnable(1, task).run();
        return task;
    }

    @Test
    public void kind1LaunchesOnlyFromStateTenAndDispatchesAnAcceptedTask() {
        // The folder does not exist, so there is no finished file. The last argument is 0 here and
        // -1 for the refused request below.
        RequestTask request = new RequestTask(1, "/no/dir", true, "f", "l", 0);
        // A state other than 10 is left as it is and nothing is tracked or queued. From 10 the
        // task moves to 11, and the request lands exactly once in both the tracker and the
        // dispatcher queue.
        assertEquals(-2, launch(-2, request).state);
        assertTrue(tracker.pending.isEmpty() && queue.isEmpty());
        assertEquals(11, launch(10, request).state);
        assertEquals(List.of(request), tracker.pending);
        assertEquals(List.of(request), queue);
        assertTrue(tracker.failed.isEmpty() && AppHelper.helper.cancelled.isEmpty());
    }

    @Test
    public void kind1FailsARefusedTaskAndOneThatThrows() {
        RequestTask refused = new RequestTask(1, "/no/dir", true, "f", "l", -1);
        // A refused request is recorded as failed under the request itself, carrying the task id
        // 7.
        launch(10, refused);
        assertEquals(7, tracker.failed.get(refused).taskId);
        // Not enqueued: tracked at launch already, it skips the "not yet pending" enqueue.
        assertTrue(tracker.pending.isEmpty() && queue.isEmpty());
        // With a null request kind 1 throws internally. The NullPointerException is stored as the
        // cause under the null key, and run still returns normally.
        launch(10, null);
        assertTrue(tracker.failed.get(null).cause instanceof NullPointerException);
    }

    @Test
    public void kind1LeavesAnExistingFileToAppConfig() throws Exception {
        File file = File.createTempFile("done", ".bin"); // path: Codes.combine(folder, name)
        // The folder and name point at a file that now exists, so kind 1 neither queues the
        // request nor records a failure.
        launch(10, new RequestTask(1, file.getParent(), true, file.getName(), "l", 0));
        assertTrue(queue.isEmpty() && tracker.failed.isEmpty());
    }

    /**
     * Runs kind 2 once and returns the poll count. Every path through kind 2 must end with state
     * 4.
     */
    private static int polls(boolean enabled, long readyAt) {
        Poller poller = new Poller();
        poller.config.enabled = enabled;
        poller.readyAt = readyAt;
        new TaskRunnable(2, poller).run();
        assertEquals(4, poller.state);
        return poller.polls;
    }

    @Test
    public void kind2PollsUnlessEnabledAndReady() {
        // Disabled, or enabled but ready a minute from now, gives one poll. Enabled with readyAt
        // 0, which is already in the past, gives none.
        assertEquals(1, polls(false, 0));
        assertEquals(1, polls(true, System.currentTimeMillis() + 60_000));
        assertEquals(0, polls(true, 0));
    }

    private static ProcessLifecycleOwner lifecycle(int resumed, int started) {
        // The registry's handled list shows which lifecycle events kind 5 dispatched from these
        // counters.
        ProcessLifecycleOwner state = new ProcessLifecycleOwner();
        state.resumedCounter = resumed;
        state.startedCounter = started;
        new TaskRunnable(5, state).run();
        return state;
    }

    @Test
    public void kind5SendsPauseThenStopByTheCounters() {
        ProcessLifecycleOwner idle = lifecycle(0, 0);
        // Counters 0 and 0 give pause then stop, with both flags set. Resumed 1 gives nothing.
        // Resumed 0 with started 1 gives pause only, so stop also needs the started counter to be
        // zero.
        assertEquals(List.of(ON_PAUSE, ON_STOP), idle.registry.handled);
        assertTrue(idle.pauseSent && idle.stopSent);
        assertEquals(List.of(), lifecycle(1, 0).registry.handled);
        assertEquals(List.of(ON_PAUSE), lifecycle(0, 1).registry.handled);
    }

    @Test
    public void kind6RunsTheDelayedItemsInOrderAndReturns() {
        DelayedQueue delayed = new DelayedQueue();
        // Added out of order. Within one run, kind 6 runs both items, the smaller delay first.
        delayed.add(() -> seen.add("second"), 200_000_000L);
        delayed.add(() -> seen.add("first"), 100_000_000L);
        new TaskRunnable(6, delayed).run();
        assertEquals(List.of("first", "second"), seen);
    }

    /**
     * The back press throws with a settable message, so the test chooses whether the failure
     * matches the one that kind 3 tolerates.
     */
    public static class BackActivity extends BaseActivity {
        String message;

        @Override
        public void onBackPressed() {
            throw new IllegalStateException(message);
        }
    }

    @Test
    public void kind3ToleratesOnlyTheExpectedBackPressFailure() {
        // The tolerated message is obtained at run time by passing a stored text through
        // TaskRunnable.decodeText and then PayloadDecoder.decodePayload. The check therefore
        // follows whatever that pair returns.
        String expected = PayloadDecoder.decodePayload(TaskRunnable.decodeText(
                "ZGTEj2LHlsSLWkdYRWxXWml4SU5EWVc0Z2JtOTBJSEJsY21admNtMGdkR2hwY3lCaFkzUnBiMjRnWVdaMFpYSWdiMjVUWVhabFNXNXpkR0Z1WTJWVGRHRjBaV1ppeElQRHVtVEVnUT09YseWxItkx5rEkQ=="));
        // Only create runs here, because kind 3 invokes onBackPressed directly.
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).create().get();
        activity.message = expected;
        // With the exact message the exception is swallowed. One extra character makes it a
        // different failure, which kind 3 rethrows with its message unchanged.
        new TaskRunnable(3, activity).run();
        activity.message = expected + "!";
        Exception e = assertThrows(IllegalStateException.class, () -> new TaskRunnable(3, activity).run());
        assertEquals(expected + "!", e.getMessage());
    }

    @Test
    public void kind7HidesTheOverlay() {
        WebViewActivity activity = Screens.start(false, null);
        activity.overlayView.setVisibility(View.VISIBLE);
        // Kind 7 takes a KindedAction wrapping a ButtonClickListener bound to the activity. The
        // overlay, made visible beforehand, must end up GONE.
        new TaskRunnable(7, new KindedAction(0, new ButtonClickListener(activity, activity.titleView, 0))).run();
        assertEquals(View.GONE, activity.overlayView.getVisibility());
    }

    // Kinds 8 and 9: one step of the refresh's completion.
    private PtrClassicFrameLayout refresh(int kind, long passed, boolean scrolling) {
        // The frame is attached as the activity's content so its posted runnables reach the main
        // looper.
        PtrClassicFrameLayout frame = new PtrClassicFrameLayout(shown());
        ((Activity) frame.getContext()).setContentView(frame);
        // The minimum loading time is 1000, and the start lies passed ms in the past. With passed
        // at 300, the step still has 700 ms to wait.
        frame.loadingMinTime = 1000;
        frame.loadingStartTime = System.currentTimeMillis() - passed;
        frame.scrollChecker.isRunning = frame.autoRefresh = scrolling;
        // The completion hook records the kind, so the test sees exactly when the completion
        // fires.
        frame.performRefreshCompleteDelay = () -> seen.add(kind);
        new TaskRunnable(kind, new RefreshHolder(frame)).run();
        return frame;
    }

    @Test
    public void kinds8And9PostAgainForTheRestOfTheMinimumTime() {
        for (int kind : new int[] {8, 9}) {
            assertEquals(0, refresh(kind, 300, false).completions);
            // After 650 of the remaining 700 ms nothing new has run, and the next 60 ms pass the
            // deadline. kind - 8 is 0 before kind 8 completes and 1 (kind 8's entry) before kind 9
            // completes.
            idleFor(650); // the step reads the real wall clock
            assertEquals(kind - 8, seen.size());
            idleFor(60);
        }
        assertEquals(List.of(8, 9), seen);
    }

    @Test
    public void kinds8And9CompleteUnlessScrollingAnAutoRefresh() {
        for (int kind : new int[] {8, 9}) {
            // Elapsed time equals the minimum, so the step completes at once. Running it again
            // while the scroll checker is busy completes again, giving status 4 and two
            // completions. An auto refresh that is still scrolling ends at status 4 with no
            // completion.
            PtrClassicFrameLayout done = refresh(kind, 1000, false);
            done.scrollChecker.isRunning = true;
            new TaskRunnable(kind, new RefreshHolder(done)).run();
            PtrClassicFrameLayout auto = refresh(kind, 1000, true);
            assertEquals(List.of(4, 2, 4, 0), List.of(done.status, done.completions, auto.status, auto.completions));
        }
    }

    private static AutoScroller scroller() {
        // The 99-item list is laid out by idling the looper. It is then handed to an AutoScroller
        // that is already animating at velocity 2, with the list as both its view and its scroll
        // target.
        Activity activity = shown();
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(99, "item")));
        activity.setContentView(list);
        idleFor(5000);
        AutoScroller scroller = new AutoScroller();
        scroller.animating = true;
        scroller.view = scroller.scrollTarget = list;
        scroller.scroller.velocity = 2f;
        return scroller;
    }

    @Test
    public void kind14StopsAfterTheRampDownOrWhenItShouldNotAnimate() {
        AutoScroller stopped = scroller();
        // Stopped 501 ms ago, just past the 500 ms ramp-down, so kind 14 ends the animation.
        stopped.scroller.stopTime = AnimationUtils.currentAnimationTimeMillis() - 501;
        new TaskRunnable(14, stopped).run();
        AutoScroller still = new AutoScroller(); // no list: it should not animate
        still.animating = still.needsReset = true;
        // Robolectric's animation clock advances only when the looper is idled. The times that
        // kind 14 resets must therefore equal this reading exactly, or -1 for the stop time.
        long now = AnimationUtils.currentAnimationTimeMillis();
        new TaskRunnable(14, still).run();
        assertFalse(stopped.animating || still.animating || still.needsReset);
        assertEquals(List.of(now, now, -1L), List.of(still.scroller.startTime, still.scroller.lastUpdateTime, still.scroller.stopTime));
    }

    @Test
    public void kind14ScrollsByTheRampAndPostsItselfAgain() {
        AutoScroller scroller = scroller();
        ListView list = scroller.scrollTarget;
        // This view records the touch event that kind 14 sends it and the runnable it is asked to
        // post, and dispatches neither.
        scroller.view = new View(list.getContext()) {
            public boolean onTouchEvent(MotionEvent event) { return seen.add(event.getActionMasked()); }
            public void postOnAnimation(Runnable action) { seen.add(action); }
        };
        long now = AnimationUtils.currentAnimationTimeMillis();
        // A cancel is pending, the ramp started 250 ms ago, and the last update was 16 ms ago.
        scroller.needsCancel = true;
        scroller.scroller.startTime = now - 250;
        scroller.scroller.lastUpdateTime = now - 16;
        int top = list.getChildAt(0).getTop();
        TaskRunnable step = new TaskRunnable(14, scroller);
        step.run();
        assertTrue(scroller.animating && !scroller.needsCancel);
        assertEquals(now, scroller.scroller.lastUpdateTime);
        // v = 250/500 = 0.5: 16 ms * 4v(1 - v) * velocity 2 = 32 px
        assertEquals(top - 32, list.getChildAt(0).getTop());
        // The cancel event is sent before the step posts itself, and the posted runnable is the
        // very TaskRunnable that ran.
        assertEquals(List.of(MotionEvent.ACTION_CANCEL, step), seen);
    }
}
