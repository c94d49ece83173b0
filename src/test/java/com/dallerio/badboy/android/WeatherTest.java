/*
 * Robolectric tests of the weather screen. Each test opens the home screen through HomeTest, waits
 * for its weather tile to appear, clicks it and captures the intent it starts. It then builds
 * WeatherActivity from that intent and waits until the time label no longer reads 同步中.... The
 * first test checks today's block, the six forecast slots spread over two pager pages, and the
 * page indicator, against what StubServer answers from weather.csv. The second test stops the
 * server or switches its key, then checks that every field falls back to N/A.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.TJDMainActivity;
import com.dallerio.badboy.android.activity.WeatherActivity;
import com.dallerio.badboy.android.indicator.CirclePageIndicator;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** Job 5: the weather screen opened from the home screen's weather tile. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	@Before
	public void setUp() {
		Host.prepare();
	}

	/** The intent the home screen's weather tile starts once it shows the observed weather. */
	private static Intent tapTile(TJDMainActivity home) {
		View tile = home.findViewById(R.id.weatherinfo);
		// The intent is taken from the shadow's record of started activities rather than launched,
		// so each test decides when to build WeatherActivity, and can build it more than once from
		// the same intent.
		assertTrue(Host.await(() -> tile.getVisibility() == View.VISIBLE));
		tile.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static WeatherActivity open(Intent intent) {
		// setup() drives the activity through create, start and resume. The await then polls until
		// the answer replaces the syncing label, either with a publish time or, on failure, with
		// 未同步.
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
		assertTrue(Host.await(() -> !text(weather, R.id.time).equals("同步中...")));
		return weather;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(WeatherActivity weather, int id) {
		return text(weather.getWindow().getDecorView(), id);
	}

	private static int icon(View view) {
		// Icons are compared by the drawable resource id that the shadow recorded, since a
		// Drawable object cannot be compared with an R.drawable constant.
		return shadowOf(((ImageView) view.findViewById(R.id.weather_img)).getDrawable()).getCreatedFromResId();
	}

	/** Slot 1-3 of a pager page: weekday, temperature, weather, wind and the weather's icon. */
	private static String slot(ViewPager pager, int page, int slot) {
		// The slot number 1-3 picks from the array of subitem ids, so slot 1 reads R.id.subitem1
		// inside the view of the fragment that getItem gives for that page.
		View day = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(new int[] { R.id.subitem1, R.id.subitem2, R.id.subitem3 }[slot - 1]);
		return text(day, R.id.week) + " " + text(day, R.id.temperature) + " " + text(day, R.id.climate) + " "
				+ text(day, R.id.wind) + " " + icon(day);
	}

	/** The weekday n days from today in China, as the screen names it. */
	private static String week(int n) {
		// getValue runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday into 0, the index
		// of 天. So a Sunday gives 星期天 and a Wednesday (3) gives 星期三. GMT+8 keeps the expected
		// weekday on China's date wherever the test machine is.
		return "星期" + "天一二三四五六".charAt(LocalDate.now(ZoneId.of("GMT+8")).plusDays(n).getDayOfWeek().getValue() % 7);
	}

	/** The dots the indicator draws, F for a filled one, o for a ring. */
	private static String dots(CirclePageIndicator indicator) {
		StringBuilder dots = new StringBuilder();
		// A Canvas that records each drawCircle call instead of drawing. The indicator's drawing
		// order fixes the string, so "Fo" means the first of two dots is the filled one.
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				dots.append(paint.getStyle() == Paint.Style.FILL ? 'F' : 'o');
			}
		});
		return dots.toString();
	}

	@Test
	public void tileOpensTheForecastOfTheLocatedCityWithTodayAndTwoPagesOfDays() {
		TJDMainActivity home = HomeTest.openHome();
		Intent intent = tapTile(home);
		// Read before the weather screen opens, because the time the screen shows is this text
		// with its 更新时间: prefix removed.
		String observed = ((TextView) home.findViewById(R.id.publishtime)).getText().toString();
		WeatherActivity weather = open(intent);

		// Today: the city, the observed temperature and time the tile passes on, its wind as the tile
		// passes it (observe's direction code 4 and level 2, unmapped), and the forecast's day 0 of
		// weather.csv with its icon.
		String time = observed.replace("更新时间:", "");
		assertEquals("衡阳", text(weather, R.id.city));
		assertEquals(HomeTest.observedTemperature(time) + "℃", text(weather, R.id.temperature));
		assertEquals("多云", text(weather, R.id.climate));
		assertEquals(R.drawable.biz_plugin_weather_duoyun, icon(weather.getWindow().getDecorView()));
		assertEquals("42", text(weather, R.id.wind));
		assertEquals("今天" + time + "发布", text(weather, R.id.time));
		assertEquals("今天 " + week(0), text(weather, R.id.week_today));

		// The pages: forecast days 1-3 of weather.csv, then 4, 5 and 5 again (the answer has days 0-5
		// and the parser fills slot 6 from day 5: the third slot's wind6 is day 5's), labelled with the
		// weekdays of today and the five days after.
		ViewPager pager = weather.findViewById(R.id.viewpager);
		// Six slots at three per page give two pages.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(week(0) + " 25℃~18℃ 阵雨 东南风3级 " + R.drawable.biz_plugin_weather_zhenyu,
				slot(pager, 0, 1));
		assertEquals(week(1) + " 22℃~17℃ 小雨 北风3级 " + R.drawable.biz_plugin_weather_xiaoyu,
				slot(pager, 0, 2));
		assertEquals(week(2) + " 23℃~16℃ 阴 东北风2级 " + R.drawable.biz_plugin_weather_yin,
				slot(pager, 0, 3));
		assertEquals(week(3) + " 26℃~17℃ 多云转晴 南风2级 " + R.drawable.biz_plugin_weather_duoyun,
				slot(pager, 1, 1));
		assertEquals(week(4) + " 29℃~19℃ 晴 西南风3级 " + R.drawable.biz_plugin_weather_qing,
				slot(pager, 1, 2));
		assertEquals(week(5) + " 29℃~19℃ 晴 西南风3级 " + R.drawable.biz_plugin_weather_qing,
				slot(pager, 1, 3));

		CirclePageIndicator indicator = weather.findViewById(R.id.indicator);
		assertEquals("Fo", dots(indicator));
		// false skips the smooth scroll, so the page changes at once and the indicator can be
		// drawn straight after.
		pager.setCurrentItem(1, false);
		assertEquals("oF", dots(indicator));
	}

	@Test
	public void aFailedOrRefusedRequestShowsNA() throws IOException {
		Intent intent = tapTile(HomeTest.openHome());
		// With the server stopped, the request gets no answer at all. The finally restarts the
		// server even when an assertion fails, so later tests still get answers.
		StubServer.stop();
		try {
			assertNA(open(intent));
		} finally {
			StubServer.start();
		}
		// The second case runs the request under another server key, so the request is answered
		// but refused, and the screen must show it the same way.
		HomeTest.withServerKey("another_key", () -> assertNA(open(intent)));
	}

	private static void assertNA(WeatherActivity weather) {
		assertEquals("衡阳", text(weather, R.id.city));
		assertEquals("未同步", text(weather, R.id.time));
		assertEquals("N/A", text(weather, R.id.temperature));
		assertEquals("N/A", text(weather, R.id.climate));
		assertEquals("N/A", text(weather, R.id.wind));
		assertEquals(R.drawable.na, icon(weather.getWindow().getDecorView()));
		ViewPager pager = weather.findViewById(R.id.viewpager);
		// Only the last slot is checked. Its weekday still shows, so slot labels come from the
		// local date, not from the answer.
		assertEquals(week(5) + " N/A N/A N/A " + R.drawable.na, slot(pager, 1, 3));
	}
}
