// Stand-in for the support library's base activity, under the name the code calls.
package activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
