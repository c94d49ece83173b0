/*
 * Confirm-button listener that posts its Message to the Message's target Handler on click. With a
 * null message it does nothing more.
 */
package app.weather.support;

import android.content.DialogInterface;
import android.os.Message;

/**
 * OK的监听器
 */
class MessageConfirmListener implements DialogInterface.OnClickListener {

    final Message message;

    MessageConfirmListener(Message msg) {
        message = msg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (message != null) {
            message.sendToTarget();
        }
    }
}
