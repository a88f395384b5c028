/*
 * Runs one of several jobs chosen by kind, on whatever thread executes it. Each instance carries
 * two untyped operands whose meaning depends on kind, and run() casts them and acts: draining a
 * pending task list, caching a network response, posting an event, loading or routing a URL,
 * answering web permission requests, announcing a saved file, showing a toast, applying a
 * typeface, delivering a result, reporting permission state, updating or unregistering lifecycle
 * callbacks, or invoking a reflective hook. Text constants go through decodeBase64Text and then
 * PayloadDecoder.decodePayload before use. Cases 4 and 5 and the saved-file dialog hand this same
 * runner on to other objects for a later step.
 */
package app.dispatch;

import task.TaskQueue;
import app.task.TaskRunnable;

import net.RequestHolder;
import net.Response;
import net.ResponseCache;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;

import app.browser.startup.R;
import app.startup.PayloadDecoder;
import app.startup.WebViewActivity;

import event.ActionResult;
import org.greenrobot.eventbus.EventBus;
import action.KindedAction;

import app.ui.DialogClickListener;
import app.ui.DialogDismissListener;
import ui.WebViewCallback;

import app.webview.BrowserChromeClient;
import app.webview.BrowserChromeClient2;

import app.dialogs.AppHelper;
import app.dialogs.ChainNode;

import alert.DialogBuilder;

import dialogs.DialogParams;

import font.FontHolder;

import typeface.TypefaceTarget;

import callback.ResultListener;

import lifecycle.ActivityCallbacks;
import lifecycle.LifecycleHook;
import lifecycle.PermissionCallback;

/**
 * kind selects the branch in run(): values 0 to 14 each have their own case, and any other value,
 * negatives included, goes to the reflective hook in default.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    /**
     * primary and secondary are cast only inside run(), so an operand of the wrong type for the
     * kind fails there with ClassCastException, not at construction.
     */
    public final Object primary;
    public final Object secondary;

    public TaskRunner(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The argument order differs from the first constructor, with secondary first, and flag is not
     * stored, so it has no effect on run().
     */
    public TaskRunner(Object secondary, Object primary, int kind, boolean flag) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Builds a kind 2 runner that resolves a fresh ChainNode(11, false) and posts the resulting
     * event to bus.
     */
    public TaskRunner(EventBus bus) {
        this.kind = 2;
        this.primary = bus;
        this.secondary = new ChainNode(11, false);
    }

    // Decodes Base64, takes the second section and unescapes it; returns the input unchanged on failure.
    public static String decodeBase64Text(String encoded) {
        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, and input
            // with fewer than two sections throws ArrayIndexOutOfBoundsException at outerParts[1],
            // both landing in the catch that returns the input.
            String raw = new String(Base64.decode(encoded, 0));
            String[] outerParts = raw.split("".intern());
            String inner = outerParts[1];
            // Turns an escaped quote back into a plain quote.
            inner = inner.replace("\\'", "'");
            inner = inner.replace("", "\n");
            inner = inner.replace("", "");
            return inner;
        } catch (Exception e) {
            return encoded;
        }
    }

    @Override
    public void run() {
        int[] grantResults;
        switch (kind) {
            case 0:
                TaskQueue queue = (TaskQueue) primary;
                TaskConsumer client = (TaskConsumer) secondary;
                // The key is decoded in two stages: decodeBase64Text first, then decodePayload on
                // its output.
                String queueKey = "".intern();
                queueKey = decodeBase64Text(queueKey);
                queueKey = PayloadDecoder.decodePayload(queueKey);
                LinkedList pendingList = queue.pending.get(queueKey);
                // Re-check under a lock on the interned key before giving up.
                if (pendingList == null) {
                    // Interned strings are one object per value across the VM, so this lock is
                    // shared with any other code that synchronizes on an equal interned string.
                    String lock = queueKey.intern();
                    synchronized (lock) {
                        pendingList = queue.pending.get(queueKey);
                    }
                }
                // If the list is still absent after the re-check, the client is dropped without
                // notice.
                if (pendingList != null) {
                    TaskQueue.dispatch(pendingList, client);
                }

                return;
            case 1:
                RequestHolder reqHolder = (RequestHolder) primary;
                ResponseCache cache = reqHolder.owner.cache;
                Response response = (Response) secondary;
                // The response is cached first, and only then is its id removed from the owner's
                // outstanding requests.
                cache.store(response);
                // Boxing the id makes this a removal by value; if requests were a list, a bare int
                // would select removal by position.
                reqHolder.requests.remove(Integer.valueOf(response.id));
                return;
            case 2:
                EventBus bus = (EventBus) primary;
                ChainNode node = (ChainNode) secondary;
                ActionResult event = node.resolve();
                // A null result raises IllegalStateException with a decoded message, so the bus
                // never receives null.
                if (event == null) {
                    String msg = "".intern();
                    msg = decodeBase64Text(msg);
                    msg = PayloadDecoder.decodePayload(msg);
                    throw new IllegalStateException(msg);
                }
                bus.post(event);
                return;
            case 3:
                WebViewActivity activity = (WebViewActivity) primary;
                String url = (String) secondary;
                activity.loadUrl(url);
                return;
            case 4:
                KindedAction action = (KindedAction) primary;
                WebViewActivity host = (WebViewActivity) action.target;
                String surl = (String) secondary;
                // When handleUrl returns false, this runner is wrapped in TaskRunnable kind 10 and
                // posted on the host's handler.
                boolean handled = host.handleUrl(host.instance, surl);
                if (!handled) {
                    host.handler.post(new TaskRunnable(10, this));
                }
                return;
            case 5:
                WebViewCallback callback = (WebViewCallback) primary;
                surl = (String) secondary;
                // Same routing as case 4, but the host comes from the callback and the fallback is
                // TaskRunnable kind 11.
                boolean handledByHost = callback.host.handleUrl(callback.host.instance, surl);
                if (!handledByHost) {
                    callback.host.handler.post(new TaskRunnable(11, this));
                }

                return;
            case 6:
                PermissionRequest req = (PermissionRequest) secondary;
                String[] resources = req.getResources();
                BrowserChromeClient chromeClient = (BrowserChromeClient) primary;
                String perm = "";

				// Each resource may overwrite perm, so the last matching resource decides what is
				// checked. A match on the first or second marker picks one value, and a match on
				// the third or fourth picks another. A resource matching neither of the last two
				// leaves perm as the first test set it.
				for (String resource : resources) {
					String firstMarker = "".intern();
					firstMarker = decodeBase64Text(firstMarker);
					firstMarker = PayloadDecoder.decodePayload(firstMarker);
					if (resource.contains(firstMarker)) {
						String selected = "".intern();
						selected = decodeBase64Text(selected);
						selected = PayloadDecoder.decodePayload(selected);
						perm = selected;
					} else {
						String secondMarker = "".intern();
						secondMarker = decodeBase64Text(secondMarker);
						secondMarker = PayloadDecoder.decodePayload(secondMarker);
						if (resource.contains(secondMarker)) {
							String selected = "".intern();
							selected = decodeBase64Text(selected);
							selected = PayloadDecoder.decodePayload(selected);
							perm = selected;
						}
					}
					String thirdMarker = "".intern();
					thirdMarker = decodeBase64Text(thirdMarker);
					if (!resource.contains(PayloadDecoder.decodePayload(thirdMarker))) {
						String fourthMarker = "".intern();
						fourthMarker = decodeBase64Text(fourthMarker);
						if (!resource.contains(PayloadDecoder.decodePayload(fourthMarker))) {
							continue;
						}
					}
					String selected = "".intern();
					selected = decodeBase64Text(selected);
					selected = PayloadDecoder.decodePayload(selected);
					perm = selected;
				}

                // granted starts true, so when no resource sets perm the request is granted in
                // full without a check; otherwise the outcome is whatever check.accepted holds
                // once checkPermissions returns.
                boolean granted = true;
                if (!"".equals(perm)) {
                    KindedAction check = new KindedAction(17, chromeClient);
                    AppHelper.checkPermissions(chromeClient.controller.activity, check, perm);
                    granted = check.accepted;
                }

                if (granted) {
                    // grant receives every requested resource, not only the one that chose perm.
                    req.grant(req.getResources());
                } else {
                    req.deny();
                }
                return;
            case 7:
                com.tencent.smtt.export.external.interfaces.PermissionRequest x5Request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) secondary;
                String[] x5Resources = x5Request.getResources();
                BrowserChromeClient2 chromeClient2 = (BrowserChromeClient2) primary;
                String x5Perm = "";
                int resourceCount = x5Resources.length;

				// Mirrors the selection in case 6 for the X5 request type, testing the first
				// marker in negated form.
				for (int index = 0; index < resourceCount; ++index) {
					String res = x5Resources[index];
					String firstMarker = "".intern();
					firstMarker = decodeBase64Text(firstMarker);
					if (!res.contains(PayloadDecoder.decodePayload(firstMarker))) {
						String secondMarker = "".intern();
						secondMarker = decodeBase64Text(secondMarker);
						if (res.contains(PayloadDecoder.decodePayload(secondMarker))) {
							String selected = "".intern();
							selected = decodeBase64Text(selected);
							selected = PayloadDecoder.decodePayload(selected);
							x5Perm = selected;
						}
					} else {
						String selected = "".intern();
						selected = decodeBase64Text(selected);
						selected = PayloadDecoder.decodePayload(selected);
						x5Perm = selected;
					}
					String thirdMarker = "".intern();
					thirdMarker = decodeBase64Text(thirdMarker);
					if (!res.contains(PayloadDecoder.decodePayload(thirdMarker))) {
						String fourthMarker = "".intern();
						fourthMarker = decodeBase64Text(fourthMarker);
						if (!res.contains(PayloadDecoder.decodePayload(fourthMarker))) {
							continue;
						}
					}
					String selected = "".intern();
					selected = decodeBase64Text(selected);
					selected = PayloadDecoder.decodePayload(selected);
					x5Perm = selected;
				}

                // Same default-grant rule as case 6, with KindedAction kind 18 in place of 17.
                boolean x5Granted = true;
                if (!"".equals(x5Perm)) {
                    KindedAction x5Check = new KindedAction(18, chromeClient2);
                    AppHelper.checkPermissions(chromeClient2.controller.activity, x5Check, x5Perm);
                    x5Granted = x5Check.accepted;
                }

                if (x5Granted) {
                    x5Request.grant(x5Request.getResources());
                } else {
                    x5Request.deny();
                }
                return;
            case 8:
                File file = (File) primary;
                Uri fileUri = Uri.fromFile(file);
                String broadcastAction = "".intern();
                broadcastAction = decodeBase64Text(broadcastAction);
                broadcastAction = PayloadDecoder.decodePayload(broadcastAction);
                // The saved file's URI is broadcast with a decoded action before the dialog is
                // built.
                Intent broadcastIntent = new Intent(broadcastAction, fileUri);
                Context context = (Context) secondary;
                context.sendBroadcast(broadcastIntent);
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams p = builder.params;
                p.title = p.context.getText(R.string.title_image);
                // The File itself fills the format argument, so its toString, the path, appears in
                // the message.
                p.message = String.format(context.getString(R.string.file_saved), file);
				DialogDismissListener dismissListener = new DialogDismissListener(5);
				p.positiveButtonText = p.context.getText(R.string.lb_cancel);
				// The positive slot only dismisses; the negative slot gets DialogClickListener
				// kind 1, which holds this runner and so reaches the file and context.
				p.positiveButtonListener = dismissListener;
				DialogClickListener clickListener = new DialogClickListener(1, this);
                p.negativeButtonText = p.context.getText(R.string.lb_ok);
                p.negativeButtonListener = clickListener;
                Dialog dialog = builder.create();
                // Not cancelable, so back presses and outside taps cannot close it; only the
                // buttons can.
                dialog.setCancelable(false);
                dialog.show();
                return;
            case 9:
                String text = (String) primary;
                Context toastContext = (Context) secondary;
                int duration = Toast.LENGTH_LONG;
                Toast.makeText(toastContext, text, duration).show();
                return;
            case 10:
                Typeface typeface = (Typeface) primary;
                FontHolder holder = (FontHolder) secondary;
                TypefaceTarget target = holder.target;
                // A null target drops the typeface silently.
                if (target != null) {
                    target.setTypeface(typeface);
                }
                return;
            case 11:
                ResultListener listener = (ResultListener) secondary;
                Object value = primary;
                // primary is passed through uncast, so any value, null included, reaches the
                // listener as is.
                listener.onResult(value);
                return;
            case 12:
                String[] permissions = (String[]) secondary;
                // grantResults matches permissions index for index; an empty array yields an empty
                // result and the callback still fires.
                grantResults = new int[permissions.length];
                Activity act = (Activity) primary;
                PackageManager pm = act.getPackageManager();
                String pkg = act.getPackageName();
                int i = 0;

				for (int length = permissions.length; i < length; ++i) {
					// checkPermission reports the current state, PERMISSION_GRANTED or
					// PERMISSION_DENIED, for each entry without prompting the user.
					int result = pm.checkPermission(permissions[i], pkg);
					grantResults[i] = result;
				}

                // The activity must implement PermissionCallback or this cast throws
                // ClassCastException; results are delivered with request code 1.
                PermissionCallback permissionCallback = (PermissionCallback) act;
                int requestCode = 1;
                permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            case 13:
                ActivityCallbacks callbacks = (ActivityCallbacks) secondary;
                // Stores primary as the owner without any type check.
                callbacks.owner = primary;
                return;
            case 14:
                Application app = (Application) secondary;
                ActivityCallbacks activityCallbacks = (ActivityCallbacks) primary;
                // Detaches the callbacks from the application so they receive no further activity
                // events.
                app.unregisterActivityLifecycleCallbacks(activityCallbacks);
                return;
            default:
                // Invoke the hook reflectively; only a plain RuntimeException with the expected prefix escapes.
                try {
                    // hookMethod takes three arguments and fallbackMethod two; in both, secondary
                    // is the receiver and primary the first argument.
                    Method m = LifecycleHook.hookMethod;
                    if (m != null) {
                        Object[] args = new Object[3];
                        args[0] = primary;
                        args[1] = Boolean.FALSE;
                        String extraArg = "".intern();
                        extraArg = decodeBase64Text(extraArg);
                        args[2] = PayloadDecoder.decodePayload(extraArg);
                        m.invoke(secondary, args);
                    } else {
                        LifecycleHook.fallbackMethod.invoke(secondary, primary, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        String rethrowPrefix = "".intern();
                        rethrowPrefix = decodeBase64Text(rethrowPrefix);
                        rethrowPrefix = PayloadDecoder.decodePayload(rethrowPrefix);
                        if (message.startsWith(rethrowPrefix)) {
                            throw e;
                        }
                    }
                } catch (Throwable t) {
                    // Every other throwable, wrapped hook failures included, is logged under a
                    // decoded tag and message, and run() returns normally.
                    String logTag = "".intern();
                    logTag = decodeBase64Text(logTag);
                    logTag = PayloadDecoder.decodePayload(logTag);
                    String logMessage = "".intern();
                    logMessage = decodeBase64Text(logMessage);
                    logMessage = PayloadDecoder.decodePayload(logMessage);
                    Log.e(logTag, logMessage, t);
                }

                return;
        }

    }
}
