/*
 * Update-now button: it closes the prompt and calls showProgressDialog, which sets up the progress
 * bar and starts the download thread.
 */
package app.weather.support;

import android.content.DialogInterface;

/**
 * 升级的监听器
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final UpdateManager owner;

    UpdateConfirmListener(UpdateManager manager) {
        owner = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 显示下载对话框
        owner.showProgressDialog();
    }
}
