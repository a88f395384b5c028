/*
 * Handles a pick in the image long-press dialog built by TbsLongClickListener. The first three
 * entries start a DownloadTask on a new thread with the image URL from the hit test and the chosen
 * index, and any pick closes the dialog.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

public final class ChoiceClickListener implements DialogInterface.OnClickListener{
    public final TbsLongClickListener listener;
    public final WebView.HitTestResult hitTestResult;

    public ChoiceClickListener(final TbsLongClickListener listener, final WebView.HitTestResult hitTestResult){
        this.listener=listener;
        this.hitTestResult=hitTestResult;
    }

    @Override
    public final void onClick(final DialogInterface dialog,final int which){
        // 获取图片链接
        final String extra=hitTestResult.getExtra();

        // 前三项交给下载任务处理
        if(which<3){
            new Thread(new DownloadTask(extra, listener.activity,which,0)).start();
        }
        // 关闭对话框
        dialog.cancel();
    }
}
