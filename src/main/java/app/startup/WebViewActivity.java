/*
 * onCreate builds the screen and picks one of two engines. It then loads the first address and
 * shows the licence dialog when the stored key fails KeyCheckDialog.accepts. Other classes drive
 * the activity through handler, loadUrl, handleUrl and setPageTitle. The file-chooser path runs
 * showOptionsDialog, then pickContent, then onActivityResult, and ends in deliverUpload, which
 * answers whichever upload callback is waiting.
 */
package app.startup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URISyntaxException;

import app.browser.startup.R;
import app.dialogs.AppHelper;
import app.dialogs.KeyCheckDialog;
import app.dialogs.TbsLongClickListener;
import app.dialogs.WebLongClickListener;
import app.ui.ActivityActionListener;
import app.ui.ButtonClickListener;
import app.webview.BrowserController;
import app.webview.WebViewManager;
import config.AppConfig;
import lifecycle.PermissionCallback;
import requester.PermissionRequester;

// The app's one screen: a title bar, the progress bar and the web view of the engine that
// AppConfig.useX5 names, loading the launching Intent's address or the home address.
public class WebViewActivity extends Activity implements PermissionCallback {

    public static final int FILE_CHOOSER_REQUEST = 1001;
    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Points at the activity itself once onCreate has run.
     */
    public WebViewActivity instance;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread. That includes the
     * licence dialog's reshow and the web clients' TaskRunners.
     */
    public Handler handler;
    public PopupWindow menuPopup;
    public View overlayView;
    public TextView titleView;
    /**
     * The pending upload callbacks. deliverUpload answers each at most once and then nulls it.
     */
    public ValueCallback<Uri[]> fileCallback;
    public ValueCallback<Uri> uploadCallback;
    // The controller of the engine in use; the other one stays null.
    public WebViewManager webViewManager;
    public BrowserController browserController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.activity_main);
        titleView = findViewById(R.id.page_title);
        overlayView = findViewById(R.id.overlay);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        FrameLayout container = findViewById(R.id.web_container);
        View more = findViewById(R.id.button_more);
        TextView menu = new TextView(this);
        menu.setText(R.string.app_name);
        menu.setPadding(24, 24, 24, 24);
        menu.setBackgroundColor(0xFFFFFFFF);
        // The menu is built before the button's listener, because ButtonClickListener kind 0 drops
        // menuPopup down below that button.
        menuPopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        more.setOnClickListener(new ButtonClickListener(this, more, 0));
        // Exactly one controller is created here, which loadUrl relies on to pick the engine.
        if (AppConfig.useX5) {
            app.startup.widget.AppWebView webView = new app.startup.widget.AppWebView(this);
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewManager = new WebViewManager(this, webView, progressBar, this);
            webView.setOnLongClickListener(new TbsLongClickListener(this, webView));
        } else {
            app.startup.web.AppWebView webView = new app.startup.web.AppWebView(this);
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            browserController = new BrowserController(this, webView, progressBar, this);
            webView.setOnLongClickListener(new WebLongClickListener(this, webView));
        }
        setFullscreen(AppConfig.fullscreen);
        // getDataString is null when the app is launched without an address, so the home address
        // loads instead.
        String address = getIntent().getDataString();
        loadUrl(address != null ? address : AppConfig.homeUrl);
        // The page starts loading before this check. A missing key falls back to the blank
        // default, which accepts refuses, so the dialog appears on every start until a key passes
        // and is stored.
        String key = AppHelper.prefs.getString(KeyCheckDialog.KEY_PREF, "");
        if (!KeyCheckDialog.accepts(key, AppHelper.getDeviceId(this), AppConfig.license)) {
            AppHelper.showInputDialog(this, getString(R.string.app_name), AppConfig.license);
        }
    }

    public void loadUrl(String url) {
        if (webViewManager != null) {
            webViewManager.webView.loadUrl(url);
        } else {
            browserController.webView.loadUrl(url);
        }
    }

    // Opens an address that isn't a web page (tel:, mailto:, intent:, an app's scheme) in another
    // app; false when none takes it.
    public boolean handleUrl(WebViewActivity context, String url) {
        Intent intent;
        try {
            // An intent: address is parsed into the Intent it describes. Anything else becomes a
            // plain view request on that Uri, e.g. tel:123.
            intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            return false;
        }
        // When no app resolves the intent, this returns false without trying to start it. The
        // catch covers a start that still finds no activity.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // True when the storage permission is held; else asks for it.
    public boolean requestStoragePermission() {
        if (checkSelfPermission(STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later through the permission callback, so false means not held yet
        // rather than refused.
        PermissionRequester.requestPermissions(this, new String[]{STORAGE_PERMISSION});
        return false;
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setPageTitle(String title) {
        titleView.setText(title);
    }

    // The file chooser: the ways the app offers to pick content for the page's upload.
    public void showOptionsDialog() {
        // One listener serves the items, the cancel button and the cancel event. Every way out of
        // the dialog therefore ends in pickContent or in deliverUpload with null.
        ActivityActionListener listener = new ActivityActionListener(this, 0);
        String[] items = {getString(R.string.choose_file), getString(R.string.choose_image)};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.choose_content)
                .setItems(items, listener)
                .setNegativeButton(R.string.lb_cancel, listener)
                .setOnCancelListener(listener)
                .create();
        dialog.show();
    }

    // Item 0 of the file chooser picks any file, item 1 an image.
    public void pickContent(int which) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // 0 asks for any type; any other value asks for images only.
        intent.setType(which == 0 ? "*/*" : "image/*");
        try {
            startActivityForResult(intent, FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            // With no app able to pick content, the upload is answered with null at once instead
            // of being left pending.
            deliverUpload(null);
        }
    }

    // Hands the picked item, or null, to the page's waiting upload callback.
    public void deliverUpload(Uri uri) {
        if (fileCallback != null) {
            // A null uri gives the array callback null, not an array holding null.
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Clearing it after the call makes a second deliverUpload a no-op for this callback.
            fileCallback = null;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST) {
            // A cancelled pick, or a result without data, answers the upload with null.
            deliverUpload(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }
}
