// Stand-in for the support library's font request holder: where a loaded typeface goes.
package font;

import typeface.TypefaceTarget;

public class FontHolder {

    public TypefaceTarget target;
}
