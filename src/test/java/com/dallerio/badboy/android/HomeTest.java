/*
 * Drives the home screen as a user reaches it, from the intro's start button, against the stub
 * server that Host.prepare starts. The first test runs on one activity in sequence: weather tile,
 * crop tiles, page flip, menu, order button, an unknown tile and back presses. Each step consumes
 * or replaces the intents and toasts of the steps before it. The second test restarts the server
 * under another key and expects the tile to stay hidden.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.AbountActivity;
import com.dallerio.badboy.android.activity.HongShuActivity;
import com.dallerio.badboy.android.activity.KaoYanActivity;
import com.dallerio.badboy.android.activity.MianHuaActivity;
import com.dallerio.badboy.android.activity.TJDMainActivity;
import com.dallerio.badboy.android.activity.WanDaoActivity;
import com.dallerio.badboy.android.activity.YouCaiActivity;
import com.dallerio.badboy.android.activity.YuMiActivity;
import com.dallerio.badboy.android.activity.ZZDHActivity;
import com.dallerio.badboy.android.activity.ZaoDaoActivity;
import com.dallerio.badboy.android.activity.ZhongDaoActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Job 4: the home screen, its weather tile, crop tiles, page flip, menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		Host.prepare();
	}

	/** The home screen as the intro's 开始 opens it. */
	static TJDMainActivity openHome() {
		// setup() creates, starts and resumes the intro. Host.next then checks that startbutton
		// started the home screen and builds it with that intent.
		Viewpager intro = Robolectric.buildActivity(Viewpager.class).setup().get();
		intro.startbutton(null);
		return Host.next(intro, TJDMainActivity.class);
	}

	/**
	 * The stand-in's observe answer for 衡阳 (101250401) at the shown hour, from today's row of
	 * weather.csv (多云, high 27, low 19): the day's low rising to its high at 14:00.
	 */
	static long observedTemperature(String hhmm) {
		int hour = Integer.parseInt(hhmm.substring(0, 2));
		// Scales the 8-degree spread by the hour's distance from 14, fading over ten hours and
		// never below the low. 14:00 gives factor 1 and 27. 09:xx gives 1 - 5/10 = 0.5 and 19 + 4
		// = 23. 02:xx gives -0.2, which is clamped to 0, so 19. The first two characters must be a
		// two-digit hour.
		return Math.round(19 + (27 - 19) * Math.max(0, 1 - Math.abs(hour - 14) / 10.0));
	}

	private static String text(TJDMainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static int icon(Button page) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, and the shadow reports the
		// resource id it came from.
		return shadowOf(page.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void homeShowsTheCitysWeatherOpensCropFormsFlipsPagesTogglesMenuAndExitsOnSecondBack() {
		// The clock is read before opening and again after the tile shows, because the shown time
		// may fall on either side of a minute boundary.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		TJDMainActivity home = openHome();
		View tile = home.findViewById(R.id.weatherinfo);
		assertTrue(Host.await(() -> tile.getVisibility() == View.VISIBLE));
		String time = text(home, R.id.publishtime).replace("更新时间:", "");
		String after = new SimpleDateFormat("HH:mm").format(new Date());
		assertTrue(time, time.equals(before) || time.equals(after));
		assertEquals("衡阳当前气温:" + observedTemperature(time) + "℃", text(home, R.id.weather));
		// today's wind code 4 (南风), level 2, humidity 68
		assertEquals("  南风: 2级,湿度:68%  >>", text(home, R.id.weatherinfohead));

		int[] tiles = { R.id.fl_1, R.id.fl_2, R.id.fl_3, R.id.fl_4, R.id.fl_5, R.id.fl_6, R.id.fl_7, R.id.fl_8 };
		List<Class<?>> forms = Arrays.asList(ZaoDaoActivity.class, ZhongDaoActivity.class, WanDaoActivity.class,
				KaoYanActivity.class, HongShuActivity.class, YuMiActivity.class, YouCaiActivity.class,
				MianHuaActivity.class);
		// Tile i must open form i. getNextStartedActivity removes the intent it returns, so each
		// pass sees only its own click.
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(forms.get(i).getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		Button page = home.findViewById(R.id.ib_page);
		View first = home.findViewById(R.id.main_block_first), second = home.findViewById(R.id.main_block_second);
		assertEquals(R.drawable.main_page_one, icon(page));
		page.performClick();
		// Advances the main looper's clock by 1.1 s so that work the click posted with a delay
		// runs before visibility and icon are checked.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(R.drawable.main_page_two, icon(page));
		page.performClick();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.INVISIBLE, second.getVisibility());
		assertEquals(R.drawable.main_page_one, icon(page));

		// The first menu press shows the popup and the second hides that same popup.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isShowing());
		// Its 关于 entry closes it and opens the about page.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		menu = shadowOf(home.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
		assertFalse(menu.isShowing());
		Host.next(home, AbountActivity.class);

		home.ZZDH(null);
		Host.next(home, ZZDHActivity.class);

		// A tile id it doesn't know opens nothing.
		View other = new View(home);
		other.setId(R.id.tjdmain);
		// R.id.tjdmain is none of the eight tile ids, and the test expects a toast and no started
		// activity.
		home.onClick(other);
		assertEquals("该作物计算正在努力更新中，敬请关注", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns, leaving the activity open. The second, sent at once
		// with the same event, finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void aWeatherAnswerRefusingTheSignatureLeavesTheTileHidden() throws IOException {
		// The server answers under a key the app does not sign with.
		withServerKey("another_key", () -> {
			TJDMainActivity home = openHome();
			settle(); // the location, delivered after the start task
			settle(); // the weather request it started
			assertEquals(View.GONE, home.findViewById(R.id.weatherinfo).getVisibility());
		});
	}

	/** Runs the main looper until the AsyncTasks queued so far have finished, then once more. */
	private static void settle() {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the marker sets the flag only
		// after every task queued before it. Idling afterwards delivers what those tasks posted to
		// the main thread.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(Host.await(done::get));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the body against the stand-in holding another weather key than the app signs with. */
	static void withServerKey(String key, Runnable body) throws IOException {
		// weather.csv is copied unchanged, and only app.properties lines starting with key= are
		// replaced. (?m) makes ^ and $ match at each line.
		Path data = Files.createTempDirectory("weather-key");
		Path from = Paths.get("stubs/server/data");
		Files.copy(from.resolve("weather.csv"), data.resolve("weather.csv"));
		Files.writeString(data.resolve("app.properties"),
				Files.readString(from.resolve("app.properties")).replaceAll("(?m)^key=.*$", "key=" + key));
		// Stops the server, points stub.server.data at the new folder and starts it again.
		StubServer.stop();
		System.setProperty("stub.server.data", data.toString());
		StubServer.start();
		try {
			body.run();
		} finally {
			// Runs even if the body fails, so later tests get the default data back.
			StubServer.stop();
			System.clearProperty("stub.server.data");
			StubServer.start();
		}
	}
}
