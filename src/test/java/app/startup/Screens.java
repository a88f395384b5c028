package app.startup;

import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.dialogs.AppHelper;
import config.AppConfig;

// Starts the launcher activity as the app is started, with the app's static state set afresh.
public final class Screens {

    public static WebViewActivity start(boolean x5, String address) {
        AppHelper.prefs = null;
        AppHelper.toast = null;
        AppHelper.requestCode = 100;
        AppConfig.useX5 = x5;
        AppConfig.blockCustomView = false;
        AppConfig.showPopup = true;
        AppConfig.setting = "";
        AppConfig.fullscreen = false;
        AppConfig.longClickEnabled = true;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.browser.startup");
        if (address != null) {
            launch.setData(Uri.parse(address));
        }
        return Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
    }
}
