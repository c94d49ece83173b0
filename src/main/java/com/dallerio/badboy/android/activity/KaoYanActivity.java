/*
 * Screen that reads three nutrient values and a target figure, sends them to a formula server and
 * either shows the returned SMB value or opens KaoYanPFFActivity with the full response. The input
 * fields, parsed values and location client are inherited fields that onCreate binds and each
 * button handler re-reads on every press. sfjisuan checks the target's range and tolerance before
 * calling refreshDisplay, which validates, requests and navigates. jianyiCL sends the same request
 * but only writes SMB into the spare field. The "ky" key selects the URL suffix, the location
 * listener and the place picker alike.
 */
package com.dallerio.badboy.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.weather.support.DialogUtils;
import app.weather.support.HttpUtil;
import app.weather.support.ToastUtils;
import app.weather.support.WeatherCodeMapper;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.BaseLocationActivity;
import com.dallerio.badboy.android.R;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KaoYanActivity extends BaseLocationActivity
{
    /**
     * Copies getTargetValue into the target field when it is positive; zero or below leaves the
     * field untouched and shows a dialog instead.
     */
    @Override
    public void copyjiCL(View v) 
    {
    	double suggestedYield = getTargetValue();
    	if (suggestedYield > 0) {
    		// suggestedYield + "" always prints as a double, e.g. 150.0 becomes "150.0", which
    		// refreshDisplay parses back unchanged.
    		targetInput.setText(suggestedYield + "");
    		
    	} else {
    		DialogUtils.showDialogByResIds(this, R.string.app_name, R.string.jianyichanlian_weizhi);
    	}
    }
    /**
     * Reached from sfjisuan once the target passes its range and tolerance checks.
     */
    @Override
	protected void refreshDisplay() {
    	
    	// Reset on every call; this is the value sent as "mj" and passed to runAsyncRequest.
    	baseValue = 1.0;
    	// An empty field is read as 0.0 and commas are stripped, so "1,200" parses as 1200; any
    	// other non-numeric text reads as -1, which validateInputs rejects.
    	nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText().toString();
    	nxText = nxText.replace(",", "");
    	nxValue = parseInput(nxText);
    	
    	pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText().toString();
    	pxText = pxText.replace(",", "");
    	pxValue = parseInput(pxText);
    	
    	kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText().toString();
    	kxText = kxText.replace(",", "");
    	kxValue = parseInput(kxText);
    	
    	targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput.getText().toString();
    	targetText = targetText.replace(",", "");
    	targetValue = parseInput(targetText);
    	NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
    	nf.setMaximumFractionDigits(1);
    	NumberFormat format2 = NumberFormat.getNumberInstance(Locale.US);
    	format2.setMaximumFractionDigits(2);

    	// Returning here sends no request and opens no screen.
    	if (!validateInputs()) {
    		return;
    	}
    	
	   	StringBuilder sb = new StringBuilder();
    	// With nx 10, px 5, kx 8 and target 150 the path ends in
    	// "formulaserver/ky/10.0,5.0,8.0,150.0", since doubles append with a trailing ".0".
    	sb.append(ActivityHelper.SERVER_URL).append("formulaserver/ky/").append(nxValue).append(",").append(pxValue);
    	sb.append(",");
    	sb.append(kxValue);
    	sb.append(",");
    	sb.append(targetValue);
    	String url = sb.toString();
    	// the request carries an extra suffix; the plain url is what gets passed on
    	String requestUrl = url + WeatherCodeMapper.getWeatherCodeConfig("ky");
    	try {
        	// The response comes back as a return value; a null result skips everything below
        	// without any message.
        	String result = HttpUtil.get(requestUrl);
        	if (result != null) {
        		// Called with the raw text before JSON parsing, so it still runs if parsing then
        		// fails.
        		runAsyncRequest("烤烟", result, baseValue);
            	JSONObject json = new JSONObject(result);
                // A missing SMB key throws JSONException, which reaches showServerError and no
                // screen opens.
                String smb = json.getString("SMB");
                if (smb != null) {
                	nf.format(Double.parseDouble(smb));
                	
                	Intent intent = new Intent();
                    intent.setClass(KaoYanActivity.this, KaoYanPFFActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("gdmj", buildRequestJson("烤烟", targetValue)); 
                    bundle.putDouble("PH", getPhValue());
                    bundle.putDouble("YJZ", getYjzValue());
                    bundle.putDouble("mj", baseValue);
                    bundle.putString("result", result);
                    bundle.putString("url", url);
                    bundle.putString("CunZhuang", cmcCode);
                    intent.putExtras(bundle);
                    // Carries an int resource id, not a string.
                    intent.putExtra("TYPE", R.string.title_activity_kao_yan);
                    startActivity(intent);
                    // Must follow startActivity to apply to this transition.
                    overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
                }
        	}            	
    	
    	} catch (IOException ex) {
    		ToastUtils.showLongToast(this, "服务器异常，请检查网络是否正常.");
        } catch (JSONException ex) {
        	showServerError(ex);
        } 
	}

    /**
     * Parses the fields the same way as refreshDisplay but skips validateInputs; instead every
     * value must be positive. An empty field reads as 0.0 and fails, e.g. a blank kx field gives
     * the toast below.
     */
    public void jianyiCL(View v) {
	 	baseValue = 1.0;
    	nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText().toString();
    	nxText = nxText.replace(",", "");
    	nxValue = parseInput(nxText);
    	
    	pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText().toString();
    	pxText = pxText.replace(",", "");
    	pxValue = parseInput(pxText);
    	
    	kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText().toString();
    	kxText = kxText.replace(",", "");
    	kxValue = parseInput(kxText);
    	
    	targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput.getText().toString();
    	targetText = targetText.replace(",", "");
    	targetValue = parseInput(targetText);
    	NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
    	nf.setMaximumFractionDigits(1);
    	if (baseValue > 0 && nxValue > 0 && pxValue > 0 && kxValue > 0 && targetValue > 0) {
    		StringBuilder sb = new StringBuilder();
        	sb.append(ActivityHelper.SERVER_URL).append("formulaserver/ky/").append(nxValue).append(",").append(pxValue);
        	sb.append(",");
        	sb.append(kxValue);
        	sb.append(",");
        	sb.append(targetValue);
        	// Unlike refreshDisplay, the suffix is part of the url itself here.
        	sb.append(WeatherCodeMapper.getWeatherCodeConfig("ky"));
        	String url = sb.toString();
        	try {
            	String result = HttpUtil.get(url);
            	if (result != null) {
                	JSONObject json = new JSONObject(result);
                    String smb = json.getString("SMB");
                    if (smb != null) {
                    	// At most one fraction digit, e.g. 12.345 shows as "12.3", with a
                    	// decimal point whatever the device's locale.
                    	String smbText = nf.format(Double.parseDouble(smb));
                    	spareInput.setText(smbText);                    	
                    }
                }            	
        	} catch (IOException ex) {
        		ToastUtils.showLongToast(this, "服务器异常，请检查网络是否正常.");
            } catch (JSONException ex) {
            	showServerError(ex);
            } 
    	} else {
    		ToastUtils.showLongToast(this, "请先填写好运行条件.");
    	}
    }

    /**
     * Toggles the client: a press while it runs stops it rather than asking again; otherwise it
     * starts and requests a fix that reaches the listener registered in onCreate.
     */
    public void locationGetParam(View view) {
        loadingDialog = ActivityHelper.createProgressDialog(this, "正在获取参数......");
        loadingDialog.show();
		if (locationClient == null) {
			return;
		}
        if (locationClient.isStarted()) {
        	locationClient.stop();
        } else {
        	locationClient.start();
        	locationClient.requestLocation();
        }
    }

	/**
	 * locationClient is created here, so locationGetParam only does work after onCreate has run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	        
        setContentView(R.layout.activity_kao_yan);
	        
        resultView = (TextView) findViewById(R.id.dwdz);
        nxInput = (EditText) findViewById(R.id.jjdText);
        // The phone keypad limits typing to digits and a few symbols; spareInput is not given this
        // type.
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
        option.setCoorType("bd09ll");
        
        option.setPriority(2);
        option.setProdName("田间道施肥助手");
        option.setScanSpan(10);
        option.setAddrType("all");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(createLocationListener("ky"));
	    
	}

    /**
     * Returns true without inflating anything, so no menu items appear.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Only a started client is stopped and released; one that was never started keeps its
		// reference.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
    }

	/**
	 * Uses the same "ky" key as the server suffix and the location listener.
	 */
	public void placeGetParam(View view) {
		openPlacePicker("ky");
	}
	
	public void sfjisuan(View v) {
		// Target must lie within 80 to 200, e.g. 150 passes while 250 shows a dialog naming both
		// bounds and the field label.
		if(!isWithinRange(80, 200, targetInput)){//不符合范围
	 		String ft = getString(R.string.alert_out_of_range_format);
	 		ft = String.format(ft, 80.0, 200.0, getString(R.string.mbcl));
	 		DialogUtils.showDialogByResIdAndText(this, R.string.app_name, ft);
	        return;
	 	}
	 	// Checked only after the range test passes; a false result stops without a request.
	 	if (checkTargetWithinTolerance() == false) {
	 		return;
	 	}
    	refreshDisplay();
	}
    String resultText = null;
}
