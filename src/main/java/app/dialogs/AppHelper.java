/*
 * Static helpers shared by the app's screens: runtime permission checks and requests, status bar
 * colouring chosen by colour luminance, byte-size formatting, a blocking device-code and key-entry
 * dialog, a short device identifier taken from a digest, toast display, and a lazily created
 * shared KindedAction. Most user-visible text and permission names are produced at call time by
 * passing an encoded literal through decodeString and then PayloadDecoder.decodePayload.
 * Process-wide state lives in static fields, notably the single reused Toast and the cache guarded
 * by lock. showInputDialog relies on getDeviceId to fill its device code field and passes the
 * typed key and the license to KeyCheckDialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import action.KindedAction;
import app.startup.PayloadDecoder;
import app.startup.WebViewActivity;
import app.ui.ActivityActionListener;
import app.ui.ButtonClickListener;
import checker.PermissionChecker;
import color.ColorHelper;
import requester.PermissionRequester;
import toast.ToastRunnable;

/**
 * Abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class AppHelper {

    public static int textZoom = 100;

    public static final TrustAllCertManager helper = new TrustAllCertManager();

    /**
     * Monitor for getCache, so concurrent first calls create only one KindedAction.
     */
    public static final Object lock = new Object();

    /**
     * Go through getCache to get the lazily created instance; this field stays null until getCache
     * runs.
     */
    public static KindedAction cache;

    /**
     * The one Toast that showToast reuses, so a new message replaces the text of the visible one
     * instead of queueing another toast.
     */
    public static Toast toast;

    public static SharedPreferences prefs;

    /**
     * Base64-decodes s (bytes turned into a String with the platform default charset), splits it
     * on keyString() used as a regex, and returns the second piece after the escape replacements.
     * Any exception, such as invalid Base64 or fewer than two pieces, returns s unchanged.
     */
    public static String decodeString(String s) {
        try {
            String decoded = new String(Base64.decode(s, Base64.DEFAULT));
            String[] parts=decoded.split(keyString());
            keyString();
            // parts[1] throws when the separator is absent; the catch below turns that into
            // returning the input.
            return parts[1].replace("\\'", "'").replace("", "\n").replace("", "");
        } catch (Exception e) {
            keyString();
            return s;
        }
    }

    /**
     * One constant shared by several callers: the split separator in decodeString, the suffix in
     * formatSize, the value hasPermissions skips, the log message suffix, and the digest algorithm
     * name in getDeviceId.
     */
    public static String keyString(){
        return "";
    }

    // 请求授权
    public static void requestPermissions(Activity activity) {
        // Strictly greater than LOLLIPOP, so this runs from API 22 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // All four permission names are decoded again on every call.
            final String firstPermission=PayloadDecoder.decodePayload(decodeString(""));
            final String secondPermission=PayloadDecoder.decodePayload(decodeString(""));
            final String thirdPermission=PayloadDecoder.decodePayload(decodeString(""));
            final String fourthPermission=PayloadDecoder.decodePayload(decodeString(""));
            // If any one of the four is not granted, all four are requested together; the call
            // does not wait for the user's answer.
            if (
                    PermissionChecker.checkPermission(activity, firstPermission) != PackageManager.PERMISSION_GRANTED
                            || PermissionChecker.checkPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED
                            || PermissionChecker.checkPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED
                            || PermissionChecker.checkPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED
                    ) {
                // 申请尚未授予的权限
                PermissionRequester.requestPermissions(activity,
                        new String[]{thirdPermission,secondPermission,firstPermission,fourthPermission});
            }
        }
    }

    /**
     * True only if at least one usable permission was checked and every checked one is granted; it
     * stops at the first denial. A null context, an empty array, or an array whose entries are all
     * null or equal to keyString() yields false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context != null) {
            boolean result = false;
            for (String permission : permissions) {
                if (permission != null && !permission.equals(keyString())) {
                    if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        result = true;
                    } else {                 //失败
                        result = false;
                    }
                    // Logs each checked permission with its result before the early return.
                    Log.i(PayloadDecoder.decodePayload(decodeString("")), permission + ":" + result + keyString());
                    if (!result) {
                        return false;
                    }
                }
            }
            return result;
        }
        return false;
    }

    /**
     * 获取系统功能权限
     *
     * @param activity    Activity
     * @param permissions 权限
     */
    public static void checkPermissions(Activity activity, KindedAction runnable, String... permissions) {
        // A null activity returns without ever calling the callback.
        if(activity==null){
            return;
        }
        // Below API 23 the callback gets true without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            for (String permission : permissions) {
                if (PermissionChecker.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    // The whole array is requested, not only the missing entry, and the callback
                    // gets false at once rather than after the user responds; an empty array gives
                    // true.
                    PermissionRequester.requestPermissions(activity, permissions);
                    granted = false;
                    break;
                }
            }
            runnable.accept(granted);
        } else {
            runnable.accept(true);
        }
    }

    /**
     * 沉浸式状态栏颜色
     * 线性化后的相对亮度：Y=0.2126*R+0.7152*G+0.0722*B
     * 当Y不低于50%时，使用浅色状态栏（深色图标）
     * @param activity Activity
     * @param color Color
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Clearing the translucent flag and enabling system bar backgrounds are both needed for
        // setStatusBarColor to take effect.
        Window window = activity.getWindow();
        // 清除透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置沉浸式状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(color);
        // 获取颜色亮度
        ThreadLocal<double[]> tempArray = ColorHelper.TEMP_ARRAY;
        // Per-thread scratch array from ColorHelper, created on first use in each thread so later
        // calls do not allocate.
        double[] value = tempArray.get();
        if (value == null) {
            value = new double[3];
            tempArray.set(value);
        }
        int blue = Color.blue(color);
        int green = Color.green(color);
        int red = Color.red(color);
        // Guards against another user of the same thread-local having stored an array of a
        // different length.
        if (value.length != 3) throw new IllegalArgumentException(PayloadDecoder.decodePayload(decodeString("")));
        // Each channel is scaled to 0..1 and linearised with the sRGB curve (divide by 12.92 below
        // 0.04045, otherwise ((c+0.055)/1.055)^2.4), then weighted by one row of the sRGB-to-XYZ
        // matrix; value[0..2] end as X, Y, Z on a 0..100 scale. Only Y is used below.
        value[0] = 0.4124 * ((red / 255.0) < 0.04045 ? ((red / 255.0) / 12.92) : Math.pow(((red / 255.0) + 0.055) / 1.055, 2.4))
                + 0.3576 * ((green / 255.0) < 0.04045 ? ((green / 255.0) / 12.92) : Math.pow(((green / 255.0) + 0.055) / 1.055, 2.4))
                + 0.1805 * ((blue / 255.0) < 0.04045 ? ((blue / 255.0) / 12.92) : Math.pow(((blue / 255.0) + 0.055) / 1.055, 2.4));
        value[0] = 100 * value[0];
        value[1] = 0.2126 * ((red / 255.0) < 0.04045 ? ((red / 255.0) / 12.92) : Math.pow(((red / 255.0) + 0.055) / 1.055, 2.4))
                + 0.7152 * ((green / 255.0) < 0.04045 ? ((green / 255.0) / 12.92) : Math.pow(((green / 255.0) + 0.055) / 1.055, 2.4))
                + 0.0722 * ((blue / 255.0) < 0.04045 ? ((blue / 255.0) / 12.92) : Math.pow(((blue / 255.0) + 0.055) / 1.055, 2.4));
        value[1] = 100 * value[1];
        value[2] = 0.0193 * ((red / 255.0) < 0.04045 ? ((red / 255.0) / 12.92) : Math.pow(((red / 255.0) + 0.055) / 1.055, 2.4))
                + 0.1192 * ((green / 255.0) < 0.04045 ? ((green / 255.0) / 12.92) : Math.pow(((green / 255.0) + 0.055) / 1.055, 2.4))
                + 0.9505 * ((blue / 255.0) < 0.04045 ? ((blue / 255.0) / 12.92) : Math.pow(((blue / 255.0) + 0.055) / 1.055, 2.4));
        value[2] = 100 * value[2];
        final double normal=100;
        // Example: white gives Y=100, and 1.0 >= 0.5 selects a light bar with dark icons; grey
        // 0x808080 gives c=0.502, ((0.502+0.055)/1.055)^2.4 ≈ 0.216, Y ≈ 21.6, so the default flag
        // is used. Each call replaces all other system UI flags on the decor view.
        if ((value[1] / normal) >= 0.5) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Divides by the largest 1024-based unit that does not exceed the size and formats the
     * quotient with a decoded DecimalFormat pattern, appending keyString(). Example: 1536 is below
     * 1024*1024, so 1536/1024 = 1.5 is formatted. Zero returns keyString() alone, and negative
     * sizes take the first branch.
     */
    public static String formatSize(long sizeInBytes){
        NumberFormat format = new DecimalFormat(PayloadDecoder.decodePayload(decodeString("")));
        final int oneKb = 1024;
        final int oneMb = oneKb * oneKb;
        // 1024^3 = 1,073,741,824 still fits in an int; one more factor of 1024 would overflow.
        final int oneGb = oneMb * oneKb;
        if(sizeInBytes==0){
            return keyString();
        }
        if(sizeInBytes < oneKb){
            return format.format((double) sizeInBytes)+keyString();
        }
        else if(sizeInBytes < oneMb){
            return format.format((double) sizeInBytes/oneKb)+keyString();
        }
        else if(sizeInBytes < oneGb){
            return format.format((double) sizeInBytes/(oneMb))+keyString();
        }
        else {
            return format.format((double) sizeInBytes/(oneGb))+keyString();
        }
    }

    /**
     * 显示设备码与输入框的对话框
     * @param activity WebViewActivity
     */
    public static void showInputDialog(final WebViewActivity activity, String appName, final String license) {

        // Used below as padding on all four sides, in pixels.
        final int dialogMargin = 10;
        // 对话框布局
        final LinearLayout nodeRoot = new LinearLayout(activity);

        final TextView textDeviceCode = new TextView(activity);
        // The app name is followed by a decoded label.
        textDeviceCode.setText(appName.concat(PayloadDecoder.decodePayload(decodeString(""))));
        nodeRoot.addView(textDeviceCode);

        final TextView textCodePrint = new TextView(activity);
        textCodePrint.setText(PayloadDecoder.decodePayload(decodeString("")));
        nodeRoot.addView(textCodePrint);

        // Shows the value from getDeviceId; the settings below make it read-only but selectable,
        // and ButtonClickListener with mode 1 handles taps.
        final EditText viewInputDeviceCode = new EditText(activity);
        // 设置输入框填充内容
        viewInputDeviceCode.setText(getDeviceId(activity));
        // 自动填充父布局占满父布局
        viewInputDeviceCode.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // 不弹出输入版
        viewInputDeviceCode.setInputType(0);
        // 禁止输入与编辑
        viewInputDeviceCode.setKeyListener(null);
        // 允许选中文本
        viewInputDeviceCode.setTextIsSelectable(true);
        // 点击事件
        viewInputDeviceCode.setOnClickListener(new ButtonClickListener(activity, viewInputDeviceCode, 1));
        nodeRoot.addView(viewInputDeviceCode);

        final TextView textHint =new TextView(activity);
        textHint.setText(PayloadDecoder.decodePayload(decodeString("")));
        nodeRoot.addView(textHint);

        // The field where the user types the key that KeyCheckDialog checks.
        final EditText editText = new EditText(activity);
        // 自动填充父布局占满父布局
        editText.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        nodeRoot.addView(editText);
        // 设置布局控件的排列方式：垂直或水平
        nodeRoot.setOrientation(LinearLayout.VERTICAL);
        // 设置布局边距
        nodeRoot.setPadding(dialogMargin, dialogMargin, dialogMargin,dialogMargin);

        // 对话框创建
        final AlertDialog dialog=new AlertDialog.Builder(activity).create();

        // 设置对话框标题
        dialog.setTitle(PayloadDecoder.decodePayload(decodeString("")));
        // 将布局容器填充到对话框内部
        dialog.setView(nodeRoot);

        // 确定按钮
        final DialogInterface.OnClickListener buttonPositive=new KeyCheckDialog(editText, activity, viewInputDeviceCode, license);
        // KeyCheckDialog receives the typed key field, the activity, the device code field and the
        // license, so the check can compare the entry against both.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, PayloadDecoder.decodePayload(decodeString("")), buttonPositive);

        // 取消按钮
        final DialogInterface.OnClickListener buttonNegative=new ActivityActionListener(activity, 4);
        // ActivityActionListener with mode 4 handles the negative button.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, PayloadDecoder.decodePayload(decodeString("")), buttonNegative);

        // 不可取消，并监听按键事件
        dialog.setCancelable(false);
        // Being non-cancelable, the dialog ignores back presses and outside taps; key events go to
        // SearchKeyListener with mode 1.
        dialog.setOnKeyListener(new SearchKeyListener(1));

        // 显示
        dialog.show();
    }

    /**
     * 读取设备ID并拼接序列号，取其摘要十六进制字符串的前6位
     */
    public static String getDeviceId(Activity activity){
        // Hashes the secure-settings value joined with Build.SERIAL using the algorithm named by
        // keyString(), writes every byte as two hex digits, and keeps the first 6. Example: byte
        // 0x0A becomes "a", padded to "0a". If the algorithm is unavailable, the raw joined string
        // is returned instead.
        int number=6;               //开头截取位数
        String id = Settings.Secure.getString(activity.getContentResolver(), PayloadDecoder.decodePayload(decodeString("")))+Build.SERIAL;
        try {
            //判断算法是否存在
            final MessageDigest algorithm=MessageDigest.getInstance(keyString());
            byte[] dt=algorithm.digest(id.getBytes());
            StringBuilder str=new StringBuilder();
            //逐字节处理
            for (int i=0;i<dt.length;i++){
                //转成16进制
                String it= Integer.toHexString(0xFF & dt[i]);
                final int length=2;
                // Pads single-digit bytes so each byte always takes two characters and offsets
                // stay aligned.
                if (it.length()<length){str.append(0);}
                str.append(it);         //追加到结果
            }

            //截取number位数的开头长度
            id=(str.toString()).substring(0,number);

        } catch (NoSuchAlgorithmException e){e.printStackTrace();}
        return id;
    }

    /**
     * 在ui线程执行
     */
    public static void showOnUiThread(final Activity activity, final String title) {
        // Lets worker threads show a message: ToastRunnable with mode 1 runs on the UI thread.
        activity.runOnUiThread(new ToastRunnable(activity,title,1));
    }

    /**
     * 显示提示信息,Toast应用同时只存在一个
     */
    public static void showToast(Context context, String title) {
        // The first call creates the toast with the given context, and later calls only change its
        // text, so the first context is kept. If anything throws, for example being called on a
        // thread without a Looper, a fresh toast is posted to the main thread instead.
        try{
            if (toast != null) {
                toast.setText(title);
            }
            else {
                toast = Toast.makeText(context, title, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
        catch(Exception e){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, title, Toast.LENGTH_SHORT).show());
        }
    }

    public static KindedAction getCache(){
        // The whole check runs under lock, so only one KindedAction(20, false) is ever created and
        // every caller gets the same instance.
        synchronized (lock) {
            if (cache == null) {
                cache = new KindedAction(20, false);
            }
            return cache;
        }
    }
}
