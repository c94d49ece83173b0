/*
 * Computes a fertiliser plan for 油菜. The user enters three nutrient readings and a target yield.
 * sfjisuan checks the target's range and tolerance, then refreshDisplay sends the four numbers to
 * the formula server, turns the JSON reply into per-fertiliser records and totals, and opens
 * SDDZFResultActivity with them. jianyiCL asks the same endpoint for a suggested yield and puts it
 * in a spare field, and copyjiCL moves a positive suggestion into the target. The inputs, parsed
 * values and location client are inherited from BaseLocationActivity. onCreate binds the inputs
 * and configures the location client.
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
import app.weather.support.FertilizerRecord;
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

public class YouCaiActivity extends BaseLocationActivity {
	String cunZhuang = null;

	@Override
	public void copyjiCL(View view) {
		// Only a positive suggested yield is copied into the target; zero or less shows a hint dialog
		// instead.
		double suggestedYield = getTargetValue();
		if (suggestedYield > 0) {
			targetInput.setText("" + suggestedYield);
		} else {
			DialogUtils.showDialogByResIds(YouCaiActivity.this, R.string.app_name, R.string.jianyichanlian_weizhi);
		}
	}

	@Override
	protected void refreshDisplay() {
		// The area factor is fixed at 1, so each scaled amount below equals the unscaled one.
		baseValue = 1d;
		// An empty field becomes "0.0" and grouping commas are stripped before parsing, so "1,200"
		// parses as 1200; validateInputs then decides whether to stop.
		nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText().toString();

		nxValue = parseInput(nxText.replace(",", ""));
		pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText().toString();

		pxValue = parseInput(pxText.replace(",", ""));
		kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText().toString();

		kxValue = parseInput(kxText.replace(",", ""));
		targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput.getText().toString();
		targetValue = parseInput(targetText.replace(",", ""));
		// nf2 gives one decimal for fertiliser amounts and nf gives two for totals; both group
		// digits in US style, so nf2 turns 1234.56 into "1,234.6".
		NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
		nf2.setMaximumFractionDigits(1);

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		if (!validateInputs()) {
			return;
		}
		// The doubles are joined as Java prints them, e.g. "80.0,15.0,120.0,200.0" after
		// "formulaserver/yc/".
		String url = ActivityHelper.SERVER_URL + "formulaserver/yc/" + nxValue + "," + pxValue + "," + kxValue + "," + targetValue;
		String requestUrl = url + WeatherCodeMapper.getWeatherCodeConfig("yc");
		// caiBingUrl keeps an unfilled %.2f format slot and travels in the bundle as it is.
		String caiBingUrl = url + ",14.0,11.0,15.0,%.2f,0,0.4";
		try {

			String strResult;

			// HttpUtil.get runs inside this method on the calling thread; a null reply ends the
			// method without opening the result screen.
			strResult = HttpUtil.get(requestUrl);
			if (strResult != null) {
				// 解析返回数据
				JSONObject json = new JSONObject(strResult);
				nf2.format(json.getDouble("SMB"));
				final Intent intent = new Intent();
				intent.setClass(YouCaiActivity.this, SDDZFResultActivity.class);

				Bundle bundle = new Bundle();
				// 基础数据输出
				FertilizerRecord weatherData = new FertilizerRecord();
				// 理论施肥量
				String gl1 = json.getString("j6");
				String hl1 = json.getString("j8");
				String gl;
				String hl;
				if (gl1 != null) {
					// 氮肥碳铵(尿素)
					double kgj = Double.parseDouble(gl1);
					double mjkg = baseValue * kgj;
					gl1 = nf2.format(kgj);
					gl = nf2.format(mjkg);

					// 氮肥碳铵(尿素)合量
					double kgh = Double.parseDouble(hl1);
					double mjkgh = baseValue * kgh;
					hl1 = nf2.format(kgh);
					hl = nf2.format(mjkgh);

				} else {
					gl = "0.0";
					hl = "0.0";
				}
				weatherData.setPollutant("碳铵(尿素)");
				weatherData.setConcentrationText(gl1 + "(" + hl1 + ")");
				weatherData.setEmissionText(gl + "(" + hl + ")");

				bundle.putSerializable("基肥碳铵1", weatherData);
				// A missing m6 is inserted as 0.0 and the reply is re-serialised, so both the 菜饼
				// entry and the "result" extra see the key.
				if (!json.has("m6")) {
					json.put("m6", 0.0);
					strResult = json.toString();
				}

				// Each call reads one reply key and stores a record under the given bundle key
				// with the given fertiliser name; the extra variant also takes the area factor and
				// two flags.
				putMeasurement(json, "k7", "过磷酸钙", "基肥过磷酸钙1", bundle);
				putMeasurement(json, "l8", "硫酸钾", "基肥氯化钾1", bundle);
				BaseLocationActivity.putMeasurementExtra(json, "m6", "菜饼", "配方肥基肥碳铵1", bundle, baseValue, true, false);
				putMeasurement(json, "n6", "尿素", "追肥尿素1", bundle);
				putMeasurement(json, "o8", "硫酸钾", "追肥氯化钾1", bundle);

				String city = BaseLocationActivity.buildRequestJson("油菜", targetValue);
				bundle.putString("gdmj", city);
				bundle.putDouble("mj", baseValue);

				// 施肥量总量
				double nValue = json.getDouble("n");
				double pValue = json.getDouble("p");
				double kValue = json.getDouble("k");
				// 配方范围
				double h6Range = json.getDouble("h6");
				double h7Range = json.getDouble("h7");
				double h8Range = json.getDouble("h8");
				// Totals are joined with commas and the ratio with colons, at up to two decimals
				// with trailing zeros dropped, e.g. "12.5,6,8.25" and "1:0.48:0.66".
				bundle.putString("npk", nf.format(nValue) + "," + nf.format(pValue) + "," + nf.format(kValue));
				bundle.putString("npkscale", nf.format(h6Range) + ":" + nf.format(h7Range) + ":" + nf.format(h8Range));

				bundle.putString("result", strResult);
				bundle.putString("nzw", "yc");

				bundle.putString("url", url);

				bundle.putDouble("PH", getPhValue());
				// 有机质含量
				bundle.putDouble("YJZ", getYjzValue());
				bundle.putString("CunZhuang", cmcCode);

				bundle.putString("caiBingUrl", caiBingUrl);
				intent.putExtras(bundle);
				intent.putExtra("TYPE", R.string.title_activity_you_cai);
				startActivity(intent);
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
			}
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
			BaseLocationActivity.showServerError(e);
		}
	}

	/**
	 * Unlike refreshDisplay, this method does not strip commas, and it requires all five values,
	 * including the fixed area factor, to be above zero before it sends a request. The reply's SMB
	 * value goes into spareInput at two decimals.
	 */
	public void jianyiCL(View view) {
		baseValue = 1d;
		nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText().toString();
		nxValue = parseInput(nxText);
		pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText().toString();
		pxValue = parseInput(pxText);
		kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText().toString();
		kxValue = parseInput(kxText);
		targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput.getText().toString();
		targetValue = parseInput(targetText);

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		if (baseValue > 0 && nxValue > 0 && pxValue > 0 && kxValue > 0 && targetValue > 0) {
			String url = ActivityHelper.SERVER_URL + "formulaserver/yc/" + nxValue + "," + pxValue + "," + kxValue + "," + targetValue;
			String requestUrl = url + WeatherCodeMapper.getWeatherCodeConfig("yc");

			try {

				String strResult;
				strResult = HttpUtil.get(requestUrl);
				if (strResult != null) {
					JSONObject json = new JSONObject(strResult);
					String SY = nf.format(json.getDouble("SMB"));
					spareInput.setText(SY);
				}
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
				BaseLocationActivity.showServerError(e);
			}
		} else {
			Toast.makeText(getApplicationContext(), "请先填写好运行条件", Toast.LENGTH_LONG).show();
		}
	}

	public void locationGetParam(View view) {
		loadingDialog = ActivityHelper.createProgressDialog(this, "正在获取参数......");
		loadingDialog.show();
		if(locationClient==null){
			return;
		}
		// 若已开启，则关闭
		if (locationClient.isStarted()) {
			locationClient.stop();
		} else {
			// 未开启，则开启并请求定位
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// Commas are removed so the value parses later in the range checks of sfjisuan.
			String tb = data.getExtras().getString("jycl").replace(",", "");
			targetInput.setText(tb);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_you_cai);
		resultView = (TextView) findViewById(R.id.dwdz);
		nxInput = (EditText) findViewById(R.id.jjdText);
		// The phone input type brings up a numeric-style keypad for these fields.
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
		// 定位
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("田间道施肥助手");
		locationClient.setLocOption(option);
		// 定位监听
		locationClient.registerLocationListener(createLocationListener("yc"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is only cleared when it was running; a stopped client keeps its reference.
		if(locationClient!=null){
			if(locationClient.isStarted()){
				locationClient.stop();
				locationClient=null;
			}
		}
	}

	public void placeGetParam(View view) {
		openPlacePicker("yc");
	}
	/**
	 * The target yield must pass the 80–280 check before anything else; a target of 300, for
	 * instance, stops here with a dialog naming the field and both bounds.
	 */
	public void sfjisuan(View view) {
        if (!isWithinRange(80D, 280D, targetInput)) {
            // 提示不合理
            DialogUtils.showDialogByResIdAndText(YouCaiActivity.this, R.string.app_name,
                String.format(getString(R.string.alert_out_of_range_format), 80D, 280D, getString(R.string.mbcl)));
            return;
        }
        // A failed tolerance check returns without calculating; any message to the user comes from
        // checkTargetWithinTolerance.
        if (!checkTargetWithinTolerance()) {
            return;
        }
        // 计算施肥方案
        refreshDisplay();
    }
}
