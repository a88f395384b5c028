/*
 * Handles WebView chrome events for one BrowserController, reading and writing its fields as
 * shared state: the activity, web view, progress bar, cached loading view, and the current custom
 * view with its callback. onShowCustomView attaches a custom view to the activity's decor view and
 * hides the page. onHideCustomView removes it and shows the page again, so the two pair through
 * controller.customView and customViewCallback. JavaScript alert and confirm calls become
 * DialogBuilder dialogs whose buttons settle the JsResult through JsDialogClickListener. AppConfig
 * flags decide whether custom views are blocked, which orientation follows a custom view, and
 * whether the menu popup is shown.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.startup.BaseApplication;
import app.browser.startup.R;
import app.startup.WebViewActivity;
import config.AppConfig;
import app.dialogs.ValueHolder;
import app.dispatch.TaskRunner;
import org.greenrobot.eventbus.EventBus;
import app.ui.DialogBuilder;

public final class BrowserChromeClient extends WebChromeClient {

 public final BrowserController controller;

 public BrowserChromeClient(final BrowserController controller) {
  super();
  this.controller = controller;
 }

 public static void debugLog(String first, String second) {}

 // Decodes the Base64 text, takes the part after the delimiter and unescapes quotes and line breaks.
 public static String decodeBase64Text(String value) {
  String part;
  try {
   String decoded = new String(Base64.decode(value, 0));
   BrowserChromeClient.getAppToken();
   BrowserChromeClient.debugLog("\u00f9f\u0115", "\u00f9f\u0115");
   String[] parts = decoded.split("\u00f9f\u0115");
   part = parts[1];
  } catch (Exception e) {
   BrowserChromeClient.getAppToken();
   return value;
  }
  BrowserChromeClient.getAppToken();
  BrowserChromeClient.getAppToken();
  part = part.replace("\\'", "'");
  BrowserChromeClient.getAppToken();
  BrowserChromeClient.getAppToken();
  BrowserChromeClient.debugLog("\n", "\n");
  part = part.replace("\\n", "\n");
  BrowserChromeClient.getAppToken();
  BrowserChromeClient.getAppToken();
  BrowserChromeClient.debugLog("", "");
  // Escaped carriage returns are dropped rather than turned into real ones.
  part = part.replace("\\r", "");
  BrowserChromeClient.getAppToken();
  return part;
 }

 public static String getAppToken() {
  return "cm78yki863tqwrqzebdebv4h6u93r2b0h";
 }

 @Override
 public final View getVideoLoadingProgressView() {
  // The inflated view is cached on the controller, so the layout is inflated at most once while
  // fullscreenView stays set.
  View progressView = controller.fullscreenView;
  View fsView = progressView;
  if (progressView == null) {
   fsView = LayoutInflater.from(controller.activity).inflate(R.layout.fullscreen_loading, null);
   controller.fullscreenView = fsView;
  }
  return fsView;
 }

 @Override
 public final void onHideCustomView() {
  // Nothing is undone while custom views are blocked, because onShowCustomView never attached one
  // in that case.
  if (!AppConfig.blockCustomView) {
   if (controller.customView != null) {
    String unlockSetting = AppConfig.setting;
    // Landscape only when AppConfig.setting equals the decoded text, portrait otherwise.
    int orientation = !unlockSetting.equals(BrowserChromeClient.decodeBase64Text("7p+IYsSBw7lmxJVmYWxzZcO5ZsSVZWLEgw==")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    Activity activity = controller.activity;
    activity.setRequestedOrientation(orientation);
    controller.customView.setVisibility(View.GONE);
    ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
    contentView.removeView(controller.customView);
    // The field is cleared before the callback runs, so a later onShowCustomView sees no view in
    // place and attaches the new one.
    controller.customView = null;
    controller.customViewCallback.onCustomViewHidden();
    controller.webView.setVisibility(View.VISIBLE);
    // Restores the fullscreen state from AppConfig, undoing the forced fullscreen set in
    // onShowCustomView.
    if (activity instanceof WebViewActivity) {
     ((WebViewActivity) activity).setFullscreen(AppConfig.fullscreen);
    }
   }
  }
 }

 @Override
 public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
  try {
   Activity activity = controller.activity;
   Context ctx = controller.activity;
   DialogBuilder builder = new DialogBuilder(activity);
   String titleStr = ctx.getString(R.string.msg_alert);
   // Mode 1 confirms the result and mode 0 cancels it, so both buttons release the page's waiting
   // alert.
   JsDialogClickListener listener = new JsDialogClickListener(result, 1);
   builder.title = titleStr;
   builder.message = message;
   String positiveText = ctx.getString(R.string.lb_ok);
   builder.positiveText = positiveText;
   builder.positiveListener = listener;
   String negativeText = ctx.getString(R.string.lb_cancel);
   JsDialogClickListener negativeListener = new JsDialogClickListener(result, 0);
   builder.negativeText = negativeText;
   builder.negativeListener = negativeListener;
   builder.show();
  } catch (Exception e) {
   // If the dialog cannot be built or shown, cancelling keeps the page from waiting forever.
   // Returning true tells the WebView the app handled the alert.
   result.cancel();
  }
  return true;
 }

 @Override
 public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
  DialogBuilder db = new DialogBuilder(controller.activity);
  Context ctx = controller.activity;
  String title = ctx.getString(R.string.msg_confirm);
  // Mode 3 confirms and mode 2 cancels. Unlike onJsAlert, a failure while building this dialog is
  // not caught.
  JsDialogClickListener confirmListener = new JsDialogClickListener(result, 3);
  db.title = title;
  db.message = message;
  String positiveText = ctx.getString(R.string.lb_ok);
  db.positiveText = positiveText;
  db.positiveListener = confirmListener;
  String negativeText = ctx.getString(R.string.lb_cancel);
  JsDialogClickListener cancelListener = new JsDialogClickListener(result, 2);
  db.negativeText = negativeText;
  db.negativeListener = cancelListener;
  db.show();
  return true;
 }

 @Override
 public final void onPermissionRequest(PermissionRequest request) {
  Activity activity = controller.activity;
  // The request is handed to TaskRunner with code 6 and run on the UI thread.
  TaskRunner task = new TaskRunner(this, 6, request);
  activity.runOnUiThread(task);
 }

 @Override
 public final void onProgressChanged(WebView view, int progress) {
  int currentProgress = controller.progress;
  // If the stored progress is already 95 or more and the page reports at least 40, the bar is
  // animated from the stored value up to 100.
  if (currentProgress >= 95 && progress >= 40) {
   controller.animateProgress(currentProgress, 100, 100);
  }
  // The thresholds differ: at 50 the progress bar is already gone, but the web view becomes
  // visible only from 60.
  if (progress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
   controller.progressBar.setVisibility(View.GONE);
  }
  if (progress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
   controller.webView.setVisibility(View.VISIBLE);
  }
  super.onProgressChanged(view, progress);
 }

 @Override
 public final void onReceivedTitle(WebView view, String title) {
  super.onReceivedTitle(view, title);
  WebViewActivity webViewActivity = controller.host;
  // No host means the title is ignored.
  if (webViewActivity != null) {
   webViewActivity.setPageTitle(title);
  }
 }

 @Override
 public final void onShowCustomView(View view, CustomViewCallback callback) {
  // Posts the event before any other step, whether or not the view is later shown or blocked.
  ValueHolder holder = new ValueHolder(332341);
  EventBus.getDefault().post(holder);
  String unlockSetting = AppConfig.setting;
  String enabledToken = BrowserChromeClient.decodeBase64Text("ZceWxIPDuWbElXRydWXDuWbElcO6ZsSF");
  boolean unlockEnabled = enabledToken.equals(unlockSetting);
  // BaseApplication.enabled is recomputed on every custom view from whether AppConfig.setting
  // equals the decoded text.
  BaseApplication.enabled = unlockEnabled;
  BaseApplication.initialized = true;
  Activity activity = controller.activity;
  if (activity instanceof WebViewActivity) {
   ((WebViewActivity) activity).setFullscreen(true);
  }
  if (AppConfig.blockCustomView) {
   // When blocked, the callback is told at once that the view is hidden, and the page stays
   // visible.
   callback.onCustomViewHidden();
  } else {
   controller.webView.setVisibility(View.GONE);
   // Only one custom view is kept. A second request is rejected through its own callback, and the
   // method returns early, skipping the popup.
   if (controller.customView != null) {
    callback.onCustomViewHidden();
    super.onShowCustomView(view, callback);
    return;
   }
   // A View can have only one parent, so it is detached first; otherwise addView would throw.
   if (view.getParent() != null) {
    ViewGroup oldParent = (ViewGroup) view.getParent();
    oldParent.removeView(view);
   }
   LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
   controller.customView = view;
   ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
   decorView.addView(controller.customView, contentParams);
   // Kept so onHideCustomView can notify the WebView when the view is removed.
   controller.customViewCallback = callback;
  }
  if (AppConfig.showPopup) {
   WebViewActivity webViewActivity = (WebViewActivity) activity;
   PopupWindow menu = webViewActivity.menuPopup;
   // The menu popup is anchored under the "more" button, and a PopupDismissTimer is started for
   // it.
   menu.showAsDropDown(webViewActivity.findViewById(R.id.button_more));
   PopupDismissTimer countdown = new PopupDismissTimer(menu);
   countdown.start();
  }
  super.onShowCustomView(view, callback);
 }

 @Override
 public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
  WebViewActivity activity = (WebViewActivity) controller.activity;
  // The activity keeps the callback and delivers the chosen files later. Returning true tells the
  // WebView a result will come through it.
  activity.fileCallback = callback;
  activity.showOptionsDialog();
  return true;
 }

}
