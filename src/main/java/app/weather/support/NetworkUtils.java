package app.weather.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络类型的工具类
 */
public class NetworkUtils {

	/**
	 * 判断网络的类型
	 * 
	 * @param context
	 * @return 0:没有网络；1：WIFI；2：移动网络
	 */
	public static int getNetworkType(Context context) {
		int result = 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi is checked first, so the result is 1 when both networks are up. CONNECTING counts
		// the same as CONNECTED, and a network the device lacks counts as down.
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State state = info == null ? null : info.getState();
		if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
			result = 1; // WIFI
		} else {
			info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			state = info == null ? null : info.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				result = 2; // 移动网络
			}
		}
		return result;
	}
}
