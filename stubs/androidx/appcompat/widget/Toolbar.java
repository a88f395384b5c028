// Stand-in for the support library's toolbar, under the obfuscated name the code reads.
package androidx.appcompat.widget;

public class Toolbar {

    public ActionMenuView ㅏgc4;
}
