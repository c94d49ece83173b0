package app.weather.support;

import app.main.core.data.WeatherData;

import org.json.JSONObject;

/**
 * 将天气数据转换成WeatherData对象的工具类
 */
public class WeatherParser {

	/**
	 * Returns null on a JSON error or a missing field, which the fetch task reports as a failure.
	 */
	public static WeatherData parseWeatherInfo(String info) {
		WeatherData result = new WeatherData();
		try {
			JSONObject obj = new JSONObject(info);
			JSONObject wa = obj.getJSONObject("weatherinfo");

			//未来七天的温度值
			result.setTemp0(wa.getString("temp1"));
			// Field n+1 of the response goes to index n, e.g. temp2 into temp1; index 6 repeats field 6.
			result.setTemp1(wa.getString("temp2"));
			result.setTemp2(wa.getString("temp3"));
			result.setTemp3(wa.getString("temp4"));
			result.setTemp4(wa.getString("temp5"));
			result.setTemp5(wa.getString("temp6"));
			result.setTemp6(wa.getString("temp6"));
			
			
			//未来七天的天气现象：晴转多云，晴转阴等
			result.setWeather0(wa.getString("weather1"));
			result.setWeather1(wa.getString("weather2"));
			result.setWeather2(wa.getString("weather3"));
			result.setWeather3(wa.getString("weather4"));
			result.setWeather4(wa.getString("weather5"));
			result.setWeather5(wa.getString("weather6"));
			result.setWeather6(wa.getString("weather6"));
			
			//未来七天的风力描述
			result.setWind0(wa.getString("wind1"));
			result.setWind1(wa.getString("wind2"));
			result.setWind2(wa.getString("wind3"));
			result.setWind3(wa.getString("wind4"));
			result.setWind4(wa.getString("wind5"));
			result.setWind5(wa.getString("wind6"));
			result.setWind6(wa.getString("wind6"));
			
			
			//预警信息
			result.setWarning(wa.getString("index_d"));
			
			//发布时间
			result.setIntime(">2014-03-02T15:14:02.153+08:00");
			
			
			//现在的气温，湿度，风，空气质量，PM25
			result.setTempNow("现在气温");
			// These current-condition values are constant strings; nothing from info reaches them.
			result.setShidu("湿度shidu");
			result.setWinNow("现在风");
			result.setShiduNow("现在湿度");
			result.setAqiData("30");
			result.setPm25Data("40");
			result.setPm10Data("29");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
