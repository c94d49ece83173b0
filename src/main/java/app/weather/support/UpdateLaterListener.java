/*
 * Later button: it only closes the prompt and changes no manager state, so the next checkUpdate
 * prompts again.
 */
package app.weather.support;

import android.content.DialogInterface;

/**
 * 稍后的监听器
 */
class UpdateLaterListener implements DialogInterface.OnClickListener {

    final UpdateManager owner;

    UpdateLaterListener(UpdateManager manager){
        owner = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 关闭提示对话框
    }
}
