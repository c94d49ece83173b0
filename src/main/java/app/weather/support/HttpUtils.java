/*
 * Two HTTP helpers. One posts location, area, crop name, a timestamp and result text as form
 * fields through HttpUtil.post. The other does a blocking GET with Apache HttpClient and returns
 * the body text. I/O failures are logged and swallowed rather than thrown.
 */
package app.weather.support;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 进行HTTP发送和接收的工具类
 */
public class HttpUtils {

	/**
	 * 上传计算数据至服务器
	 * 
	 * @return 始终为空字符串
	 */
	public static String uploadWeatherReport(double lon, double lat, double area,
			String cropName, String resultText) {
		String result = "";
		Date date = new Date();
		// The timestamp is local time in the device's default zone, to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String intime = sdf.format(date);
		Map<String, String> paramMap = new HashMap<String, String>();
		// Values are turned into text by concatenation, so the double 112.5 becomes "112.5". A
		// null cropName or resultText is sent as the text null.
		paramMap.put("x", lon + "");
		paramMap.put("y", lat + "");
		paramMap.put("zzmj", area + "");
		paramMap.put("zwmc", cropName + "");
		paramMap.put("jssj", intime + "");
		paramMap.put("jsjg", resultText + "");

		try {
			HttpUtil.post("http://upload.example:8080/REPORT-SERVICE/dtccserver", paramMap);
		} catch (IOException e) {
			Log.d("DBG", "IOException");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过HTTPGet方式获取数据
	 * 
	 * @param url
	 * @return
	 */
	public static String httpGet(String url) {
		String result = "";
		HttpGet getMethod = new HttpGet(url);
		// 建立HTTP Get联机
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(getMethod);
			// A new client is built per call. Any status other than 200, or any exception, leaves
			// the result empty, and WeatherFetchTask treats an empty result as a failed fetch.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 若状态码为200 ok
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
