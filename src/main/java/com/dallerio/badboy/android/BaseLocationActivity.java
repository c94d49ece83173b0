/*
 * Base activity for the nutrient screens. It finds where the user is, asks the server for soil
 * values at that point or at a place picked from a list, and fills the inputs with them. It then
 * requests a suggested yield. A Baidu fix (through createLocationListener) or onActivityResult
 * builds an npkserver URL. loadServerData fetches it synchronously and applyServerResult fills the
 * nx, px, kx, pH and yjz inputs, saves the place and shows a tip. fetchSuggestedValue then reads
 * those inputs back and puts the server's SMB value in targetInput's hint. The EditText and
 * TextView fields are never assigned here, so they must be set before any callback runs.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.weather.support.DialogUtils;
import app.weather.support.HttpUtil;
import app.weather.support.LocationDatabase;
import app.weather.support.WeatherCodeMapper;
import app.weather.support.FertilizerRecord;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import com.dallerio.badboy.android.activity.ActivityHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持自动定位的activity基类
 */
public abstract class BaseLocationActivity extends Activity {

	/**
	 * Passed to requestSingleUpdate when the Baidu fix comes back empty; onDestroy removes it
	 * along with updateListener.
	 */
	private LocationListener singleUpdateListener = new SingleLocationListener(this);
	private LocationListener updateListener;
	LocationManager locationManager;
	/**
	 * Handles a Baidu fix: it fills the shared latitude and longitude, queries npkserver under
	 * serverPath, then asks for the suggested yield.
	 */
	private class LocationCallback implements BDLocationListener {

		/**
		 * Path segment after "npkserver/" in the request URL; createLocationListener passes the
		 * query type here.
		 */
		String serverPath;


		public LocationCallback(String serverPath) {
			super();
			this.serverPath = serverPath;
		}


		/**
		 * Uses locationManager, which onCreate assigns, so fixes must arrive after onCreate.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Returns before the try block, so locationClient and loadingDialog are left as they
			// are.
			if (location == null) {
					return;
			}
			Log.e("DBG", "Location 1:\t" + location.getLocType());
			latitude = location.getLatitude();
			longitude = location.getLongitude();//构造搜索的经纬度

			Log.e("DBG", "Location 0:\t" + longitude + ", " + latitude);
			// Both coordinates below 1 count as no fix; this includes the initial -1 values. The
			// Android providers' last known locations are then used instead.
			if (latitude < 1 && longitude < 1) {
				// On API 23 and up a provider counts only if its permission is granted and it is
				// enabled; on older APIs being enabled is enough.
				boolean isGpsProviderExist = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetWorkProviderExist = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


				Location gpsLocation = null;
				Location nwLocation = null;
				if (isGpsProviderExist) {
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleUpdateListener, null);
					gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (isNetWorkProviderExist) {
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, singleUpdateListener, null);
					nwLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				long mGpsTime = 0;
				long mNwTime = 0;
				if (gpsLocation != null) {
					mGpsTime = gpsLocation.getTime();
				}
				if (nwLocation != null) {
					mNwTime = nwLocation.getTime();
				}
				// The newer fix wins. With a GPS time of 1000 and a network time of 2000, the
				// network location is used. A missing GPS fix has time 0, so any network fix is
				// taken. If both are null, the Baidu values stay.
				if (gpsLocation != null && mGpsTime > mNwTime) {
					longitude = gpsLocation.getLongitude();
					latitude = gpsLocation.getLatitude();
				} else if (nwLocation != null) {
					longitude = nwLocation.getLongitude();
					latitude = nwLocation.getLatitude();
				}
			}
				Log.e("DBG", "Location 3:\t" + longitude + ", " + latitude);
				// Longitude comes first: for serverPath "wd", longitude 112.9 and latitude 28.2
				// the URL ends in "npkserver/wd/112.9,28.2".
				String requestUrl = ActivityHelper.SERVER_URL + "npkserver/" + serverPath + "/" + longitude + "," + latitude;
				try {
					// loadServerData subscribes with no scheduler, so the inputs are filled before
					// fetchSuggestedValue reads them. HTTP failures reach its error consumer, not
					// this catch.
					loadServerData(requestUrl);
					locationClient.stop();
					fetchSuggestedValue();

				} catch (Exception e) {
					Toast.makeText(BaseLocationActivity.this.getApplicationContext(), "服务器异常，您可以手动输入氮磷钾参数", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} finally {
					// 结束
					locationClient.stop();
					loadingDialog.dismiss();
				}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			Log.e("DBG", "receivePoi:\t" + location.toString());
		}
	}

	/**
	 * ReportTask's constructor takes area before resultText, which is the reverse of this method's
	 * parameter order.
	 */
	public static void runAsyncRequest(final String crop, final String resultText, final double area) {

		new ReportTask(crop, area, resultText).execute();
	}


	/**
	 * Builds a one-object JSON string with keys NAME and MBCL. If put throws, for example on NaN
	 * or an infinite value, the string is returned without MBCL.
	 */
	public static String buildRequestJson(String name, double value) {
		JSONObject jsonUnit = new JSONObject();

		try {
			jsonUnit.put("NAME", name);
			jsonUnit.put("MBCL", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonUnit.toString();
	}

	protected BDLocationListener locationListener = null;

	/**
	 * Static, so every instance of this class shares the last fix. The starting -1 makes
	 * onReceiveLocation take its fallback path.
	 */
	protected static double latitude = -1;
	protected static double longitude = -1;

	protected double baseValue = 0;
	// 氮磷钾
	protected double nxValue = 0;
	protected double pxValue = 0;
	protected double kxValue = 0;
	// 目标预期产量
	protected double targetValue = 0;
	// PH
	private double phValue = -1;
	/**
	 * Stays -1 until a server result or validateInputs sets it.
	 */
	private double yjzValue = -1;

	/**
	 * Set by createLocationListener or openPlacePicker. fetchSuggestedValue calls equals on it, so
	 * one of those must run first.
	 */
	private String queryType;

	protected String areaText;

	protected EditText phInput;
	protected EditText yjzInput;
	protected EditText areaInput;

	protected String nxText;
	protected String pxText;
	protected String kxText;
	protected String targetText;


	/**
	 * Receives the two dialog messages from checkTargetWithinTolerance.
	 */
	protected MessageHandler messageHandler = new MessageHandler();
	protected LocationClient locationClient;
	protected  Dialog loadingDialog;

	// UI控件
	protected EditText nxInput;
	protected EditText spareInput;
	protected EditText pxInput;
	protected EditText kxInput;
	protected EditText targetInput;

	protected TextView resultView;
	protected String cmcCode;
	private HashMap<String,String> paramMap = new  HashMap<String, String>();

	/**
	 * Stores queryType as well, because fetchSuggestedValue and onActivityResult build their URLs
	 * from it.
	 */
	protected BDLocationListener createLocationListener(String queryType) {

		this.queryType = queryType;
		locationListener = new LocationCallback(queryType);
		return locationListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		 // Assigned before any listener is registered; onDestroy and LocationCallback both depend
		 // on it.
		 locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean  isGpsProviderExist = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean  isNetWorkProviderExist =!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		updateListener = new LocationUpdateListener(this);

		if (isGpsProviderExist) {
			Log.e("DBG", "Provider " + LocationManager.GPS_PROVIDER);
			// A minimum time of 0 and a minimum distance of 10 metres. The same updateListener
			// serves both providers, so a single removeUpdates in onDestroy clears both.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, updateListener);
		}
		if (isNetWorkProviderExist) {
			Log.e("DBG", "Provider " + LocationManager.NETWORK_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, updateListener);
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both listeners hold this activity, so neither may outlive it.
		locationManager.removeUpdates(updateListener);
		locationManager.removeUpdates(singleUpdateListener);
	}

	/**
	 * Uses baseValue as the volume, a read-only record and no scaling.
	 */
	protected void putMeasurement(JSONObject set, String key, String name, String itemKey, Bundle setting)
			throws JSONException {
		putMeasurementExtra(set, key, name, itemKey, setting, baseValue, false, false);
	}

	/**
	 * Reads the value under key from set, scales it when relateValue is true, and stores a
	 * FertilizerRecord under itemKey in setting. When relateValue is true the pollutant label is
	 * fixed instead of name.
	 */
	public static void putMeasurementExtra(JSONObject set, String key, String name, String itemKey, Bundle setting,
			double value, boolean editable, boolean relateValue) throws JSONException {

		NumberFormat displayFormat = NumberFormat.getNumberInstance(Locale.US);
		displayFormat.setMaximumFractionDigits(1);
		displayFormat.setMaximumFractionDigits(2);

		FertilizerRecord record = null;
		if (editable) {
			record = new FertilizerRecord("EDITABLE");
		} else {
			record = new FertilizerRecord();
		}
		String otherString = set.getString(key);//其它检测结果 如 氮 磷 钾 邻家等检测指数
		if (otherString != null) {
			double other = Double.parseDouble(otherString);
			if (relateValue) {
				// For example, a stored "100" becomes 37.92.
				other *= 0.3792;
			}
			record.setConcentrationAndVolume(other, value);
		}
		record.setPollutant(relateValue ? "尿素" : name);
		setting.putSerializable(itemKey, record);
	}

	protected void putMeasurementFlagged(JSONObject set, String key, String name, String itemKey, Bundle setting,
			boolean relateValue) throws JSONException {
		putMeasurementExtra(set, key, name, itemKey, setting, baseValue, false, relateValue);
	}

	/**
	 * Fetches urlString on the calling thread. Success goes to applyServerResult; failure is
	 * printed and passed to showServerError.
	 */
	private void loadServerData(final String urlString) {
		Observable.just(urlString).map(new Function<String, String>() {

			@Override
			public String apply(final String url) throws Throwable {
				return HttpUtil.get(urlString);
			}
		}).subscribe(new Consumer<String>() {

			@Override
			public void accept(String result) {
				applyServerResult(result);
			}
		}, new Consumer<Throwable>() {

			@Override
			public void accept(final Throwable e1) {
				e1.printStackTrace();
				showServerError(e1);
			}
		});

	}

	/**
	 * A null result does nothing. Any missing key or unparseable number aborts at that step with a
	 * toast, and inputs already set keep their new text.
	 */
	private void applyServerResult(final String result) {

		if (result != null) {
			try {
				JSONObject jobject = new JSONObject(result);
				NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
				String nx = jobject.getString("nx");
				if (nx != null) {
					double nxValue = Double.parseDouble(nx);
					// nx and kx are rounded to whole numbers and px to one decimal, e.g. "123.6"
					// becomes "124". Like every format of these screens, it uses a decimal point
					// whatever the device's locale, so the fields parse back; it may add grouping
					// separators.
					format.setMaximumFractionDigits(0);
					nx = format.format(nxValue);
				}
				nxInput.setText(nx);

				String kx = jobject.getString("kx");
				if (kx != null) {
					double kxValue = Double.parseDouble(kx);
					format.setMaximumFractionDigits(0);
					kx = format.format(kxValue);
				}
				kxInput.setText(kx);
				
				String px = jobject.getString("px");
				if (px != null) {
					double pxValue = Double.parseDouble(px);
					format.setMaximumFractionDigits(1);
					px = format.format(pxValue);
				}
				pxInput.setText(px);

				// phValue and yjzValue here shadow the fields; the setters update the fields.
				String ph = jobject.getString("ph");
				String yjz = jobject.getString("yjz");
				double phValue = -1;
				double yjzValue = -1;
				if (ph != null) {
					phValue = Double.parseDouble(ph);
					this.setPhValue(phValue);
				}
				if (yjz != null) {
					yjzValue = Double.parseDouble(yjz);
					this.setYjzValue(yjzValue);
				}
				// pH and yjz show one decimal, so "6.53" becomes "6.5".
				format.setMaximumFractionDigits(1);
				ph = format.format(phValue);
				yjz = format.format(yjzValue);

				phInput.setText(ph);
				yjzInput.setText(yjz);

				// 设置离布点最近的点的距离与布点名
				double distance = jobject.getDouble("distance");
				String dsmc = jobject.getString("dsmc");
				String xmc = jobject.getString("xmc");
				String xzm = jobject.getString("xzm");
				String cmc = jobject.getString("cmc");
				Application application = (Application) getApplication();
				// Names are stored URL-encoded, matching onActivityResult, which also saves encoded
				// names. They are saved first, so the tip below shows the place just received.
				application.savePlace(URLEncoder.encode(dsmc, "UTF-8"), URLEncoder
						.encode(xmc, "UTF-8"), URLEncoder.encode(xzm, "UTF-8"), URLEncoder.encode(cmc, "UTF-8"));
				String csm = URLDecoder.decode(application.getCityName(), "UTF-8");
				String sxm = URLDecoder.decode(application.getCountyName(), "UTF-8");
				String qum = URLDecoder.decode(application.getTownName(), "UTF-8");
				String village = URLDecoder.decode(application.getVillageName(), "UTF-8");
				String tipString = getString(R.string.data_get_location_off_format);
				// A distance strictly between 0.0001 and 2 gives a tip with the place and the
				// distance. A distance below 2 with a county name gives the place alone. Otherwise
				// the tip stays at the off-location string.
				if (distance < 2 && distance > 0.0001) {
					// The pattern skips argument 4 (distance): with csm "A", sxm "B", qum "C" and
					// village "D" it yields "A,B,C,D".
					String originLocation = String.format("%5$s,%1$s,%2$s,%3$s", sxm,
							qum, village, distance, csm);
					tipString = String.format(getString(R.string.data_get_location_format_new), LocationDatabase.getInstance(null)
													   .formatName(originLocation), distance
					);
				} else {

					if (distance < 2 && !sxm.isEmpty()) {
						String originLocation = String.format("%5$s,%1$s,%2$s,%3$s", sxm,
								qum, village, distance, csm);
						tipString = LocationDatabase.getInstance(null).formatName(originLocation);
					}
				}


				// Kept as the server sent it, not URL-encoded.
				cmcCode = jobject.getString("cmc");
				this.resultView.setText(tipString);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "服务器异常，您可以手动输入氮磷钾参数", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reads the nutrient inputs into the fields and picks a default yield by query type. If all
	 * four values are positive, it asks formulaserver for a suggestion and shows it as
	 * targetInput's hint.
	 */
	private void fetchSuggestedValue() {
		nxText = "".equals(nxInput.getText().toString()) ? "0.0" :nxInput.getText().toString();
		nxValue = parseInput(nxText);
		pxText = "".equals(pxInput.getText().toString()) ? "0.0" :pxInput.getText().toString();
		pxValue = parseInput(pxText);
		kxText = "".equals(kxInput.getText().toString()) ? "0.0" :kxInput.getText().toString();
		kxValue = parseInput(kxText);
		// targetText is updated from the input, but the yield sent to the server is the fixed
		// default chosen below.
		targetText = "".equals(targetInput.getText().toString()) ? "0.0" :targetInput.getText().toString();
		// 500 unless queryType matches one of the codes below.
		targetValue = 500;
		if (queryType.equals("wd")) {
			targetValue = 450;
		} else if (queryType.equals("ky")) {
			targetValue = 150;
		} else  if (queryType.equals("ym")) {
			targetValue = 550;
		} else  if (queryType.equals("hs")) {
			targetValue = 2800;
		} else  if (queryType.equals("yc")) {
			targetValue = 180;
		}

		double suggested = 0;
		NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
		format.setMaximumFractionDigits(0);
		// Empty inputs read as 0 and unparseable ones as -1, so either case skips the request and
		// shows the fill-in toast.
		if (nxValue > 0 && pxValue > 0 && kxValue > 0 && targetValue > 0) {
				String requestUrl = ActivityHelper.SERVER_URL + "formulaserver/" + queryType + "/" + nxValue + "," +
										pxValue + "," + kxValue + "," + targetValue + WeatherCodeMapper.getWeatherCodeConfig(queryType);
			try {
				String result = HttpUtil.get(requestUrl);
				if (result != null) {
					JSONObject jobject = new JSONObject(result);
					String smb = jobject.getString("SMB");
					if (smb != null) {
						suggested = Double.parseDouble(smb);
						// A suggestion of 1234.6 is formatted as "1,235" and then stripped to
						// "1235".
						smb = format.format(suggested).replace(",","");
						targetInput.setHint(smb);
					}
				}
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				showServerError(e);
			}
		} else {
			Toast.makeText(getApplicationContext(), "请先填写好运行条件", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Static, using the application context, so it can run without an activity; the throwable is
	 * not used.
	 */
	public static void showServerError(Throwable e1) {
		Toast.makeText(Application.getContext(), "服务器异常，结果计算出现问题. ", Toast.LENGTH_LONG).show();
	}

	/**
	 * Text that does not parse, such as "+" or "#" from the phone keypad, reads as -1, which the
	 * range and positive-value checks then reject.
	 */
	protected static double parseInput(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	protected double getTargetValue() {
		// The suggested yield that jianyiCL writes. Grouping commas are stripped first.
		// Unparseable text returns -1, which callers treat as absent.
		return parseInput(spareInput.getText().toString().replace(",",""));
	}
	/**
	 * Accepts the entered yield only if it lies within 10% of the suggestion. Otherwise it shows a
	 * two-button dialog and returns false.
	 */
	protected boolean checkTargetWithinTolerance() {
		targetText = "".equals(targetInput.getText().toString()) ? "0.0" :targetInput.getText().toString();
		targetValue = parseInput(targetText);

		double controlText = getTargetValue();
		// With no parseable suggestion the entry is compared with itself, so any non-negative
		// entry passes.
		if (controlText < 0) {
			controlText = targetValue;
		}
		// For a suggestion of 500 the bounds are 450 and 550; an entry of 600 opens the dialog.
		double lower = controlText * 0.9;
		double upper = controlText * 1.1;
		if (targetValue < lower || targetValue > upper) {

			// The first button sends message 1, which only refreshes. The second sends message 2,
			// which copies and then refreshes.
			Message greenMessage = new Message();
			greenMessage.what = 1;
			greenMessage.setTarget(messageHandler);

			Message yellowMessage = new Message();
			yellowMessage.what = 2;
			yellowMessage.setTarget(messageHandler);

			String mText = String.format(getString(R.string.ten_percent_jianyichanlian), lower, upper);
			DialogUtils.showDialogWithButtons(this, getString(R.string.app_name), mText,
					R.string.shiyong_mubiaochanlian, greenMessage,R.string.shiyong_jianyichanlian, yellowMessage);

			return false;
		}
		return true;
	}

	/**
	 * Bounds are inclusive. With min 3 and max 11, "11" passes, while "11.1" and "" fail.
	 */
	protected boolean isWithinRange(double min, double max, EditText textView) {
		String str = textView.getEditableText().toString();
		try {
			double value = Double.parseDouble(str);
			if (value < min || value > max) {
				return false;
			}
			return true;
		} catch (NumberFormatException e) {

		}
		return false;
	}

	protected void setPhValue(double phValue) {

		this.phValue = phValue;
	}

	protected void setYjzValue(double value) {
		yjzValue = value;

	}

	protected double getPhValue() {
		return phValue;
	}

	protected double getYjzValue() {
		return yjzValue;
	}

	/**
	 * Records queryType for the URL that onActivityResult builds, then starts the picker with
	 * request code 1.
	 */
	protected void openPlacePicker(String queryType) {
		this.queryType = queryType;
		Intent intent = new Intent();
		intent.setClass(BaseLocationActivity.this, QueryPlaceActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any request code is accepted; only result code 200 with a non-null intent is acted on.
		if (resultCode == 200 && intent != null) {
			Bundle data = intent.getExtras();
			// 获得选择的市，县，乡
			String csm;
			String xzm;
			String sxm;
			String qum;
			String cmc;
			try {
				// The province is a fixed name. All parts are URL-encoded, in the form savePlace
				// also receives from applyServerResult.
				qum = URLEncoder.encode("湖南省", "UTF-8");
				csm = URLEncoder.encode(data.getString("csm"), "UTF-8");
				sxm = URLEncoder.encode(data.getString("sxm"), "UTF-8");
				xzm = URLEncoder.encode(data.getString("xzm"), "UTF-8");
				cmc = URLEncoder.encode(data.getString("cmc"), "UTF-8");
				String requestUrl = "http://server.example:8080/api/npkserver/" + queryType + "/" + qum + "," +
										csm + "," + sxm + "," + xzm + "," + cmc;

				Application application = (Application)getApplication();
				// The place is saved before loading, and loading finishes synchronously before
				// fetchSuggestedValue reads the filled inputs.
				application.savePlace(csm, sxm, xzm, cmc);
				loadServerData(requestUrl);
				fetchSuggestedValue();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * MessageHandler calls this with a null view, so implementations must not rely on v.
	 */
	protected abstract void copyjiCL(View v);
	protected abstract void refreshDisplay();

	protected class MessageHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				// No break: message 2 runs copyjiCL and then falls through to refreshDisplay.
				case 2:
					copyjiCL(null);
				case 1:
					refreshDisplay();
				default:
					break;
			}
		}
	}

	/**
	 * nxValue, pxValue and kxValue are not re-read here; they hold whatever the last
	 * fetchSuggestedValue parsed. The first range that fails shows its dialog and ends the check.
	 */
	protected boolean validateInputs() {
		// Empty inputs become 0.0 and unparseable ones -1, which then fail the pH and yjz lower
		// bounds.
		yjzValue = parseInput("".equals(yjzInput.getText().toString()) ? "0.0" :yjzInput.getText().toString());
		phValue = parseInput("".equals(phInput.getText().toString()) ? "0.0" :phInput.getText().toString());

		boolean pass = true;
		// Inclusive ranges: pH 3 to 11, nx 30 to 300, px 5 to 80, kx 20 to 300, yjz 5 to 99.
		if (isOutOfRange(phValue, 11 , 3, R.string.value_label_ph)) {
			return false;
		};

		if (isOutOfRange(nxValue, 300 , 30,R.string.value_label_jianjiedan)) {
			return false;
		};

		if (isOutOfRange(pxValue, 80 , 5, R.string.value_label_youxiaolin)) {
			return false;
		};
		if (isOutOfRange(kxValue, 300 , 20, R.string.value_label_suxiaojia)) {
			return false;
		};
		if (isOutOfRange(yjzValue, 99 , 5, R.string.value_label_youjizhi)) {
			return false;
		};
		// A negative baseValue or targetValue still fails here after the range checks pass.
		if ( baseValue < 0 ||  nxValue < 0 || pxValue < 0 || kxValue < 0 || targetValue < 0) {
			DialogUtils.showDialogByResIds(this, R.string.app_name,
					R.string.value_range_error);
			pass =  false;
		}

		return pass;
	}

	/**
	 * The maximum comes before the minimum in the parameters. The dialog prints min, max and the
	 * label, in that order.
	 */
	private boolean isOutOfRange(double value, double max, double min,int messageResId) {
		if (value > max || value < min) {

			DialogUtils.showDialogByResIdAndText(this, R.string.app_name,
					String.format(getString(R.string.alert_out_of_range_format), min, max, getString(messageResId)));

			return true;
		}

		return false;
	}


}
