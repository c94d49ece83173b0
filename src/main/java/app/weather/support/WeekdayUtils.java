/*
 * Names the weekday day days after today in GMT+8, after prefix. Sunday is 1, so Saturday plus 2
 * gives 9, wraps to 2 and yields 一. day must be 0 to 7.
 */
package app.weather.support;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 获取系统日期和今天星期的工具类
 */
public class WeekdayUtils {

	private static final String[] WEEK_NAMES = { "天", "一", "二", "三", "四", "五", "六" };

	public static String getWeekday(int day, String prefix) {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int weekDay = c.get(Calendar.DAY_OF_WEEK) + day;
		if (weekDay > 7)
			weekDay -= 7;
		return prefix + WEEK_NAMES[weekDay - 1];
	}
}
