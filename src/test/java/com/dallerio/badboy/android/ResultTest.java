/*
 * Opens 油菜's form at Host's GPS reading (五里牌村), waits for its suggested target, then sets 170 and
 * computes to reach the result screen. Expected numbers come from fetching the same formula answer
 * straight from the stub server. The result screen starts the compound-fertilizer plan at once, so
 * each test either consumes that intent or opens it with Host.next. The tests cover area
 * recomputation, the editable 菜饼 row, refresh, SMS and help buttons, and the plan's percentage
 * recalculation and failures.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.weather.support.HttpUtil;

import com.dallerio.badboy.android.activity.ActivityHelper;
import com.dallerio.badboy.android.activity.PFFDistanceActivity;
import com.dallerio.badboy.android.activity.YouCaiActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Jobs 7 and 8: the result of 油菜's form (located at 五里牌村: N 132, P 21.5, K 108, pH 5.6, organic
 * matter 26.4, target 170) and the compound-fertilizer plan it opens on top.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
	/** The formula request of the form's inputs, without the crop's config. */
	private static final String URL = ActivityHelper.SERVER_URL + "formulaserver/yc/132.0,21.5,108.0,170.0";

	@Before
	public void setUp() {
		Host.prepare();
	}

	/** 油菜's form, located, with target 170 (the suggestion is 171), and its 计算. */
	private SDDZFResultActivity youCaiResult() {
		YouCaiActivity form = Robolectric.buildActivity(YouCaiActivity.class).setup().get();
		form.locationGetParam(null);
		EditText target = form.findViewById(R.id.mbcl);
		// Waits for the hint to show the suggested 171, so the located figures are in before 170
		// is typed.
		assertTrue(Host.await(() -> "171".equals(String.valueOf(target.getHint()))));
		target.setText("170");
		form.sfjisuan(null);
		// Fails unless 计算 started the result screen.
		return Host.next(form, SDDZFResultActivity.class);
	}

	private static JSONObject answer(String url) throws Exception {
		// Parses a formula answer fetched straight from the stub server, so expectations are the
		// server's own numbers.
		return new JSONObject(HttpUtil.get(url));
	}

	/** Each listed row's texts, joined with "|". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView gets no recycled view, so each row is built afresh. A row reads as
			// name|per-mu amounts|total.
			rows.add(Host.text(adapter.getView(i, null, list)).trim().replace("\n", "|"));
		}
		return rows;
	}

	/** A row: the name, its per-mu amounts (one decimal, as the app rounds) and the first one's total for mu mu. */
	private static void assertRow(String row, String name, double mu, double... perMu) {
		// f[0] is the name, f[1] the per-mu numbers and f[2] the total. Each per-mu amount may be
		// off by 0.1 from the unrounded answer.
		String[] f = row.split("\\|");
		assertEquals(row, name, f[0]);
		List<Double> shown = Host.numbers(f[1]);
		assertEquals(row, perMu.length, shown.size());
		for (int i = 0; i < perMu.length; i++) {
			assertEquals(row, perMu[i], shown.get(i), 0.1);
		}
		// Per-mu rounding is multiplied by the area, so the total's tolerance grows with it: 0.2
		// for 1 mu, 0.35 for 2.5 mu.
		assertEquals(row, perMu[0] * mu, Host.numbers(f[2]).get(0), 0.1 * (mu + 1));
	}

	private static String header(int n, double mu) {
		// n = 1 and mu = 1.0 give "1:基肥施肥量|公斤/亩|1.0亩购肥量". The area prints as a double, as in 1.0
		// or 2.5.
		return n + (n == 1 ? ":基肥施肥量|" : ":追肥施肥量|") + "公斤/亩|" + mu + "亩购肥量";
	}

	private static void assertYouCaiPlan(ListView list, JSONObject a, double mu) throws Exception {
		List<String> r = rows(list);
		// Eight rows: a base header, four base fertilizers, a top-dress header and two top-dress
		// fertilizers, each tied to its answer keys. The 菜饼 row is marked as editable.
		assertEquals(r.toString(), 8, r.size());
		assertEquals(header(1, mu), r.get(0));
		assertRow(r.get(1), "碳铵(尿素)", mu, a.getDouble("j6"), a.getDouble("j8"));
		assertRow(r.get(2), "过磷酸钙", mu, a.getDouble("k7"));
		assertRow(r.get(3), "硫酸钾", mu, a.getDouble("l8"));
		assertRow(r.get(4), "菜饼", mu, a.getDouble("m6"));
		assertTrue(r.get(4), r.get(4).contains("点击修改"));
		assertEquals(header(2, mu), r.get(5));
		assertRow(r.get(6), "尿素", mu, a.getDouble("n6"));
		assertRow(r.get(7), "硫酸钾", mu, a.getDouble("o8"));
	}

	private static void assertPffPlan(ListView list, JSONObject a, double mu) throws Exception {
		List<String> r = rows(list);
		// Five rows: base header, the formula fertilizer, top-dress header, then urea and
		// potassium chloride.
		assertEquals(r.toString(), 5, r.size());
		assertEquals(header(1, mu), r.get(0));
		assertRow(r.get(1), "配方肥", mu, a.getDouble("pffJiFei"));
		assertEquals(header(2, mu), r.get(2));
		assertRow(r.get(3), "尿素", mu, a.getDouble("pffZhuiFeiNiaoSu"));
		assertRow(r.get(4), "氯化钾", mu, a.getDouble("pffZhuiFeiLvHuaJia"));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void resultShowsTheServersPlanRecomputesForTheAreaAndOpensTheCompoundPlanOnTop() throws Exception {
		SDDZFResultActivity result = youCaiResult();
		// The same request with these figures appended must return exactly the text the plan later
		// receives as its result extra.
		String raw = HttpUtil.get(URL + ",14.0,11.0,15.0,0,0,0.4");
		JSONObject a = new JSONObject(raw);

		assertEquals(String.format(result.getString(R.string.danzhifei_tuijian_format), "油菜", 170.0),
				text(result, R.id.jstitle));
		assertEquals(String.format(result.getString(R.string.ph_no_need_format), 5.6, 26.4), text(result, R.id.jstitlePH));
		assertEquals(a.getDouble("n"), Double.parseDouble(text(result, R.id.nstr)), 0.001);
		assertEquals(a.getDouble("p"), Double.parseDouble(text(result, R.id.pStr)), 0.001);
		assertEquals(a.getDouble("k"), Double.parseDouble(text(result, R.id.kStr)), 0.001);
		assertEquals(String.format("%.2f : %.2f : %.2f", a.getDouble("h6"), a.getDouble("h7"), a.getDouble("h8")),
				text(result, R.id.sfbl));
		ListView list = result.findViewById(R.id.listView_list);
		assertYouCaiPlan(list, a, 1.0);
		// The save line is built from the answer's k7 and l8 and must match both the screen and
		// the plan's SaveStr extra.
		String save = String.format(result.getString(R.string.save_fmt), 29, 0.6 * a.getDouble("k7") + 3.2 * a.getDouble("l8"));
		assertEquals(save, text(result, R.id.textViewSave));

		// The compound-fertilizer plan opens on top at once, with the result's figures.
		Intent pff = shadowOf(result).getNextStartedActivity();
		// No click is needed, because the result screen started the plan itself. Its extras carry
		// the answer, area, bare URL, target, crop, soil figures and village.
		assertEquals(PFFDistanceActivity.class.getName(), pff.getComponent().getClassName());
		assertEquals(raw, pff.getStringExtra("result"));
		assertEquals(1.0, pff.getDoubleExtra("mj", 0), 0);
		assertEquals(URL, pff.getStringExtra("url"));
		assertEquals(170.0, pff.getDoubleExtra("MBCL", 0), 0);
		assertEquals("油菜", pff.getStringExtra("ZWMC"));
		assertEquals("yc", pff.getStringExtra("nzw"));
		assertEquals(5.6, pff.getDoubleExtra("PH", 0), 0);
		assertEquals(26.4, pff.getDoubleExtra("YJZ", 0), 0);
		assertEquals("五里牌村", pff.getStringExtra("CunZhuang"));
		// The portal link carries the county 耒阳市, URL-encoded as UTF-8.
		assertEquals("http://a.portal.example/go.php?qxmc=" + URLEncoder.encode("耒阳市", "UTF-8"),
				pff.getStringExtra("RecommandUrl"));
		assertEquals(save, pff.getStringExtra("SaveStr"));
		assertEquals(R.string.title_activity_you_cai, pff.getIntExtra("TYPE", 0));

		// 重新计算 with a typed area lists the amounts for that area.
		((EditText) result.findViewById(R.id.gdmjvalue)).setText("2.5");
		// At 2.5 mu the per-mu amounts stay and the totals scale, so the same answer is checked
		// again.
		result.sfcount(null);
		assertYouCaiPlan(list, a, 2.5);
	}

	@Test
	public void emptyAreaPromptsTheCakeRowIsEditedAndRefreshedAndTheButtonsOpenSmsAndPages() throws Exception {
		SDDZFResultActivity result = youCaiResult();
		// Consumes the plan started on top, so later intents are those of the buttons.
		shadowOf(result).getNextStartedActivity(); // the compound plan on top

		result.sfcount(null);
		assertEquals("不要着急，先输入耕地面积", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// So does one that is no number, such as the phone keypad's "+".
		((EditText) result.findViewById(R.id.gdmjvalue)).setText("+");
		// Reset so the alert read next is the new one.
		ShadowAlertDialog.reset();
		result.sfcount(null);
		assertEquals("不要着急，先输入耕地面积", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The 菜饼 row opens an input: a non-number is refused, a number replaces the amount.
		ListView list = result.findViewById(R.id.listView_list);
		// Row 4 is 菜饼, and its amount view opens an input dialog whose view is an EditText.
		list.getAdapter().getView(4, null, list).findViewById(R.id.mcliang).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("abc");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's handling finish before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals(result.getString(R.string.error_need_number), ShadowToast.getTextOfLatestToast());
		list.getAdapter().getView(4, null, list).findViewById(R.id.mcliang).performClick();
		input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("20");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(rows(list).get(4), rows(list).get(4).startsWith("菜饼|20.0"));

		// 刷新 asks the server with that amount and shows its new plan.
		View refresh = result.findViewById(R.id.buttonRefreshData);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// Refresh swaps in a new adapter, so the wait ends on a change of adapter identity. The
		// expected answer carries 20.00 where the cake amount was 0.
		ListAdapter before = list.getAdapter();
		refresh.performClick();
		assertTrue(Host.await(() -> list.getAdapter() != before));
		assertYouCaiPlan(list, answer(URL + ",14.0,11.0,15.0,20.00,0,0.4"), 1.0);

		// With no server, 刷新 shows the network error.
		StubServer.stop();
		try {
			refresh.performClick();
			// With the server stopped, the same button must produce this toast within the await
			// timeout.
			assertTrue(Host.await(() -> "服务器异常，请检查网络是否正常.".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			StubServer.start();
		}

		// 发送短信 hands the plan to the SMS app.
		result.buttonClick_FaSongDuanXin(null);
		Intent sms = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("五里牌村油菜施肥建议（目标产量170公斤/亩）：基肥每亩（公斤）碳铵(尿素)"
				+ rows(list).get(1).split("\\|")[1] + "，过磷酸钙"));
		assertTrue(body, body.contains("菜饼20，追肥每亩（公斤）尿素"));

		// 化肥推荐, 软件说明 and 施肥指导意见 open their pages.
		result.buttonClick_HuaFeiTuiJian(null);
		Intent page = shadowOf(result).getNextStartedActivity();
		assertEquals(ShiFeiZhiDaoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(result.getString(R.string.huafei_tuijian_text), page.getStringExtra("TITLE"));
		assertEquals("https://www.portal.example/help/", page.getStringExtra("URL").trim());
		result.buttonClick_RuanJianShuoMing(null);
		page = shadowOf(result).getNextStartedActivity();
		assertEquals(result.getString(R.string.ruanjianshuoming), page.getStringExtra("TITLE"));
		assertTrue(page.getStringExtra("URL").startsWith("https://"));
		result.buttonClick_ShiFeiZhiDaoYiJian(null);
		page = shadowOf(result).getNextStartedActivity();
		assertEquals(ShiFeiZhiDaoActivity.class.getName(), page.getComponent().getClassName());
		// 油菜's guidance is named by asset file rather than address.
		assertEquals("shiFeiZhiDao_you_cai.html", page.getStringExtra("FILENAME"));
	}

	@Test
	public void compoundPlanListsTheResultsPlanForTheAreaAndRecomputesForEditedPercentages() throws Exception {
		SDDZFResultActivity result = youCaiResult();
		shadowOf(result).getNextStartedActivity();
		((EditText) result.findViewById(R.id.gdmjvalue)).setText("2.5");
		// The area 2.5 is applied before the plan opens, so the plan lists totals for 2.5 mu.
		result.sfcount(null);
		result.pffjs(null);
		PFFDistanceActivity pff = Host.next(result, PFFDistanceActivity.class);

		assertEquals(String.format(pff.getString(R.string.danzhifei_tuijian_format), "油菜", 170.0), text(pff, R.id.jstitle));
		assertEquals(String.format(pff.getString(R.string.ph_yjz_display_format), 5.6, 26.4), text(pff, R.id.jstitlePH));
		assertEquals(text(result, R.id.textViewSave), text(pff, R.id.textViewSave));
		// The percentage fields start with the figures the result's request used.
		assertEquals("14.0|11.0|15.0", text(pff, R.id.nstr) + "|" + text(pff, R.id.pStr) + "|" + text(pff, R.id.kStr));
		ListView list = pff.findViewById(R.id.listView_list);
		assertPffPlan(list, answer(URL + ",14.0,11.0,15.0,0,0,0.4"), 2.5);

		((EditText) pff.findViewById(R.id.nstr)).setText("15");
		((EditText) pff.findViewById(R.id.pStr)).setText("15");
		((EditText) pff.findViewById(R.id.kStr)).setText("15");
		ListAdapter before = list.getAdapter();
		// Typed percentages go into the request as typed, ",15,15,15", and the wait ends when the
		// adapter is replaced.
		pff.distancePFF(null);
		assertTrue(Host.await(() -> list.getAdapter() != before));
		assertPffPlan(list, answer(URL + ",15,15,15,0.4"), 2.5);
	}

	@Test
	public void compoundPlanRefusesAnEmptyPercentageAndReportsNoServer() {
		SDDZFResultActivity result = youCaiResult();
		// The plan started automatically is the one opened here, since its intent was never
		// consumed.
		PFFDistanceActivity pff = Host.next(result, PFFDistanceActivity.class);
		ListView list = pff.findViewById(R.id.listView_list);
		ListAdapter before = list.getAdapter();

		((EditText) pff.findViewById(R.id.pStr)).setText("");
		pff.distancePFF(null);
		assertEquals("施肥比例信息不能为空.", ShadowToast.getTextOfLatestToast());

		((EditText) pff.findViewById(R.id.pStr)).setText("12");
		StubServer.stop();
		try {
			pff.distancePFF(null);
			assertTrue(Host.await(() -> "服务器异常，结果计算出现问题. ".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			StubServer.start();
		}
		// Neither failure replaced the list's adapter.
		assertTrue(list.getAdapter() == before);
	}
}
