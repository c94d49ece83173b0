/*
 * Collects four soil and yield inputs for the "ym" crop, asks the server for a fertilizer formula
 * and opens SDDZFResultActivity with the parsed answer. sfjisuan is the main entry: it checks the
 * target yield against 300–650 and the base class's tolerance test, then refreshDisplay reads the
 * fields, builds a comma-joined request path, GETs it and packs the JSON values into a Bundle.
 * jianyiCL sends the same request but only writes the "SMB" value into spareInput. Location
 * lookups go through locationClient, built in onCreate with a base-class listener keyed "ym" and
 * stopped in onDestroy.
 */
package com.dallerio.badboy.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.weather.support.DialogUtils;
import app.weather.support.HttpUtil;
import app.weather.support.WeatherCodeMapper;
import app.weather.support.FertilizerRecord;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallerio.badboy.android.BaseLocationActivity;
import com.dallerio.badboy.android.R;
import com.dallerio.badboy.android.SDDZFResultActivity;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class YuMiActivity extends BaseLocationActivity {
   String village = null;


    /**
     * Takes the target value from the base class and copies it into targetInput only when it is
     * positive, so 480.0 becomes the text "480.0". Zero or a negative value leaves the field alone
     * and shows a dialog from string resources instead.
     */
    @Override
    public void copyjiCL(View view) {
      double scl = getTargetValue();
        if (scl > 0) {
            targetInput.setText(scl + "");
        } else {
            DialogUtils.showDialogByResIds(YuMiActivity.this,
                    R.string.app_name, R.string.jianyichanlian_weizhi);
        }
    }

    /**
     * Reached from sfjisuan only after the range and tolerance checks pass. baseValue is forced to
     * 1.0, so every per-unit amount built below equals its plain amount.
     */
    @Override
    protected void refreshDisplay() {
        baseValue = 1.0;
        // A blank field is read as "0.0" and any other non-numeric text as -1, which
        // validateInputs rejects.
        nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText()
                .toString();
        nxValue = parseInput(nxText);
        pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText()
                .toString();
        pxValue = parseInput(pxText);

        kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText()
                .toString();
        kxValue = parseInput(kxText);

        targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput
                .getText().toString();
        targetValue = parseInput(targetText);

        // nf rounds to one decimal and nf2 to two. Both use a decimal point whatever the device's
        // locale, so the result screen can parse their text.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(1);
        NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.US);
        nf2.setMaximumFractionDigits(2);

        // When validateInputs fails, the method stops here and no request is sent.
        if (!validateInputs()) {
            return;
        }

        // The four values are joined by commas in field order; with 80.0, 20.0, 100.0 and 500.0
        // the path ends "formulaserver/ym/80.0,20.0,100.0,500.0". The doubles print with their
        // ".0".
        String serverStr = ActivityHelper.SERVER_URL + "formulaserver/ym/"
                + nxValue + "," + pxValue + "," + kxValue + ","
                + targetValue;

        // serverStr is kept without the config suffix because that shorter form is what the result
        // screen receives as "url".
        String requestUrl = serverStr
                + WeatherCodeMapper.getWeatherCodeConfig("ym");

        try {
            String result = HttpUtil.get(requestUrl);
            if (result != null) {
                JSONObject object = new JSONObject(result);
                // getDouble throws JSONException when "SMB" is missing or not numeric; that jumps
                // to the second catch, so no result screen opens.
                double smbVal = object.getDouble("SMB");
                nf.format(smbVal);
                Intent intent = new Intent();
                intent.setClass(this, SDDZFResultActivity.class);
                Bundle bundle = new Bundle();
                FertilizerRecord data = new FertilizerRecord();

                String j6 = object.getString("j6");
                String j8 = object.getString("j8");

                String byMuJ6 = "0.0";
                String byMuJ8 = "0.0";
                // Each value is rounded to one decimal, so "25.37" becomes "25.4". With baseValue
                // at 1.0, byMuJ6 and byMuJ8 get the same text.
                if (j6 != null) {
                    double j6Value = Double.parseDouble(j6);
                    j6 = nf.format(j6Value);
                    byMuJ6 = nf.format(j6Value * baseValue);

                    double j8Value = Double.parseDouble(j8);
                    j8 = nf.format(j8Value);
                    byMuJ8 = nf.format(j8Value * baseValue);
                }

                data.setPollutant("碳铵(尿素)");
                data.setConcentrationText(j6 + "(" + j8 + ")");
                data.setEmissionText(byMuJ6 + "(" + byMuJ8 + ")");

                bundle.putSerializable("基肥碳铵1", data);

                // The first fertilizer entry is built inline above. These three entries pass a
                // response key, a label and a bundle key to the base class helper instead.
                putMeasurement(object, "k7", "过磷酸钙", "基肥过磷酸钙1", bundle);
                putMeasurement(object, "l8", "氯化钾", "基肥氯化钾1", bundle);
                putMeasurement(object, "m6", "尿素", "追肥尿素1", bundle);

                String deHuaFeiShuLiang = buildRequestJson("玉米", targetValue);

                bundle.putString("gdmj", deHuaFeiShuLiang);
                double phValue= getPhValue();
                bundle.putDouble("PH", phValue);
                double yjzValue = getYjzValue();
                bundle.putDouble("YJZ", yjzValue);
                bundle.putDouble("mj", baseValue);
                // Each getDouble throws JSONException if its key is absent, and that abandons the
                // whole result screen.
                double n = object.getDouble("n");
                double p = object.getDouble("p");
                double k = object.getDouble("k");

                // NumberFormat drops trailing zeros, so n=12.5, p=6 and k=8.25 give "12.5,6,8.25".
                bundle.putString("npk", nf2.format(n)+","+nf2.format(p)+","+nf2.format(k));

                double h6 = object.getDouble("h6");
                double h7 = object.getDouble("h7");
                double h8 = object.getDouble("h8");
                // The same two-decimal format is joined with colons, so h6=1, h7=0.5 and h8=0.75
                // give "1:0.5:0.75".
                bundle.putString("npkscale", nf2.format(h6)+":"+nf2.format(h7)+":"+nf2.format(h8));

                // The raw response text goes along too, so the result screen can read fields that
                // are not unpacked here.
                bundle.putString("result", result);
                bundle.putString("nzw", "ym");
                bundle.putString("CunZhuang", cmcCode);
                bundle.putString("url", serverStr);
                intent.putExtras(bundle);
                intent.putExtra("TYPE", R.string.title_activity_yu_mi);
                startActivity(intent);
                overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            }

        } catch (IOException e) {
            // An IOException from HttpUtil.get gets a network toast. A JSONException from parsing
            // or a missing key goes to the base class's showServerError.
            Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.",
                    Toast.LENGTH_LONG).show();
        }catch(JSONException e){
                BaseLocationActivity.showServerError(e);
        }
    }

    /**
     * Fetches only the suggested value from the same endpoint and writes it into spareInput
     * without opening any screen.
     */
    public void jianyiCL(View view) {
        baseValue = 1.0;

        nxText = "".equals(nxInput.getText().toString()) ? "0.0" : nxInput.getText()
                .toString();
        nxValue = parseInput(nxText);
        pxText = "".equals(pxInput.getText().toString()) ? "0.0" : pxInput.getText()
                .toString();
        pxValue = parseInput(pxText);

        kxText = "".equals(kxInput.getText().toString()) ? "0.0" : kxInput.getText()
                .toString();
        kxValue = parseInput(kxText);

        targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput
                .getText().toString();
        targetValue = parseInput(targetText);

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(2);

        // baseValue was just set to 1.0, so the check rests on the four fields. A blank field
        // reads as 0.0 and fails it.
        if (!(baseValue > 0 && nxValue > 0 && pxValue > 0
                && kxValue > 0 && targetValue > 0)) {
            Toast.makeText(getApplicationContext(), "请先填写好运行条件",
                    Toast.LENGTH_LONG).show();
            return;
        }

        String serverStr = ActivityHelper.SERVER_URL + "formulaserver/ym/"
                + nxValue + "," + pxValue + "," + kxValue + ","
                + targetValue + WeatherCodeMapper.getWeatherCodeConfig("ym");

        try {
            String result = HttpUtil.get(serverStr);
            if (result != null) {
                JSONObject object = new JSONObject(result);
                double smbValue = object.getDouble("SMB");
                // Two decimals with US symbols, so 512.3456 is shown as "512.35".
                String smb = nf.format(
                        smbValue);

                spareInput.setText(smb);

            }

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "服务器异常，请检查网络是否正常.",
                    Toast.LENGTH_LONG).show();
        }catch(JSONException e){
            BaseLocationActivity.showServerError(e);
        }
    }

    /**
     * A target of 700 fails the 300–650 check, and the dialog text is built from the range bounds
     * and the target field's label. Only a value inside the range moves on to the tolerance check
     * and then the request.
     */
    public void sfjisuan(View view) {
        if (!isWithinRange(300.0, 650.0, targetInput)) {
            DialogUtils.showDialogByResIdAndText(YuMiActivity.this,
                    R.string.app_name, String.format(
                            getString(R.string.alert_out_of_range_format),
                            300.0, 650.0, getString(R.string.mbcl)));
            return;
        }
        if (!checkTargetWithinTolerance()) {
            return;
        }
        refreshDisplay();
    }

    /**
     * Opens the base class's place picker for the "ym" crop code.
     */
    public void placeGetParam(View view) {
        openPlacePicker("ym");
    }

    /**
     * Acts as a toggle. When the client is running, the press stops it and no new fix is asked
     * for. Otherwise it starts the client and requests one fix.
     */
    public void locationGetParam(View view) {
        loadingDialog = ActivityHelper.createProgressDialog(YuMiActivity.this,
                "正在获取参数......");
        loadingDialog.show();
        if (locationClient == null)
            return;
        if (locationClient.isStarted()) {
            locationClient.stop();
        } else {
            locationClient.start();
            locationClient.requestLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any successful result that carries data is read for
        // "jycl".
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            String jycl = bundle.getString("jycl");
            // Commas are stripped so a grouped value such as "1,200" becomes "1200", which
            // parses later.
            jycl = jycl.replace(",", "");
            targetInput.setText(jycl);

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yu_mi);

        // Every field the base class reads must be bound here before any button handler runs.
        resultView = (TextView) findViewById(R.id.dwdz);
        nxInput = (EditText) findViewById(R.id.jjdText);
        // The phone input class gives a digit keypad without switching to a full keyboard.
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

        // GPS is enabled and coordinates are requested in the bd09ll system before the listener is
        // attached.
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setPriority(2);
        option.setProdName("田间道施肥助手");
        locationClient.setLocOption(option);

        // The listener comes from the base class with the "ym" crop code, and it fills the form
        // when a fix arrives.
        locationClient.registerLocationListener(createLocationListener("ym"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The client is stopped and nulled only when it is running; an idle client keeps its
        // reference.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }
}
