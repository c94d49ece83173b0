/*
 * Android creates this Application once per process, and onCreate publishes it through a static
 * field, so getInstance and getContext return null before then. It keeps the last WeatherData in
 * memory only and maps weather names to drawable ids. It also stores the chosen place in a private
 * SharedPreferences file named "place".
 */
package com.dallerio.badboy.android;

import android.content.Context;
import android.content.SharedPreferences;

import app.main.core.data.WeatherData;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's global state: the weather API's keys, the last weather fetched, the weather icons and
 * the place last saved.
 */
public class Application extends android.app.Application {

	/**
	 * The weather API; callers append the city code, then "&type=...".
	 */
	public static final String baseUrl = "http://weather.example:8080/weather?areaid=";
	/**
	 * The signature covers the URL with the full app id; the sent URL carries its first six
	 * characters.
	 */
	public static final String signAppId = "f3a8c51e7b920d64";
	public static final String requestAppId = "f3a8c5";
	/**
	 * Used together with signAppId when request URLs are signed.
	 */
	public static final String signKey = "tjd_weather_6Qz2Lm9x";

	/**
	 * Written only in onCreate.
	 */
	private static Application instance;

	private WeatherData weatherData;
	/**
	 * Filled once in onCreate. getWeatherIconMap returns this same map, so a caller's changes
	 * affect getWeatherIcon.
	 */
	private Map<String, Integer> weatherIconMap = new HashMap<String, Integer>();
	private SharedPreferences place;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		place = getSharedPreferences("place", Context.MODE_PRIVATE);
		weatherIconMap.put("晴", R.drawable.biz_plugin_weather_qing);
		weatherIconMap.put("多云", R.drawable.biz_plugin_weather_duoyun);
		weatherIconMap.put("阴", R.drawable.biz_plugin_weather_yin);
		weatherIconMap.put("阵雨", R.drawable.biz_plugin_weather_zhenyu);
		weatherIconMap.put("雷阵雨", R.drawable.biz_plugin_weather_leizhenyu);
		weatherIconMap.put("小雨", R.drawable.biz_plugin_weather_xiaoyu);
		weatherIconMap.put("中雨", R.drawable.biz_plugin_weather_zhongyu);
		weatherIconMap.put("大雨", R.drawable.biz_plugin_weather_dayu);
		weatherIconMap.put("雨夹雪", R.drawable.biz_plugin_weather_yujiaxue);
		weatherIconMap.put("小雪", R.drawable.biz_plugin_weather_xiaoxue);
		weatherIconMap.put("雾", R.drawable.biz_plugin_weather_wu);
	}

	public static Application getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * Null until setWeatherData is called. It is not persisted, so it is lost when the process
	 * ends.
	 */
	public WeatherData getWeatherData() {
		return weatherData;
	}

	public void setWeatherData(WeatherData weatherData) {
		this.weatherData = weatherData;
	}

	public Map<String, Integer> getWeatherIconMap() {
		return weatherIconMap;
	}

	/**
	 * A change such as "小雨到中雨转阴" is looked up by the part before 转, then the part after 到
	 * ("中雨"). A name not in the map gets the na icon.
	 */
	public int getWeatherIcon(String name) {
		// Trace for "小雨到中雨转阴": split keeps "小雨到中雨", indexOf("到") is 2, and substring(3) gives
		// "中雨". With no 到, indexOf is -1 and substring(0) keeps the whole name. A null name throws
		// NullPointerException.
		name = name.split("转")[0];
		Integer icon = weatherIconMap.get(name.substring(name.indexOf("到") + 1));
		return icon == null ? R.drawable.na : icon;
	}

	/**
	 * Stores the names as given (callers pass them URL-encoded).
	 */
	public void savePlace(String city, String county, String town, String village) {
		// commit writes all four keys together and returns only after they are stored.
		place.edit().putString("city", city).putString("county", county)
				.putString("town", town).putString("village", village).commit();
	}

	public String getCityName() {
		// Each getter returns "" when no place has been saved yet.
		return place.getString("city", "");
	}

	public String getCountyName() {
		return place.getString("county", "");
	}

	public String getTownName() {
		return place.getString("town", "");
	}

	public String getVillageName() {
		return place.getString("village", "");
	}
}
