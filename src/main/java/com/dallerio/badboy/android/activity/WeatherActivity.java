/*
 * Shows one city's weather. onCreate reads the city id, name, temperature, publish time and wind
 * text from the launching intent. initData gets the Application singleton. initViews binds the
 * header views, builds a two-page ViewPager of forecast fragments with a circle indicator, and
 * posts a what-0 message carrying the city id to the WeatherHandler. showWeather fills the header
 * and both fragments from a WeatherData, or shows placeholders when it is null, and syncWeather
 * starts a WeatherFetchTask that is given the same handler. The view fields are null until
 * initViews runs, so showWeather needs onCreate to have finished.
 */
package com.dallerio.badboy.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.exam.adapter.ExamSummaryAdapter;
import app.main.core.data.WeatherData;
import app.weather.support.WeatherFetchTask;
import app.weather.support.WeekdayUtils;

import com.dallerio.badboy.android.Application;
import com.dallerio.badboy.android.R;
import com.dallerio.badboy.android.indicator.CirclePageIndicator;
import com.dallerio.badboy.android.weather.WeatherForecastFirstDays;
import com.dallerio.badboy.android.weather.WeatherForecastNextDays;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气预报
 */
public class WeatherActivity extends FragmentActivity {
	// 天气页面
	private ViewPager viewPager;

	// 页面适配器
	private ExamSummaryAdapter pagerAdapter;

	// 页面
	private List<Fragment> pages;

	// 今日星期
	private TextView weekView;
	// 城市
	private TextView cityView;
	// 发布时间
	private TextView timeView;
	// 气温
	private TextView temperatureView;
	// 天气
	private TextView climateView;
	// 风力等级
	private TextView windView;
	private ImageView weatherImg;

	// 空气质量布局
	private View aqiRootView;
	// 分享按钮
	private View weatherShareView;
	// 空气质量图片
	private ImageView pm25Img;

	private long startTime;

	private String windForce = null;

	private String cityId;
	private String cityName;
	private String tileTemperature;
	private String publishTime;
	
	// 空气质量格式化参数
	private String aqiFormat = "今日%s天气：%s，温度：%s；空气质量指数(AQI)：%s，PM2.5 浓度值：%s μg/m3。";
	// 湿度格式化描述
	private String humidityFormat = "今日%s天气：%s，温度：%s，湿度：%s，风向：%s。";
    Application app;
    
    /**
     * Built when the activity object is constructed, with a reference to this activity; initViews
     * posts to it and syncWeather hands it to the fetch task.
     */
    private Handler handler = new WeatherHandler(this);
    
    /**
     * 显示天气
     * 
     * @param weatherData
     *            天气数据
     * */
    final void showWeather(WeatherData weatherData) {
    	// Offset 0 asks WeekdayUtils for today's weekday, prefixed with the given word.
    	weekView.setText("今天 " + WeekdayUtils.getWeekday(0, "星期"));
		// After initViews, pages holds the two fragments in the order added there, so the casts at
		// index 0 and 1 match that order; the fragments are updated even when weatherData is null.
		if (pages.size() > 0) {
			WeatherForecastFirstDays first = (WeatherForecastFirstDays) pagerAdapter.getItem(0);
			first.updateWeather(weatherData);
			
			WeatherForecastNextDays next = (WeatherForecastNextDays) pagerAdapter.getItem(1);
			next.updateWeather(weatherData);
		}
		
    	if (weatherData != null) { // 刷新 UI
			// 刷新城市
    		cityView.setText(cityName);
			// 刷新气温

			if (!TextUtils.isEmpty(tileTemperature)) {
				temperatureView.setText(tileTemperature + "℃");
			} else {
				temperatureView.setText(weatherData.getTemp0());
			}
			
			// 刷新天气描述
			String weatherName = weatherData.getWeather0();
			climateView.setText(weatherName);
			// 刷新天气图片
			weatherImg.setImageResource(getWeatherIcon(weatherName));
			// 刷新风向
			windView.setText(windForce);
			// 刷新发布时间
			timeView.setText("今天" + publishTime + "发布");
		} else {
			// 刷新城市
			cityView.setText(cityName);
			// 刷新发布时间
			timeView.setText("未同步");
			// 刷新气温
			temperatureView.setText("N/A");
			// 刷新天气描述
			climateView.setText("N/A");
			// 刷新风向
			windView.setText("N/A");
			// 刷新天气图片
			weatherImg.setImageResource(R.drawable.na);
		}
    }
    
    /**
     * Reduces a compound description to one key for the icon map. For "晴转多云" the text before 转
     * gives "晴". For "小雨到中雨转阴" the part before 转 is "小雨到中雨", and the part after 到 gives "中雨". Text
     * without 转 is looked up whole, and any key missing from the map falls back to the clear-sky
     * icon.
     */
    private int getWeatherIcon(String weatherName) {
        String name = weatherName;
        if (name.contains("转")) {
            name = name.split("转")[0];
            if (name.contains("到")) {
                name = name.split("到")[1];
            }
        }
        if (app.getWeatherIconMap().containsKey(name)) {
            return app.getWeatherIconMap().get(name);
        }else {
			return R.drawable.biz_plugin_weather_qing;
		}
    }
    
    /**
     * 同步天气
     * */
    final void syncWeather(String city) {
        // city is used only for this null check; the fetch task is built with the cityId field
        // read from the intent.
        if (city == null) {
            return;
        }
        timeView.setText("同步中...");
        new WeatherFetchTask(handler, cityId).execute();
        
    }
    
    private void initData() {
    	// 开始初始时间
    	startTime = System.currentTimeMillis();
    	app =Application.getInstance();

    }
    
    /**
     * 初始化视图
     * */
    private void initViews() {
		// 初始化当前城市视图
		cityView = (TextView) findViewById(R.id.city);
		// 初始化当前天气发布时间
		timeView = (TextView) findViewById(R.id.time);
		timeView.setText("未发布");
		// 初始化今日星期视图
		weekView = (TextView) findViewById(R.id.week_today);
		// 初始化空气质量布局
		aqiRootView = findViewById(R.id.aqi_root_view);
		aqiRootView.setVisibility(View.INVISIBLE);
		// 初始化分享按钮
		weatherShareView = findViewById(R.id.weather_share_view);
		// 初始化空气质量图片
		pm25Img = (ImageView) findViewById(R.id.pm2_5_img);
		// 初始化气温视图
		temperatureView = (TextView) findViewById(R.id.temperature);
		// 初始化天气描述
		climateView = (TextView) findViewById(R.id.climate);
		// 初始化风向
		windView = (TextView) findViewById(R.id.wind);
		// 初始化天气图片
		weatherImg = (ImageView) findViewById(R.id.weather_img);
		
		pages = new ArrayList<Fragment>();
		pages.add(new WeatherForecastFirstDays());
		pages.add(new WeatherForecastNextDays());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ExamSummaryAdapter(this.getSupportFragmentManager(), pages);
		this.viewPager.setAdapter(pagerAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
    	// sendMessage queues the message on the handler's looper instead of handling it inline; it
    	// carries what 0 and the intent's city id.
    	Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = cityId;
        handler.sendMessage(message);
	}

    /**
	 * 显示空气质量
	 */
	final void showAqiView() {
		// 显示空气质量布局
		aqiRootView.setVisibility(View.VISIBLE);
		pm25Img.setImageResource(R.drawable.biz_plugin_weather_0_50);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, since every findViewById there reads this
        // layout.
        setContentView(R.layout.activity_weather);
        Bundle bundle = getIntent().getExtras();
        // The extras read are "cityid", "cityName", "wd", "time" and "fl"; a missing key leaves
        // its field null, and showWeather prints the field as it stands.
        cityId = bundle.getString("cityid");
        cityName = bundle.getString("cityName");
        tileTemperature = bundle.getString("wd");
        publishTime = bundle.getString("time");
        windForce = bundle.getString("fl");    
        initData();
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
