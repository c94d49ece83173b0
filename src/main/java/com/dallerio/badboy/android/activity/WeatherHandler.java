/*
 * Handles messages on the looper of the thread that builds it and forwards each case to the
 * WeatherActivity it holds. Case 3 reads the weather data from the activity's app, not from the
 * message. Cases 3 and 4 both redraw the weather and then the AQI view, in that order.
 */
package com.dallerio.badboy.android.activity;

import android.os.Handler;
import android.os.Message;

import app.main.core.data.WeatherData;

/**
 * Dispatches on msg.what. 0 carries the city id to fetch, 3 shows the stored weather data, and 4 shows
 * weather with null.
 */
class WeatherHandler extends Handler {
    final WeatherActivity activity;
    WeatherHandler(WeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any what other than 0, 3 or 4 is ignored.
        switch(msg.what) {
            case 0:
                // msg.obj must be a String or null. A null id skips the sync.
                String cityId = (String) msg.obj;
                if (cityId != null) {
                    this.activity.syncWeather(cityId);
                }
                break;
            case 3:
                WeatherData weatherData = this.activity.app.getWeatherData();
                this.activity.showWeather(weatherData);
                this.activity.showAqiView();
                break;
            case 4:
                this.activity.showWeather(null);
                this.activity.showAqiView();
                break;
        }
    }
}
