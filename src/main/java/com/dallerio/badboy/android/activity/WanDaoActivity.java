/*
 * Sends the nx, px and kx inputs and a target yield to the formula server under the crop key "wd",
 * and uses the JSON reply in two ways. sfjisuan checks the target against 350–550 and a tolerance;
 * refreshDisplay then packs fertiliser amounts, nutrient totals and ratios into a bundle for
 * SDDZFResultActivity. jianyiCL sends the same request and only writes the formatted SMB value
 * into spareInput. Inputs can also be filled from location, the place picker or a returned result;
 * the fields, helpers and listener factory are inherited from BaseLocationActivity.
 */
package com.dallerio.badboy.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.weather.support.DialogUtils;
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

public class WanDaoActivity extends BaseLocationActivity {

	String villageName = null;

	/**
	 * Copies a positive getTargetValue() into targetInput as text, so 450.0 becomes "450.0"; zero
	 * or less shows the dialog instead.
	 */
	@Override
	public void copyjiCL(View v) {
		double suggestedYield = getTargetValue();
		if (suggestedYield > 0) {
			targetInput.setText(suggestedYield + "");
		} else {
			DialogUtils.showDialogByResIds(this, R.string.app_name,
					R.string.jianyichanlian_weizhi);
		}
	}

	@Override
	protected void refreshDisplay() {

		// Area is fixed at 1 and empty fields count as "0.0". Text that does not parse,
		// such as the '+', '*' and '#' that phone input type allows, reads as -1.
		baseValue = 1d;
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

		// The US locale fixes '.' as the decimal separator. SMB keeps at most one decimal (12.345
		// → "12.3") and the nutrient figures keep two. Values of 1000 or more get grouping commas,
		// as in "1,234.5".
		NumberFormat intNumberFormat = NumberFormat.getNumberInstance(Locale.US);
		intNumberFormat.setMaximumFractionDigits(1);

		NumberFormat floatNumberFormat = NumberFormat.getNumberInstance(Locale.US);
		floatNumberFormat.setMaximumFractionDigits(2);

		// Stops before any network call when the inherited validation fails.
		if (!validateInputs()) {
			return;
		}

		// Inputs are joined by commas into the path: 100.0, 20.0, 80.0 and 450.0 give
		// formulaserver/wd/100.0,20.0,80.0,450.0. The WeatherCodeMapper suffix goes only onto the
		// request; the bundle's url entry keeps this bare form.
		String url = ActivityHelper.SERVER_URL + "formulaserver/wd/" + nxValue + ","
				+ pxValue + "," + kxValue + "," + targetValue;

		String requestUrl = url + WeatherCodeMapper.getWeatherCodeConfig("wd");

		try {
			String response = HttpUtil.get(requestUrl);

			if (response != null) {
				JSONObject json = new JSONObject(response);

				String sddzf = json.getString("SMB");//sddzf

				if (sddzf != null) {
					sddzf = intNumberFormat.format(Double.parseDouble(sddzf));
					Intent intent = new Intent();
					intent.setClass(this, SDDZFResultActivity.class);
					Bundle bundle = new Bundle();
					// Each call takes a JSON key, a fertiliser name and a bundle key; only the j6
					// entry passes true.
					putMeasurementFlagged(json , "j6" , "碳铵" , "基肥碳铵1" , bundle , true);
					putMeasurement(json , "k7" , "过磷酸钙" , "基肥过磷酸钙1" , bundle );
					putMeasurement(json , "l8" , "氯化钾" , "基肥氯化钾1" , bundle );
					putMeasurement(json , "m6" , "尿素" , "追肥尿素1" , bundle );
					putMeasurement(json , "n8" , "氯化钾" , "追肥氯化钾1" , bundle );
					bundle.putString("gdmj",
							BaseLocationActivity.buildRequestJson("晚稻", targetValue));
					bundle.putDouble("PH", getPhValue());
					bundle.putDouble("YJZ", getYjzValue());
					bundle.putDouble("mj", baseValue);
				
					// getDouble throws JSONException for a missing or non-numeric key. Every read
					// comes before startActivity, so a bad reply shows the server error instead of
					// opening a partial result.
					double n = json.getDouble("n");
					double p = json.getDouble("p");
					double k = json.getDouble("k");
					double h6 = json.getDouble("h6");
					double h7 = json.getDouble("h7");
					double h8 = json.getDouble("h8");
					StringBuilder sb = new StringBuilder();
					// npk is n, p and k with up to two decimals each, so 12.5, 6 and 8.25 give
					// "12.5,6,8.25". npkscale joins h6, h7 and h8 with colons in the same way.
					sb.append(floatNumberFormat.format(n))
					.append(",")
					.append(floatNumberFormat.format(p))
					.append(",")
					.append(floatNumberFormat.format(k));
					bundle.putString("npk", sb.toString());

					StringBuilder sb2 = new StringBuilder();
					sb2.append(floatNumberFormat.format(h6));
					sb2.append(":").append(floatNumberFormat.format(h7));
					sb2.append(":").append(floatNumberFormat.format(h8));
					bundle.putString("npkscale", sb2.toString());
					bundle.putString("result", response);
					bundle.putString("nzw", "wd");
					bundle.putString("url", url);

					bundle.putString("CunZhuang", cmcCode);
					intent.putExtras(bundle);
					intent.putExtra("TYPE", R.string.title_activity_wan_dao);
					startActivity(intent);
					overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
				}
			}
		} catch (IOException e) {
			// A network failure only shows a toast; no result screen opens.
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.",
					Toast.LENGTH_LONG).show();
			return;
		} catch (JSONException e) {
			BaseLocationActivity.showServerError(e);
		}
	}

	/*
	 * 建议运算
	 */
	public void jianyiCL(View view) {

		// Parses the inputs as refreshDisplay does but needs every value above zero. An empty
		// field becomes 0.0 and unparsable text reads as -1, so either one fails the check and
		// shows the toast. baseValue is always 1 here, so that part of the test always holds.
		baseValue = 1d;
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
		NumberFormat fractionNumberFormat = NumberFormat.getNumberInstance(Locale.US);
		fractionNumberFormat.setMaximumFractionDigits(2);

		if (!(baseValue > 0 && nxValue > 0 && pxValue > 0 && kxValue > 0
				&& targetValue > 0)) {
			Toast.makeText(getApplicationContext(), "请先填写好运行条件",
					Toast.LENGTH_LONG).show();
			return;
		}

		String url = ActivityHelper.SERVER_URL + "formulaserver/wd/" + nxValue + ","
				+ pxValue + "," + kxValue + "," + targetValue;

		// The same request that refreshDisplay builds, with the suffix appended in place.
		url += WeatherCodeMapper.getWeatherCodeConfig("wd");
		try {
			String response = HttpUtil.get(url);

			if (response != null) {
				JSONObject json = new JSONObject(response);

				String sddzf = json.getString("SMB");

				if (sddzf != null) {
					// Only SMB is used here, kept to two decimals (12.3456 → "12.35") and written
					// into spareInput rather than opening a result screen.
					sddzf = fractionNumberFormat.format(Double
							.parseDouble(sddzf));
					spareInput.setText(sddzf);
				}
			}

		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.",
					Toast.LENGTH_LONG).show();
			return;
		} catch (JSONException e) {
			BaseLocationActivity.showServerError(e);
		}
	}

	/*
	 * 百度地图根据定位获取参数
	 */
	public void locationGetParam(View view) {
		// Toggles like PreloadTask on the main screen: a stopped client starts and requests a fix,
		// and a running one is stopped.
		loadingDialog = ActivityHelper.createProgressDialog(this, "正在获取参数......");
		loadingDialog.show();
		if (locationClient == null) {
			return;
		}
		if (locationClient.isStarted()) {
			locationClient.stop();
		} else

		{
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	/*
	 * 获取建议用量页面返回的值，填入目标产量。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code is accepted; only an OK result that carries data copies its jycl extra
		// into the target field.
		if (resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			String jycl = bundle.getString("jycl");
			targetInput.setText(jycl);
		}
	}

	/*
	 * 获取运行参数
	 * 
	 * @param view
	 */
	public void placeGetParam(View view) {
		// wd is the same crop key used in the server path, in the config suffix and by the
		// location listener.
		openPlacePicker("wd");
	}

	/*
	 * 获取运行结果
	 * 
	 * @param view
	 */
	public void sfjisuan(View view) {
		// Checks run in order: target within 350–550, then the inherited tolerance check, and only
		// then the server request. A target of 600 shows the range dialog with 350.0, 550.0 and
		// the mbcl label filled into the format.
		if (isWithinRange(350.0, 550.0, targetInput) == false) {
			DialogUtils.showDialogByResIdAndText(
					this,
					R.string.app_name,
					String.format(
							getString(R.string.alert_out_of_range_format), 350.0,
							550.0, getString(R.string.mbcl)));
			return;
		}

		if (!checkTargetWithinTolerance()) {
			return;
		}
		refreshDisplay();

	}

	/*
	 * 标题栏
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wan_dao);
		// Every entry field except spareInput uses the phone input type, which brings up a numeric
		// keypad.
		resultView = (TextView) findViewById(R.id.dwdz);
		nxInput = (EditText) findViewById(R.id.jjdText);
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
		// Unlike the main screen, GPS is enabled here and no scan span is set.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("田间道施肥助手");
		locationClient.setLocOption(option);
		
		locationClient.registerLocationListener(createLocationListener("wd"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running client on exit; the reference is cleared only when the client was
		// running.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

}
