// Stand-in for the support library's overflow-menu presenter: shows the menu popup under its anchor.
package widget;

import android.view.View;
import android.widget.PopupWindow;

public class MenuController {

    public final PopupWindow popup;
    public final View anchor;

    public MenuController(PopupWindow popup, View anchor) {
        this.popup = popup;
        this.anchor = anchor;
    }

    public void show() {
        popup.showAsDropDown(anchor);
    }
}
