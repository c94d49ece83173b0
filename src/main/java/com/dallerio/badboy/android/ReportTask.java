package com.dallerio.badboy.android;

import android.os.AsyncTask;

import app.weather.support.HttpUtils;
import app.weather.support.WeatherCodeMapper;

/**
 * Sends a weather report off the main thread.
 */
class ReportTask extends AsyncTask<Void, Void, Void> {

    final String text;
    final double value;
    final String label;

    ReportTask(String text, double value, String label) {
        this.text = text;
        this.value = value;
        this.label = label;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String code = WeatherCodeMapper.getWeatherCodeName(this.text);
        // Coordinates are read from BaseLocationActivity when the task runs, not when it is constructed.
        HttpUtils.uploadWeatherReport(BaseLocationActivity.longitude, BaseLocationActivity.latitude, this.value, code, this.label);
        return null;
    }

}
