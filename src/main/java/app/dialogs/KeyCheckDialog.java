/*
 * Checks the licence dialog's key when OK is pressed. accepts compares the typed key with a digest
 * of the licence and the device code. A pass stores the trimmed key in AppHelper.prefs; a refusal
 * shows a toast and reopens the dialog. WebViewActivity calls the same accepts at start-up with
 * the stored key.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.browser.startup.R;
import app.startup.WebViewActivity;

// The licence dialog's OK: a key passes only when it is the one that the licence requires for this
// device code; it is then kept. A refused key leaves the dialog up, with a toast.
public final class KeyCheckDialog implements DialogInterface.OnClickListener {

    /**
     * WebViewActivity reads this same preference at start-up, so renaming it loses every stored
     * key.
     */
    public static final String KEY_PREF = "license_key";

    public final EditText keyField;
    public final WebViewActivity host;
    public final EditText deviceCodeField;
    public final String license;

    public KeyCheckDialog(EditText keyField, WebViewActivity host, EditText deviceCodeField, String license) {
        this.keyField = keyField;
        this.host = host;
        this.deviceCodeField = deviceCodeField;
        this.license = license;
    }

    // The required key is the first 16 hex digits of SHA-256(licence + device code); no licence, no key.
    public static boolean accepts(String key, String deviceCode, String license) {
        if (license == null || license.isEmpty() || key == null || key.trim().isEmpty()) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((license + deviceCode).getBytes(StandardCharsets.UTF_8));
            StringBuilder required = new StringBuilder();
            // Eight bytes give sixteen hex digits. %02x prints a negative byte such as -1 as ff,
            // so every byte adds exactly two characters.
            for (int i = 0; i < 8; i++) {
                required.append(String.format("%02x", digest[i]));
            }
            // Neither letter case nor surrounding spaces in the typed key matter.
            return required.toString().equalsIgnoreCase(key.trim());
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String key = keyField.getText().toString();
        if (accepts(key, deviceCodeField.getText().toString(), license)) {
            AppHelper.prefs.edit().putString(KEY_PREF, key.trim()).apply();
        } else {
            AppHelper.showToast(host, host.getString(R.string.key_refused));
            // The button closes the dialog after this call; show it again once it has.
            host.handler.post(((Dialog) dialog)::show);
        }
    }
}
