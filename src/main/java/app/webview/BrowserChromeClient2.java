/*
 * Routes the X5 WebView's chrome callbacks into the shared WebViewManager and its host activity.
 * Fullscreen custom views are attached to and removed from the window's decor view, and
 * file-chooser callbacks are parked on the WebViewActivity before its options dialog opens.
 * JavaScript alerts, confirms and geolocation prompts become DialogBuilder dialogs. The
 * custom-view state lives on the manager, so onShowCustomView must store the view and its callback
 * before onHideCustomView can tear them down. Text for the orientation checks and the geolocation
 * prompt comes from decodeText, which the prompt also passes through PayloadDecoder.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import app.browser.startup.R;
import app.startup.PayloadDecoder;
import app.startup.WebViewActivity;
import app.startup.BaseApplication;
import app.ui.DialogBuilder;
import app.ui.DialogDismissListener;
import app.dispatch.TaskRunner;
import config.AppConfig;
import app.dialogs.ValueHolder;
import org.greenrobot.eventbus.EventBus;

public final class BrowserChromeClient2 extends WebChromeClient {

	public final WebViewManager controller;

	public BrowserChromeClient2(WebViewManager webViewManager) { 
		super();
		this.controller = webViewManager;
	}
	
	// Placeholder that does no work.
	public static String marker() {
		return "";
	}
	
	// Placeholder that does no work.
	public static void ignore(String first, String second) {}
	
	@Override
	public final void onHideCustomView() {
		
		// When custom views are blocked, onShowCustomView stores nothing, so there is nothing to
		// undo here.
		if(AppConfig.blockCustomView) { return; }
		
		// Guards against a hide with no matching show, since the steps below dereference
		// customView and customViewCallback.
		if(controller.customView == null) { return; }
		
		String orientation = AppConfig.setting;
		// Landscape is requested only when the setting equals the decoded text; any other setting
		// requests portrait.
		int i = !orientation.equals(decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		
		controller.activity.setRequestedOrientation(i);
		
		// Hide the custom view.
		controller.customView.setVisibility(View.GONE);
		
		// Remove the custom view from its container.
		((ViewGroup) controller.activity.getWindow().getDecorView()).removeView(controller.customView);
		// Clearing this lets the next onShowCustomView attach a new view instead of rejecting it
		// as a duplicate.
		controller.customView = null;
		controller.customViewCallback.onCustomViewHidden(); 
		
		// Brings back the page that onShowCustomView hid.
		controller.webView.setVisibility(View.VISIBLE);
		
		// Reapplies the configured fullscreen flag, replacing the fullscreen that onShowCustomView
		// forced on.
		if(controller.activity instanceof WebViewActivity) 
			((WebViewActivity)controller.activity).setFullscreen(AppConfig.fullscreen);
	}
	
	@Override
	public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, 
			FileChooserParams fileChooserParams) {
		WebViewActivity activity = ((WebViewActivity)controller.activity);
		// Stored so the activity can deliver the chosen files later; returning true tells the
		// WebView the chooser request is being handled.
		activity.fileCallback = filePathCallback;
		activity.showOptionsDialog();
		
		return true;
	}
	
	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title); 
		// With no host the title is simply dropped.
		WebViewActivity host = controller.host;
		if(host != null)
			host.setPageTitle(title);
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {

		// Once the manager's progress has reached 95, any report of 40 or more animates from there
		// to 100, for example from 96 to 100 when 50 arrives.
		if(controller.currentProgress >= 95 && progress >= 40) 
			controller.animateProgress(controller.currentProgress, 100, 100); 
		
		if(progress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE)
			controller.progressBar.setVisibility(View.GONE); 
		
		// The bar hides at 40 but the page only appears at 60, so a report of 50 leaves neither
		// the bar nor a hidden WebView showing.
		if(progress >= 60 && controller.webView.getVisibility() != View.VISIBLE)
			controller.webView.setVisibility(View.VISIBLE); 
		
		super.onProgressChanged(view, progress);
		
	} 
	
	@Override
	public final View getVideoLoadingProgressView() {
		// Inflated once and cached on the manager, so later calls return the same view.
		if(controller.videoContainer == null) {
			LayoutInflater inflater = LayoutInflater.from(controller.activity);
			controller.videoContainer = inflater.inflate(R.layout.fullscreen_loading, null);
		}
		View progressView = controller.videoContainer;
		
		return progressView;
	}
	
	@Override
	public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		WebViewActivity activity = ((WebViewActivity)controller.activity);
		// Older single-Uri chooser path, kept in a separate field from the Uri[] callback.
		activity.uploadCallback = uploadMsg;
		activity.showOptionsDialog(); 
	}
	
	@Override
	public final void onPermissionRequest(PermissionRequest request) {
		// Request permission to access (ie camera, microphone, etc).
		controller.activity.runOnUiThread(new TaskRunner(this, 7, request));
	}
	
	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, 
			JsResult result) {
		final DialogBuilder builder = new DialogBuilder(controller.activity);
		final Context ctx = controller.activity; 
		
		builder.title = ctx.getString(R.string.msg_confirm);
		builder.message = message; 
		builder.positiveText = ctx.getString(R.string.lb_ok);
		// Codes 3 and 2 tell the shared listener which button was pressed; returning true stops
		// the WebView from showing its own dialog.
		builder.positiveListener = new JsResultClickListener(result, 3);
		builder.negativeText = ctx.getString(R.string.lb_cancel);
		builder.negativeListener = new JsResultClickListener(result, 2);
		builder.show(); 
		
		return true;
	}
	
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, 
			JsResult result) { 
		try { 
			final DialogBuilder builder = new DialogBuilder(controller.activity);
			final Context ctx = controller.activity; 
			
			builder.title = ctx.getString(R.string.msg_alert);
			builder.message = message; 
			builder.positiveText = ctx.getString(R.string.lb_ok);
			builder.positiveListener = new JsResultClickListener(result, 1);
			builder.negativeText = ctx.getString(R.string.lb_cancel);
			builder.negativeListener = new JsResultClickListener(result, 0);
			builder.show();
			
			return true; 
			
		} catch(Exception e) { 
			// If building or showing the dialog throws, the result is cancelled so the page's
			// alert call returns.
			result.cancel();
			return true; 
		} 
	}
	
	@Override
	public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
		// Posted first, even when custom views are blocked.
		ValueHolder busMessage = new ValueHolder(332341);
		EventBus.getDefault().post(busMessage);
		
		String orientation = AppConfig.setting;
		// Sets enabled when the orientation setting matches the decoded text and always marks
		// initialized.
		BaseApplication.enabled = decodeText("").equals(orientation);
		BaseApplication.initialized = true;

		if(controller.activity instanceof WebViewActivity) 
			((WebViewActivity)controller.activity).setFullscreen(true);
		
		// Blocked: the view is rejected at once and nothing is stored, so onHideCustomView later
		// returns early.
		if(AppConfig.blockCustomView) { callback.onCustomViewHidden(); } 
		else {
			
			// The page is hidden before the duplicate check, so rejecting a second view still
			// leaves the WebView hidden.
			controller.webView.setVisibility(View.GONE);
			
			// If a view already exists then immediately terminate the new one.
			if (controller.customView != null) {
				callback.onCustomViewHidden();
				// This path returns before the popup logic below runs.
				super.onShowCustomView(view, callback);
				return;
			}   
			
			// A view can have only one parent, so it is detached before being added to the decor
			// view.
			if(view.getParent() != null) 
				((ViewGroup) view.getParent()).removeView(view);
			
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			controller.customView = view; 
			((ViewGroup) controller.activity.getWindow().getDecorView()).addView(controller.customView, lparams);
			controller.customViewCallback = callback; 
		}
		
		// Shows the activity's menu popup under the more button and starts a PopupDismissTimer on
		// it.
		if(AppConfig.showPopup) {
			final PopupWindow popup = ((WebViewActivity)controller.activity).menuPopup;
			View anchor = ((WebViewActivity)controller.activity).findViewById(R.id.button_more);
	
			popup.showAsDropDown(anchor);
			new PopupDismissTimer(popup).start();
		}  
		
		super.onShowCustomView(view, callback);
	}
	
	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin,  
			GeolocationPermissionsCallback callback) { 
		
		String prefix = PayloadDecoder.decodePayload(decodeText(""));
		try { 
			DialogBuilder builder = new DialogBuilder(controller.activity);
			builder.title = controller.activity.getString(R.string.msg_alert);
			
			// The message is prefix, then the host of the WebView's current URL rather than the
			// origin argument, then a suffix; a malformed URL throws and the empty catch means no
			// dialog is shown.
			StringBuilder message = new StringBuilder(prefix).append(new URL(controller.webView.getUrl()).getHost());
			builder.message = message.append(PayloadDecoder.decodePayload(decodeText(""))).toString();
			
			String positiveText = PayloadDecoder.decodePayload(decodeText(""));
			// The positive button hands the callback and origin to DialogActionListener with code
			// 0; the negative button uses DialogDismissListener with code 4.
			DialogActionListener positiveListener = new DialogActionListener(callback, origin, 0);
			builder.positiveText = positiveText;
			builder.positiveListener = positiveListener;
			
			String negativeText = PayloadDecoder.decodePayload(decodeText(""));
			DialogDismissListener negativeListener = new DialogDismissListener(4);
			builder.negativeText = negativeText;
			builder.negativeListener = negativeListener;
			builder.show();
			
		} catch(Exception e) { }
	}
	 
	/**
	 * Base64-decodes the input, keeps the piece at index 1 of a split, then applies text
	 * replacements; any failure returns the input unchanged.
	 */
	public static String decodeText(String str) { 
			
			try {
				
				byte[] data = Base64.decode(str, Base64.DEFAULT);
				String text = new String(data);
				marker();
				// Throws when the split yields fewer than two pieces, which sends control to the
				// catch.
				text = text.split("")[1];
				marker();
				marker();
				ignore("'", "'");
				text = text.replace("\\'", "'");
				marker();
				ignore("", "");
				marker();
				text = text.replace("", "\n");
				marker();
				marker();
				ignore("", "");
				text = text.replace("", "");
				marker();
				
				return text; 
			} catch(Exception e) {
				marker();
				return str; } 
	}
	
	
}
