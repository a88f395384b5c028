// Stand-in for the support library's action menu view, under the obfuscated name the code reads.
package androidx.appcompat.widget;

import widget.MenuController;

public class ActionMenuView {

    public MenuController ㅢgc4;
}
