/*
 * Cancel button of the download progress dialog. It closes the dialog and raises the manager's
 * cancelled flag, which the download loop reads after each written chunk and then stops without
 * sending the install message.
 */
package app.weather.support;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {

    final UpdateManager owner;

    DownloadCancelListener(UpdateManager manager){
        owner = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 设置取消状态
        owner.cancelled = true;
    }
}
