/*
 * Shares one Toast across calls, so new text replaces the shown toast instead of queuing. Only the
 * first call creates it, so its context and duration stay for later calls.
 */
package app.weather.support;

import android.content.Context;
import android.widget.Toast;

/**
 * 进行Toast工具的类
 */
public class ToastUtils {

	private static Toast toast;

	public static void showLongToast(Context context, CharSequence str) {
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		} else {
			toast.setText(str);
		}
		toast.show();
	}

	public static void showShortToast(Context context, CharSequence str) {
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();
	}

}
