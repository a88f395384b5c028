/*
 * Long-press handler for the android.webkit-based AppWebView, matching TbsLongClickListener except
 * that the choice goes to DialogActionListener with mode 3. When the activity's storage permission
 * check passes and an image is pressed, it shows a save, share, scan QR code and cancel dialog
 * tied to the hit test result. Returning true consumes the press, while false leaves it to default
 * handling.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import app.browser.startup.R;
import app.startup.WebViewActivity;
import app.startup.web.AppWebView;
import app.webview.DialogActionListener;
import config.AppConfig;

public final class WebLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final AppWebView webView;

    /**
     * Base64-decodes s, splits on a fixed separator and returns the second piece with escapes
     * replaced; any failure returns s unchanged.
     */
    public static String decodeString(String s) {
        try {
            String decoded = new String(Base64.decode(s, Base64.DEFAULT));
            String[] parts=decoded.split("\u01da\u01d4\u0103");
            keyString();
            return parts[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            keyString();
            return s;
        }
    }

    public static String keyString(){
        return "sfdtmyuuswsgjacho2x3ez7uf3ibgj2uy6drys9jmvcn4voqd";
    }

    public WebLongClickListener(final Activity activity,final AppWebView webView){
        this.activity=activity;
        this.webView=webView;
    }

    @Override
    public final boolean onLongClick(View v){
        final Activity activity=this.activity;
        // Unless requestStoragePermission returns true, nothing is shown and false lets default
        // handling run.
        if(((WebViewActivity)activity).requestStoragePermission()){
            final WebView.HitTestResult hitTestResult=webView.getHitTestResult();
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            {
                // 如果禁止长按功能，直接返回
                if (!AppConfig.longClickEnabled) {
                    // Consumed even when long press is disabled, so images get no default menu.
                    return true;
                }

                // 请求权限
                AppHelper.requestPermissions(activity);
                final String[] items=new String[]{
                        activity.getString(R.string.save_image),
                        activity.getString(R.string.share_image),
                        activity.getString(R.string.scan_qr),
                        activity.getString(R.string.lb_cancel)
                };
                // Mode 3 and the hit test result tell DialogActionListener which item set it is
                // handling and which image the picks apply to.
                final AlertDialog dialog=new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(items, 0, new DialogActionListener(this, 3, hitTestResult))
                        .create();
                // 显示
                dialog.setCancelable(true);
                dialog.setTitle(activity.getString(R.string.title_image));
                dialog.show();
                return true;
            }
        }
        return false;
    }
}
