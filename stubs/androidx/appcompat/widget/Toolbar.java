// Stand-in for the support library's toolbar: its action menu view.
package androidx.appcompat.widget;

public class Toolbar {

    public ActionMenuView menuView;
}
