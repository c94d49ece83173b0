/*
 * Cancel-button listener that posts its Message to the Message's target Handler on click. With a
 * null message it does nothing more.
 */
package app.weather.support;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Cancel的监听器
 */
class MessageCancelListener implements DialogInterface.OnClickListener {

    final Message message;

    MessageCancelListener(Message msg) {
        message = msg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (message != null) {
            message.sendToTarget();
        }
    }
}
