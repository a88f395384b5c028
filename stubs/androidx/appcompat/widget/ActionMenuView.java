// Stand-in for the support library's action menu view: its overflow-menu presenter.
package androidx.appcompat.widget;

import widget.MenuController;

public class ActionMenuView {

    public MenuController presenter;
}
