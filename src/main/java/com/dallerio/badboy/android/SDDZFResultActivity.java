/*
 * Shows a fertilizer recommendation for one crop and area, built from a Bundle of results, and
 * lets the user send it by SMS, recompute it for a new area or refresh it from the server.
 * onCreate wires the views, keeps the launching Intent's extras in inputBundle and renders them
 * through showResult. It then at once opens PFFDistanceActivity with the fields showResult just
 * filled. showResult and sfcount both rebuild the base and top-dress lists through
 * addItemFromBundle, the SMS text through buildSmsText and the list adapter; sfcount takes the
 * area from the input field instead of the bundle. caiBingRefresh starts FetchResultTask, whose
 * onPostExecute turns the JSON reply into a new Bundle of the same shape and feeds it back into
 * showResult.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.SubscriptSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.exam.adapter.ExamListAdapter;
import app.weather.support.DialogUtils;
import app.weather.support.HttpUtil;
import app.weather.support.FertilizerRecord;

import com.dallerio.badboy.android.activity.PFFDistanceActivity;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SDDZFResultActivity extends Activity {

	private String cropType;
	/**
	 * Extras of the launching Intent; sfcount always recomputes from these, never from a bundle
	 * built by a server refresh.
	 */
	private Bundle inputBundle;
	private String smsText;
	private ListView resultListView;

	private EditText nInput;
	private EditText pInput;
	private EditText kInput;
	private EditText nHeadInput;
	private EditText sfzstInput;
	private EditText sfclInput;
	private EditText sfbltInput;
	private EditText p2o5Input;
	private EditText k2oInput;
	private TextView npkScaleView;
	private TextView saveView;
	private ScrollView scrollView;
	private EditText areaInput;
	private EditText qnclInput;


	private TextView titleView;

	/**
	 * Rows for ExamListAdapter in display order: a header record, the base items, a second header,
	 * then the top-dress items; cleared and refilled on every render.
	 */
	private List<FertilizerRecord> resultItems = new ArrayList<FertilizerRecord>();
	/**
	 * Unit labels for the list adapter; each render recreates it with two identical entries.
	 */
	private List<String> units = new ArrayList<String>();
	private List<FertilizerRecord> baseItems = new ArrayList<FertilizerRecord>();
	private List<FertilizerRecord> topDressItems = new ArrayList<FertilizerRecord>();
	/**
	 * formatNpkScale sets these only while they are still null, so they keep the first ratio
	 * formatted in this activity.
	 */
	private String scaleN;
	private String scaleP;
	private String scaleK;
	private String nValue;
	private String pValue;
	private String kValue;
	/**
	 * Taken from the bundle only while null; bundles built by FetchResultTask carry no CunZhuang
	 * key, so the first value survives refreshes.
	 */
	private String villageName;
	private String url;
	private String resultText;
	/**
	 * Area that scales the per-unit-area amounts in addItemFromBundle and FetchResultTask, and
	 * forwarded by pffjs.
	 */
	double landArea = 0;
	String cropName = "";
	double recommendedRate = 0;
	/**
	 * A negative pH or organic-matter value makes showResult and sfcount show the prompt string
	 * instead of the two values.
	 */
	double phValue = -1;
	double organicMatterValue = -1;
	/**
	 * Read from the Intent's TYPE extra, -1 if absent, and passed on to the readme, the food page
	 * and PFFDistanceActivity.
	 */
	private int resultType = -1;
	/**
	 * Format template for the refresh request; filled from the bundle only when the crop code is
	 * yc.
	 */
	private String caiBingUrl = "";
	private String recommendUrl = "";
	private String saveStr = "";

	/**
	 * Picks one of seven message templates by crop code and fills it with the village, the base
	 * list, the top-dress list and the target; any other code, such as ky, yields an empty string.
	 * Each item adds its pollutant, then its concentration, then a full-width comma, e.g.
	 * "尿素12.3(26.7)，".
	 */
	private String buildSmsText(final String villageName) {
		String result = "";
		String format = null;
		String baseStr = "";
		for (FertilizerRecord weatherData : baseItems) {
			// %2$s puts the pollutant name before the concentration text even though it is the
			// second argument.
			baseStr += String.format("%2$s%1$s，", weatherData.getConcentrationText(), weatherData.getPollutant());
		}
		String topdressStr = "";
		for (FertilizerRecord weatherData : topDressItems) {
			topdressStr += String.format("%2$s%1$s，", weatherData.getConcentrationText(), weatherData.getPollutant());
		}
		if ("zd".equals(this.cropType)) {
			format = getString(R.string.msg_shifeizhidao_zaodao_danzhifei);
			result = String.format(format, villageName, baseStr, topdressStr, recommendedRate);
		} else if ("zda".equals(this.cropType)) {
			format = getString(R.string.msg_shifeizhidao_zhongdao_danzhifei);
			result = String.format(format, villageName, baseStr, topdressStr, recommendedRate);
		} else if ("wd".equals(this.cropType)) {
			format = getString(R.string.msg_shifeizhidao_wandao_danzhifei);
			result = String.format(format, villageName, baseStr, topdressStr, recommendedRate);
		} else if ("hs".equals(this.cropType)) {
			format = getString(R.string.msg_shifeizhidao_hongshu_danzhifei);
			result = String.format(format, villageName, baseStr, topdressStr, recommendedRate);
		} else if ("ym".equals(this.cropType)) {
			format = getString(R.string.msg_shifeizhidao_yumi_danzhifei);
			result = String.format(format, villageName, baseStr, topdressStr, recommendedRate);
		} else if ("yc".equals(this.cropType)) {
			format = getString(R.string.msg_shifeizhidao_youcai_danzhifei);
			result = String.format(format, villageName, baseStr, topdressStr, recommendedRate);
		} else if ("mh".equals(this.cropType)) {
			format = getString(R.string.msg_shifeizhidao_mianhua_danzhifei);
			result = String.format(format, villageName, baseStr, topdressStr, recommendedRate);
		}
		return result;
	}

	/**
	 * Adds the record stored under key, if there is one, after computing its emission text from
	 * the first number in its concentration text and the current landArea. Callers must set
	 * landArea for the render before calling this.
	 */
	private void addItemFromBundle(Bundle bundle, String key, List<FertilizerRecord> addTo) {
		if (bundle.getSerializable(key) != null) {
			FertilizerRecord weatherData = (FertilizerRecord) bundle.getSerializable(key);
			String concentrationText = weatherData.getConcentrationText();

			// Matches the first run of digits with an optional decimal part, so "12.3(26.7)"
			// yields 12.3; text with no digits is parsed whole.
			Pattern pattern = Pattern.compile("\\d+\\.*\\d*");
			Matcher matcher = pattern.matcher(concentrationText);
			String matchStr = "";
			if (matcher.find()) {
				matchStr = matcher.group(0);
			} else {
				matchStr = concentrationText;
			}
			double dValue = Double.parseDouble(matchStr);
			weatherData.computeEmissionText(dValue, landArea);

			addTo.add(weatherData);
		}
	}

	/**
	 * Sets the ListView's height to the sum of its rows' measured heights plus the dividers
	 * between them, so all rows show inside the ScrollView instead of the list scrolling on its
	 * own. Example: three rows of 40 px with a 2 px divider give 3*40 + 2*2 = 124 px. A null view
	 * or adapter leaves the layout untouched.
	 */
	public static void fitListViewHeight(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Runs one GET on a background thread, then on the UI thread turns the JSON reply into a
	 * result Bundle for showResult. initialValue is the number the request was built with; it is
	 * used when the reply has no m6.
	 */
	private class FetchResultTask extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;
		double initialValue;

		FetchResultTask(double value) {
			this.initialValue = value;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String paramStr = params[0];
			try {
				result = HttpUtil.get(paramStr);
			} catch (IOException e) {
				// a null result is reported in onPostExecute
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before either outcome, so the spinner never outlives the
			// request.
			progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				String npkResult = result;
				// Locale.US keeps "." as the decimal separator, which Double.parseDouble in
				// formatNpkScale relies on; nf1 keeps at most one decimal and nf5 at most two.
				NumberFormat nf1 = NumberFormat.getNumberInstance(Locale.US);
				nf1.setMaximumFractionDigits(1);
				NumberFormat nf5 = NumberFormat.getNumberInstance(Locale.US);
				nf5.setMaximumFractionDigits(2);
				JSONObject jsonObj = new JSONObject(result);

				// SMB must be present and numeric; otherwise JSONException jumps to the catch
				// below and only a toast is shown.
				double smb = jsonObj.getDouble("SMB");
				Intent intent = new Intent();
				intent.setClass(SDDZFResultActivity.this, SDDZFResultActivity.class);
				Bundle bundle = new Bundle();
				FertilizerRecord weatherData = new FertilizerRecord();
				String mValue = "0.0";
				String nValue = "0.0";
				String n6Str = jsonObj.getString("j6");
				String n8Str = jsonObj.getString("j8");
				// Negative amounts are clamped to zero, then each is formatted per unit area and
				// multiplied by landArea. Example: j6 = 12.34, j8 = -1 and landArea 2 give
				// concentration "12.3(0)" and emission "24.7(0)".
				if (n6Str != null) {
					double doubleValue = Double.parseDouble(n6Str);
					if (doubleValue < 0) {
						doubleValue = 0;
					}
					double n6 = landArea * doubleValue;
					n6Str = nf1.format(doubleValue);
					mValue = nf1.format(n6);

					doubleValue = Double.parseDouble(n8Str);
					if (doubleValue < 0) {
						doubleValue = 0;
					}
					double n8 = landArea * doubleValue;
					n8Str = nf1.format(doubleValue);
					nValue = nf1.format(n8);
				}
				weatherData.setPollutant("碳铵(尿素)");
				weatherData.setConcentrationText(n6Str + "(" + n8Str + ")");
				weatherData.setEmissionText(mValue + "(" + nValue + ")");
				// showResult reads this same key for its second base group.
				bundle.putSerializable("基肥碳铵1", weatherData);

				// Putting initialValue under m6 and reserializing makes the forwarded result
				// string carry the value the request was made with.
				if (!jsonObj.has("m6")) {
					jsonObj.put("m6", initialValue);
					npkResult = jsonObj.toString();
				}

				// These key names are ones showResult looks up, so entries stored under them
				// appear in the rebuilt lists.
				BaseLocationActivity.putMeasurementExtra(jsonObj, "k7", "过磷酸钙", "基肥过磷酸钙1", bundle, landArea, false, false);
				BaseLocationActivity.putMeasurementExtra(jsonObj, "l8", "硫酸钾", "基肥氯化钾1", bundle, landArea, false, false);
				BaseLocationActivity.putMeasurementExtra(jsonObj, "m6", "菜饼", "配方肥基肥碳铵1", bundle, landArea, true, false);
				BaseLocationActivity.putMeasurementExtra(jsonObj, "n6", "尿素", "追肥尿素1", bundle, landArea, false, false);
				BaseLocationActivity.putMeasurementExtra(jsonObj, "o8", "硫酸钾", "追肥氯化钾1", bundle, landArea, false, false);

				// gdmj reuses the current crop name and target, so the title stays the same after
				// a refresh.
				bundle.putString("gdmj", BaseLocationActivity.buildRequestJson(cropName, recommendedRate));
				bundle.putDouble("mj", landArea); // 耕地面积
				double n = jsonObj.getDouble("n");
				double p = jsonObj.getDouble("p");
				double k = jsonObj.getDouble("k");
				double h6 = jsonObj.getDouble("h6");
				double h7 = jsonObj.getDouble("h7");
				double h8 = jsonObj.getDouble("h8");

				// npk is comma-separated for showResult to split into three fields, and npkscale
				// is colon-separated for formatNpkScale; n = 10.456 becomes "10.46".
				bundle.putString("npk", nf5.format(n) + "," + nf5.format(p) + "," + nf5.format(k));
				bundle.putString("npkscale", nf5.format(h6) + ":" + nf5.format(h7) + ":" + nf5.format(h8));

				bundle.putString("result", npkResult);
				// nzw is fixed to yc, so showResult shows the refresh button again and the
				// caiBingUrl stored below keeps it usable.
				bundle.putString("nzw", "yc");
				bundle.putString("url", url);
				bundle.putDouble("PH", phValue);
				bundle.putDouble("YJZ", organicMatterValue);
				bundle.putString("caiBingUrl", caiBingUrl);
				showResult(bundle);

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "服务器异常，结果计算出现问题.", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog only closes it; the task keeps running and onPostExecute still
			// handles the reply.
			progressDialog = new ProgressDialog(SDDZFResultActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_kysf);

		// Subscript spans on index 1 and 3 lower the two digits.
		SpannableString m_p2o5Str = new SpannableString("P2O5");
		m_p2o5Str.setSpan(new SubscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		m_p2o5Str.setSpan(new SubscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString m_k2oStr = new SpannableString("K2O");
		m_k2oStr.setSpan(new SubscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The spans on this label and the next one cover only the trailing space.
		SpannableString m_nStr = new SpannableString("N ");
		m_nStr.setSpan(new SubscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString m_sfzstStr = new SpannableString("施肥元素 ");
		m_sfzstStr.setSpan(new SubscriptSpan(), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		scrollView = (ScrollView) findViewById(R.id.resultscroll);

		nHeadInput = (EditText) findViewById(R.id.nhead);
		nHeadInput.setText(m_nStr);
		// These header cells are EditTexts made non-focusable so that they act as fixed labels.
		nHeadInput.setFocusable(false);
		nHeadInput.setFocusableInTouchMode(false);

		sfzstInput = (EditText) findViewById(R.id.sfzst);
		sfzstInput.setFocusable(false);
		sfzstInput.setFocusableInTouchMode(false);
		sfzstInput.setText(m_sfzstStr);

		sfclInput = (EditText) findViewById(R.id.zjsfcl);
		sfclInput.setFocusable(false);
		sfclInput.setFocusableInTouchMode(false);

		sfbltInput = (EditText) findViewById(R.id.zjsfblt);
		sfbltInput.setFocusable(false);
		sfbltInput.setFocusableInTouchMode(false);

		p2o5Input = (EditText) findViewById(R.id.p2o5);
		p2o5Input.setText(m_p2o5Str);
		p2o5Input.setFocusable(false);
		p2o5Input.setFocusableInTouchMode(false);

		k2oInput = (EditText) findViewById(R.id.k2o);
		k2oInput.setText(m_k2oStr);
		k2oInput.setFocusable(false);
		k2oInput.setFocusableInTouchMode(false);

		npkScaleView = (TextView) findViewById(R.id.sfbl);
		npkScaleView.setFocusable(false);
		npkScaleView.setFocusableInTouchMode(false);

		saveView = (TextView) findViewById(R.id.textViewSave);
		saveView.setFocusable(false);
		saveView.setFocusableInTouchMode(false);

		titleView = (TextView) findViewById(R.id.jstitle);

		nInput = (EditText) findViewById(R.id.nstr);
		// TYPE_CLASS_PHONE gives a numeric keypad, but it also accepts characters such as + and #,
		// which sfcount catches when parsing.
		nInput.setInputType(InputType.TYPE_CLASS_PHONE);
		pInput = (EditText) findViewById(R.id.pStr);
		pInput.setInputType(InputType.TYPE_CLASS_PHONE);
		kInput = (EditText) findViewById(R.id.kStr);
		kInput.setInputType(InputType.TYPE_CLASS_PHONE);

		resultListView = (ListView) findViewById(R.id.listView_list);

		areaInput = (EditText) findViewById(R.id.gdmjvalue);
		areaInput.setInputType(InputType.TYPE_CLASS_PHONE);

		qnclInput = (EditText) findViewById(R.id.qnclvalue);
		qnclInput.setInputType(InputType.TYPE_CLASS_PHONE);

		Intent intent = getIntent();
		resultType = intent.getIntExtra("TYPE", -1);
		inputBundle = intent.getExtras();

		// showResult must run first because pffjs reads the fields it fills.
		showResult(inputBundle);

		// Opens PFFDistanceActivity right away, so that screen opens on top of this one at launch;
		// pffjs does not read its View argument.
		pffjs(null);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu paramMenu) {
		// Returning true without adding items gives an empty options menu.
		return true;
	}

	/**
	 * Stores the refresh template and reveals the refresh button; nothing in this class hides the
	 * button again.
	 */
	private void showCaiBingButton(final Bundle bundle) {
		caiBingUrl = bundle.getString("caiBingUrl");
		findViewById(R.id.buttonRefreshData).setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the displayed state with the contents of bundle: the NPK ratio and values, the
	 * title, the pH message, both fertilizer lists, the SMS text, the savings text and
	 * recommendUrl. The keys npkscale, npk, gdmj and nzw are required. If the gdmj JSON does not
	 * parse, the previous crop name, target and title stay.
	 */
	public void showResult(Bundle bundle) {
		resultItems.clear();
		units = new ArrayList<String>();
		baseItems = new ArrayList<FertilizerRecord>();
		topDressItems = new ArrayList<FertilizerRecord>();
		units.add("公斤/亩");
		units.add("公斤/亩");
		NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
		nf2.setMaximumFractionDigits(1);
		nf2.setRoundingMode(RoundingMode.UP);

		npkScaleView.setText(formatNpkScale(bundle.getString("npkscale")));

		String npkStr = bundle.getString("npk");
		// npk must hold at least three comma-separated values, e.g. "10.46,4.2,6" sets N to
		// "10.46".
		nValue = npkStr.split(",")[0];
		pValue = npkStr.split(",")[1];
		kValue = npkStr.split(",")[2];
		nInput.setText(nValue);
		pInput.setText(pValue);
		kInput.setText(kValue);

		String gdmjStr = bundle.getString("gdmj");
		resultText = bundle.getString("result");
		phValue = bundle.getDouble("PH");
		organicMatterValue = bundle.getDouble("YJZ");
		cropType = bundle.getString("nzw");
		if (villageName == null) {
			villageName = bundle.getString("CunZhuang");
		}
		double mj = bundle.getDouble("mj");
		landArea = mj;
		JSONObject gdmjJson;
		try {
			gdmjJson = new JSONObject(gdmjStr);
			cropName = gdmjJson.getString("NAME");
			recommendedRate = gdmjJson.getDouble("MBCL");
			String title = String.format(getString(R.string.danzhifei_tuijian_format), cropName, recommendedRate);
			titleView.setText(title);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView titleViewPH = (TextView) findViewById(R.id.jstitlePH);
		// Example: pH 5.2 with organic matter 18 selects ph_need_format, pH 6.0 selects
		// ph_no_need_format, and either value below zero shows the prompt.
		if (phValue < 0 || organicMatterValue < 0) {
			titleViewPH.setText(R.string.forget_to_get_phyjz);
		} else {
			String formatStr = "";
			if (phValue < 5.5) {
				formatStr = getString(R.string.ph_need_format);
				formatStr = String.format(formatStr, phValue, organicMatterValue);
			} else {
				formatStr = getString(R.string.ph_no_need_format);
				formatStr = String.format(formatStr, phValue, organicMatterValue);
			}
			titleViewPH.setText(formatStr);
		}

		FertilizerRecord weatherData;
		url = bundle.getString("url");
		cropType = bundle.getString("nzw");
		// 基肥 1
		addItemFromBundle(bundle, "配方肥基肥配方肥", baseItems);

		// 基肥 2
		addItemFromBundle(bundle, "基肥碳铵1", baseItems);
		addItemFromBundle(bundle, "基肥过磷酸钙1", baseItems);
		addItemFromBundle(bundle, "基肥氯化钾1", baseItems);

		// 基肥 3
		addItemFromBundle(bundle, "配方肥基肥碳铵1", baseItems);

		// Header row; with mj 2.0 its first text is "2.0亩购肥量". The base records follow it in the
		// order they were added above.
		weatherData = new FertilizerRecord(mj + "亩购肥量", "公斤/亩", "1:基肥施肥量");
		resultItems.add(weatherData);
		resultItems.addAll(baseItems);

		addItemFromBundle(bundle, "追肥尿素1", topDressItems);
		addItemFromBundle(bundle, "追肥氯化钾1", topDressItems);
		addItemFromBundle(bundle, "追肥过磷酸钙", topDressItems);

		weatherData = new FertilizerRecord(mj + "亩购肥量", "公斤/亩", "2:追肥施肥量");
		resultItems.add(weatherData);
		resultItems.addAll(topDressItems);
		smsText = buildSmsText(villageName);
		if (cropType.equals("yc")) {
			showCaiBingButton(bundle);
		}

		ExamListAdapter examListAdapter = new ExamListAdapter(resultItems, units, this);
		resultListView.setAdapter(examListAdapter);
		fitListViewHeight(resultListView);
		scrollView.smoothScrollTo(0, 0);
		BaseLocationActivity.runAsyncRequest(cropType, resultText, landArea);
		// Per-crop number for the savings text; any code not listed gives 0.
		int saveWhat = 0;
		if (cropType.equals("zd")) {
			saveWhat = 55;
		} else if (cropType.equals("zda")) {
			saveWhat = 72;
		} else if (cropType.equals("wd")) {
			saveWhat = 50;
		} else if (cropType.equals("hs")) {
			saveWhat = 130;
		} else if (cropType.equals("ym")) {
			saveWhat = 50;
		} else if (cropType.equals("yc")) {
			saveWhat = 29;
		} else if (cropType.equals("mh")) {
			saveWhat = 50;
		} else if (cropType.equals("ky")) {
			saveWhat = 178;
		}
		// Sums getEquivalentValue over the base items only; top-dress items are not counted.
		double phostStr = 0;
		for (FertilizerRecord weatherData2 : baseItems) {
			phostStr += weatherData2.getEquivalentValue();
		}
		saveStr = String.format(getString(R.string.save_fmt), saveWhat, phostStr);
		saveView.setText(saveStr);


		// The county name from the application object fills the qxmc query parameter of the link
		// that pffjs forwards as RecommandUrl.
		String countyName = ((Application)getApplication()).getCountyName();
		recommendUrl = String.format("http://a.portal.example/go.php?qxmc=%1$s",countyName);
	}

	/**
	 * Formats an "a:b:c" ratio as two-decimal numbers joined by " : ", e.g. "0.45:0.2:0.35"
	 * becomes "0.45 : 0.20 : 0.35"; every part must parse as a double.
	 */
	private String formatNpkScale(final String npkScale) {
		String result = null;
		String[] split = npkScale.split(":");
		for (int i = 0; i < split.length; i++) {
			String string = split[i];
			if (scaleN == null) {
				scaleN = string;
			} else if (scaleP == null) {
				scaleP = string;
			} else if (scaleK == null) {
				scaleK = string;
			}
			double f = Double.parseDouble(string);
			if (result == null) {
				result = String.format("%02.2f", f);
			} else {
				result += String.format(" : %02.2f", f);
			}
		}
		return result;
	}

	/**
	 * Opens an SMS composer prefilled with the smsText from the last render.
	 */
	public void buttonClick_FaSongDuanXin(final View paramView) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_VIEW);
		// If no app handles the SMS view intent, a short toast is shown instead.
		sendIntent.putExtra("sms_body", smsText);
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void buttonClick_HuaFeiTuiJian(final View paramView) {
		// Opens a fixed help page titled with the huafei_tuijian_text string.
		ShiFeiZhiDaoActivity.openUrlPage(this, R.string.huafei_tuijian_text, "https://www.portal.example/help/ ");
	}

	public void buttonClick_RuanJianShuoMing(final View paramView) {
		ShiFeiZhiDaoActivity.openReadme(this, resultType);
	}

	public void buttonClick_ShiFeiZhiDaoYiJian(final View paramView) {
		ShiFeiZhiDaoActivity.openFoodPage(this, resultType);

	}

	/**
	 * Uses the first record whose level is EDITABLE, whose concentration text must be a plain
	 * number, or 0 if there is none. That number fills the format specifier in caiBingUrl and goes
	 * to FetchResultTask as its fallback m6.
	 */
	public void caiBingRefresh(View view) {
		double m6 = 0;
		for (FertilizerRecord weatherData : resultItems) {
			if ("EDITABLE".equals(weatherData.getLevel())) {
				m6 = Double.parseDouble(weatherData.getConcentrationText());
				break;
			}
		}
		String requestUrl = String.format(caiBingUrl, m6);
		new FetchResultTask(m6).execute(requestUrl);
	}

	/**
	 * Forwards the state left by the last render, plus TYPE, to PFFDistanceActivity.
	 */
	public void pffjs(View v) {
		Intent intent = new Intent(this, PFFDistanceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("result", resultText);
		bundle.putDouble("mj", landArea);
		bundle.putString("url", url);
		bundle.putDouble("MBCL", recommendedRate);
		bundle.putString("ZWMC", cropName);
		bundle.putString("nzw", cropType);
		bundle.putDouble("PH", phValue);
		bundle.putDouble("YJZ", organicMatterValue);
		bundle.putString("CunZhuang", villageName);
		bundle.putString("RecommandUrl", recommendUrl);
		bundle.putString("SaveStr", saveStr);
		intent.putExtras(bundle);
		intent.putExtra("TYPE", resultType);
		startActivity(intent);
		// Called right after startActivity so that the fade animations apply to this transition.
		overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
	}

	/**
	 * Recomputes the lists from inputBundle using the area typed by the user. Unlike showResult,
	 * it leaves the savings text and recommendUrl unchanged. Example: typing "3" sets landArea to
	 * 3.0, the headers read "3.0亩购肥量", and each item's emission is computed from its first number
	 * and 3.0.
	 */
	public void sfcount(View v) {
		String areaStr = areaInput.getText().toString();
		if (null == areaStr) {
			areaStr = "1";
		} else {
			areaStr = areaInput.getText().toString();
		}
		// An empty area field, or one that does not parse, stops here with a prompt.
		if (areaStr == null || areaStr.length() <= 0) {
			DialogUtils.showDialog(this, "温馨提示", "不要着急，先输入耕地面积");
			return;
		}
		double mj;
		// Input such as "abc" or a lone "+" from the phone keypad throws here and shows the same
		// prompt.
		try {
			mj = Double.parseDouble(areaStr);
		} catch (NumberFormatException e) {
			DialogUtils.showDialog(this, "温馨提示", "不要着急，先输入耕地面积");
			return;
		}
		// landArea is set before addItemFromBundle runs so that the emissions use the typed area.
		landArea = mj;
		resultItems.clear();
		units = new ArrayList<String>();
		baseItems = new ArrayList<FertilizerRecord>();
		topDressItems = new ArrayList<FertilizerRecord>();
		units.add("公斤/亩");
		units.add("公斤/亩");

		NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
		nf2.setMaximumFractionDigits(1);
		nf2.setRoundingMode(RoundingMode.UP);

		npkScaleView.setText(formatNpkScale(inputBundle.getString("npkscale")));

		String npkStr = inputBundle.getString("npk");
		nValue = npkStr.split(",")[0];
		pValue = npkStr.split(",")[1];
		kValue = npkStr.split(",")[2];
		nInput.setText(nValue);
		pInput.setText(pValue);
		kInput.setText(kValue);

		String gdmjStr = inputBundle.getString("gdmj");
		resultText = inputBundle.getString("result");
		phValue = inputBundle.getDouble("PH");
		organicMatterValue = inputBundle.getDouble("YJZ");
		cropType = inputBundle.getString("nzw");
		if (villageName == null) {
			villageName = inputBundle.getString("CunZhuang");
		}
		JSONObject gdmjJson;
		try {
			gdmjJson = new JSONObject(gdmjStr);
			cropName = gdmjJson.getString("NAME");
			recommendedRate = gdmjJson.getDouble("MBCL");
			String title = String.format(getString(R.string.danzhifei_tuijian_format), cropName, recommendedRate);
			titleView.setText(title);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView titleViewPH = (TextView) findViewById(R.id.jstitlePH);
		if (phValue < 0 || organicMatterValue < 0) {
			titleViewPH.setText(R.string.forget_to_get_phyjz);
		} else {
			String formatStr = "";
			if (phValue < 5.5) {
				formatStr = getString(R.string.ph_need_format);
				formatStr = String.format(formatStr, phValue, organicMatterValue);
			} else {
				formatStr = getString(R.string.ph_no_need_format);
				formatStr = String.format(formatStr, phValue, organicMatterValue);
			}
			titleViewPH.setText(formatStr);
		}

		FertilizerRecord weatherData;
		url = inputBundle.getString("url");
		cropType = inputBundle.getString("nzw");
		// 基肥 1
		addItemFromBundle(inputBundle, "配方肥基肥配方肥", baseItems);

		// 基肥 2
		addItemFromBundle(inputBundle, "基肥碳铵1", baseItems);
		addItemFromBundle(inputBundle, "基肥过磷酸钙1", baseItems);
		addItemFromBundle(inputBundle, "基肥氯化钾1", baseItems);

		// 基肥 3
		addItemFromBundle(inputBundle, "配方肥基肥碳铵1", baseItems);

		weatherData = new FertilizerRecord(mj + "亩购肥量", "公斤/亩", "1:基肥施肥量");
		resultItems.add(weatherData);
		resultItems.addAll(baseItems);

		addItemFromBundle(inputBundle, "追肥尿素1", topDressItems);
		addItemFromBundle(inputBundle, "追肥氯化钾1", topDressItems);
		addItemFromBundle(inputBundle, "追肥过磷酸钙", topDressItems);

		weatherData = new FertilizerRecord(mj + "亩购肥量", "公斤/亩", "2:追肥施肥量");
		resultItems.add(weatherData);
		resultItems.addAll(topDressItems);
		smsText = buildSmsText(villageName);
		if (cropType.equals("yc")) {
			showCaiBingButton(inputBundle);
		}

		ExamListAdapter examListAdapter = new ExamListAdapter(resultItems, units, this);
		resultListView.setAdapter(examListAdapter);
		fitListViewHeight(resultListView);
		scrollView.smoothScrollTo(0, 0);
		BaseLocationActivity.runAsyncRequest(cropType, resultText, landArea);
	}
}
