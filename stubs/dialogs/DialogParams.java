// Stand-in for the support library's alert dialog parameters.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Only holds these values and has no step that applies them to a dialog, unlike the library's
 * parameter class, which does.
 */
public class DialogParams {

    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
