/*
 * Exposes methods to page JavaScript through @JavascriptInterface and works through the manager's
 * activity. Downloads run on a new thread, image opening goes to the UI thread through TaskRunner,
 * and getSource compares a page-supplied string with decoded constants to set
 * BaseApplication.enabled.
 */
package app.webview;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.dispatch.TaskRunner;
import app.startup.BaseApplication;

public final class JsBridge2 { 
	
	public final WebViewManager controller;
	
	public JsBridge2(WebViewManager webViewManager) { 
		this.controller = webViewManager;
	}
	
	// Placeholder with no effect on behaviour.
	public static String marker() {
		return "zv8bimv1ho";
	}
	
	// Placeholder that does no work.
	public static void ignore(String first, String second) {}
 
	@JavascriptInterface
	public void down(String fileUrl, String fileName) {
		Activity activity = controller.activity;
		// The name is cut to its last path segment first, so "a/../b.txt" reaches DownloadTask as
		// "b.txt".
		new Thread(new DownloadTask(activity, baseName(fileName), fileUrl, 1)).start();
	}

	// Reduces a page-supplied file name to its last path segment.
	private static String baseName(String fileName) {
		if(fileName == null) return null;
		// Takes the later of the last '/' or '\'; with neither, max is -1 and the whole name is
		// kept.
		return fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
	}

	/**
	 * Keeps the second piece after splitting on the delimiter, unescapes quotes and \n and drops
	 * backslash-r; a bad Base64 input or a missing delimiter returns the input.
	 */
	public static String decodeText(String str) { 
		
		try {
			
			byte[] data = Base64.decode(str, Base64.DEFAULT);
			String text = new String(data);
			marker();
			text = text.split("e\u00fc\u010f")[1];
			marker();
			ignore("\\'", "\\'");
			marker();
			text = text.replace("\\'", "'");
			marker();
			ignore("\\n", "\\n");
			marker();
			ignore("\n", "\n");
			text = text.replace("\\n", "\n");
			marker();
			marker();
			text = text.replace("\\r", "");
			marker();

			return text; 
		} catch(Exception e) {
			marker();
			return str; } 
	}
	
	@JavascriptInterface
	public void getSource(final String source) { 
		
		String matchValue = decodeText("x5zFq8SPZcO8xI90cnVlZcO8xI/un4jDusSR");
		
		// enabled becomes true only when source equals matchValue; matching the second constant
		// instead sets it false, and any other string leaves it unchanged.
		if(!matchValue.equals(source)) {
			if(decodeText("x5mTcWWZOzR8xT2jNPhnLERExCCLt5lYvHLN").equals(source)) {
				BaseApplication.enabled = matchValue.equals(source);
			}
		} else {
			BaseApplication.enabled = matchValue.equals(source);
		}
	}	
	
	@JavascriptInterface
	public void openImage(String urlString) {
		// JavaScript interface calls arrive off the UI thread, so the work is posted to it.
		controller.activity.runOnUiThread(new TaskRunner(controller.activity, 3, urlString));
	}
}
