/*
 * Checks the tobacco result screen against answers fetched straight from the server. tobaccoResult
 * fills the 烤烟 form, waits for the suggested 105, types 150 and calculates. Each test then
 * compares what KaoYanPFFActivity shows with JSON from HttpUtil.get, built from URL plus the
 * comma-joined contents, the four amounts and the three totals written as fractions. assertPlan
 * reads each list row through Host.text and matches its name, its per-mu amount and its amount for
 * the area. The first test recomputes the nine contents and calculates again. The second covers
 * refused input, a stopped server, the advanced amounts round trip, SMS and the help pages.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.weather.support.HttpUtil;

import com.dallerio.badboy.android.activity.ActivityHelper;
import com.dallerio.badboy.android.activity.KaoYanActivity;
import com.dallerio.badboy.android.activity.KaoYanPFFActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Job 9: the tobacco result of 烤烟's form (located at 五里牌村: N 132, P 21.5, K 108, pH 5.6, organic
 * matter 26.4, target 150), its compound fertilizers' contents and advanced amounts. At the suggested
 * 105 the soil covers N and P, and a plan of potash alone would not show what the contents change.
 */
@RunWith(RobolectricTestRunner.class)
public class TobaccoTest {
	/** The formula request of the form's inputs, without the fertilizers' fields. */
	private static final String URL = ActivityHelper.SERVER_URL + "formulaserver/ky/132.0,21.5,108.0,150.0";
	/**
	 * The order matters: contents() joins the fields in this order, and the content keys g7 to i9
	 * are matched to them by the same index.
	 */
	private static final int[] CONTENTS = {R.id.nstr, R.id.pStr, R.id.kStr, R.id.jnstr, R.id.jpStr, R.id.jkStr,
			R.id.tnstr, R.id.tpStr, R.id.tkStr};

	@Before
	public void setUp() {
		Host.prepare();
	}

	/** 烤烟's form, located (suggesting 105), with target 150, and its 计算. */
	private KaoYanPFFActivity tobaccoResult() {
		// The target field's hint reads 105 once locating has answered, so the wait keeps the
		// typed target from coming before the suggestion.
		KaoYanActivity form = Robolectric.buildActivity(KaoYanActivity.class).setup().get();
		form.locationGetParam(null);
		EditText target = form.findViewById(R.id.mbcl);
		assertTrue(Host.await(() -> "105".equals(String.valueOf(target.getHint()))));
		target.setText("150");
		form.sfjisuan(null);
		return Host.next(form, KaoYanPFFActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The nine content fields, comma-joined as the app sends them. */
	private static String contents(Activity activity) {
		// Every value gets a leading comma, so the result follows URL's last number directly, as
		// in ",8.0,10.0,11.0,...".
		StringBuilder out = new StringBuilder();
		for (int id : CONTENTS) {
			out.append(',').append(text(activity, id));
		}
		return out.toString();
	}

	/** The rows as "name|per mu|for the area"; the 菜饼 and 专用提苗肥 amounts are the screen's own. */
	private static void assertPlan(ListView list, JSONObject a, double cake, double seedling) throws Exception {
		ListAdapter adapter = list.getAdapter();
		// null marks the two header rows, at indexes 0 and 5, which carry section titles instead
		// of a fertilizer.
		String[] names = {null, "专用基肥", "过磷酸钙", "硫酸钾", "菜饼", null, "专用追肥", "硝酸钾", "硫酸钾", "专用提苗肥", "尿素"};
		// The JSON keys pair with names by index. The 菜饼 and 专用提苗肥 rows take the passed amounts,
		// because the screen fills those itself.
		double[] perMu = {0, a.getDouble("j7"), a.getDouble("k8"), a.getDouble("l9"), cake, 0, a.getDouble("n7"),
				a.getDouble("o7"), a.getDouble("p9"), seedling, a.getDouble("r7")};
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			// Each row view's text splits into lines: the name, the per-mu amount, then the amount
			// for 1.0 mu.
			String[] row = Host.text(adapter.getView(i, null, list)).trim().split("\n");
			if (names[i] == null) {
				assertEquals((i == 0 ? "1:基肥施肥量" : "2:追肥施肥量") + ",公斤/亩,1.0亩购肥量", String.join(",", row));
			} else {
				assertEquals(names[i], row[0]);
				// A per-mu tolerance of 0.051 allows a displayed value rounded to one decimal. The
				// area column must match within 0.005.
				assertEquals(row[0], perMu[i], Double.parseDouble(row[1]), 0.051);
				assertEquals(row[0], perMu[i], Double.parseDouble(row[2]), 0.005);
			}
		}
	}

	@Test
	public void tobaccoResultShowsTheFirstAnswerRecomputesContentsAndCalculatesWithThem() throws Exception {
		KaoYanPFFActivity pff = tobaccoResult();
		// The trailing fields are the first screen's nine contents, the amounts 0, 25, 0 and 5,
		// and the totals as fractions 0.29, 0.42 and 0.29.
		JSONObject a = new JSONObject(HttpUtil.get(URL
				+ ",8.0,10.0,11.0,10.0,0.0,32.0,20.0,9.0,0.0,0.0,25,0.0,5.0,0.29,0.42,0.29"));
		assertEquals(String.format(pff.getString(R.string.danzhifei_tuijian_format), "烤烟", 150.0), text(pff, R.id.widget60));
		assertEquals(String.format(pff.getString(R.string.ph_yjz_display_format), 5.6, 26.4), text(pff, R.id.jstitle));
		List<Double> ratio = Host.numbers(text(pff, R.id.sfbl));
		// Comparing the list's toString with doubles formatted the same way requires f7, f8 and f9
		// to match exactly.
		assertEquals("[" + a.getDouble("f7") + ", " + a.getDouble("f8") + ", " + a.getDouble("f9") + "]", ratio.toString());
		List<Double> npk = Host.numbers(text(pff, R.id.sfcl));
		assertEquals("[" + a.getDouble("n") + ", " + a.getDouble("p") + ", " + a.getDouble("k") + "]", npk.toString());
		ListView list = pff.findViewById(R.id.listView_list);
		assertPlan(list, a, 25, 5);

		// 养分参数: the nine contents from the three total percentages.
		type(pff, R.id.zhlstr, "30");
		type(pff, R.id.jfstr, "45");
		type(pff, R.id.tmstr, "25");
		// The request goes out before getyfcs runs, so it still carries the first nine contents,
		// with the new totals 30, 45 and 25 sent as 0.3, 0.45 and 0.25. Its g, h and i keys are
		// what the screen should show afterwards.
		JSONObject g = new JSONObject(HttpUtil.get(URL + contents(pff) + ",0.0,25.0,0.0,5.0,0.3,0.45,0.25"));
		pff.getyfcs(null);
		String[] keys = {"g7", "g8", "g9", "h7", "h8", "h9", "i7", "i8", "i9"};
		for (int i = 0; i < keys.length; i++) {
			// A tolerance of 0.05 lets the screen round each content to one decimal.
			assertEquals(keys[i], g.getDouble(keys[i]), Double.parseDouble(text(pff, CONTENTS[i])), 0.05);
		}

		// 计算 with those contents lists the server's plan for them.
		JSONObject b = new JSONObject(HttpUtil.get(URL + contents(pff) + ",0.0,25.0,0.0,5.0,0.3,0.45,0.25"));
		// contents(pff) now holds the recomputed values, so b is the answer for them. The adapter
		// kept here is how the wait sees that 计算 replaced the list.
		ListAdapter before = list.getAdapter();
		pff.distancePFF(null);
		assertTrue(Host.await(() -> list.getAdapter() != before));
		assertPlan(list, b, 25, 5);
		assertTrue(b.getDouble("j7") != a.getDouble("j7"));
	}

	@Test
	public void emptyTotalIsRefusedAdvancedAmountsGoIntoTheNextCalculationAndSmsAndPagesOpen() throws Exception {
		KaoYanPFFActivity pff = tobaccoResult();
		// This snapshot lets the test check that the refused recompute leaves all nine contents
		// untouched.
		String before = contents(pff);
		type(pff, R.id.jfstr, "");
		pff.getyfcs(null);
		assertEquals("总含量不能为空.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, contents(pff));
		pff.distancePFF(null);
		assertEquals("施肥比例信息不能为空.", ShadowToast.getTextOfLatestToast());
		// Restoring a total of 42 lets the later calculations pass this check. It also makes the
		// totals again match the 0.29, 0.42, 0.29 sent below.
		type(pff, R.id.jfstr, "42");

		// With no server, 计算 shows its progress until the failure, says so and keeps the plan.
		ListView plan = pff.findViewById(R.id.listView_list);
		// After the failure the list must still hold this same adapter object.
		ListAdapter kept = plan.getAdapter();
		StubServer.stop();
		// The finally restarts the server even if an assertion fails, so the remaining steps still
		// reach it.
		try {
			pff.distancePFF(null);
			// The progress dialog is checked right after the call, before any waiting.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(Host.await(() -> "后台计算出错".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertSame(kept, plan.getAdapter());
		} finally {
			StubServer.start();
		}

		// 高级选项 shows the four amounts; 取消 closes with no answer.
		pff.backDZF(null);
		AdvancedKYActivity advanced = Host.next(pff, AdvancedKYActivity.class);
		// These defaults are the amounts 0, 25, 0 and 5 used in the first request.
		assertEquals("0.0|25.0|0.0|5.0", text(advanced, R.id.zyjfl) + "|" + text(advanced, R.id.jfcb) + "|"
				+ text(advanced, R.id.zyzf) + "|" + text(advanced, R.id.zytmf));
		advanced.cancel(null);
		assertTrue(advanced.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(advanced).getResultCode());

		// 确定 returns them, empty ones as 0.0, and the next 计算 sends them.
		pff.backDZF(null);
		// Peeking leaves the intent queued for Host.next, and receiveResult needs it to route the
		// answer back.
		Intent asked = shadowOf(pff).peekNextStartedActivityForResult().intent;
		advanced = Host.next(pff, AdvancedKYActivity.class);
		type(advanced, R.id.zyjfl, "");
		type(advanced, R.id.jfcb, "30");
		type(advanced, R.id.zyzf, "");
		type(advanced, R.id.zytmf, "8");
		advanced.setok(null);
		assertTrue(advanced.isFinishing());
		Intent back = shadowOf(advanced).getResultIntent();
		// Empty fields come back as 0.0, while typed ones keep their text exactly, 30 rather than
		// 30.0.
		assertEquals("0.0|30|0.0|8", back.getStringExtra("zyjfl") + "|" + back.getStringExtra("jfcb") + "|"
				+ back.getStringExtra("zyzf") + "|" + back.getStringExtra("zytmf"));
		// Delivers the answer to pff the way a returning activity would, with the result code
		// setok left.
		shadowOf(pff).receiveResult(asked, shadowOf(advanced).getResultCode(), back);
		ListView list = pff.findViewById(R.id.listView_list);
		ListAdapter shown = list.getAdapter();
		pff.distancePFF(null);
		assertTrue(Host.await(() -> list.getAdapter() != shown));
		// The expected plan uses the returned amounts 0.0, 30, 0.0 and 8, so the 菜饼 and 专用提苗肥 rows
		// must show 30 and 8.
		JSONObject a = new JSONObject(HttpUtil.get(URL + contents(pff) + ",0.0,30,0.0,8,0.29,0.42,0.29"));
		assertPlan(list, a, 30, 8);

		// 发送短信 hands the plan to the SMS app.
		pff.buttonClick_FaSongDuanXin(null);
		Intent sms = shadowOf(pff).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("五里牌村烤烟施肥建议（目标产量150公斤/亩）：基肥每亩（公斤）专用基肥"));
		assertTrue(body, body.contains("菜饼30，追肥每亩（公斤）专用追肥"));
		assertTrue(body, body.contains("专用提苗肥8，尿素"));

		// 施肥指导意见 opens 烤烟's page; 化肥推荐 and 软件说明 their web pages.
		pff.buttonClick_ShiFeiZhiDaoYiJian(null);
		ShiFeiZhiDaoActivity guide = Host.next(pff, ShiFeiZhiDaoActivity.class);
		assertEquals(pff.getString(R.string.title_activity_kao_yan), guide.getTitle().toString());
		assertEquals("file:///android_asset/shiFeiZhiDao_kao_yan.html",
				shadowOf((android.webkit.WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl());
		pff.buttonClick_HuaFeiTuiJian(null);
		Intent page = shadowOf(pff).getNextStartedActivity();
		assertEquals(pff.getString(R.string.huafei_tuijian_text), page.getStringExtra("TITLE"));
		// The URL extra is trimmed, so surrounding whitespace does not matter.
		assertEquals("https://www.agrohelp.example/help/", page.getStringExtra("URL").trim());
		pff.buttonClick_RuanJianShuoMing(null);
		page = shadowOf(pff).getNextStartedActivity();
		assertEquals(pff.getString(R.string.ruanjianshuoming), page.getStringExtra("TITLE"));
	}
}
