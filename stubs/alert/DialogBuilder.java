// Stand-in for the support library's alert dialog builder: builds the platform's AlertDialog.
package alert;

import android.app.AlertDialog;
import android.content.Context;

import dialogs.DialogParams;

public class DialogBuilder {

    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public AlertDialog create() {
        // Returns the platform AlertDialog, not the support library's own AlertDialog class.
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                .create();
    }
}
