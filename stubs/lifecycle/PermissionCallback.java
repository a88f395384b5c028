// Stand-in for the support library's permission-result callback (an Activity implements it).
package lifecycle;

public interface PermissionCallback {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
