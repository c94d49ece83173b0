/*
 * Mutable holder for one weather report, kept entirely as strings. It covers city and alert texts,
 * seven-slot series of temperature, weather and wind, current readings, sun times, and air-quality
 * figures. Nothing is parsed or checked. Values go in through setters and come out through getters
 * or toString, and several fields have only one side of that.
 */
package app.main.core.data;

public class WeatherData {

	/**
	 * No accessor touches this field, so toString always prints it as null.
	 */
	private String city;
	/**
	 * Readable through getAlert, but no setter exists, so it stays null.
	 */
	private String alert;
	/**
	 * Has neither getter nor setter, so it is always null.
	 */
	private String alarmText;
	private String warning;
	/**
	 * Each series has seven slots, 0 to 6. temp and weather have getters for all of them, while
	 * wind has none for slot 0.
	 */
	private String temp0, temp1, temp2, temp3 ,temp4,temp5,temp6;
	private String weather0, weather1, weather2, weather3 ,weather4,weather5,weather6;
	private String wind0, wind1, wind2, wind3 , wind4, wind5, wind6;
	/**
	 * Set-only, like the current readings and air figures below; their values leave the object
	 * only through toString.
	 */
	private String intime;
	private String tempNow;
	private String shidu;
	private String winNow;
	/**
	 * No setter, so this and the two sun fields below always print as null.
	 */
	private String feelTemp;
	private String shiduNow;
	private String todaySun;
	private String tomorrowSun;
	
	/**
	 * Air-quality values are stored as strings exactly as given, with no numeric check.
	 */
	private String aqiData;
	private String pm10Data;
	private String pm25Data;

	public String getTemp0() {
		return temp0;
	}

	public void setTempNow(String tempNow) {
		this.tempNow = tempNow;
	}

	public void setShidu(String shidu) {
		this.shidu = shidu;
	}

	public void setWinNow(String winNow) {
		this.winNow = winNow;
	}

	public void setShiduNow(String shiduNow) {
		this.shiduNow = shiduNow;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public String getTemp4() {
		return temp4;
	}

	public String getTemp5() {
		return temp5;
	}

	public String getTemp6() {
		return temp6;
	}

	public String getWeather0() {
		return weather0;
	}

	public String getWeather1() {
		return weather1;
	}

	public String getWeather2() {
		return weather2;
	}

	public String getWeather3() {
		return weather3;
	}

	public String getWeather4() {
		return weather4;
	}

	public String getWeather5() {
		return weather5;
	}

	public String getWeather6() {
		return weather6;
	}

	public String getWind1() {
		return wind1;
	}

	public String getWind2() {
		return wind2;
	}

	public String getWind3() {
		return wind3;
	}

	public String getWind4() {
		return wind4;
	}

	public String getWind5() {
		return wind5;
	}

	public String getWind6() {
		return wind6;
	}

	public String getAlert() {
		return alert;
	}

	public void setTemp0(String temp0) {
		this.temp0 = temp0;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public void setTemp3(String temp3) {
		this.temp3 = temp3;
	}

	public void setTemp4(String temp4) {
		this.temp4 = temp4;
	}

	public void setTemp5(String temp5) {
		this.temp5 = temp5;
	}

	public void setTemp6(String temp6) {
		this.temp6 = temp6;
	}

	public void setWeather0(String weather0) {
		this.weather0 = weather0;
	}

	public void setWeather1(String weather1) {
		this.weather1 = weather1;
	}

	public void setWeather2(String weather2) {
		this.weather2 = weather2;
	}

	public void setWeather3(String weather3) {
		this.weather3 = weather3;
	}

	public void setWeather4(String weather4) {
		this.weather4 = weather4;
	}

	public void setWeather5(String weather5) {
		this.weather5 = weather5;
	}

	public void setWeather6(String weather6) {
		this.weather6 = weather6;
	}

	/**
	 * A value set here can be read back only through toString.
	 */
	public void setWind0(String wind0) {
		this.wind0 = wind0;
	}

	public void setWind1(String wind1) {
		this.wind1 = wind1;
	}

	public void setWind2(String wind2) {
		this.wind2 = wind2;
	}

	public void setWind3(String wind3) {
		this.wind3 = wind3;
	}

	public void setWind4(String wind4) {
		this.wind4 = wind4;
	}

	public void setWind5(String wind5) {
		this.wind5 = wind5;
	}

	public void setWind6(String wind6) {
		this.wind6 = wind6;
	}

	public void setAqiData(String aqiData) {
		this.aqiData = aqiData;
	}

	public void setPm10Data(String pm10Data) {
		this.pm10Data = pm10Data;
	}

	public void setPm25Data(String pm25Data) {
		this.pm25Data = pm25Data;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	@Override
	public String toString() {
		// Labels differ from field names: the class prints as "AllWeather", alert as "yujing" and
		// pm25Data as "PM2Dot5Data". PM2.5 is also listed before PM10, and unset fields print as
		// "null".
		return "AllWeather [city=" + city + 
				", yujing=" + alert + 
				", alarmtext=" + alarmText + 
				", warning=" + warning + 
				", temp0=" + temp0 + 
				", temp1=" + temp1 + 
				", temp2=" + temp2 + 
				", temp3=" + temp3 + 
				", temp4=" + temp4 + 
				", temp5=" + temp5 + 
				", temp6=" + temp6 + 
				", weather0=" + weather0 + 
				", weather1=" + weather1 + 
				", weather2=" + weather2 + 
				", weather3=" + weather3 + 
				", weather4=" + weather4 + 
				", weather5=" + weather5 + 
				", weather6=" + weather6 + 
				", wind0=" + wind0 + 
				", wind1=" + wind1 + 
				", wind2=" + wind2 + 
				", wind3=" + wind3 + 
				", wind4=" + wind4 + 
				", wind5=" + wind5 + 
				", wind6=" + wind6 + 
				", intime=" + intime + 
				", tempNow=" + tempNow + 
				", shidu=" + shidu + 
				", winNow=" + winNow + 
				", feelTemp=" + feelTemp + 
				", shiduNow=" + shiduNow + 
				", todaySun=" + todaySun + 
				", tomorrowSun=" + tomorrowSun + 
				", AQIData=" + aqiData + 
				", PM2Dot5Data=" + pm25Data + 
				", PM10Data=" + pm10Data + 
				"]";
	}

	/**
	 * The warning has no getter, so toString is its only way out.
	 */
	public void setWarning(String warning) {
		this.warning = warning;
	}

}
