package app.webview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

// Dismisses the popup window when the countdown finishes; ticks do nothing.
public final class PopupDismissTimer extends CountDownTimer {

    public final PopupWindow popup;

    public PopupDismissTimer(PopupWindow popup) {
        super(3000L, 1500L);
        this.popup = popup;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        popup.dismiss();
    }
}
