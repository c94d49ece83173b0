/*
 * Reads the three nutrient fields nx, px and kx and a target yield, then sends them to a remote
 * formula server as a comma-separated URL path. The JSON reply becomes a bundle of fertilizer
 * amounts that is handed to SDDZFResultActivity. The input fields, parseInput, validateInputs,
 * baseValue and locationClient come from BaseLocationActivity, and onCreate must bind them before
 * any button handler runs. sfjisuan range-checks the target and then calls refreshDisplay for the
 * full calculation. jianyiCL sends the same request but only writes the server's SMB value into
 * the spare field. The location and place buttons gather parameters through the base class.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.weather.support.DialogUtils;
import app.weather.support.FertilizerRecord;
import app.weather.support.HttpUtil;
import app.weather.support.WeatherCodeMapper;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.BaseLocationActivity;
import com.dallerio.badboy.android.R;
import com.dallerio.badboy.android.SDDZFResultActivity;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红薯施肥计算器
 * 
 */
public class HongShuActivity extends BaseLocationActivity {

	String villageName = null;

	/**
	 * Copies the base class's getTargetValue into the target field without grouping. Zero or a
	 * negative value means there is no suggestion, so a dialog is shown instead.
	 */
	@Override
	public void copyjiCL(View view) {
		double suggestedYield = getTargetValue();
		if (suggestedYield > 0) {
			targetInput.setText(suggestedYield + "");
		} else {
			DialogUtils.showDialogByResIds(this, R.string.app_name,
					R.string.jianyichanlian_weizhi);
		}
	}

	/**
	 * Empty fields become "0.0"; other non-numeric text reads as -1, which validateInputs
	 * rejects.
	 */
	@Override
	protected void refreshDisplay() {
		// Because baseValue is fixed at 1.0, each per-mu amount and its area total format to the
		// same text.
		baseValue = 1.0;
		nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput
				.getText().toString();
		nxValue = parseInput(nxText);

		pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput
				.getText().toString();
		pxValue = parseInput(pxText);

		kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput
				.getText().toString();
		kxValue = parseInput(kxText);

		targetText = "".equals(targetInput.getText().toString()) ? "0.0"
				: targetInput.getText().toString();
		targetValue = parseInput(targetText);

		// nf, with at most one decimal, formats the fertilizer amounts. nf2, with at most two
		// decimals, formats the npk strings.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(1);
		NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
		nf2.setMaximumFractionDigits(2);
		// When validateInputs fails, no request is sent and the screen stays as it is.
		if (!validateInputs()) {
			return;
		}
		// For example, inputs 80, 20, 100 and 2000 give SERVER_URL +
		// "formulaserver/hs/80.0,20.0,100.0,2000.0", since %s prints doubles with Double.toString.
		String urlIn = ActivityHelper.SERVER_URL
				+ "formulaserver/hs/"
				+ String.format("%s,%s,%s,%s", nxValue, pxValue, kxValue,
						targetValue);

		String fml = WeatherCodeMapper.getWeatherCodeConfig("hs");
		// 请求地址带配方后缀，传给结果页的地址不带
		String requestUrl = urlIn + fml;

		String response;
		try {
			response = HttpUtil.get(requestUrl);
			// A null response ends the method with no message to the user.
			if (response != null) {
				JSONObject json = new JSONObject(response);
				// The formatted value is discarded. getDouble still throws JSONException if SMB is
				// missing, which lands in the catch below and skips the navigation.
				nf.format(json.getDouble("SMB"));
				Intent intent = new Intent();
				intent.setClass(HongShuActivity.this,
						SDDZFResultActivity.class);
				Bundle bundle = new Bundle();

				FertilizerRecord data = new FertilizerRecord();

				// 基肥碳铵
				String j8Total = "0.0";
				String j6Total = "0.0";

				String j6 = json.getString("j6");
				String j8 = json.getString("j8");
				String j6Text = j6;
				String j8Text = j8;
				if (j6 != null) {
					double j6PerMu = Double.parseDouble(j6);
					double j6ForArea = j6PerMu * baseValue;

					j6Text = nf.format(j6PerMu);
					j6Total = nf.format(j6ForArea);
					double j8PerMu = Double.parseDouble(j8);
					double j8ForArea = j8PerMu * baseValue;
					j8Text = nf.format(j8PerMu);
					j8Total = nf.format(j8ForArea);
				}

				data.setPollutant("碳铵(尿素)");
				// The two amounts are shown as "first(second)". For example, j6 = 30.25 and j8 =
				// 12 give "30.3(12)", because nf rounds to one decimal and drops a trailing ".0".
				data.setConcentrationText(j6Text + "(" + j8Text + ")");
				data.setEmissionText(j6Total + "(" + j8Total + ")");

				bundle.putSerializable("基肥碳铵1", data);

				// 基肥过磷酸钙
				putMeasurement(json, "k7", "过磷酸钙", "基肥过磷酸钙1", bundle);

				// 基肥氯化钾
				putMeasurement(json, "l8", "硫酸钾", "基肥氯化钾1", bundle);

				// 追肥尿素1
				putMeasurement(json, "m6", "尿素", "追肥尿素1", bundle);

				// 追肥氯化钾
				putMeasurement(json, "n8", "硫酸钾", "追肥氯化钾1", bundle);

				// The crop name and target yield are packed by the base-class helper into the
				// "gdmj" extra.
				bundle.putString("gdmj", buildRequestJson("红薯", targetValue));
				bundle.putDouble("PH", getPhValue());
				bundle.putDouble("YJZ", getYjzValue());
				bundle.putDouble("mj", baseValue);

				double nStr = json.getDouble("n");
				double pStr = json.getDouble("p");
				double kStr = json.getDouble("k");

				double h6Str = json.getDouble("h6");
				double h7Str = json.getDouble("h7");
				double h8Str = json.getDouble("h8");
				// The NPK values are joined with commas and the ratio values with colons. For
				// example, n = 12.5, p = 6 and k = 10.25 give "12.5,6,10.25".
				bundle.putString(
						"npk",
						nf2.format(nStr) + "," + nf2.format(pStr) + ","
								+ nf2.format(kStr));
				bundle.putString(
						"npkscale",
						nf2.format(h6Str) + ":" + nf2.format(h7Str) + ":"
								+ nf2.format(h8Str));

				// The raw response is passed along with urlIn, which has no formula suffix, so the
				// result page can reuse both.
				bundle.putString("result", response);
				bundle.putString("nzw", "hs");
				bundle.putString("CunZhuang", this.cmcCode);
				bundle.putString("url", urlIn);

				intent.putExtras(bundle);
				// TYPE carries the title's resource id rather than the text.
				intent.putExtra("TYPE", R.string.title_activity_hong_shu);
				startActivity(intent);
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);

			}
		} catch (IOException eio) {
			// A network failure from HttpUtil.get gives a toast, while a malformed reply goes to
			// showServerError.
			Toast toast = Toast.makeText(getApplicationContext(),
					"服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG);
			toast.show();

		} catch (JSONException e1) {
			BaseLocationActivity.showServerError(e1);
		}

	}

	/**
	 * Sends the same request as refreshDisplay but needs all five values to be strictly positive.
	 * Empty fields become 0, so any blank field leads to the "fill in conditions" toast. Only the
	 * server's SMB value is used.
	 */
	public void jianyiCL(View view) {
		baseValue = 1.0;
		nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput
				.getText().toString();
		nxValue = parseInput(nxText);

		pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput
				.getText().toString();
		pxValue = parseInput(pxText);

		kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput
				.getText().toString();
		kxValue = parseInput(kxText);

		targetText = "".equals(targetInput.getText().toString()) ? "0.0"
				: targetInput.getText().toString();
		targetValue = parseInput(targetText);

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		if (baseValue > 0 && nxValue > 0 && pxValue > 0 && kxValue > 0
				&& targetValue > 0) {
			String urlIn = ActivityHelper.SERVER_URL
					+ "formulaserver/hs/"
					+ String.format("%s,%s,%s,%s", nxValue, pxValue, kxValue,
							targetValue)
					+ WeatherCodeMapper.getWeatherCodeConfig("hs");

			String response;
			try {
				response = HttpUtil.get(urlIn);
				if (response != null) {
					JSONObject json = new JSONObject(response);
					// The US number format adds grouping, so 2345.678 is shown as "2,345.68".
					String smbStr = nf.format(json.getDouble("SMB"));
					spareInput.setText(smbStr);
				}
			} catch (IOException eio) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG);
				toast.show();

			} catch (JSONException e1) {
				BaseLocationActivity.showServerError(e1);

			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "请先填写好运行条件",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void locationGetParam(View view) {
		loadingDialog = ActivityHelper.createProgressDialog(this,
				"正在获取参数......");
		loadingDialog.show();
		// onDestroy may have cleared locationClient, so this can be null.
		if (locationClient == null) {
			return;
		}
		// Each press toggles the client: it stops a running client, or starts an idle one and asks
		// for a fix. The result goes to the listener registered in onCreate.
		if (locationClient.isStarted()) {
			locationClient.stop();
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The "jycl" extra must be present, or the replace call fails. Grouping commas are removed
		// so the target field holds a plain number, for example "2,345.7" becomes "2345.7".
		if (resultCode == Activity.RESULT_OK && intent != null) {
			Bundle bunde = intent.getExtras();
			String mbfl = bunde.getString("jycl");
			mbfl = mbfl.replace(",", "");
			this.targetInput.setText(mbfl);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hong_shu);

		resultView = (TextView) findViewById(R.id.dwdz);
		nxInput = (EditText) findViewById(R.id.jjdText);
		// The phone keypad also allows symbols such as "*" and "#", which parseInput turns into
		// -1.
		nxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		pxInput = (EditText) findViewById(R.id.yxp);
		pxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		kxInput = (EditText) findViewById(R.id.sxk);
		kxInput.setInputType(InputType.TYPE_CLASS_PHONE);
		yjzInput = (EditText) findViewById(R.id.yjzhl);
		yjzInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phInput = (EditText) findViewById(R.id.trphvalue);
		phInput.setInputType(InputType.TYPE_CLASS_PHONE);

		targetInput = (EditText) findViewById(R.id.mbcl);
		spareInput = (EditText) findViewById(R.id.jycl);
		targetInput.setInputType(InputType.TYPE_CLASS_PHONE);

		// The client asks for GPS-backed fixes in Baidu's bd09ll coordinates. The listener built
		// by createLocationListener("hs") receives the results.
		locationClient = new LocationClient(this);
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setOpenGps(true);
		locationOption.setCoorType("bd09ll");
		locationOption.setPriority(2);
		locationOption.setProdName("田间道施肥助手");

		locationClient.setLocOption(locationOption);
		locationClient.registerLocationListener(createLocationListener("hs"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationClient is set to null only when it was running. A client that was never started
		// keeps its reference.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Opens the base class's place picker using the crop key "hs".
	 */
	public void placeGetParam(View view) {
		openPlacePicker("hs");

	}

	public void sfjisuan(View view) {

		// The target yield must fall within 1500 to 5000. A value of 6000, for example, shows a
		// dialog naming both bounds and the field label.
		if (!isWithinRange(1500, 5000, this.targetInput)) {
			DialogUtils.showDialogByResIdAndText(this, R.string.app_name,
					String.format(this.getString(R.string.alert_out_of_range_format), 1500.0, 5000.0, this.getString(R.string.mbcl)));
			return;
		}

		// refreshDisplay runs only after both the range check and the base-class tolerance check
		// pass.
		if (!checkTargetWithinTolerance()) {
			return;
		}

		this.refreshDisplay();

		return;
	}
}
