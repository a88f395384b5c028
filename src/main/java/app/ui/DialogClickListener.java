/*
 * Takes the saved file and a Context from the TaskRunner and guesses a MIME type from the name's
 * extension. It then asks another app to view the file; kind doesn't change this.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.browser.startup.R;
import app.dialogs.AppHelper;
import app.dispatch.TaskRunner;

// Kind 1: opens the file of the saved-file dialog (TaskRunner kind 8: a File and a Context) in another app.
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final TaskRunner runner;

    public DialogClickListener(int kind, TaskRunner runner) {
        this.kind = kind;
        this.runner = runner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File file = (File) runner.primary;
        Context context = (Context) runner.secondary;
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // NEW_TASK lets the start work from a Context that isn't an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppHelper.showToast(context, context.getString(R.string.cannot_open));
        }
        // Closes the dialog whether the file opened or the toast was shown.
        dialog.dismiss();
    }
}
