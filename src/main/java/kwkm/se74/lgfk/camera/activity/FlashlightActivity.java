/*
 * Reads a QR code from an image whose path arrives in the launching Intent, on a separate thread,
 * and gets the answer back through a main-looper Handler. onCreate sets the public path and
 * Handler fields before the worker starts, so both are in place when it begins. handleMessage then
 * shows the text and sets it as the activity result, or shows a toast when nothing was found.
 */
package kwkm.se74.lgfk.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import app.browser.startup.R;
import app.dialogs.AppHelper;
import app.task.TaskRunnable;

// The QR reader: opened with the path of an image, it reads the code off the UI thread
// (TaskRunnable kind 12); 101 brings the text, shown and handed back as the result, 102 none.
public class FlashlightActivity extends Activity implements Handler.Callback {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_RESULT = "result";

    public String path;
    public Handler callbackHelper;
    public TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);
        path = getIntent().getStringExtra(EXTRA_PATH);
        // The Handler is bound to the main looper, so messages sent from the worker thread run
        // handleMessage on the UI thread, where views may be touched.
        callbackHelper = new Handler(Looper.getMainLooper(), this);
        new Thread(new TaskRunnable(12, this)).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                String text = (String) msg.obj;
                resultView.setText(text);
                // The activity stays open here. The caller receives this result only when the
                // activity finishes.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
                return true;
            case 102:
                AppHelper.showToast(this, getString(R.string.qr_none));
                return true;
            default:
                // Returning false lets the Handler fall through to its own handleMessage for any
                // other code.
                return false;
        }
    }
}
