// Stand-in for the support library's pressable view: a pending press action and its drawable state.
package widget;

import android.content.Context;
import android.view.View;

public class PressableView extends View {

    public Runnable pendingAction;
    public int stateRefreshes;

    public PressableView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        stateRefreshes++;
    }
}
