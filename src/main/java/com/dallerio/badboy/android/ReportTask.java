package com.dallerio.badboy.android;

import android.os.AsyncTask;

import app.weather.support.HttpUtils;
import app.weather.support.WeatherCodeMapper;

/**
 * Sends a calculation report off the main thread.
 */
class ReportTask extends AsyncTask<Void, Void, Void> {

    final String crop;
    final double area;
    final String resultText;

    ReportTask(String crop, double area, String resultText) {
        this.crop = crop;
        this.area = area;
        this.resultText = resultText;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String cropName = WeatherCodeMapper.getWeatherCodeName(this.crop);
        // Coordinates are read from BaseLocationActivity when the task runs, not when it is constructed.
        HttpUtils.uploadWeatherReport(BaseLocationActivity.longitude, BaseLocationActivity.latitude, this.area, cropName, this.resultText);
        return null;
    }

}
