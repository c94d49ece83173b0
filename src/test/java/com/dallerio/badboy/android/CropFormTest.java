/*
 * Robolectric tests that drive the crop forms through their buttons, found by label. They check
 * the soil fields, suggested yields, range dialogs and the intent each form starts. setUp prepares
 * the app with Host.prepare and opens the place database before any form is built. Calls to the
 * server go to StubServer, whose upload reports are read back from reports.txt, and results that
 * arrive later are checked through Host.await. The helpers at the end type into fields, drag
 * wheels and read the latest dialog, dismissing it so each check sees only its own.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.weather.support.LocationDatabase;

import com.dallerio.badboy.android.activity.HongShuActivity;
import com.dallerio.badboy.android.activity.KaoYanActivity;
import com.dallerio.badboy.android.activity.KaoYanPFFActivity;
import com.dallerio.badboy.android.activity.MianHuaActivity;
import com.dallerio.badboy.android.activity.WanDaoActivity;
import com.dallerio.badboy.android.activity.YouCaiActivity;
import com.dallerio.badboy.android.activity.YuMiActivity;
import com.dallerio.badboy.android.activity.ZaoDaoActivity;
import com.dallerio.badboy.android.activity.ZhongDaoActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Job 6: the eight crop forms (soil values by location or chosen place, suggested yield, the checks, the plan). */
@RunWith(RobolectricTestRunner.class)
public class CropFormTest {
	/**
	 * The file of upload reports; lastReport reads its last line.
	 */
	private static final Path REPORTS = Paths.get("target", "stub-server", "reports.txt");

	@Before
	public void setUp() throws Exception {
		// Host.prepare returns the Application the forms run in.
		Application app = Host.prepare();
		// Appstart unpacks and opens the place database at launch (job 1).
		LocationDatabase.getInstance(app).openDatabase();
	}

	@Test
	public void locatedAndChosenPlacesFillTheSoilThenSuggestionAndCalculateOpenTheReportedPlan() throws Exception {
		// Four steps share one form: the located soil, the chosen place's soil, the suggestion and
		// the calculation, each checked before the next.
		WanDaoActivity form = Robolectric.buildActivity(WanDaoActivity.class).setup().get();

		// a. The fix beside 五里牌村 (112.86,26.42: 132, 21.5, 108, pH 5.6, 26.4 g/kg).
		click(form, "定位获取参数");
		// The location lookup finishes later, so the test waits for the N field to fill.
		assertTrue(Host.await(() -> field(form, R.id.jjdText).length() > 0));
		assertEquals("132,21.5,108,5.6,26.4", soil(form));
		assertEquals("已获取衡阳市,耒阳市,蔡子池街道,五里牌村(一组,村委会)的土壤数据，距您约0.15公里。", field(form, R.id.dwdz));
		// The yield the soil supports for 晚稻: min(5.94/2.1, 2.58/0.9, 5.67/2.3) * 100 / 0.6 = 410.87.
		assertEquals("411", ((EditText) form.findViewById(R.id.mbcl)).getHint().toString());

		// b. The picker opens at 衡阳市, 耒阳市 and the middle town; drag the town wheel to 蔡子池街道.
		IntentForResult request = openPicker(form);
		// The picker is built from the request's intent, as the form would start it.
		QueryPlaceActivity picker = Robolectric.buildActivity(QueryPlaceActivity.class, request.intent).setup().get();
		drag(picker.findViewById(R.id.xian), 1000);
		click(picker, "确定");
		assertTrue(picker.isFinishing());
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals("衡阳市,耒阳市,蔡子池街道,城北村", String.join(",", chosen.getStringExtra("csm"),
				chosen.getStringExtra("sxm"), chosen.getStringExtra("xzm"), chosen.getStringExtra("cmc")));
		// receiveResult passes the picker's code and data to the form, as returning from the
		// picker would.
		shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), chosen);
		// The form reloads the soil values for the chosen village.
		assertEquals("158,17.2,96,6.1,31.2", soil(form));
		assertEquals("衡阳市,耒阳市,蔡子池街道,城北村(二组,村部)", field(form, R.id.dwdz));
		// min(7.11/2.1, 2.064/0.9, 5.04/2.3) * 100 / 0.6 = 365.22
		assertEquals("365", ((EditText) form.findViewById(R.id.mbcl)).getHint().toString());

		// c. 建议产量 with a target typed.
		type(form, R.id.mbcl, "375");
		// The suggestion matches the hint above, unrounded.
		click(form, "建议产量");
		assertEquals("365.22", field(form, R.id.jycl));

		// d. 计算: 375 is within 350..550 and within 10% of 365.22.
		click(form, "计算");
		// The result page that the click opened.
		SDDZFResultActivity result = Host.next(form, SDDZFResultActivity.class);
		Intent plan = result.getIntent();
		// The soil values and target go into the URL as doubles, so 158 becomes 158.0 and 375
		// becomes 375.0.
		assertEquals("http://server.example:8080/api/formulaserver/wd/158.0,17.2,96.0,375.0", plan.getStringExtra("url"));
		// n = (2.1 * 3.75 - 7.11) / 0.4, p = (0.9 * 3.75 - 2.064) / 0.4, k = (2.3 * 3.75 - 5.04) / 0.4
		assertEquals("1.91,3.28,8.96", plan.getStringExtra("npk"));
		// The first argument is the failure message, so a mismatch prints the whole result.
		assertTrue(plan.getStringExtra("result"), plan.getStringExtra("result").contains("\"n\":1.91,\"p\":3.28,\"k\":8.96"));
		assertEquals("wd", plan.getStringExtra("nzw"));
		assertEquals("城北村", plan.getStringExtra("CunZhuang"));
		// The chosen village's pH and organic matter are passed as doubles; a delta of 0 demands
		// exact values.
		assertEquals(6.1, plan.getDoubleExtra("PH", 0), 0);
		assertEquals(31.2, plan.getDoubleExtra("YJZ", 0), 0);
		// TYPE carries the form's title string id.
		assertEquals(R.string.title_activity_wan_dao, plan.getIntExtra("TYPE", 0));

		// The result is reported to the upload server: area, crop, time, plan.
		assertTrue(Host.await(() -> lastReport().endsWith(plan.getStringExtra("result"))));
		// The fields are tab-separated; as checked here, index 2 holds the area and index 3 the
		// crop name.
		String[] report = lastReport().split("\t");
		assertEquals("1.0", report[2]);
		assertEquals("晚稻", report[3]);
	}

	@Test
	public void aCommaDecimalLocaleStillGivesParsableSoilValuesAndClosingTheFormStopsItsLocationUpdates() {
		// Fetched up front so the registered listeners can be counted before and after the form
		// closes.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Locale locale = Locale.getDefault();
		// German formats 17.2 as "17,2"; the checks below still expect dot decimals in the fields
		// and the npk extra.
		Locale.setDefault(Locale.GERMANY);
		// The finally block restores the default locale even on failure, so later tests run in the
		// original one.
		try {
			ActivityController<WanDaoActivity> controller = Robolectric.buildActivity(WanDaoActivity.class).setup();
			WanDaoActivity form = controller.get();
			IntentForResult request = openPicker(form);
			QueryPlaceActivity picker = Robolectric.buildActivity(QueryPlaceActivity.class, request.intent).setup().get();
			drag(picker.findViewById(R.id.xian), 1000);
			click(picker, "确定");
			shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			assertEquals("158,17.2,96,6.1,31.2", soil(form));
			assertEquals("365", ((EditText) form.findViewById(R.id.mbcl)).getHint().toString());
			type(form, R.id.mbcl, "375");
			click(form, "计算");
			assertEquals("1.91,3.28,8.96", Host.next(form, SDDZFResultActivity.class).getIntent().getStringExtra("npk"));

			assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
			// Going through pause, stop and destroy must remove every listener from the
			// LocationManager.
			controller.pause().stop().destroy();
			assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aCityWithNoCountiesKeepsThePickerOpen() {
		// Opens the file the picker reads, in the app's files directory, to add a city with no
		// child rows.
		SQLiteDatabase places = SQLiteDatabase.openDatabase(
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "location_db.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Filed under pid 1 with the other cities; since no row names 19 as its pid, it has no
		// counties.
		places.execSQL("insert into tbl_location (_id, name, pid) values (?, ?, ?)", new Object[] {19, "株洲市", 1});
		// Closed before the picker is built, so the picker sees the new row.
		places.close();
		QueryPlaceActivity picker = Robolectric.buildActivity(QueryPlaceActivity.class).setup().get();
		WheelView city = picker.findViewById(R.id.country);
		// The wheel lists 衡阳市, 株洲市, 长沙市; one item up from 衡阳市.
		drag(city, -60);
		// Index 1 is 株洲市 in the listed order.
		assertEquals(1, city.getCurrentItem());
		click(picker, "确定");
		// 确定 with no county leaves the picker running.
		assertFalse(picker.isFinishing());
	}

	@Test
	public void eachCropChecksItsOwnTargetRangeThenCalculatesAtItsBound() {
		// Each row holds the form, the crop code in the URL, the target bounds and the page that
		// 计算 opens; only 烤烟 opens KaoYanPFFActivity.
		Object[][] crops = {
				{ZaoDaoActivity.class, "zd", 350, 550, SDDZFResultActivity.class},
				{ZhongDaoActivity.class, "zd-h", 400, 700, SDDZFResultActivity.class},
				{WanDaoActivity.class, "wd", 350, 550, SDDZFResultActivity.class},
				{HongShuActivity.class, "hs", 1500, 5000, SDDZFResultActivity.class},
				{YuMiActivity.class, "ym", 300, 650, SDDZFResultActivity.class},
				{YouCaiActivity.class, "yc", 80, 280, SDDZFResultActivity.class},
				{MianHuaActivity.class, "mh", 150, 400, SDDZFResultActivity.class},
				{KaoYanActivity.class, "ky", 80, 200, KaoYanPFFActivity.class}};
		for (Object[] crop : crops) {
			@SuppressWarnings("unchecked")
			Activity form = Robolectric.buildActivity((Class<Activity>) crop[0]).setup().get();
			int min = (Integer) crop[2], max = (Integer) crop[3];
			// The soil is within every range, so only the target can fail.
			fillSoil(form, "132", "21.5", "108", "5.6", "26.4");
			// Built from the form's own format string with the bounds as doubles, so the check
			// follows the resource text.
			String range = form.getString(R.string.alert_out_of_range_format, (double) min, (double) max,
					form.getString(R.string.mbcl));
			// One below and one above the range, for example 349 and 551 for zd.
			for (int outside : new int[] {min - 1, max + 1}) {
				type(form, R.id.mbcl, "" + outside);
				click(form, "计算");
				assertEquals(crop[1] + " " + outside, range, dialogMessage());
				// getNextStartedActivity removes what it returns, so each check sees only starts
				// made since the last one.
				assertNull(shadowOf(form).getNextStartedActivity());
			}
			// The lower bound itself is accepted, so the range includes it.
			type(form, R.id.mbcl, "" + min);
			click(form, "计算");
			Intent opened = shadowOf(form).getNextStartedActivity();
			assertNotNull(crop[1] + " at " + min, opened);
			assertEquals(((Class<?>) crop[4]).getName(), opened.getComponent().getClassName());
			// For zd, for example: "formulaserver/zd/132.0,21.5,108.0,350.0".
			assertEquals("http://server.example:8080/api/formulaserver/" + crop[1] + "/132.0,21.5,108.0," + min + ".0",
					opened.getStringExtra("url"));
			assertTrue(opened.getStringExtra("result").startsWith("{\"SMB\":"));

			// A "+" from the phone keypad is refused like a value out of range.
			type(form, R.id.jjdText, "+");
			click(form, "计算");
			// The message names N's bounds, 30 to 300; the target is still at its valid minimum,
			// so only the N field fails.
			assertEquals(crop[1] + " +", form.getString(R.string.alert_out_of_range_format, 30.0, 300.0,
					form.getString(R.string.value_label_jianjiedan)), dialogMessage());
			assertNull(shadowOf(form).getNextStartedActivity());
		}
	}

	@Test
	public void tobaccoCalculateOpensItsPlanAndReportsIt() throws Exception {
		KaoYanActivity form = Robolectric.buildActivity(KaoYanActivity.class).setup().get();
		fillSoil(form, "132", "21.5", "108", "5.6", "26.4");
		type(form, R.id.mbcl, "150");
		click(form, "计算");
		Intent opened = shadowOf(form).getNextStartedActivity();
		assertEquals(KaoYanPFFActivity.class.getName(), opened.getComponent().getClassName());
		// The tobacco form passes the crop name and target as JSON in extra gdmj.
		assertEquals("{\"NAME\":\"烤烟\",\"MBCL\":150}", opened.getStringExtra("gdmj"));
		String plan = opened.getStringExtra("result");
		assertTrue(plan, plan.contains("\"j7\":"));
		// The upload arrives later, and the last report must end with this plan.
		assertTrue(Host.await(() -> lastReport().endsWith(plan)));
		assertEquals("烤烟", lastReport().split("\t")[3]);
	}

	@Test
	public void targetFarFromTheSuggestionAsksWhichToUse() {
		WanDaoActivity form = Robolectric.buildActivity(WanDaoActivity.class).setup().get();
		fillSoil(form, "158", "17.2", "96", "6.1", "31.2");

		// 采用建议产量 before any suggestion.
		click(form, "采用建议产量");
		// With no suggestion computed yet, a dialog appears instead of a copy.
		assertEquals(form.getString(R.string.jianyichanlian_weizhi), dialogMessage());

		// 450 lies outside the 10% band of 365.22 * 0.9 = 328.698 to 365.22 * 1.1 = 401.742, so 计算
		// asks which value to use.
		type(form, R.id.mbcl, "450");
		click(form, "建议产量");
		assertEquals("365.22", field(form, R.id.jycl));
		// Each answer needs a fresh 计算, because the previous dialog has closed.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			type(form, R.id.mbcl, "450");
			click(form, "计算");
			assertNull(shadowOf(form).getNextStartedActivity());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// The band's ends go to the format as unrounded doubles.
			assertEquals(form.getString(R.string.ten_percent_jianyichanlian, 365.22 * 0.9, 365.22 * 1.1),
					shadowOf(dialog).getMessage().toString());
			assertEquals(form.getString(R.string.shiyong_mubiaochanlian), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals(form.getString(R.string.shiyong_jianyichanlian), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			dialog.getButton(which).performClick();
			// Runs the work posted to the main thread so that the start after the click is
			// recorded.
			ShadowLooper.idleMainLooper();
			Intent opened = shadowOf(form).getNextStartedActivity();
			assertNotNull(opened);
			// Use target: 450 goes on. Use suggestion: copyjiCL puts 365.22 in the target first.
			String target = which == AlertDialog.BUTTON_POSITIVE ? "450" : "365.22";
			assertEquals(target, field(form, R.id.mbcl));
			// The URL ends in the target as a double: ",450.0" or ",365.22".
			assertTrue(opened.getStringExtra("url").endsWith("," + Double.parseDouble(target)));
		}
	}

	@Test
	public void soilValuesOutsideTheirRangesStopTheCalculation() {
		WanDaoActivity form = Robolectric.buildActivity(WanDaoActivity.class).setup().get();
		// field, label, min, max; the bounds are 3..11, 30..300, 5..80, 20..300, 5..99.
		Object[][] ranges = {
				{R.id.trphvalue, R.string.value_label_ph, 3.0, 11.0},
				{R.id.jjdText, R.string.value_label_jianjiedan, 30.0, 300.0},
				{R.id.yxp, R.string.value_label_youxiaolin, 5.0, 80.0},
				{R.id.sxk, R.string.value_label_suxiaojia, 20.0, 300.0},
				{R.id.yjzhl, R.string.value_label_youjizhi, 5.0, 99.0}};
		for (Object[] range : ranges) {
			double min = (Double) range[2], max = (Double) range[3];
			String message = form.getString(R.string.alert_out_of_range_format, min, max, form.getString((Integer) range[1]));
			// Just below, just above and "+": for pH these are "2.9", "11.1" and "+".
			for (String outside : new String[] {"" + (min - 0.1), "" + (max + 0.1), "+"}) {
				// The soil and target are filled again each time, so only the field under test is
				// wrong.
				fillSoil(form, "132", "21.5", "108", "5.6", "26.4");
				type(form, R.id.mbcl, "400");
				type(form, (Integer) range[0], outside);
				click(form, "计算");
				// A value out of range and "+" both give the same message.
				assertEquals(message, dialogMessage());
				assertNull(shadowOf(form).getNextStartedActivity());
			}
		}
	}

	@Test
	public void suggestedYieldNeedsEveryInput() {
		Class<?>[] forms = {ZhongDaoActivity.class, WanDaoActivity.class, HongShuActivity.class, YuMiActivity.class,
				YouCaiActivity.class, MianHuaActivity.class, KaoYanActivity.class};
		for (Class<?> type : forms) {
			@SuppressWarnings("unchecked")
			Activity form = Robolectric.buildActivity((Class<Activity>) type).setup().get();
			// K is left blank.
			fillSoil(form, "132", "21.5", "", "5.6", "26.4");
			type(form, R.id.mbcl, "400");
			// Only the forms that have an area field get a value in it.
			if (form.findViewById(R.id.mj) != null) {
				type(form, R.id.mj, "2");
			}
			// Reset so the toast checked is the one this click showed.
			ShadowToast.reset();
			click(form, "建议产量");
			assertTrue(type.getSimpleName(), ShadowToast.getTextOfLatestToast().startsWith("请先填写好运行条件"));
			// No suggestion is written when an input is missing.
			assertEquals("", field(form, R.id.jycl));
			// "+" in K also counts as not filled in.
			type(form, R.id.sxk, "+");
			ShadowToast.reset();
			click(form, "建议产量");
			assertTrue(type.getSimpleName() + " +", ShadowToast.getTextOfLatestToast().startsWith("请先填写好运行条件"));
		}
		// 中稻 also needs its area.
		ZhongDaoActivity zhongDao = Robolectric.buildActivity(ZhongDaoActivity.class).setup().get();
		fillSoil(zhongDao, "132", "21.5", "108", "5.6", "26.4");
		type(zhongDao, R.id.mbcl, "500");
		// Without its area, 中稻 refuses even with full soil values and a target.
		click(zhongDao, "建议产量");
		assertEquals("请先填写好运行条件", ShadowToast.getTextOfLatestToast());
		type(zhongDao, R.id.mj, "2");
		click(zhongDao, "建议产量");
		assertTrue(field(zhongDao, R.id.jycl).length() > 0);
	}

	@Test
	public void withNoServerEveryRequestEndsInAToastAndCancelInThePickerChangesNothing() {
		WanDaoActivity form = Robolectric.buildActivity(WanDaoActivity.class).setup().get();

		// 取消 closes the picker; the form asks nothing and keeps its fields.
		IntentForResult request = openPicker(form);
		QueryPlaceActivity picker = Robolectric.buildActivity(QueryPlaceActivity.class, request.intent).setup().get();
		// 取消 finishes the picker; the form still receives its result and must leave its fields
		// blank.
		click(picker, "取消");
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Five blank fields join to four commas.
		assertEquals(",,,,", soil(form));
		assertEquals("", field(form, R.id.dwdz));

		// With the server down, every request must end in a toast and leave the fields as they
		// were.
		StubServer.stop();
		try {
			ShadowToast.reset();
			click(form, "定位获取参数");
			// The location lookup's error toast arrives later, so the test waits for it.
			assertTrue(Host.await(() -> ShadowToast.showedToast("服务器异常，结果计算出现问题. ")));
			assertEquals(",,,,", soil(form));
			// The lookup's progress dialog must be closed after the failure.
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());

			fillSoil(form, "158", "17.2", "96", "6.1", "31.2");
			type(form, R.id.mbcl, "400");
			click(form, "建议产量");
			// 建议产量 fails at once and shows no suggestion.
			assertEquals("服务器异常，请检查网络是否正常.", ShadowToast.getTextOfLatestToast());
			assertEquals("", field(form, R.id.jycl));
			ShadowToast.reset();
			click(form, "计算");
			assertEquals("服务器异常，请检查网络是否正常.", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(form).getNextStartedActivity());
		} finally {
			// Started again in finally so that later tests have the server.
			StubServer.start();
		}
	}

	/**
	 * Searches the window depth-first for a Button whose text equals label, and fails the test
	 * when none matches.
	 */
	private static void click(Activity activity, String label) {
		Button button = find(activity.getWindow().getDecorView(), label);
		assertNotNull(label, button);
		button.performClick();
	}

	private static Button find(View view, String label) {
		// The match is on exact text; a label that appears twice gives the first one in child
		// order.
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 选择地点: the picker, started for a result. */
	private static IntentForResult openPicker(Activity form) {
		click(form, "选择地点");
		assertEquals(QueryPlaceActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The line above took the plain start record to check the class; this one returns the
		// record made for a result, which carries the request.
		return shadowOf(form).getNextStartedActivityForResult();
	}

	/**
	 * Throws ClassCastException if the id is not an EditText.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String field(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void fillSoil(Activity form, String n, String p, String k, String ph, String om) {
		type(form, R.id.jjdText, n);
		type(form, R.id.yxp, p);
		type(form, R.id.sxk, k);
		type(form, R.id.trphvalue, ph);
		type(form, R.id.yjzhl, om);
	}

	/** N, P, K, pH and organic matter as shown. */
	private static String soil(Activity form) {
		return String.join(",", field(form, R.id.jjdText), field(form, R.id.yxp), field(form, R.id.sxk),
				field(form, R.id.trphvalue), field(form, R.id.yjzhl));
	}

	/** A finger drag on the wheel by dy pixels (down: towards the earlier items). */
	private static void drag(WheelView wheel, float dy) {
		// Down, move and up at the same x; the move and the up share 10 + dy, so the finger lifts
		// where the drag ended.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/**
	 * Fails unless the latest alert dialog is showing. Because the dialog is then dismissed, a
	 * later call fails unless a new dialog has appeared.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	private static String lastReport() {
		try {
			// A missing or unreadable file counts as no report and gives "", so Host.await keeps
			// waiting instead of throwing.
			List<String> lines = Files.exists(REPORTS) ? Files.readAllLines(REPORTS) : Collections.emptyList();
			return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
