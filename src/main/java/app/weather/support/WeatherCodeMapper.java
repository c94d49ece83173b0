/*
 * Two lookups keyed by the same short crop codes: one gives a display name, the other a comma-led
 * parameter string. Both return the input unchanged when nothing matches and call equals on it, so
 * the code must not be null.
 */
package app.weather.support;

/**
 * 作物代码与名称、配置参数对应关系的工具类
 */
public class WeatherCodeMapper {

	/**
	 * 通过作物代码获取其名称
	 * 
	 * @param weatherCode
	 * @return
	 */
	public static String getWeatherCodeName(String weatherCode) {

		if (weatherCode.equals("zd")) {
			weatherCode = "早稻";
		} else if (weatherCode.equals("zda")) {
			weatherCode = "中稻";
		} else if (weatherCode.equals("wd")) {
			weatherCode = "晚稻";
		} else if (weatherCode.equals("hs")) {
			weatherCode = "红薯";
		} else if (weatherCode.equals("ym")) {
			weatherCode = "玉米";
		} else if (weatherCode.equals("yc")) {
			weatherCode = "油菜";
		} else if (weatherCode.equals("mh")) {
			weatherCode = "棉花";
		} else if (weatherCode.equals("ky")) {
			weatherCode = "烤烟";
		}
		return weatherCode;
	}

	/**
	 * 通过作物代码获取其配置参数
	 * 
	 * @param weatherCode
	 * @return
	 */
	public static String getWeatherCodeConfig(String weatherCode) {

		// zda, ym and zd-h return the same string, and zd-h has an entry here but none in
		// getWeatherCodeName.
		if (weatherCode.equals("zd")) {
			weatherCode = ",16,11,13,0.4";
		} else if (weatherCode.equals("zda")) {
			weatherCode = ",16,10,14,0.4";
		} else if (weatherCode.equals("wd")) {
			weatherCode = ",18,8,14,0.4";
		} else if (weatherCode.equals("hs")) {
			weatherCode = ",13,10,22,0.45";
		} else if (weatherCode.equals("ym")) {
			weatherCode = ",16,10,14,0.4";
		} else if (weatherCode.equals("yc")) {
			weatherCode = ",14.0,11.0,15.0,0,0,0.4";
		} else if (weatherCode.equals("mh")) {
			weatherCode = ",14,13,13,0.4";
		} else if (weatherCode.equals("ky")) {
			weatherCode = ",8.0,10.0,11.0,10.0,0.0,32.0,20.0,9.0,0.0,0.0,25,0.0,5.0,0.29,0.42,0.29";
		} else if (weatherCode.equals("zd-h")) {
			weatherCode = ",16,10,14,0.4";
		}
		return weatherCode;
	}

}
