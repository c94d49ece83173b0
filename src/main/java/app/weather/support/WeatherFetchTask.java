/*
 * Fetches a three-day forecast for one city in the background, parses it, and stores it on the
 * Application. It then tells a Handler whether this worked. The request carries a timestamp and an
 * HMAC-SHA1 signature over the same URL built with the signing app id.
 */
package app.weather.support;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.main.core.data.WeatherData;

import com.dallerio.badboy.android.Application;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对全局单例对象的WeatherData进行赋值的线程类（AsyncTask异步）
 */
public class WeatherFetchTask extends AsyncTask<Void, Void, Integer> {
	private Handler handler;
	private String cityCode;
	String url;
	private Application application;

	public WeatherFetchTask(Handler handler, String cityCode) {
		super();
		this.handler = handler;
		this.cityCode = cityCode;
		this.application = Application.getInstance();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			String dateStr = sdf.format(new Date());
			// The signed text uses signAppId, while the sent URL uses requestAppId and adds the
			// signature as key. Both share dateStr, twelve digits to the minute.
			String urlToSign = Application.baseUrl + cityCode + "&type=forecast3d&date="
					+ dateStr + "&appid=" + Application.signAppId;
			String signature = HmacSha1Signer.hmacSha1(urlToSign, Application.signKey);
			url = Application.baseUrl + cityCode + "&type=forecast3d&date="
					+ dateStr + "&appid=" + Application.requestAppId + "&key="
					+ signature;
			String data = HttpUtils.httpGet(url);

			if (!TextUtils.isEmpty(data)) {
				WeatherData weatherData = WeatherParser.parseWeatherInfo(data);
				if (weatherData != null) {
					// 赋值给单例模式
					application.setWeatherData(weatherData);

					// 判断有无预警信息。有的话，预警信息为1,没有的话，为0
					String alert = weatherData.getAlert();
					// Returns 1 only for non-empty alert text without 暂无预警. Empty text or that
					// phrase gives 0, and every failure path gives -1.
					if (!TextUtils.isEmpty(alert)) {
						if (alert.contains("暂无预警")) {
							return 0;
						} else {
							return 1;
						}
					}
					return 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only -1 sends message 4; 0 and 1 both send 3, so the alert result is not passed on.
		if (result < 0) {
			handler.sendEmptyMessage(4);// 获取失败
		} else {
			handler.sendEmptyMessage(3);// 获取成功
		}
	}
}
