// Stand-in for the support library's permission request: the platform asks from API 23; before it,
// the permissions' state goes to the activity's callback (TaskRunner kind 12).
package requester;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunner;
import lifecycle.PermissionCallback;

public final class PermissionRequester {

    public static void requestPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is always 1 here, whereas ActivityCompat passes the caller's code.
            activity.requestPermissions(permissions, 1);
        } else if (activity instanceof PermissionCallback) {
            new Handler(Looper.getMainLooper()).post(new TaskRunner(activity, 12, permissions));
        }
    }
}
