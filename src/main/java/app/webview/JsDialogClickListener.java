/*
 * Settles a JavaScript dialog's JsResult when a dialog button is pressed. onJsAlert and
 * onJsConfirm create one instance per button.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {

 // Modes 0 and 2 cancel the JavaScript dialog result, all others confirm it.
 public final int mode;

 public final JsResult result;

 public JsDialogClickListener(JsResult result, int mode) {
  super();
  this.mode = mode;
  this.result = result;
 }

 @Override
 public final void onClick(DialogInterface dialog, int which) {
  switch (mode) {
   case 0: {
    JsResult jsResult = result;
    // A null result is ignored, so pressing the button cannot throw.
    if (jsResult != null) {
     jsResult.cancel();
    }
    return;
   }
   case 1: {
    JsResult jsResult = result;
    if (jsResult != null) {
     jsResult.confirm();
    }
    return;
   }
   case 2: {
    JsResult jsResult = result;
    if (jsResult != null) {
     jsResult.cancel();
    }
    return;
   }
   // Covers mode 3 from onJsConfirm and any other value.
   default: {
    JsResult jsResult = result;
    if (jsResult != null) {
     jsResult.confirm();
    }
    return;
   }
  }
 }

}
