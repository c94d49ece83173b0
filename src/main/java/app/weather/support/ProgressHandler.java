/*
 * Does the download's UI steps on the looper that UpdateManager's handler is bound to. Message 1
 * copies owner.progress into the bar, message 2 installs the APK, and other codes are ignored.
 */
package app.weather.support;

import android.os.Handler;
import android.os.Message;

/**
 * Progress的的处理程序
 */
class ProgressHandler extends Handler {

    final UpdateManager owner;

    ProgressHandler(UpdateManager manager) {
        owner = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // 更新下载进度
            owner.progressBar.setProgress(owner.progress);
            break;
        case 2:
            // 安装app
            owner.installApk();
            break;
        }
    }
}
