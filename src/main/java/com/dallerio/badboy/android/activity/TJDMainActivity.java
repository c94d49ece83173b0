/*
 * Shows a weather summary and two pages of crop tiles inside flipLayout; each tile opens its own
 * calculator activity with a fade transition. The page button flips pages in two halves: flipPage
 * turns the current block edge-on, then PageFlipListener posts a PageFlipRunnable, which swaps the
 * visible block, turns the new one in and updates currentPage. onCreate fills the wind lookup
 * maps, binds views, copies the city database if it is absent and starts location through
 * PreloadTask. WeatherTask writes a fetched JSON observation into the weather views, and onClick
 * forwards those values to WeatherActivity. MENU toggles a bottom popup; BACK needs two presses
 * within three seconds.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.anim.effect.Rotate3dAnimation;
import app.weather.support.HttpUtil;
import app.weather.support.ToastUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TJDMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Time of the last BACK press that showed the exit toast. It starts at 0, so the first press
	 * only ever shows the toast, because the elapsed time is far above 3000 ms.
	 */
	private long lastBackPressTime;
	private LinearLayout kaoYanLayout = null;
	private LinearLayout weatherInfoLayout;
	private TextView weatherTemp;// 当前气温显示
	private TextView weatherInfoHead;// 风向，风速，天气等信息的头部文字显示
	private TextView publishTimeView;// 当前气温的发布时间显示
	String weatherUrl;
	/**
	 * cityName must be non-null before the weather block opens WeatherActivity; cityId travels
	 * with it in the same extras.
	 */
	String cityName;
	String cityId;

	private LinearLayout zaoDaoLayout;
	private LinearLayout zhongDaoLayout;
	private LinearLayout wanDaoLayout;
	private LinearLayout hongShuLayout;
	private LinearLayout yuMiLayout;
	private LinearLayout youCaiLayout;
	private LinearLayout mianHuaLayout;

	/**
	 * flipLayout, not these blocks, is the view that rotates; the blocks only change visibility,
	 * and one of them is made visible at the end of each flip.
	 */
	private LinearLayout mainBlockFirst = null;
	private LinearLayout mainBlockSecond = null;

	Button pageButton = null;

	private FrameLayout flipLayout = null;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Log.i(logTag, "flag~~~~~~~~~~~~~~" + currentPage);

		switch (v.getId()) {
		case R.id.weatherinfo: {

			// Until cityName is set, clicks on the weather block are ignored.
			if (this.cityName == null) {
				return;
			}

			intent = new Intent(TJDMainActivity.this, WeatherActivity.class);
			Bundle param = new Bundle();
			param.putString("cityid", cityId);
			param.putString("cityName", cityName);
			param.putString("time", updateTime);
			param.putString("wd", temperature);
			// fl is the raw direction code and level joined as strings, not the names from
			// windDirectionNames; for example, code "2" and level "3" give "23".
			param.putString("fl", windDirectionCode + windLevel);
			intent.putExtras(param);
			break;
		}
		case R.id.fl_1: {
			intent = new Intent(this, ZaoDaoActivity.class);
			break;
		}
		case R.id.fl_2: {
			intent = new Intent(this, ZhongDaoActivity.class);
			break;
		}
		case R.id.fl_3: {
			intent = new Intent(this, WanDaoActivity.class);
			break;
		}
		case R.id.fl_5: {
			intent = new Intent(this, HongShuActivity.class);
			break;
		}
		case R.id.fl_6: {
			intent = new Intent(this, YuMiActivity.class);
			break;
		}
		case R.id.fl_7: {
			intent = new Intent(this, YouCaiActivity.class);
			break;
		}
		case R.id.fl_4: {
			intent = new Intent(this, KaoYanActivity.class);
			break;
		}
		case R.id.fl_8: {
			intent = new Intent(this, MianHuaActivity.class);
			break;
		}

		// The flip direction depends on the page shown: page one turns 0→90 degrees and page two
		// 360→270, while the button animates toward the other page's drawable. currentPage changes
		// only when the second half starts, so a click during the first 500 ms flips from the same
		// page again.
		case R.id.ib_page: {
			switch (currentPage) {
			case pageOne:
				flipPage(pageOne, 0.0f, 90.0f);
				startButtonAnimation(R.drawable.main_page_two);
				break;
			case pageTwo:
				flipPage(pageTwo, 360.0f, 270.0f);
				startButtonAnimation(R.drawable.main_page_one);
				break;
			default:
				break;
			}
			// Returning here skips startActivity, since intent is still null for the page button.
			return;
		}
		default:
			ToastUtils.showLongToast(this, "该作物计算正在努力更新中，敬请关注");
			return;
		}
		// Reached only by the weather and tile cases, and each of them sets intent.
		startActivity(intent);

		// 实现淡入淡出效果
		overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
	}
	
	/**
	 * First half of a flip, pivoting on the centre of flipLayout: 500 ms, accelerating, with
	 * fillAfter keeping the end pose until the second half replaces the animation. page is the
	 * page being left, and it is handed to PageFlipListener.
	 */
	private void flipPage(int page, float start, float end) {
		View targetView = flipLayout;
		float width = targetView.getWidth() / 2.0f;
		float height = targetView.getHeight() / 2.0f;
		Animation anim = new Rotate3dAnimation(start, end, width, height, 310.0f, true);
		anim.setDuration(500L);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setAnimationListener(new PageFlipListener(page));
		flipLayout.startAnimation(anim);
	}

	/**
	 * Carries the page being left from flipPage to the end of the first half; start and repeat
	 * need no action.
	 */
	private final class PageFlipListener implements Animation.AnimationListener {

		private final int page;

		private PageFlipListener(int currentPage) {
			page = currentPage;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting to flipLayout's queue runs the second half after this callback returns,
			// instead of starting a new animation on flipLayout from inside its own end callback.
			flipLayout.post(new PageFlipRunnable(page));
		}
	}

	/**
	 * Second half of a flip: hides the old block, shows the other one, starts a decelerating 500
	 * ms rotation back to face-on and records the new page.
	 */
	private final class PageFlipRunnable implements Runnable {

		private final int page;

		public PageFlipRunnable(int currentPage) {
			page = currentPage;
		}

		@Override
		public void run() {
			// Leaving page one, the rotation starts at 270 degrees, continuing the 0→90 turn from
			// the far side, and ends at 360 with the second block facing front.
			if (page == pageOne) {
				LinearLayout targetView = mainBlockSecond;
				float width = targetView.getWidth() / 2.0f;
				float height = targetView.getHeight() / 2.0f;

				// A block that has never been laid out reports zero size. Measuring it with
				// UNSPECIFIED gives its natural size, so the pivot is not the top-left corner. The
				// pivot comes from the block being shown, though the rotation runs on flipLayout.
				if (width == 0.0f || height == 0.0f) {
					targetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					width = targetView.getMeasuredWidth() / 2.0f;
					height = targetView.getMeasuredHeight() / 2.0f;
				}

				mainBlockFirst.setVisibility(View.INVISIBLE);
				targetView.setVisibility(View.VISIBLE);

				Animation anim = new Rotate3dAnimation(270.0f, 360.0f, width, height, 310.0f, false);
				anim.setDuration(500L);
				anim.setFillAfter(true);
				anim.setInterpolator(new DecelerateInterpolator());

				flipLayout.startAnimation(anim);
				currentPage = pageTwo;
			} else if (page == pageTwo) {
				LinearLayout targetView = mainBlockFirst;
				float width = targetView.getWidth() / 2.0f;
				float height = targetView.getHeight() / 2.0f;

				if (width == 0.0f || height == 0.0f) {
					targetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					width = targetView.getMeasuredWidth() / 2.0f;
					height = targetView.getMeasuredHeight() / 2.0f;
				}

				mainBlockSecond.setVisibility(View.INVISIBLE);
				targetView.setVisibility(View.VISIBLE);

				Animation anim = new Rotate3dAnimation(90.0f, 0.0f, width, height, 310.0f, false);
				anim.setDuration(500L);
				anim.setFillAfter(true);
				anim.setInterpolator(new DecelerateInterpolator());

				flipLayout.startAnimation(anim);
				currentPage = pageOne;
			}
		}
	}

	/*
	 * 初始化布局
	 */
	private void initViews() {
		// Must run after setContentView and before any click or flip, since every handler
		// dereferences these fields; the tiles and the page button all route clicks to onClick.
		weatherInfoLayout = (LinearLayout) findViewById(R.id.weatherinfo);
		zaoDaoLayout = (LinearLayout) findViewById(R.id.fl_1);
		zaoDaoLayout.setOnClickListener(this);
		zhongDaoLayout = (LinearLayout) findViewById(R.id.fl_2);
		zhongDaoLayout.setOnClickListener(this);
		wanDaoLayout = (LinearLayout) findViewById(R.id.fl_3);
		wanDaoLayout.setOnClickListener(this);
		hongShuLayout = (LinearLayout) findViewById(R.id.fl_5);
		hongShuLayout.setOnClickListener(this);
		yuMiLayout = (LinearLayout) findViewById(R.id.fl_6);
		yuMiLayout.setOnClickListener(this);
		youCaiLayout = (LinearLayout) findViewById(R.id.fl_7);
		youCaiLayout.setOnClickListener(this);
		mianHuaLayout = (LinearLayout) findViewById(R.id.fl_8);
		mianHuaLayout.setOnClickListener(this);
		kaoYanLayout = (LinearLayout) findViewById(R.id.fl_4);
		kaoYanLayout.setOnClickListener(this);

		pageButton = (Button) findViewById(R.id.ib_page);
		pageButton.setOnClickListener(this);
		weatherTemp = (TextView) findViewById(R.id.weather);
		weatherInfoHead = (TextView) findViewById(R.id.weatherinfohead);
		publishTimeView = (TextView) findViewById(R.id.publishtime);

		mainBlockFirst = (LinearLayout) findViewById(R.id.main_block_first);
		mainBlockSecond = (LinearLayout) findViewById(R.id.main_block_second);

		flipLayout = (FrameLayout) findViewById(R.id.fl_block);
	}

	/*
	 * ZZDH方法-跳转到ZZDHActivity
	 */
	public void ZZDH(View view) {
		// Opens ZZDHActivity with the default transition, unlike the tile clicks, which fade.
		Intent intent = new Intent();
		intent.setClass(TJDMainActivity.this, ZZDHActivity.class);
		startActivity(intent);
	}

	/*
	 * about方法-菜单的关于项，关闭菜单并跳转到AbountActivity
	 */
	public void about(View view) {
		// menuPopup is only created by the MENU key in onKeyDown, so this expects the popup to
		// have been opened. Clearing the flag lets the next MENU press open a fresh popup.
		menuPopup.dismiss();
		menuShowing = false;
		startActivity(new Intent(this, AbountActivity.class));
	}

	/**
	 * Static, and set in onCreate to the most recently created activity.
	 */
	public static TJDMainActivity instance;
	/**
	 * These are constant-valued finals, so they can serve as case labels in onClick's switch on
	 * currentPage.
	 */
	private final int pageOne = 0x01;
	private final int pageTwo = 0x02;

	/**
	 * True while menuPopup is showing; onKeyDown and about keep it in step with their dismiss
	 * calls.
	 */
	private boolean menuShowing = false;

	/** 主界面布局翻转的两个页码，默认显示第一页 */
	private int currentPage = pageOne;

	/*
	 * 创建翻页按钮动画
	 */
	public void startButtonAnimation(int resId) {

		// The scale animation on the button runs alongside the page flip; the listener gets the
		// drawable named for the page being flipped to.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		animation.setAnimationListener(new DrawableAnimationListener(this, resId));
		pageButton.startAnimation(animation);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, or its findViewById calls return null.
		setContentView(R.layout.activity_tjdmain);

		instance = this;
		// Wind direction codes "0" to "9" map to display names. WeatherTask looks up the l4 value
		// here, and a code outside this set prints as "null" in the header.
		windDirectionNames.put("0", "无持续风向");
		windDirectionNames.put("1", "东北风");
		windDirectionNames.put("2", "东风");
		windDirectionNames.put("3", "东南风");
		windDirectionNames.put("4", "南风");
		windDirectionNames.put("5", "西南风");
		windDirectionNames.put("6", "西风");
		windDirectionNames.put("7", "西北风");
		windDirectionNames.put("8", "北风");
		windDirectionNames.put("9", "旋转风");

		windLevelNames.put("0", "微风");
		windLevelNames.put("1", "3-4级");
		windLevelNames.put("2", "4-5级");
		windLevelNames.put("3", "5-6级");
		windLevelNames.put("4", "6-7级");
		windLevelNames.put("5", "7-8级");
		windLevelNames.put("6", "8-9级");
		windLevelNames.put("7", "9-10级");
		windLevelNames.put("8", "10-11级");
		windLevelNames.put("9", "11-12级");

		// 初始化界面
		initViews();

		// Location runs without GPS, with a scan span of 50 and the full address requested; fixes
		// go to the CityLocationListener registered below.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setProdName("田间道施肥助手");
		option.setScanSpan(50);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		// The copy runs only while the file is missing. A copy that fails is deleted, so the next
		// launch copies again.
		String path = "/data/data/com.dallerio.badboy.android/databases/weathercity.db";
		String pathdir = "/data/data/com.dallerio.badboy.android/databases/";

		File file = new File(path);
		File filedir = new File(pathdir);
		// 首次运行时将城市数据库从assets复制到应用数据库目录
		if (!file.exists()) {

			// mkdir creates only the last directory level; the app's own data directory above it
			// already exists.
			if (!filedir.exists()) {
				filedir.mkdir();
			}
			InputStream is;

			try {
				is = getBaseContext().getAssets().open("weathercity.db");
				FileOutputStream fos = new FileOutputStream(path);
				// Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends
				// the loop.
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			}
		}
		file.exists();
		// The listener is registered before PreloadTask starts the client, so the first fix has a
		// receiver.
		locationClient.registerLocationListener(new CityLocationListener(this));
		new PreloadTask().execute();
	}

	/**
	 * Starts the location client off the UI thread. It toggles: a stopped client is started and
	 * asked for a location, and a running one is stopped. A fresh client from onCreate is
	 * therefore started.
	 */
	private class PreloadTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Once onDestroy has stopped and cleared the client, the task does nothing.
			if (locationClient == null) {
				return null;
			}
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; the MENU key is handled in onKeyDown with a popup instead.
		return true;
	}

	/**
	 * Raw level value from the last observation, read from key l3 and printed with its own suffix
	 * in the header.
	 */
	private String windLevel = null;

	private Map<String, String> windDirectionNames = new HashMap<String, String>();

	private Map<String, String> windLevelNames = new HashMap<String, String>();

	/**
	 * Fetches the URL given as the first execute argument and fills the weather views in
	 * onPostExecute on the UI thread.
	 */
	class WeatherTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String result = null;
			try {
				result = HttpUtil.get(url);
			} catch (IOException e) {
				// On IOException the result stays null, so onPostExecute changes nothing.
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				try {
					// 将服务器返回的结果转换成JSON格式
					JSONObject response = new JSONObject(result);
					// Every value comes from the nested object under key l. A missing key throws
					// JSONException at that point, so fields and views written before it keep
					// their new values and the weather block is not made visible by this call.
					JSONObject observation = response.getJSONObject("l");

					windDirectionCode = observation.getString("l4");
					windLevel = observation.getString("l3");
					temperature = observation.getString("l1");
					updateTime = observation.getString("l7");
					weatherTemp.setText(cityName + "当前气温:" + temperature + "℃");
					// For example, code "2", level "3" and humidity "60" give "  东风: 3级,湿度:60%
					// >>".
					String headString = "  " + windDirectionNames.get(windDirectionCode) + ": "
							+ windLevel + "级,湿度:" + observation.getString("l2") + "%  >>";
					weatherInfoHead.setText(headString);
					publishTimeView.setText("更新时间:" + updateTime);
					// The weather block appears only after every key has been read.
					weatherInfoLayout.setVisibility(View.VISIBLE);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String updateTime;

	private String temperature;

	private String windDirectionCode;

	private String logTag = "TJDMainActivity";

	// baidu the location api
	private LocationClient locationClient = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client only if it is running; the reference is cleared only in that case.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Both fields are replaced on each MENU press that opens the popup, so every popup gets a
	 * freshly inflated view.
	 */
	private LayoutInflater inflater;
	private View menuView;

	// 定义菜单窗口
	private PopupWindow menuPopup;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 ignores the auto-repeat events of a held key. Any open menu is
		// closed first. A second press within 3000 ms finishes: presses at 10000 and 12500 ms
		// differ by 2500 and exit, while 10000 and 13500 only refresh the timestamp and toast
		// again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (menuShowing) {
				menuPopup.dismiss();
				menuShowing = false;
			}
			if (System.currentTimeMillis() - lastBackPressTime < 3000) {
				finish();
			} else {
				lastBackPressTime = System.currentTimeMillis();
				ToastUtils.showShortToast(this, "再按一次退出应用");
			}

		} else if ((keyCode == KeyEvent.KEYCODE_MENU)) { // 按下的如果是MENU键

			if (!menuShowing) {
				inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				menuView = inflater.inflate(R.layout.main_menu, null);

				menuPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 出现帧布局窗口,并将其显示出来
				menuPopup.showAtLocation((View) findViewById(R.id.tjdmain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				menuShowing = true;
			} else {
				menuPopup.dismiss();
				menuShowing = false;
			}
		}
		// Returns false for every key, so no key event is reported as consumed here.
		return false;
	}

}
