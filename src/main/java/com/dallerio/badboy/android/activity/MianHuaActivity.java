/*
 * Gathers four numeric form entries, sends them in a request URL ending with the "mh" config
 * suffix, and parses the JSON reply. refreshDisplay packs the reply's figures into a Bundle and
 * starts SDDZFResultActivity, while jianyiCL only writes one reply value into the spare field.
 * sfjisuan gates refreshDisplay with a range check and checkTargetWithinTolerance. The location
 * client built in onCreate is toggled by locationGetParam and stopped in onDestroy. All methods
 * share state through inherited fields such as the inputs, parsed values and baseValue.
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
import app.weather.support.HttpUtil;
import app.weather.support.WeatherCodeMapper;
import app.weather.support.FertilizerRecord;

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

public class MianHuaActivity extends BaseLocationActivity {

	String pendingText = null;

	@Override
	public void copyjiCL(View v) {
        double value = getTargetValue();
        // Only a positive value is copied into the target field; zero or below leaves the field
        // untouched and shows a dialog instead.
        if (value > 0) {
            targetInput.setText("" + value);
        } else {
            DialogUtils.showDialogByResIds(this, R.string.app_name, R.string.jianyichanlian_weizhi);
        }
    }
	@Override
	protected void refreshDisplay() {
		// With baseValue fixed at 1, each total equals its per-unit value, so j6 "12.34" gives
		// both j6 and j6Total as "12.3".
		this.baseValue = 1;
		// An empty field is read as "0.0" and other non-numeric text as -1. validateInputs then
		// rejects either.
		nxText = ("".equals(nxInput.getText().toString())) ? "0.0" : nxInput.getText().toString();
		nxValue = parseInput(nxText);
		pxText = ("".equals(pxInput.getText().toString())) ? "0.0" : pxInput.getText().toString();
		pxValue = parseInput(pxText);
		kxText = ("".equals(kxInput.getText().toString())) ? "0.0" : kxInput.getText().toString();
		kxValue = parseInput(kxText);
		targetText = ("".equals(targetInput.getText().toString())) ? "0.0" : targetInput.getText().toString();
		targetValue = parseInput(targetText);
		// nf keeps one decimal (12.34 gives "12.3") and nf1 keeps two (0.456 gives "0.46"). Both
		// use a decimal point whatever the device's locale, and large values may carry grouping
		// separators.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(1);
        NumberFormat nf1 = NumberFormat.getNumberInstance(Locale.US);
        nf1.setMaximumFractionDigits(2);
		// Validation runs before any network call, so rejected input never reaches the server.
		if (!validateInputs()) {
			return;
		}
		// Doubles concatenate with a decimal point, so inputs 80, 20, 100 and 300 give
		// ".../formulaserver/mh/80.0,20.0,100.0,300.0". This URL, without the config suffix, is
		// the one later stored under "url".
		String url = ActivityHelper.SERVER_URL + "formulaserver/mh/" + nxValue + "," + pxValue + "," + kxValue
				+ "," + targetValue;
		String urlconfig = url + WeatherCodeMapper.getWeatherCodeConfig("mh");
		try {
			String result = HttpUtil.get(urlconfig);
			// A null reply ends the method without a toast or result screen.
			if (result != null) {
				JSONObject jsob = new JSONObject(result);
				nf.format(jsob.getDouble("SMB"));
				Intent resultIntent = new Intent();
				resultIntent.setClass(MianHuaActivity.this,SDDZFResultActivity.class);
				Bundle bundle = new Bundle();

				FertilizerRecord record = new FertilizerRecord();
				// getString throws JSONException when a key is absent, and that exception is
				// handled by the catch below.
				String j6 = jsob.getString("j6");
				String j8 = jsob.getString("j8");
				String j6Total = "0.0";
				String j8Total = "0.0";
				if (j6 != null) {
					double j6PerMu = Double.parseDouble(j6);
					double j6ForArea = j6PerMu * baseValue;
					j6 = nf.format(j6PerMu);
					j6Total = nf.format(j6ForArea);
					double j8PerMu = Double.parseDouble(j8);
					double j8ForArea = j8PerMu * baseValue;
					j8 = nf.format(j8PerMu);
					j8Total = nf.format(j8ForArea);
				}
				record.setPollutant("碳铵(尿素)");
				// The text takes the form "j6(j8)", and the total text uses the same pattern.
				record.setConcentrationText(j6 + "(" + j8 + ")");
				record.setEmissionText(j6Total + "(" + j8Total + ")");
				bundle.putSerializable("基肥碳铵1", record);

                // Each putMeasurement call reads one reply key and stores a record under the given
                // Bundle key.
                putMeasurement(jsob, "k7", "过磷酸钙", "基肥过磷酸钙1", bundle);
                putMeasurement(jsob, "l8", "氯化钾", "基肥氯化钾1", bundle);

                putMeasurement(jsob, "m6", "尿素", "追肥尿素1", bundle);
                putMeasurement(jsob, "n8", "氯化钾", "追肥氯化钾1", bundle);

				bundle.putString("gdmj", BaseLocationActivity.buildRequestJson("棉花", targetValue));
				bundle.putDouble("PH", getPhValue());
				bundle.putDouble("YJZ", getYjzValue());
				bundle.putDouble("mj", baseValue);

				double n = jsob.getDouble("n");
				double p = jsob.getDouble("p");
				double k = jsob.getDouble("k");
				double h6 = jsob.getDouble("h6");
				double h7 = jsob.getDouble("h7");
				double h8 = jsob.getDouble("h8");
				// nf1 drops trailing zeros, so n 15.0, p 6.456 and k 12 give "15,6.46,12". The
				// ratio string uses colons in the same way.
				bundle.putString("npk", nf1.format(n) + "," + nf1.format(p) + "," + nf1.format(k));
				bundle.putString("npkscale", nf1.format(h6) + ":" + nf1.format(h7) + ":" + nf1.format(h8));
				bundle.putString("result", result);
				bundle.putString("nzw", "mh");
				bundle.putString("url", url);
				bundle.putString("CunZhuang", cmcCode);

				resultIntent.putExtras(bundle);
				// TYPE carries a string resource id, not the text itself.
				resultIntent.putExtra("TYPE", R.string.title_activity_mian_hua);
				startActivity(resultIntent);

				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
			}

		} catch (IOException e) {
			// A failure from HttpUtil.get surfaces only as this toast, and no result screen starts.
			Toast.makeText(MianHuaActivity.this.getApplicationContext(),
					"服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			// Malformed JSON or a missing key is passed to showServerError instead of starting the
			// result screen.
			BaseLocationActivity.showServerError(e);
		}
	}

	public void jianyiCL(View v) {

		// Every value must be strictly positive, so an empty field (read as 0.0) and non-numeric
		// text (read as -1) both trigger the toast.
		baseValue = 1;
		nxText = ("".equals(nxInput.getText().toString())) ? "0.0" : nxInput.getText().toString();
		nxValue = parseInput(nxText);
		pxText = ("".equals(pxInput.getText().toString())) ? "0.0" : pxInput.getText().toString();
		pxValue = parseInput(pxText);
		kxText = ("".equals(kxInput.getText().toString())) ? "0.0" : kxInput.getText().toString();
		kxValue = parseInput(kxText);
		targetText = ("".equals(targetInput.getText().toString())) ? "0.0" : targetInput.getText().toString();
		targetValue = parseInput(targetText);

		NumberFormat nf1 = NumberFormat.getNumberInstance(Locale.US);
		nf1.setMaximumFractionDigits(2);
		if (!(baseValue > 0 && nxValue > 0 && pxValue > 0 && kxValue > 0 && targetValue > 0)) {
			Toast.makeText(MianHuaActivity.this.getApplicationContext(), "请先填写好运行条件", Toast.LENGTH_LONG).show();
			return;
		}
		String url = ActivityHelper.SERVER_URL + "formulaserver/mh/" + nxValue + "," + pxValue + "," + kxValue
				+ "," + targetValue;
		url = url + WeatherCodeMapper.getWeatherCodeConfig("mh");
		try {
			String result = HttpUtil.get(url);
			if (result != null) {
				JSONObject jsob = new JSONObject(result);
				// Only SMB is used here, formatted to at most two decimals and written into the
				// spare field.
				String SMBText = nf1.format(jsob.getDouble("SMB"));
				spareInput.setText(SMBText);
			}

		} catch (IOException e) {
			Toast.makeText(MianHuaActivity.this.getApplicationContext(),
					"服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			BaseLocationActivity.showServerError(e);
		}

	}

	public void locationGetParam(View v) {

		loadingDialog = ActivityHelper.createProgressDialog(this, "正在获取参数......");
		loadingDialog.show();

		if (locationClient == null)
			return;
		// The same button stops a running client, or starts one and requests a single fix. The
		// listener registered in onCreate receives the result.
		if (locationClient.isStarted()) {
			locationClient.stop();
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	
	public void placeGetParam(View v) {

		openPlacePicker("mh");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && data != null) {

			Bundle bundle = data.getExtras();
			// Grouping commas are removed, so "1,234.5" becomes "1234.5" and can be parsed again
			// when the target field is read.
			String strResult = bundle.getString("jycl").replace(",", "");
			targetInput.setText(strResult);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mian_hua);

		resultView = (TextView) findViewById(R.id.dwdz);
		nxInput = (EditText) findViewById(R.id.jjdText);
		// Each numeric field uses a phone-style keypad for digit entry.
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

		this.locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setPriority(2);
		option.setProdName("示例应用");
		locationClient.setLocOption(option);
		// The listener is built for the same "mh" key that appears in the request URLs.
		locationClient.registerLocationListener(createLocationListener("mh"));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is cleared only when the client was running.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}

	}

	public void sfjisuan(View v) {
		// The target must lie between 150.0 and 400.0. Otherwise the dialog reports both bounds
		// with the field's label, and no request is made.
		if (!isWithinRange(150.0, 400.0, targetInput)) {
			DialogUtils.showDialogByResIdAndText(MianHuaActivity.this, R.string.app_name,
					String.format(getString(R.string.alert_out_of_range_format), 150.0, 400.0, getString(R.string.mbcl)));
			return;

		}
		// The tolerance check comes second, so refreshDisplay runs only when both checks pass.
		if (!checkTargetWithinTolerance()) return;
		refreshDisplay();
	}

}
