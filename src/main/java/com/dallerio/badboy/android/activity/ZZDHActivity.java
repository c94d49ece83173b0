/*
 * Form that saves the user's contact details and target figures in the "SETTING_Infos"
 * preferences, then posts them with the chosen crops and a rectangular field extent to
 * "npkserverbyextent". The extent's two corners are filled by Baidu location fixes. xiBeiLocation
 * and dongNanLocation set locateTarget and start the client, and CornerLocationListener writes the
 * fix into the matching pair of fields, stops the client and hides the progress dialog. onCreate
 * must build codeMap and call loadSettings after setContentView, because submit and the listener
 * use the views loadSettings binds.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.weather.support.DialogUtils;
import app.weather.support.HttpUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.MySpinner;
import com.dallerio.badboy.android.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ZZDHActivity extends Activity{
	protected Dialog progressDialog;
	/**
	 * Static, so all instances share the last fix. Both values stay -1 until a location arrives.
	 */
	protected static double latitude = -1;
	protected static double longitude = -1;
	protected BDLocationListener locationListener = null; 
	protected LocationClient locationClient = null;
	private Spinner cropNameSpinner;
	private EditText dongNanLonText;
	private EditText dongNanLatText;
	private EditText xiBeiLonText;
	private EditText xiBeiLatText;
	private MySpinner nzwSpinner;
	private EditText nameText;
	private EditText passwordText;
	private EditText emailText;
	private EditText targetCropText;
	private EditText areaText;
	String[] cropItems = new String[]{ "早稻", "中稻", "晚稻", "烤烟", "红薯", "玉米", "油菜", "棉花"};
	/**
	 * 1 sends the next fix to the xiBei fields and 2 to the dongNan fields. At 0 a fix fills
	 * neither pair.
	 */
	private int locateTarget = 0;
	/**
	 * Maps each crop label in cropItems to the code the server expects. submit uses it to
	 * translate the spinner selection.
	 */
	HashMap<String,String> codeMap = new HashMap<String,String>();


	private void initLocation() {
		locationClient = new LocationClient(this); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setPriority(2);
		option.setProdName("田间道施肥助手");
		locationClient.setLocOption(option);
		
		locationClient.registerLocationListener(new CornerLocationListener());
	}
	
	
	private class CornerLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					if(locateTarget == 1){
						xiBeiLonText.setText(longitude + "");
						xiBeiLatText.setText(latitude + "");
					}else if(locateTarget == 2){
						dongNanLonText.setText(longitude + "");
						dongNanLatText.setText(latitude + "");
					}
					// The client is stopped after one fix. The buttons start it only when it is
					// stopped, so the next press asks for a fresh fix.
					locationClient.stop();
					progressDialog.hide();
				}
			
			
		}


		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
		
		
	}
	
	private void loadSettings() {
		// Each key defaults to an empty string, so on first run the fields open blank.
		SharedPreferences settings = getSharedPreferences("SETTING_Infos",
				Context.MODE_PRIVATE);
		String name = settings.getString("name", "");
		String pwd = settings.getString("pwd", "");
		String email = settings.getString("email", "");
		String mj = settings.getString("mj", "");
		String lcl = settings.getString("lcl", "");

		xiBeiLonText = (EditText) findViewById(R.id.xibeijiaoLon);
		xiBeiLatText = (EditText) findViewById(R.id.xibeijiaoLat);
		dongNanLonText = (EditText) findViewById(R.id.dongnanjiaoLon);
		dongNanLatText = (EditText) findViewById(R.id.dongnanjiaoLat);
		
		cropNameSpinner = (Spinner) findViewById(R.id.hfqy);
		
		nameText = (EditText) findViewById(R.id.name);
		nameText.setText(name);
		passwordText = (EditText) findViewById(R.id.password);
		passwordText.setText(pwd);
		emailText = (EditText) findViewById(R.id.email);
		emailText.setText(email);
		targetCropText = (EditText) findViewById(R.id.qwcl);
		targetCropText.setText(lcl);
		areaText = (EditText) findViewById(R.id.wdmj);
		areaText.setText(mj);
	}
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		codeMap.put("早稻", "zd");
 	   	codeMap.put("中稻", "zd-h");
 	   	codeMap.put("晚稻", "wd");
 	   	codeMap.put("烤烟", "ky");
 	   	codeMap.put("红薯", "hs");
 	   	codeMap.put("玉米", "ym");
 	   	codeMap.put("油菜", "yc");
 	   	codeMap.put("棉花", "mh");
		setContentView(R.layout.activity_zzdh);
		nzwSpinner = (MySpinner)findViewById(R.id.nzwchoice);
        nzwSpinner.setItems(cropItems);
		initLocation();
		// loadSettings also binds the corner fields that CornerLocationListener writes to.
		loadSettings();
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix still pending would otherwise keep this activity and its dialogs.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void submit(View view) {
		SharedPreferences settings = getSharedPreferences("SETTING_Infos",
				Context.MODE_PRIVATE);
		String name = nameText.getText().toString();
		String pwd = passwordText.getText().toString();
		String email = emailText.getText().toString();
		String mj = areaText.getText().toString();
		String lcl = targetCropText.getText().toString();
		
		// Values are saved before the checks below, so incomplete input is still stored.
		settings.edit().putString("name", name).putString("pwd", pwd)
				.putString("email", email).putString("mj", mj)
				.putString("lcl", lcl).commit();;
		
		
		String nzw = nzwSpinner.getSelectedItem().toString();
		String crop = cropNameSpinner.getSelectedItem().toString();
		Map<String, String> urlParam = new HashMap<String, String>();
		String serverStr = ActivityHelper.SERVER_URL + "npkserverbyextent";
		// Order is dongNan lon, lat, then xiBei lon, lat. Because of the separators, extent is at
		// least ",,,", so the check below looks at each of its four parts.
		String extent = dongNanLonText.getText().toString() + "," + dongNanLatText.getText().toString() + "," 
		+ xiBeiLonText.getText().toString() + "," + xiBeiLatText.getText().toString();
		// The selection text is split on commas and each trimmed label is mapped. "早稻, 玉米" becomes
		// "zd,ym," before the last character is cut.
		String[] nzws = nzw.split(",");
		StringBuilder sb = new StringBuilder();
		for(int i =0,len = nzws.length; i < len; i++){
			sb.append(codeMap.get(nzws[i].trim()) + ",");
		}
		// Removes the comma after the last code.
		sb.setLength(sb.length() - 1);
		urlParam.put("lx", sb.toString());
		urlParam.put("xm", name);
		urlParam.put("dhhm", pwd);
		urlParam.put("yxdz", email);
		urlParam.put("mbcl", lcl);
		urlParam.put("zzmj", mj);
		urlParam.put("cjmc", crop);
		urlParam.put("extent", extent);
		
		// The limit -1 keeps trailing empty parts, so an extent of "1,2,3," splits into four
		// parts, one empty, and is rejected before any post.
		if ("".equals(nzw) || "".equals(name) || "".equals(pwd) || "".equals(email) || "".equals(lcl)
				|| "".equals(mj) || "".equals(crop) || Arrays.asList(extent.split(",", -1)).contains("")) {
			Toast.makeText(getApplicationContext(), "请先填写好相关信息.", Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		try {
			// The server's reply text is shown as the dialog body as is. Only an IOException is
			// caught.
			String result = HttpUtil.post(serverStr,
					urlParam);
			DialogUtils.showDialog(ZZDHActivity.this,
					getString(R.string.app_name), result);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "请检查网络是否连接正常.", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Each press replaces progressDialog with a new one, and the listener hides whichever dialog
	 * is current when the fix arrives.
	 */
	public void xiBeiLocation(View view) {
		locateTarget = 1;
		progressDialog = ActivityHelper.createProgressDialog(ZZDHActivity.this, "正在进行西北角位置定位......");
		progressDialog.show();
		if(locationClient == null)
			return;
		if(locationClient.isStarted()){
			locationClient.stop();
		} else{
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	
	public void dongNanLocation(View view) {
		locateTarget = 2;
		progressDialog = ActivityHelper.createProgressDialog(ZZDHActivity.this, "正在进行东南角位置定位......");
		progressDialog.show();
		if(locationClient == null)
			return;
		if(locationClient.isStarted()){
			locationClient.stop();
		} else{
			locationClient.start();
			locationClient.requestLocation();
		}
	}
}
