/*
 * Builds and shows alert dialogs with the app icon. One kind has a single OK button. The other has
 * optional confirm and cancel buttons that post Handler messages through the message listeners.
 * The resource-id variants resolve their strings through the activity and then delegate to
 * showDialog.
 */
package app.weather.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Message;

import com.dallerio.badboy.android.R;

/**
 * 对话框的工具类
 */
public class DialogUtils {

	public static void showDialogByResIds(Activity activity, int title,
			int message) {
		showDialog(activity, activity.getString(title),
				activity.getString(message));
	}

	public static void showDialogByResIdAndText(Activity activity, int title,
			String message) {
		showDialog(activity, activity.getString(title), message);
	}

	public static void showDialog(Activity activity, String title,
			String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// A null listener means OK only closes the dialog.
		dialog.setPositiveButton(R.string.button_ok, null);
		dialog.create().show();
	}

	/**
	 * 含有按钮的对话框
	 * 
	 * @param activity
	 * @param title
	 * @param msg
	 * @param titleOk
	 * @param msgOk
	 * @param titleCancel
	 * @param msgCancel
	 */
	public static void showDialogWithButtons(Activity activity, String title,
			String msg, int titleOk, Message msgOk, int titleCancel,
			Message msgCancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(title);
		dialog.setMessage(msg);

		// A resource id of zero or less leaves that button out, so passing 0 for both gives a
		// dialog without buttons.
		if (titleOk > 0)
			// 确定，点击
			dialog.setPositiveButton(titleOk, new MessageConfirmListener(msgOk));
		if (titleCancel > 0)
			// 取消，点击关闭
			dialog.setNegativeButton(titleCancel, new MessageCancelListener(
					msgCancel));

		// Alert dialog created and start
		dialog.create().show();
	}
}
