/*
 * Runs one of many small jobs chosen by an integer kind, casting the stored target to whatever
 * type that job needs, so a kind paired with the wrong target fails with a ClassCastException
 * inside run. The jobs touch separate subsystems: launching queued request tasks, lifecycle and
 * fragment steps, polling, pull-to-refresh completion, toasts, barcode decoding from an image
 * file, auto-scroll frames and small view or drawable updates. The job state lives on the target
 * objects, not here; this object only holds the kind and the target, and the auto-scroll job
 * reposts this same instance each frame. decodeText turns stored strings into readable text before
 * they are used as messages or hint values.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Hashtable;

import app.browser.startup.R;
import app.startup.PayloadDecoder;
import app.startup.WebViewActivity;
import kwkm.se74.lgfk.camera.activity.FlashlightActivity;

import action.KindedAction;
import app.dialogs.AppHelper;

import activity.BaseActivity;

import autoscroll.AutoScroller;
import autoscroll.ScrollState;
import autoscroll.ScrollUtils;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import config.AppConfig;
import config.Codes;

import decoder.Reader;

import app.dispatch.TaskRunner;

import drawable.AnimatedDrawable;

import errors.ErrorInfo;

import polling.Poller;

import results.Wrapper;

import scheduling.DelayedQueue;

import source.Source;

import toast.ToastHelper;

import ui.WebViewCallback;
import app.ui.ButtonClickListener;
import ui.RefreshHolder;

import viewcompat.AnimationPoster;

import widget.MenuController;
import widget.PressableView;

/**
 * Runs one of several small jobs; {@link #kind} selects which one and {@link #target} holds its subject.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch in run; kinds 0 to 16 have their own branches and any other value,
     * negative or larger, takes the toolbar branch at the end. equals also looks at it, matching
     * against the target only for kind 1.
     */
    public final int kind;
    /**
     * Subject of the job, cast in run to the type the kind expects; nothing checks the pairing
     * when the object is built.
     */
    public final Object target;

    /**
     * Stores the pair as given, with no check that target suits kind.
     */
    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always sets kind 13, whose branch reads the wrapper's value; mode is not stored.
     */
    public TaskRunnable(Wrapper wrapper, int mode) {
        this.kind = 13;
        this.target = wrapper;
    }

    // Does nothing.
    public static void log(String first, String second) {
    }

    public static String marker() {
        return "ah2lzl2s6tzgme3xd8r2oxg4zxhf3pmqc35zn";
    }

    /**
     * Base64-decodes the text, takes the part after the separator and unescapes quotes and line breaks.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String text) {
        // Any failure in decoding or splitting is caught below, so bad input never throws and
        // comes back unchanged.
        String payload;
        try {
            // Flag 0 is Base64.DEFAULT; the bytes are turned into a String with the platform
            // default charset.
            String decoded = new String(Base64.decode(text, 0));
            marker();
            // Keeps only the piece after the first separator; if the separator is absent, index 1
            // throws ArrayIndexOutOfBoundsException, which the catch turns into returning the
            // original text.
            payload = decoded.split("b\u01d6\u010b")[1];
        } catch (Exception unused) {
            marker();
            return text;
        }
        marker();
        marker();
        log("'", "'");
        // The three replacements run in order: escaped quote to quote, the two characters
        // backslash and n to a real line break, then the two characters backslash and r removed.
        // For example the characters a, backslash, n, b become a, line break, b.
        String unescaped = payload.replace("\\'", "'");
        marker();
        log("\\n", "\\n");
        marker();
        log("\n", "\n");
        String withLineBreaks = unescaped.replace("\\n", "\n");
        marker();
        marker();
        log("", "");
        // Removes only the literal backslash-r pair; real carriage return characters are left in
        // place.
        String result = withLineBreaks.replace("\\r", "");
        marker();
        return result;
    }

    // Waits for the queue's next delay until it reports -1.
    private void drainDelayed() {
        // The loop ends only when the queue reports -1; a delay of zero loops again at once
        // without waiting.
        while (true) {
            long delay = ((DelayedQueue) this.target).delayFor(System.nanoTime());
            if (delay == -1L) {
                return;
            }
            if (delay > 0L) {
                // Splits the nanosecond delay for Object.wait, e.g. 2,500,000 ns gives 2 ms and
                // 500,000 ns; the remainder is always below one million as wait requires.
                long millis = delay / 1000000L;
                long nanos = delay - 1000000L * millis;
                DelayedQueue delayedQueue = (DelayedQueue) this.target;
                // wait needs the queue's monitor held; waiting on the queue itself lets a notify
                // on it end the wait early, and an interrupt is ignored so the loop carries on.
                synchronized (delayedQueue) {
                    try {
                        delayedQueue.wait(millis, (int) nanos);
                    } catch (InterruptedException unused) {
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // For kind 1 this runnable also counts as equal to its own target object; every other kind
        // uses identity only.
        switch (this.kind) {
            case 1:
                if (super.equals(obj) || obj == this.target) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return super.equals(obj);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0 hands control straight to the callback's execute.
            case 0:
                Callback callback = (Callback) this.target;
                callback.execute();
                return;
            case 1:
                Task task = (Task) this.target;
                launch:
                {
                    // A task starts only from state 10; from any other state it is reported with
                    // its id and state and nothing is launched.
                    if (task.state != 10) {
                        AppConfig.report(task, PayloadDecoder.decodePayload(decodeText("ZmXEkWLHlsSLWXNlWXhJTm1Zc1NEU0dsbmFDQmpiMjVqZFhKeVpXNTBJR05oZFhObExDQjBhR2x6SUhSaGMyc2dKV1FnZDJsc2JDQnViM1FnYzNSaGNuUXNJR0psWTJGMWMyVWdkR2hsSUc5bUlITjBZWFIxY3lCcGMyNWNKM1FnZEc5TVlYVnVZMmhRYjI5c09pQWxaR1ppeElOaXg1ekVndz09YseWxIvDusO5xJM=")), task.getId(), task.state);
                    } else {
                        RequestTask requestTask = task.request;
                        Dispatcher dispatcher = DispatcherProvider.instance.current();
                        try {
                            if (!dispatcher.isRunning(requestTask)) {
                                // Rechecks the state under the task's lock so that only one caller
                                // moves it from 10 to 11; a caller that loses the race reports and
                                // leaves through break launch.
                                synchronized (task.lock) {
                                    if (task.state != 10) {
                                        AppConfig.report(task, PayloadDecoder.decodePayload(decodeText("YmPEk2LHlsSLeDVyRHVjU0ZabUxFZzBocFoyZ2dZMjl1WTNWeWNtVnVkQ0JqWVhWelpTd2dkR2hwY3lCMFlYTnJJQ1ZrSUhkcGJHd2dibTkwSUhOMFlYSjBMQ0IwYUdVZ2MzUmhkSFZ6SUdOaGJsd25kQ0JoYzNOcFoyNGdkRzhnZEc5R2FXeGxSRzkzYm14dllXUlRaWEoyYVdObExDQmlaV05oZFhObElIUm9aU0J6ZEdGMGRYTWdhWE51WENkMElIUnZUR0YxYm1Ob1VHOXZiRG9nSldSbVlzU0RZc2VVeElVPWLHlsSLx5xkxJU=")), task.getId(), task.state);
                                        break launch;
                                    }
                                    task.state = 11;
                                }
                                Tracker tracker = Scheduler.instance;
                                // The request is tracked before its code and path are worked out,
                                // so a later fail call finds it registered.
                                tracker.track(requestTask);
                                int code = requestTask.getCode();
                                String str = requestTask.text;
                                boolean encoded = requestTask.encoded;
                                String key = requestTask.key;
                                int defaultCode = Codes.defaultCode;
                                String path = null;
                                // Path stays null when there is no text, or when the text is
                                // encoded but no key exists; unencoded text is used as is and
                                // encoded text is combined with its key.
                                if (str != null) {
                                    if (encoded) {
                                        if (key != null) {
                                            path = Codes.combine(str, key);
                                        }
                                    } else {
                                        path = str;
                                    }
                                }
                                // When tryHandle returns true the request is considered handled
                                // and nothing more happens.
                                if (!AppConfig.tryHandle(code, path, false, true)) {
                                    KindedAction helper = AppHelper.helper;
                                    String label = requestTask.label;
                                    String text = requestTask.text;
                                    boolean textEncoded = requestTask.encoded;
                                    int retries = requestTask.retries;
                                    boolean accepted = ((RequestChecker) helper.target).check(label, text, textEncoded, retries);
                                    // State -2 is checked after the checker runs: the pause is
                                    // reported, and an accepted request is cancelled by id instead
                                    // of being enqueued.
                                    if (task.state == -2) {
                                        AppConfig.report(task, PayloadDecoder.decodePayload(decodeText("Y8O8xIFix5bEi3c3ekhtTVNIWm1MRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnWW1VZ2NHRjFjMlZrTEdKbFkyRjFjMlVnYjJZZ2RHaGxJSE4wWVhSMWN5QnBjeUJ3WVhWelpXUXNJSE52SUhSb1pTQndZWFZ6WlNCaFkzUnBiMjRnYlhWemRDQmlaU0JoY0hCc2FXVmtabUxFZzJiSGxNU0hix5bEi8WrY8SD")), task.getId());
                                        if (accepted) {
                                            helper.cancel(task.getId());
                                        }
                                    } else if (!accepted) {
                                        // A rejected request is failed only if the dispatcher is
                                        // not already running it.
                                        if (!dispatcher.isRunning(requestTask)) {
                                            String errorMessage = PayloadDecoder.decodePayload(decodeText("Y2PEg2LHlsSLN3ArSVpjU0pabUxFZzA5alkzVnlJRlZ1YTI1dmQyNGdSWEp5YjNJc0lIZG9aVzRnY21WeGRXVnpkQ0IwYnlCemRHRnlkQ0J0WVhsaVpTQnpiMjFsSUhCeWIySnNaVzBnYVc0Z1ltbHVaR1Z5TENCdFlYbGlaU0IwYUdVZ2NISnZZMlZ6Y3lCM1lYTWdhMmxzYkdWa0lHbHVJSFZ1Wlhod1pXTjBaV1F1Wm1MRWc4TzZZY1NKYseWxItlZMSF"));
                                            ErrorInfo error = task.wrapError(new RuntimeException(errorMessage));
                                            // Enqueues and tracks the request only when it is not
                                            // already pending, so the failure that follows is
                                            // reported on a request the tracker knows.
                                            if (tracker.pending.isEmpty() || !tracker.pending.contains(requestTask)) {
                                                dispatcher.enqueue(requestTask);
                                                tracker.track(requestTask);
                                            }
                                            tracker.fail(requestTask, error);
                                        }
                                    } else {
                                        dispatcher.enqueue(requestTask);
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                            Scheduler.instance.fail(requestTask, task.wrapError(th));
                        }
                    }
                }
                return;
            case 2:
                Poller poller = (Poller) this.target;
                // State 4 is set before the decision, so it applies whether or not a poll follows.
                poller.state = 4;
                // Polls when the config is disabled or the poller is not ready; otherwise it only
                // records the state.
                if (!poller.config.enabled || !poller.isReady()) {
                    poller.poll();
                }
                return;
            case 3:
                try {
                    androidx.activity.BackPressStep.perform((BaseActivity) this.target);
                } catch (IllegalStateException e) {
                    String exceptionMessage = e.getMessage();
                    // Only an IllegalStateException with exactly this message is swallowed; a
                    // different message, or a null one, is rethrown.
                    if (!TextUtils.equals(exceptionMessage, PayloadDecoder.decodePayload(decodeText("ZGTEj2LHlsSLWkdYRWxXWml4SU5EWVc0Z2JtOTBJSEJsY21admNtMGdkR2hwY3lCaFkzUnBiMjRnWVdaMFpYSWdiMjVUWVhabFNXNXpkR0Z1WTJWVGRHRjBaV1ppeElQRHVtVEVnUT09YseWxItkx5rEkQ==")))) {
                        throw e;
                    }
                }
                return;
            case 4:
                ((androidx.fragment.app.FragmentManager) this.target).execPendingActions(true);
                return;
            case 5:
                androidx.lifecycle.ProcessLifecycleOwner lifecycleState = (androidx.lifecycle.ProcessLifecycleOwner) this.target;
                int count = lifecycleState.resumedCounter;
                androidx.lifecycle.LifecycleRegistry registry = lifecycleState.registry;
                // ON_PAUSE is sent only when resumedCounter is zero, and ON_STOP only after that pause
                // flag is set and startedCounter is also zero, so stop never comes before pause.
                if (count == 0) {
                    lifecycleState.pauseSent = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleState.startedCounter == 0 && lifecycleState.pauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    lifecycleState.stopSent = true;
                }
                return;
            case 6:
                // Blocks the running thread until the queue reports -1.
                drainDelayed();
                return;
            case 7:
                ((ButtonClickListener) ((KindedAction) this.target).target).host.overlayView.setVisibility(View.GONE);
                return;
            case 8:
                PtrClassicFrameLayout ptrClassicFrameLayout = ((RefreshHolder) this.target).frame;
                // Remaining wait in milliseconds: loadingMinTime minus the time passed since
                // loadingStartTime. For example, with loadingMinTime at 1000 and 300 ms passed, the
                // result is 700 and performRefreshCompleteDelay is posted again after 700 ms. Zero or
                // less means the wait is over.
                int remainingMillis = (int) (ptrClassicFrameLayout.loadingMinTime - (System.currentTimeMillis() - ptrClassicFrameLayout.loadingStartTime));
                if (remainingMillis <= 0) {
                    // Status 4 is set before notifying, whether or not the notification is sent.
                    ptrClassicFrameLayout.status = 4;
                    // When the scroller is running and isAutoRefresh() returns true,
                    // notifyUIRefreshComplete() is not called from here.
                    if (!ptrClassicFrameLayout.scrollChecker.isRunning || !ptrClassicFrameLayout.isAutoRefresh()) {
                        ptrClassicFrameLayout.notifyUIRefreshComplete();
                    }
                } else {
                    // Reposts the frame's own completion runnable, not this one, for the remaining
                    // time.
                    ptrClassicFrameLayout.postDelayed(ptrClassicFrameLayout.performRefreshCompleteDelay, remainingMillis);
                }
                return;
            case 9:
                // Same steps as kind 8, repeated for a second holder object.
                PtrClassicFrameLayout ptrClassicFrameLayout2 = ((RefreshHolder) this.target).frame;
                int remainingMillis2 = (int) (ptrClassicFrameLayout2.loadingMinTime - (System.currentTimeMillis() - ptrClassicFrameLayout2.loadingStartTime));
                if (remainingMillis2 <= 0) {
                    ptrClassicFrameLayout2.status = 4;
                    if (!ptrClassicFrameLayout2.scrollChecker.isRunning || !ptrClassicFrameLayout2.isAutoRefresh()) {
                        ptrClassicFrameLayout2.notifyUIRefreshComplete();
                    }
                } else {
                    ptrClassicFrameLayout2.postDelayed(ptrClassicFrameLayout2.performRefreshCompleteDelay, remainingMillis2);
                }
                return;
            case 10:
                // Reaches the context through the runner's primary action and its activity, then
                // shows the cannot_open string as a toast.
                Context context = ((WebViewActivity) ((KindedAction) ((TaskRunner) this.target).primary).target).instance;
                ToastHelper.showToast(context, context.getString(R.string.cannot_open));
                return;
            case 11:
                // Same toast as kind 10, with the context reached through a web view callback's
                // host.
                Context context2 = ((WebViewCallback) ((TaskRunner) this.target).primary).host.instance;
                ToastHelper.showToast(context2, context2.getString(R.string.cannot_open));
                return;
            case 12:
                FlashlightActivity flashlightActivity = (FlashlightActivity) this.target;
                String text = flashlightActivity.path;
                Result result = null;
                // A null or empty path skips decoding, leaving result null so the 102 message is
                // sent.
                if (!TextUtils.isEmpty(text)) {
                    // Character-set hint for the barcode decoder.
                    Hashtable hashtable = new Hashtable();
                    DecodeHintType hintType = DecodeHintType.CHARACTER_SET;
                    hashtable.put(hintType, PayloadDecoder.decodePayload(decodeText("w7plxI1ix5bEi3g1VHVuNGpFazJaaXhJTlZWRVk0Wm1MRWc4TzV4NWpFa3c9PWLHlsSLZceaxI8=")));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decodeFile only fills in the image size, so outHeight is known
                    // before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(text, options);
                    options.inJustDecodeBounds = false;
                    // Downsample so the image is roughly 200 pixels high.
                    int sampleSize = (int) (options.outHeight / 200.0f);
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(text, options);
                    Source source = new Source(bitmap);
                    Binarizer binarizer = new HybridBinarizer(source);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
                    Reader reader = new Reader();
                    // Only these three decoder exceptions are caught and printed; any other
                    // exception leaves run before a message is sent.
                    try {
                        result = reader.decode(binaryBitmap, hashtable);
                    } catch (FormatException e) {
                        e.printStackTrace();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (ChecksumException e) {
                        e.printStackTrace();
                    }
                }
                // 101 carries the decoded content, 102 reports that nothing was decoded.
                if (result != null) {
                    Message message = new Message();
                    message.what = 101;
                    message.obj = result.getText();
                    flashlightActivity.callbackHelper.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 102;
                    flashlightActivity.callbackHelper.sendMessage(message);
                }
                return;
            case 13:
                Object object = ((Wrapper) this.target).value;
                return;
            case 14:
                // Each run is one animation frame; the chain of reposts ends once animating is
                // false.
                AutoScroller autoScroller = (AutoScroller) this.target;
                if (autoScroller.animating) {
                    boolean reset = autoScroller.needsReset;
                    ScrollState scrollState = autoScroller.scroller;
                    // A reset starts a fresh ramp at the current time with no stop time, -1
                    // meaning no stop yet.
                    if (reset) {
                        autoScroller.needsReset = false;
                        long now = scrollState.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollState.stopTime = -1L;
                        scrollState.lastUpdateTime = now;
                        scrollState.stopValue = 0.5f;
                    }
                    // Animation ends when a stop was requested and its ramp-down has fully
                    // elapsed, or when shouldAnimate returns false.
                    if (scrollState.stopTime > 0L
                            && AnimationUtils.currentAnimationTimeMillis() > scrollState.stopTime + scrollState.rampDownDuration
                            || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                    } else {
                        boolean cancel = autoScroller.needsCancel;
                        View view = autoScroller.view;
                        // The cancel event is sent once per request, since the flag is cleared
                        // first; the event is recycled after the view handles it.
                        if (cancel) {
                            autoScroller.needsCancel = false;
                            long uptime = SystemClock.uptimeMillis();
                            // Sends a cancel event to the view.
                            MotionEvent motionEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            view.onTouchEvent(motionEvent);
                            motionEvent.recycle();
                        }
                        // A zero lastUpdateTime means the ramp was never started, so the delta
                        // cannot be computed and an exception is thrown.
                        if (scrollState.lastUpdateTime == 0L) {
                            String message = PayloadDecoder.decodePayload(decodeText("7p+Ix5bEi2LHlsSLeDViSG5NU1JabUxFZzBOaGJtNXZkQ0JqYjIxd2RYUmxJSE5qY205c2JDQmtaV3gwWVNCaVpXWnZjbVVnWTJGc2JHbHVaeUJ6ZEdGeWRDZ3BabUxFZzhPNng1akVrUT09YseWxIvDuu6fiMSN"));
                            throw new RuntimeException(message);
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float value = scrollState.rampValue(currentTime);
                        long elapsed = currentTime - scrollState.lastUpdateTime;
                        scrollState.lastUpdateTime = currentTime;
                        // The factor 4v minus 4v squared is 0 at v 0 or 1 and 1 at v 0.5; e.g. 16
                        // ms elapsed at v 0.5 gives 16 times velocity, truncated toward zero.
                        int delta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * scrollState.velocity);
                        ScrollUtils.scrollBy(autoScroller.scrollTarget, delta);
                        // Reposts this same runnable for the next animation frame on the view.
                        AnimationPoster.postOnAnimation(view, this);
                    }
                }
                return;
            case 15:
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) this.target;
                // The drawable is activated before invalidateSelf, so the redraw sees the active
                // state.
                animatedDrawable.setActive(true);
                animatedDrawable.invalidateSelf();
                return;
            case 16:
                PressableView pressableView = (PressableView) this.target;
                // The pending action is cleared before the state refresh, so the view rebuilds its
                // drawable state without it.
                pressableView.pendingAction = null;
                pressableView.drawableStateChanged();
                return;
            default:
                // Any kind not matched above lands here and must carry a Toolbar; the menu is
                // shown only when both the menu view and its presenter exist.
                Toolbar toolbar = (Toolbar) this.target;
                ActionMenuView actionMenuView = toolbar.menuView;
                if (actionMenuView != null) {
                    MenuController menuController = actionMenuView.presenter;
                    if (menuController != null) {
                        menuController.show();
                    }
                }
                return;
        }
    }
}
