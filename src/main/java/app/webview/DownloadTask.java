/*
 * Saves a data URL, as handed over by its creator, into a file under a configured folder, then
 * shows a toast and calls Constants.scanFile on the result. The folder, path prefix,
 * generated-name parts, permissions and messages all come from PayloadDecoder at the start of run.
 * Mode 0 and every other mode run the same steps. Saving goes ahead only if
 * WebViewActivity.requestStoragePermission returns true. A name is generated from the MIME type
 * when none was given. The name must contain a dot and no path parts. After writing, a name ending
 * in _extMarker is renamed to the extension MimeUtil detects.
 */
package app.webview;

import app.task.MimeUtil;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Random;

import requester.PermissionRequester;
import app.startup.PayloadDecoder;
import app.browser.startup.R;
import app.startup.WebViewActivity;
import config.AppConfig;
import app.dialogs.AppHelper;
import checker.PermissionChecker;
import toast.Constants;

public final class DownloadTask implements Runnable {

 public final int mode;

 public final Activity activity;

 public final String fileName;

 public final String dataUrl;

 public DownloadTask(Activity activity, String fileName, String dataUrl, int mode) {
  super();
  this.mode = mode;
  this.activity = activity;
  this.fileName = fileName;
  this.dataUrl = dataUrl;
 }

 public static String getEmptyToken() {
  return "";
 }

 public static String decodeBase64Lines(String value) {
  String part;
  try {
   String decoded = new String(Base64.decode(value, 0));
   DownloadTask.getEmptyToken();
   DownloadTask.noopLog("", "");
   String[] parts = decoded.split("");
   part = parts[1];
  } catch (Exception e) {
   DownloadTask.getEmptyToken();
   return value;
  }
  DownloadTask.getEmptyToken();
  DownloadTask.getEmptyToken();
  part = part.replace("\\'", "'");
  DownloadTask.getEmptyToken();
  DownloadTask.getEmptyToken();
  DownloadTask.noopLog("\n", "\n");
  part = part.replace("", "\n");
  DownloadTask.getEmptyToken();
  DownloadTask.noopLog("", "");
  DownloadTask.getEmptyToken();
  DownloadTask.noopLog("", "");
  part = part.replace("", "");
  DownloadTask.getEmptyToken();
  return part;
 }

 public static void noopLog(String first, String second) {}

 /**
  * Rejects names containing '/', '\\' or NUL, and the names "." and "..", so the name cannot leave
  * the target folder.
  */
 private static boolean isPlainFileName(String name) {
  return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
   && !name.equals(".") && !name.equals("..");
 }

 @Override
 public final void run() {
  String _name = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  String _folder = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  String _oomMsg = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  String _namePrefix = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  String _alphabet = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  String _url = this.dataUrl;
  String _msg = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  String _fileName = this.fileName;
  String _perm1 = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  Activity activity = this.activity;
  String _perm2 = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  String _extMarker = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
  switch (mode){ case 0: {
   try {
    int sdkInt = Build.VERSION.SDK_INT;
    // Only on API levels above LOLLIPOP is a missing _perm2 grant followed by a request for both
    // permissions.
    if (sdkInt > Build.VERSION_CODES.LOLLIPOP && PermissionChecker.checkPermission(activity, _perm2) != PackageManager.PERMISSION_GRANTED) {
     PermissionRequester.requestPermissions(activity, new String[] { _perm1, _perm2 });
    }
    WebViewActivity webViewActivity = (WebViewActivity) activity;
    if (webViewActivity.requestStoragePermission()) {
     if (_fileName.equals("")) {
      // For "data:image/png;base64,..." the text before ';' is "data:image/png", and after the
      // first ':' the MIME type is "image/png", giving extension "png". A URL without ';' makes
      // substring throw, which lands in the outer catch.
      int colon = _url.indexOf(";");
      String mimePrefix = _url.substring(0, colon);
      colon = _url.indexOf(":");
      String _mime = mimePrefix.substring(colon + 1);
      MimeTypeMap mtm = MimeTypeMap.getSingleton();
      String _ext = mtm.getExtensionFromMimeType(_mime);
      if (_ext == null) {
       // An unknown MIME type stops the save with a toast.
       AppHelper.showToast(activity, _msg);
       return;
      } else {
       StringBuilder _builder = new StringBuilder();
       Random _random = new Random();
       StringBuilder _suffix = new StringBuilder(4);
       for (int i = 0; i < 4; i++) {
        // Indices run from 0 to 35, so _alphabet needs at least 36 characters. A shorter one
        // throws into the outer catch. The name becomes _namePrefix plus four random characters, a
        // dot and the extension.
        int ri = _random.nextInt(36);
        char ch = _alphabet.charAt(ri);
        _suffix.append(ch);
       }
       StringBuilder _full = new StringBuilder(_namePrefix);
       _full.append(_suffix);
       String base = _full.toString();
       base = _builder.append(base).append(".").append(_ext).toString();
       _fileName = base;
      }
     }
     // Both given and generated names must pass this check before anything is written.
     boolean hasExt = _fileName.contains(".") && DownloadTask.isPlainFileName(_fileName);
     if (!hasExt) {
      AppHelper.showToast(activity, _msg);
     } else {
      String _data = _url;
      boolean hasComma = _data.contains(",");
      if (hasComma) {
       try {
        // Keeps only the payload after the first comma. OutOfMemoryError is an Error, not an
        // Exception, so it needs its own catch to reach the toast.
        int comma = _data.indexOf(",");
        _data = _data.substring(comma + 1);
       } catch (OutOfMemoryError oom) {
        AppHelper.showToast(activity, _oomMsg);
        return;
       }
      }
      File dir = new File(_folder);
      boolean exists = dir.exists();
      if (!exists) {
       dir.mkdirs();
      }
      // The path is built by plain concatenation, with no separator added between _name and the
      // file name.
      String _full = _name + _fileName;
      AppConfig.saveDataUrl(_data, _full);
      boolean endsWithExtMarker = _full.endsWith(_extMarker);
      if (endsWithExtMarker) {
       new MimeUtil(activity);
       File f = new File(_full);
       String realExt = MimeUtil.getFileExtension(f);
       realExt = "." + realExt;
       // replace swaps every occurrence of _extMarker in the path, not only the trailing one.
       String newName = _full.replace(_extMarker, realExt);
       File f2 = new File(_full);
       f2.renameTo(new File(newName));
       _full = newName;
      }
      String _fmt = activity.getString(R.string.file_saved);
      Object[] fmtArgs = new Object[1];
      fmtArgs[0] = _full;
      String savedMessage = String.format(_fmt, fmtArgs);
      AppHelper.showToast(activity, savedMessage);
      File f3 = new File(_full);
      // The toast shows the final path, after any rename, and the same path is passed to scanFile.
      Constants.scanFile(activity, f3);
     }
    }
   } catch (Exception e) {
    // Any Exception in these steps ends in a toast instead of propagating.
    String _err = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
    AppHelper.showToast(activity, _err);
   }
   return;
  } }
  // Reached for every mode other than 0. The steps repeat the case 0 branch exactly.
  try {
   int sdkInt = Build.VERSION.SDK_INT;
   if (sdkInt > Build.VERSION_CODES.LOLLIPOP && PermissionChecker.checkPermission(activity, _perm2) != PackageManager.PERMISSION_GRANTED) {
    PermissionRequester.requestPermissions(activity, new String[] { _perm1, _perm2 });
   }
   WebViewActivity webViewActivity = (WebViewActivity) activity;
   if (webViewActivity.requestStoragePermission()) {
    if (_fileName.equals("")) {
     int colon = _url.indexOf(";");
     String mimePrefix = _url.substring(0, colon);
     colon = _url.indexOf(":");
     String _mime = mimePrefix.substring(colon + 1);
     MimeTypeMap mtm = MimeTypeMap.getSingleton();
     String _ext = mtm.getExtensionFromMimeType(_mime);
     if (_ext == null) {
      AppHelper.showToast(activity, _msg);
      return;
     } else {
      StringBuilder _builder = new StringBuilder();
      Random _random = new Random();
      StringBuilder _suffix = new StringBuilder(4);
      for (int i = 0; i < 4; i++) {
       int ri = _random.nextInt(36);
       char ch = _alphabet.charAt(ri);
       _suffix.append(ch);
      }
      StringBuilder _full = new StringBuilder(_namePrefix);
      _full.append(_suffix);
      String base = _full.toString();
      base = _builder.append(base).append(".").append(_ext).toString();
      _fileName = base;
     }
    }
    boolean hasExt = _fileName.contains(".") && DownloadTask.isPlainFileName(_fileName);
    if (!hasExt) {
     AppHelper.showToast(activity, _msg);
    } else {
     String _data = _url;
     boolean hasComma = _data.contains(",");
     if (hasComma) {
      try {
       int comma = _data.indexOf(",");
       _data = _data.substring(comma + 1);
      } catch (OutOfMemoryError oom) {
       AppHelper.showToast(activity, _oomMsg);
       return;
      }
     }
     File dir = new File(_folder);
     boolean exists = dir.exists();
     if (!exists) {
      dir.mkdirs();
     }
     String _full = _name + _fileName;
     AppConfig.saveDataUrl(_data, _full);
     boolean endsWithExtMarker = _full.endsWith(_extMarker);
     if (endsWithExtMarker) {
      new MimeUtil(activity);
      File f = new File(_full);
      String realExt = MimeUtil.getFileExtension(f);
      realExt = "." + realExt;
      String newName = _full.replace(_extMarker, realExt);
      File f2 = new File(_full);
      f2.renameTo(new File(newName));
      _full = newName;
     }
     String _fmt = activity.getString(R.string.file_saved);
     Object[] fmtArgs = new Object[1];
     fmtArgs[0] = _full;
     String savedMessage = String.format(_fmt, fmtArgs);
     AppHelper.showToast(activity, savedMessage);
     File f3 = new File(_full);
     Constants.scanFile(activity, f3);
    }
   }
  } catch (Exception e) {
   String _err = PayloadDecoder.decodePayload(DownloadTask.decodeBase64Lines(""));
   AppHelper.showToast(activity, _err);
  }
 }

}
