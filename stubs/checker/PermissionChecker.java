// Stand-in for the support library's permission check: asks the platform.
package checker;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {

    /**
     * Skips the app-op check that the support library's PermissionChecker also makes.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
