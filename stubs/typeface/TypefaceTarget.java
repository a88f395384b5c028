// Stand-in for the support library's typeface target: the text view a loaded typeface is set on.
package typeface;

import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceTarget {

    public final TextView view;

    public TypefaceTarget(TextView view) {
        this.view = view;
    }

    public void setTypeface(Typeface typeface) {
        view.setTypeface(typeface);
    }
}
