/*
 * Collects four soil and yield inputs for the "zd" crop, asks the server for a fertilizer formula
 * and opens SDDZFResultActivity with the parsed answer. sfjisuan checks the target yield against
 * 350–550 and the base class's tolerance test before refreshDisplay builds a comma-joined request
 * path, GETs it and packs five fertilizer entries and several NPK figures into a Bundle. Location
 * lookups go through locationClient, configured in onCreate with a base-class listener keyed "zd"
 * and stopped in onDestroy. onActivityResult puts the returned "jycl" text into targetInput as it
 * arrives.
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

public class ZaoDaoActivity extends BaseLocationActivity {

	String village = null;

	/**
	 * Copies a positive target value from the base class into targetInput, for example 450.0
	 * becomes "450.0". Zero or less shows a dialog instead.
	 */
	@Override
	public void copyjiCL(View view) {
        double scl = getTargetValue();
        if (scl > 0) {
            targetInput.setText(scl + "");
        } else {
            DialogUtils.showDialogByResIds(ZaoDaoActivity.this,
                    R.string.app_name, R.string.jianyichanlian_weizhi);
        }
	}

	/**
	 * Reached from sfjisuan after the range and tolerance checks. The request and result screen
	 * are built only when validateInputs passes.
	 */
	@Override
	protected void refreshDisplay() {

		baseValue = 1.0;
		// A blank field is read as "0.0" and other non-numeric text as -1, which validateInputs
		// rejects.
		nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText()
				.toString();
		nxValue = parseInput(nxText);
		pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText()
				.toString();
		pxValue = parseInput(pxText);

		kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText()
				.toString();
		kxValue = parseInput(kxText);

		targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput
				.getText().toString();
		targetValue = parseInput(targetText);

		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(1);
		NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
		nf2.setMaximumFractionDigits(2);

		if (!validateInputs()) {
			return;
		}
		// With 80.0, 20.0, 100.0 and 450.0 the path ends "formulaserver/zd/80.0,20.0,100.0,450.0".
		// This form, without the config suffix, is passed on as "url".
		String serverStr = ActivityHelper.SERVER_URL + "formulaserver/zd/"
				+ nxValue + "," + pxValue + "," + kxValue + "," + targetValue;
		String requestUrl = serverStr
                + WeatherCodeMapper.getWeatherCodeConfig("zd");

		try {
			String result = HttpUtil.get(requestUrl);
			if (result != null) {
				JSONObject object = new JSONObject(result);
				// SMB is read as a string and parsed separately. A missing key throws
				// JSONException and reaches the second catch.
				String smbResult = object.getString("SMB");
				if (smbResult != null) {
					double smbVal = Double.parseDouble(smbResult);
					nf.format(smbVal);

                    Intent intent = new Intent();
                    intent.setClass(this, SDDZFResultActivity.class);
                    Bundle bundle = new Bundle();

                    // Only this first entry goes through the flagged helper with true. The other
                    // four use putMeasurement.
                    putMeasurementFlagged(object, "danZhiFeiJiFeiTanAn", "碳铵","基肥碳铵1", bundle, true);
                    putMeasurement(object, "danZhiFeiJiFeiGuoLinSuanGai", "过磷酸钙","基肥过磷酸钙1", bundle);

                    putMeasurement(object, "danZhiFeiJiFeiLvHuaJia", "氯化钾","基肥氯化钾1", bundle);

                    putMeasurement(object, "danZhiFeiZhuiFeiNiaoSu", "尿素","追肥尿素1", bundle);

                    putMeasurement(object, "danZhiFeiZhuiFeiLvHuaJia", "氯化钾","追肥氯化钾1", bundle);

                    String deHuaFeiShuLiang = buildRequestJson("早稻", targetValue);
                    bundle.putString("gdmj", deHuaFeiShuLiang);
                    double phValue= getPhValue();
                    bundle.putDouble("PH", phValue);
                    double yjzValue = getYjzValue();
                    bundle.putDouble("YJZ", yjzValue);
                    // The area value is fixed at 1 rather than taken from baseValue.
                    bundle.putDouble("mj", 1);
                    double n = object.getDouble("n");
                    double p = object.getDouble("p");
                    double k = object.getDouble("k");

                    // Two decimals with trailing zeros dropped, so n=12.5, p=6 and k=8.25 give
                    // "12.5,6,8.25".
                    bundle.putString("npk", nf2.format(n)+","+nf2.format(p)+","+nf2.format(k));

                    double h6 = object.getDouble("h6");
                    double h7 = object.getDouble("h7");
                    double h8 = object.getDouble("h8");
                    bundle.putString("npkscale", nf2.format(h6)+":"+nf2.format(h7)+":"+nf2.format(h8));


                    bundle.putString("result", result);
                    bundle.putString("nzw", "zd");
					bundle.putString("url", serverStr);
                    bundle.putString("CunZhuang", cmcCode);
					intent.putExtras(bundle);
					intent.putExtra("TYPE", R.string.title_activity_zao_dao);
					startActivity(intent);
					// 打开特效
					this.overridePendingTransition(R.anim.enteralpha,
							R.anim.exitalpha);
				}
			}

        } catch (IOException e) {
            // A network failure shows a toast and logs the trace. A parse failure logs the trace
            // and goes to showServerError.
            Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }catch(JSONException e){
            e.printStackTrace();
            BaseLocationActivity.showServerError(e);
        }
    }

	public void sfjisuan(View view) {

        // A target of 600 is outside 350–550, so the dialog names both bounds and the field's
        // label, and no request is made.
        if (!isWithinRange(350.0, 550.0, targetInput)) {
            DialogUtils.showDialogByResIdAndText(ZaoDaoActivity.this,
                    R.string.app_name, String.format(
                            getString(R.string.alert_out_of_range_format),
                            350.0, 550.0, getString(R.string.mbcl)));
            return;
        }
        if (!checkTargetWithinTolerance()) {
            return;
        }
		refreshDisplay();

	}

	public void placeGetParam(View view) {
		// Opens the base class's place picker for the "zd" crop code.
		openPlacePicker("zd");
	}

	/**
	 * Toggle: a running client is stopped; otherwise it is started and asked for one fix.
	 */
	public void locationGetParam(View view) {
		loadingDialog = ActivityHelper.createProgressDialog(ZaoDaoActivity.this,
				"正在获取参数......");
		loadingDialog.show();
		if(locationClient == null)
			return;
		if (locationClient.isStarted()) {
			locationClient.stop();
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, and the "jycl" text is set without changes.
		if (resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			String jycl = bundle.getString("jycl");
			targetInput.setText(jycl);

		}
		
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zao_dao);

		// Every field the base class reads is bound here before any handler can run.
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

		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setPriority(2);
		option.setProdName("田间道施肥助手");
		// Besides GPS and bd09ll coordinates, this client sets a scan span of 10 and address type
		// "all".
		option.setScanSpan(10);
		option.setAddrType("all");
		locationClient.setLocOption(option);

		locationClient.registerLocationListener(createLocationListener("zd"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The client is nulled only when it was running at destroy time.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

}
