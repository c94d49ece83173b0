/*
 * Fragment that shows forecast days four to six with the same three-column layout and view lookup
 * as the first-days fragment. onCreateView caches a weekday, icon, temperature, description and
 * wind view for each column. updateWeather maps slots 4 to 6 of WeatherData onto those views and
 * needs onCreateView to have run first. A null WeatherData leaves the weekday labels filled and
 * shows "N/A" placeholders everywhere else.
 */
package com.dallerio.badboy.android.weather;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.core.data.WeatherData;
import app.weather.support.WeekdayUtils;

import com.dallerio.badboy.android.Application;
import com.dallerio.badboy.android.R;

/**
 * 
 * 显示第四至第六天天气预报的界面
 * 
 */
public class WeatherForecastNextDays extends Fragment {
	private TextView weekText1;
	private TextView weekText2;
	private TextView weekText3;
	private ImageView weatherIcon1;
	private ImageView weatherIcon2;
	private ImageView weatherIcon3;
	private TextView temperatureText1;
	private TextView temperatureText2;
	private TextView temperatureText3;
	private TextView climateText1;
	private TextView climateText2;
	private TextView climateText3;
	private TextView windText1;
	private TextView windText2;
	private TextView windText3;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is returned rather than attached, because the fragment manager adds it
		// to the container.
		View view = inflater.inflate(R.layout.biz_plugin_weather_item,
				container, false);

		// Each sub-item has the same child ids, so the lookups below search inside one sub-item at
		// a time.
		View subitem1 = view.findViewById(R.id.subitem1);
		View subitem2 = view.findViewById(R.id.subitem2);
		View subitem3 = view.findViewById(R.id.subitem3);

		weekText1 = (TextView) subitem1.findViewById(R.id.week);
		weekText2 = (TextView) subitem2.findViewById(R.id.week);
		weekText3 = (TextView) subitem3.findViewById(R.id.week);

		weatherIcon1 = (ImageView) subitem1.findViewById(R.id.weather_img);
		weatherIcon2 = (ImageView) subitem2.findViewById(R.id.weather_img);
		weatherIcon3 = (ImageView) subitem3.findViewById(R.id.weather_img);

		temperatureText1 = (TextView) subitem1.findViewById(R.id.temperature);
		temperatureText2 = (TextView) subitem2.findViewById(R.id.temperature);
		temperatureText3 = (TextView) subitem3.findViewById(R.id.temperature);

		climateText1 = (TextView) subitem1.findViewById(R.id.climate);
		climateText2 = (TextView) subitem2.findViewById(R.id.climate);
		climateText3 = (TextView) subitem3.findViewById(R.id.climate);

		windText1 = (TextView) subitem1.findViewById(R.id.wind);
		windText2 = (TextView) subitem2.findViewById(R.id.wind);
		windText3 = (TextView) subitem3.findViewById(R.id.wind);

		return view;
	}

	/**
	 * The columns are offset by three days from today, so column one shows day offset 3 and
	 * forecast slot 4.
	 */
	public void updateWeather(WeatherData weather) {
		// The weekday labels use offsets 3, 4 and 5 with the 星期 prefix and are written whether or
		// not data is present.
		weekText1.setText(WeekdayUtils.getWeekday(3, "星期"));
		weekText2.setText(WeekdayUtils.getWeekday(4, "星期"));
		weekText3.setText(WeekdayUtils.getWeekday(5, "星期"));
		if (weather != null) {
			// Each icon comes from Application.getWeatherIcon applied to the same description text
			// shown in the matching climate field.
			weatherIcon1.setImageResource(Application.getInstance()
					.getWeatherIcon(weather.getWeather4()));
			weatherIcon2.setImageResource(Application.getInstance()
					.getWeatherIcon(weather.getWeather5()));
			weatherIcon3.setImageResource(Application.getInstance()
					.getWeatherIcon(weather.getWeather6()));

			climateText1.setText(weather.getWeather4());
			climateText2.setText(weather.getWeather5());
			climateText3.setText(weather.getWeather6());

			temperatureText1.setText(weather.getTemp4());
			temperatureText2.setText(weather.getTemp5());
			temperatureText3.setText(weather.getTemp6());

			windText1.setText(weather.getWind4());
			windText2.setText(weather.getWind5());
			windText3.setText(weather.getWind6());

		} else {
			// Without data, all three columns fall back to the na drawable and "N/A" text,
			// overwriting any earlier forecast.
			weatherIcon1.setImageResource(R.drawable.na);
			weatherIcon2.setImageResource(R.drawable.na);
			weatherIcon3.setImageResource(R.drawable.na);

			climateText1.setText("N/A");
			climateText2.setText("N/A");
			climateText3.setText("N/A");

			temperatureText1.setText("N/A");
			temperatureText2.setText("N/A");
			temperatureText3.setText("N/A");

			windText1.setText("N/A");
			windText2.setText("N/A");
			windText3.setText("N/A");
		}
	}

}
