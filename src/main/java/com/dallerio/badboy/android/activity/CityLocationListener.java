/*
 * Turns a location fix into a weather request for the activity. A fix with type 161 and a city
 * name has its last 市, 县 or 区 suffix removed, and the name is looked up in the city table to get a
 * code. That code, the "observe" type, a minute-precision timestamp and an app id are joined and
 * signed with HMAC-SHA1. The activity's WeatherTask is then started on the signed URL. The
 * listener writes cityName, cityId and weatherUrl straight into the activity, so the activity
 * reads them as shared state.
 */
package com.dallerio.badboy.android.activity;

import android.database.Cursor;

import app.weather.support.CityDatabase;
import app.weather.support.HmacSha1Signer;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dallerio.badboy.android.Application;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;

class CityLocationListener implements BDLocationListener {
    final TJDMainActivity activity;
    CityLocationListener(TJDMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }
        // 定位结果
        int locType = bdLocation.getLocType();
        // Any other location type, or a missing city, ends the callback with no query and no
        // request.
        if (locType == 161) {
            // 城市名
            String city = bdLocation.getCity();
            if (city != null) {
                //特殊处理,去掉市、县、区等后缀
                this.activity.cityName = this.trimCityName(city);
                CityDatabase cityDatabase = CityDatabase.getInstance();
                final String[] type = {"observe", "index", "forecast3d"};
                // Twelve digits, year down to minute, so fixes within the same minute give the
                // same signed string.
                final String date = (new SimpleDateFormat("yyyyMMddHHmm")).format(new Date());
                // 单引号转义，防止SQL注入
                Cursor cursor = cityDatabase.rawQuery("select code from city where name = '"
                        + activity.cityName.replace("'", "''") + "'");
                // Only the first matching row is used. When no row matches, no cityId is set and
                // no request is made.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    byte[] codeBytes = cursor.getBlob(0);
                    try {
                        // The code is stored as a blob, so it is decoded as UTF-8 and then trimmed
                        // so that padding does not end up in the URL.
                        this.activity.cityId = new String(codeBytes, "utf-8");
                        this.activity.cityId = activity.cityId.trim();
                        // The string that is signed carries signAppId. Of the three types, only
                        // type[0] is ever sent.
                        String urlToSign = Application.baseUrl + this.activity.cityId + "&type=" + type[0] +
                                "&date=" + date + "&appid=" + Application.signAppId;
                        String signature = HmacSha1Signer.hmacSha1(urlToSign, Application.signKey);
                        // The URL that is sent is not the signed string: its appid is
                        // requestAppId, and the signature is appended as key.
                        this.activity.weatherUrl = Application.baseUrl + this.activity.cityId + "&type=" + type[0] + "&date=" + date + "&appid=" + Application.requestAppId + "&key=" + signature;
                        TJDMainActivity.WeatherTask task = this.activity.new WeatherTask();
                        task.execute(this.activity.weatherUrl);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The cursor is closed whether or not a row matched. CityDatabase.close leaves the
                // shared database open.
                cursor.close();
                cityDatabase.close();
            }
        }
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {

    }

    /**
     * Each pattern is anchored at the end and applied in turn, so "X区市" loses 市 and then 区 to give
     * "X", while "X市区" only loses 区 and gives "X市".
     */
    private String trimCityName(String cityName) {
        return cityName.replaceAll("市$", "").replaceAll("县$", "").replaceAll("区$", "");
    }


}
