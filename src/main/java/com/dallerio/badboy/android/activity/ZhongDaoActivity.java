/*
 * Fertiliser-calculation screen for "中稻". It reads N, P and K values, a target yield, an area, pH
 * and YJZ from EditTexts inherited from BaseLocationActivity. sfjisuan checks the target first and
 * then calls refreshDisplay. refreshDisplay asks the "zd-h" formula endpoint for a result and
 * forwards the amounts, ratios and raw JSON to SDDZFResultActivity. jianyiCL calls the same
 * endpoint but only writes SMB into spareInput. Parameters can also be filled from a location fix
 * or a place picker, both keyed "zd-h". The parsed values and baseValue are shared fields, so each
 * calculation rewrites them before use.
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

public class  ZhongDaoActivity extends BaseLocationActivity {

    String village = null;

    @Override
    public void copyjiCL(View v) {
        // Only a positive suggested yield is copied into the target. Zero or below means none is
        // available, so a dialog is shown instead.
        double value = getTargetValue();
        if (value > 0) {
            // Concatenation uses Double.toString, so 550 becomes "550.0".
            targetInput.setText(value+"");
        }else{
            DialogUtils.showDialogByResIds(this, R.string.app_name, R.string.jianyichanlian_weizhi);
        }
    }



    @Override
    protected void refreshDisplay() {
        // Area is fixed at 1.0 here, so "mj" on the result screen is always 1.0. jianyiCL reads
        // area from areaInput instead.
        baseValue = 1.0;
        // A blank field becomes "0.0" and non-numeric text -1, which validateInputs rejects.
        nxText = "".equals(nxInput.getText().toString()) ? "0.0"
                : nxInput.getText().toString();
        nxValue = parseInput(nxText);

        pxText = "".equals(pxInput.getText().toString()) ? "0.0"
                : pxInput.getText().toString();
        pxValue = parseInput(pxText);

        kxText = "".equals(kxInput.getText().toString()) ? "0.0"
                : kxInput.getText().toString();
        kxValue = parseInput(kxText);

        targetText = "".equals(targetInput.getText().toString()) ? "0.0" : targetInput.getText().toString();
        targetValue = parseInput(targetText);

        // US locale keeps "." as the decimal mark. Grouping stays on, so 1234.56 prints as
        // "1,234.6" here and "1,234.56" with formatNPK.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setMaximumFractionDigits(1);

        NumberFormat formatNPK = NumberFormat.getNumberInstance(Locale.US);
        formatNPK.setMaximumFractionDigits(2);

        // When validation fails, nothing is requested and refreshDisplay shows no message of its
        // own.
        if(!validateInputs()){
            return;
        }

        // The path segment lists the values as N,P,K,target, separated by commas.
        String url = ActivityHelper.SERVER_URL +"formulaserver/zd-h/" + nxValue + ","
                + pxValue + "," + kxValue + "," + targetValue;
        // url is kept without the config suffix because it is the value forwarded as "url".
        String requestUrl = url+ WeatherCodeMapper.getWeatherCodeConfig("zd-h");
        try {
            String result = HttpUtil.get(requestUrl);
            // A null response leaves the screen unchanged and shows no message.
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                // org.json throws JSONException when "SMB" is missing, and that is handled by the
                // catch below.
                String smbBdp = jsonObject.getString("SMB");
                if (smbBdp != null) {
                    String smb = format.format(Double.parseDouble(smbBdp));
                    Intent intent = new Intent();
                    intent.setClass(ZhongDaoActivity.this,
                            SDDZFResultActivity.class);
                    Bundle bundle = new Bundle();

                    // Each call maps one JSON key to the given labels in the bundle. Only this
                    // first entry uses the flagged variant, with true.
                    putMeasurementFlagged(jsonObject, "danZhiFeiJiFeiTanAn", "碳铵zd",
                            "基肥碳铵1", bundle, true);

                    putMeasurement(jsonObject, "danZhiFeiJiFeiGuoLinSuanGai",
                            "过磷酸钙", "基肥过磷酸钙1", bundle);

                    putMeasurement(jsonObject, "danZhiFeiJiFeiLvHuaJia", "氯化钾",
                            "基肥氯化钾1", bundle);

                    putMeasurement(jsonObject, "danZhiFeiZhuiFeiNiaoSu", "尿素",
                            "追肥尿素1", bundle);

                    // The label 氯化钾 appears twice. The 基肥 and 追肥 bundle keys keep the two apart.
                    putMeasurement(jsonObject, "danZhiFeiZhuiFeiLvHuaJia", "氯化钾",
                            "追肥氯化钾1", bundle);

                    bundle.putString("gdmj", BaseLocationActivity.buildRequestJson("中稻",targetValue));
                    bundle.putDouble("PH", getPhValue());
                    bundle.putDouble("YJZ", getYjzValue());
                    bundle.putDouble("mj", baseValue);
                    // getDouble throws JSONException when a key is missing or not numeric, so
                    // either all of these values are stored or the screen is never opened.
                    double shifiNPK_N = jsonObject.getDouble("n");
                    double shifiNPK_P = jsonObject.getDouble("p");
                    double shifiNPK_K = jsonObject.getDouble("k");

                    // Two decimals with trailing zeros dropped: n=12.5, p=6, k=8.25 gives
                    // "12.5,6,8.25".
                    String npkshifi = formatNPK.format(shifiNPK_N)+","+formatNPK.format(shifiNPK_P)+","+formatNPK.format(shifiNPK_K);
                    bundle.putString("npk",npkshifi);

                    double shifiNPK_NBiLi = jsonObject.getDouble("shifiNPK_NBiLi");
                    double shifiNPK_PBiLi = jsonObject.getDouble("shifiNPK_PBiLi");
                    double shifiNPK_KBiLi = jsonObject.getDouble("shifiNPK_KBiLi");

                    bundle.putString("npk",npkshifi);


                    // The ratios are joined with colons, for example 1, 0.48 and 0.655 give
                    // "1:0.48:0.66".
                    String npkscalestring = formatNPK.format(shifiNPK_NBiLi)+
                            ":"+formatNPK.format(shifiNPK_PBiLi)+
                            ":"+formatNPK.format(shifiNPK_KBiLi);

                    bundle.putString("npkscale",npkscalestring);

                    bundle.putString("result", result);
                    bundle.putString("nzw", "zda");
                    bundle.putString("CunZhuang",
                            cmcCode);
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    // TYPE carries the int resource id of the title, not its text.
                    intent.putExtra("TYPE", R.string.title_activity_zhong_dao);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
                }
            }
        } catch (IOException e) {
            // A network failure shows a toast, while a malformed response goes to showServerError.
            Toast.makeText(
                    getApplicationContext(),
                    "服务器异常，请检查网络是否正常.",
                    Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
            BaseLocationActivity.showServerError(e);
        }

    }



    /**
     * 计算
     */
    public void jianyiCL(View v){

        // Unlike refreshDisplay, area comes from areaInput, and the SMB result goes into
        // spareInput instead of opening a new screen.
        areaText = "".equals(areaInput.getText().toString()) ? "0.0"
                : areaInput.getText().toString
                ();
        // baseValue now holds the area and keeps it until refreshDisplay sets it back to 1.0.
        baseValue = parseInput(areaText);


        nxText = "".equals(nxInput.getText().toString()) ? "0.0"
                : nxInput.getText().toString
                ();
        nxValue = parseInput(nxText);


        pxText = "".equals(pxInput.getText().toString()) ? "0.0"
                : pxInput.getText().toString
                ();
        pxValue = parseInput(pxText);


        kxText = "".equals(kxInput.getText().toString()) ? "0.0"
                : kxInput.getText().toString
                ();
        kxValue = parseInput(kxText);

        targetText = "".equals(targetInput.getText().toString()) ? "0.0"
                : targetInput.getText().toString();
        targetValue = parseInput(targetText);

        NumberFormat format = NumberFormat
                .getNumberInstance(Locale.US);
        // Two decimals here, compared with one for SMB in refreshDisplay, so an SMB of 523.456
        // shows as "523.46".
        format.setMaximumFractionDigits(2);

        // A blank field becomes 0.0, so any empty field, or any value of zero or below, leads to
        // the toast instead of a request.
        if (baseValue > 0 && nxValue > 0 & pxValue > 0 && kxValue > 0 && targetValue > 0) {

            // The config suffix is appended directly, because this URL is only used for the
            // request.
            String url = ActivityHelper.SERVER_URL +"formulaserver/zd-h/"+ nxValue
                    + "," + pxValue + "," + kxValue + "," + targetValue+ WeatherCodeMapper.getWeatherCodeConfig("zd-h");

            try {
                String result = HttpUtil.get(url);
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    String smbBdp = jsonObject.getString("SMB");
                    if (smbBdp != null) {
                        String smb = format.format(Double
                                .parseDouble(smbBdp));
                        spareInput.setText(smb);
                    }
                }
            } catch (IOException e) {
                Toast.makeText(
                        getApplicationContext(),
                        "服务器异常，请检查网络是否正常.",
                        Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                BaseLocationActivity.showServerError(e);
            }
        } else {
            Toast.makeText(
                    getApplicationContext(),
                    "请先填写好运行条件",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取参数
     */
    public void locationGetParam(View v) {
        loadingDialog = ActivityHelper.createProgressDialog(this, "正在获取参数......");
        loadingDialog.show();
        // onDestroy may have set locationClient to null, in which case nothing more happens here.
        if (locationClient == null) {
            return;
        }
        // Acts as a toggle: a running client is stopped without a new request, and a stopped
        // client is started and asked for a fix.
        if (locationClient.isStarted()) {
            locationClient.stop();
        } else {
            locationClient.start();
            locationClient.requestLocation();
        }
    }

    /**
     * 选择地点
     */
    public void placeGetParam(View v){
        // Uses the same "zd-h" key as the location listener and the formula URL.
        openPlacePicker("zd-h");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true but adds no items.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data is used, and its "jycl" string replaces the target
        // yield.
        if (resultCode == RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            String value = b.getString("jycl");
            targetInput.setText(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhong_dao);
        resultView = (TextView) findViewById(R.id.dwdz);
        nxInput = (EditText) findViewById(R.id.jjdText);
        // The phone keypad lets digits and symbols through, and parseInput turns the text into
        // numbers later.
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
        areaInput = (EditText) findViewById(R.id.mj);
        // areaInput and spareInput keep their layout input types. Only the target field is
        // switched to the phone keypad.
        targetInput.setInputType(InputType.TYPE_CLASS_PHONE);


        // The client is configured once here, and locationGetParam starts and stops it.
        locationClient = new LocationClient(this);
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setProdName("田间道施肥助手");
        locationClient.setLocOption(option);

        // The fix handling comes from the base class, keyed "zd-h".
        locationClient.registerLocationListener(createLocationListener("zd-h"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only when the client was running. A client that was never started
        // stays referenced.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }



    public void sfjisuan(View view) {
        // The same bounds, 400.0 and 700.0, are formatted into the message with the mbcl label.
        if (!isWithinRange(400, 700, targetInput))
        {
            DialogUtils
                    .showDialogByResIdAndText(this,
                            R.string.app_name,
                            String.format(this.getString(R.string.alert_out_of_range_format), 400.0d,700.0d,this.getString(
                                    R.string.mbcl)));
            return;
        }
        // refreshDisplay runs only when both the range check and the tolerance check pass.
        if (!checkTargetWithinTolerance()) {
            return;
        }
        refreshDisplay();
    }

}
