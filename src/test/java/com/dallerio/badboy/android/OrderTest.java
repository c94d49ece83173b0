/*
 * Fills in the order form that the home screen's ZZDH button opens, locates its north-west and
 * south-east corners, ticks crops and submits to the stub server. The first test checks the reply
 * built from the soil samples inside the corners, and that contact fields come back on a new form.
 * The second checks that a missing field or a stopped server gives only a toast.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dallerio.badboy.android.activity.TJDMainActivity;
import com.dallerio.badboy.android.activity.ZZDHActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Job 10: the compound fertilizer order of the home screen's ZZDH button. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Field ids and typed values share indexes, and type() reads exactly CONTACT.length values.
	 */
	private static final int[] CONTACT = {R.id.name, R.id.password, R.id.email, R.id.qwcl, R.id.wdmj};
	private static final String[] TYPED = {"张三", "13800000000", "zs@example.com", "500", "20"};
	/**
	 * Kept from Host.prepare so locate() can reach the LocationManager.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = Host.prepare();
	}

	private ZZDHActivity order() {
		TJDMainActivity home = Robolectric.buildActivity(TJDMainActivity.class).setup().get();
		home.ZZDH(null);
		return Host.next(home, ZZDHActivity.class);
	}

	private void type(ZZDHActivity order, String... values) {
		for (int i = 0; i < CONTACT.length; i++) {
			((EditText) order.findViewById(CONTACT[i])).setText(values[i]);
		}
	}

	/** The user stands at the corner and taps its locate button. */
	private void locate(ZZDHActivity order, boolean northWest, double lon, double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		// The corner button is pressed only after this reading is set, and once the looper idles
		// the latest dialog must be closed.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		if (northWest) {
			order.xiBeiLocation(null);
		} else {
			order.dongNanLocation(null);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void tickCrops(ZZDHActivity order, int... items) {
		order.findViewById(R.id.nzwchoice).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = choice.getListView();
		for (int i : items) {
			// Each index is clicked through a freshly built row view, with the index as position
			// and id. The positive button then applies the choice.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(ZZDHActivity order, int id) {
		return ((EditText) order.findViewById(id)).getText().toString();
	}

	@Test
	public void submitShowsTheOrderWithTheMeanSoilOfTheExtentAndKeepsTheContactFields() {
		ZZDHActivity order = order();
		type(order, TYPED);
		locate(order, true, 112.85, 26.44);
		locate(order, false, 112.96, 26.30);
		assertEquals("112.85,26.44", text(order, R.id.xibeijiaoLon) + "," + text(order, R.id.xibeijiaoLat));
		assertEquals("112.96,26.3", text(order, R.id.dongnanjiaoLon) + "," + text(order, R.id.dongnanjiaoLat));
		tickCrops(order, 0, 5);
		assertEquals("早稻, 玉米", Host.text(order.findViewById(R.id.nzwchoice)).trim());

		// Clears the corner dialogs so the latest dialog is the submit's reply.
		ShadowDialog.reset();
		order.submit(null);
		// Three-sample means to one decimal: N 386/3 = 128.67 → 128.7, P 67.1/3 = 22.37 → 22.4, K
		// 346/3 = 115.33 → 115.3. The order number may be any digits.
		String reply = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// 五里牌村, 城北村 and 大市村 lie inside; their N 132 158 96, P 21.5 17.2 28.4, K 108 96 142.
		assertTrue(reply, reply.matches("订单\\d+已受理：张三，早稻、玉米，20亩，目标产量500公斤/亩，肥料厂家湖南丰田肥业有限公司。\n"
				+ "范围内土样3个，平均碱解氮128.7mg/kg，有效磷22.4mg/kg，速效钾115.3mg/kg。"));

		// A new home screen and form show the same contact values, so they outlive the activity
		// that took them.
		ZZDHActivity again = order();
		for (int i = 0; i < CONTACT.length; i++) {
			assertEquals(TYPED[i], text(again, CONTACT[i]));
		}
	}

	@Test
	public void anEmptyFieldOrNoServerOnlyShowsAToast() {
		ZZDHActivity order = order();
		type(order, TYPED);
		locate(order, true, 112.85, 26.44);
		locate(order, false, 112.96, 26.30);
		// All fields are filled but no crop is ticked yet.
		order.submit(null);
		assertEquals("请先填写好相关信息.", ShadowToast.getTextOfLatestToast());

		tickCrops(order, 2);
		type(order, "张三", "13800000000", "", "500", "20");
		// Resets so each check sees only the submit that follows.
		ShadowToast.reset();
		ShadowDialog.reset();
		order.submit(null);
		assertEquals("请先填写好相关信息.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(order, TYPED);
		// Restarted in finally so later tests find the server.
		StubServer.stop();
		try {
			ShadowToast.reset();
			order.submit(null);
			assertEquals("请检查网络是否连接正常.", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			StubServer.start();
		}
	}
}
