/*
 * Shows a fertilizer plan passed in by intent and lets the user recompute it with other N, P2O5
 * and K2O grades. onCreate reads the crop data from the extras, fills the three fields from the
 * crop's config and lists the given result. distancePFF sends the grades plus the config's last
 * field to the formula URL on a CalculateTask, whose JSON goes through the same showResult. jiFei
 * and zhuiFei hold the last listed rows and supply the SMS text, and the other buttons hand off to
 * ShiFeiZhiDaoActivity.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.exam.adapter.ExamListAdapter;
import app.weather.support.FertilizerRecord;
import app.weather.support.HttpUtil;
import app.weather.support.WeatherCodeMapper;

import com.dallerio.badboy.android.BaseLocationActivity;
import com.dallerio.badboy.android.R;
import com.dallerio.badboy.android.SDDZFResultActivity;
import com.dallerio.badboy.android.ShiFeiZhiDaoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The compound-fertilizer (配方肥) plan of the seven crops other than 烤烟: the base compound
 * fertilizer of the N, P2O5 and K2O percentages in the three fields, and the top dressing.
 */
public class PFFDistanceActivity extends Activity {

    /**
     * Asks the formula server off the UI thread and lists its answer.
     */
    private class CalculateTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread; params[0] is the complete URL built in distancePFF.
                return HttpUtil.get(params[0]);
            } catch (IOException e) {
                // Any IOException, including an error status, becomes null so that onPostExecute
                // shows a single server error.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            // Dismissed first on every outcome, so the dialog never stays up after a failure.
            progressDialog.dismiss();
            if (json == null) {
                BaseLocationActivity.showServerError(null);
                return;
            }
            // Takes the same path as the initial result, so both are rendered the same way.
            showResult(json);
        }
    }

    /**
     * Created anew on each calculation and dismissed when its task finishes.
     */
    private Dialog progressDialog;
    private EditText nstr;
    private EditText pStr;
    private EditText kStr;
    private ListView listView_list;
    /**
     * Empty until showResult parses a result. It is then replaced by a fixed-size list from
     * Arrays.asList, so it must be reassigned, not added to.
     */
    private List<FertilizerRecord> jiFei = new ArrayList<FertilizerRecord>();
    private List<FertilizerRecord> zhuiFei = new ArrayList<FertilizerRecord>();

    /**
     * The area from extra "mj", given to every row and shown in the headers.
     */
    private double mu;
    private int mType;
    /**
     * The formula URL that already ends in the soil values and target; distancePFF appends the
     * grades and the rate to it.
     */
    private String url;
    private String config;
    private String cropName;
    private double target;
    private String cunZhuang;
    private String recommandUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pff_distance);
        nstr = (EditText) findViewById(R.id.nstr);
        pStr = (EditText) findViewById(R.id.pStr);
        kStr = (EditText) findViewById(R.id.kStr);
        listView_list = (ListView) findViewById(R.id.listView_list);

        Intent intent = getIntent();
        // -1 when TYPE is absent; it is passed on to the readme and guidance pages.
        mType = intent.getIntExtra("TYPE", -1);
        // The extras below are required: getExtras is null for an intent without any, and a
        // missing double reads as 0.0.
        Bundle b = intent.getExtras();
        mu = b.getDouble("mj");
        url = b.getString("url");
        cropName = b.getString("ZWMC");
        target = b.getDouble("MBCL");
        cunZhuang = b.getString("CunZhuang");
        recommandUrl = b.getString("RecommandUrl");

        ((TextView) findViewById(R.id.jstitle)).setText(String.format(getString(R.string.danzhifei_tuijian_format), cropName, target));
        ((TextView) findViewById(R.id.jstitlePH)).setText(String.format(getString(R.string.ph_yjz_display_format), b.getDouble("PH"), b.getDouble("YJZ")));
        ((TextView) findViewById(R.id.textViewSave)).setText(b.getString("SaveStr"));

        // The crop's config starts with the fertilizer grades, e.g. ",16,11,13,0.4" for zd.
        config = WeatherCodeMapper.getWeatherCodeConfig(b.getString("nzw"));
        // With the example config, split gives ["", "16", "11", "13", "0.4"], so indexes 1 to 3
        // are N 16, P 11 and K 13. A config with fewer than four fields throws
        // ArrayIndexOutOfBoundsException.
        String[] grades = config.split(",");
        nstr.setText(grades[1]);
        pStr.setText(grades[2]);
        kStr.setText(grades[3]);

        // The first list comes from the result the caller sent, with no request.
        showResult(b.getString("result"));
    }

    /**
     * One list row: a fertilizer name and its amount per mu, along with the area.
     */
    private FertilizerRecord row(String name, double perMu) {
        FertilizerRecord record = new FertilizerRecord();
        record.setPollutant(name);
        record.setConcentrationAndVolume(perMu, mu);
        return record;
    }

    /**
     * Lists the base and top dressing per mu and for mu mu, under the two headers.
     */
    private void showResult(String json) {
        try {
            // All three keys must be numbers. A missing or non-numeric key throws JSONException,
            // the error is shown and the list is not redrawn.
            JSONObject data = new JSONObject(json);
            jiFei = Arrays.asList(row("配方肥", data.getDouble("pffJiFei")));
            zhuiFei = Arrays.asList(row("尿素", data.getDouble("pffZhuiFeiNiaoSu")),
                    row("氯化钾", data.getDouble("pffZhuiFeiLvHuaJia")));
        } catch (JSONException e) {
            BaseLocationActivity.showServerError(e);
            return;
        }
        List<FertilizerRecord> rows = new ArrayList<FertilizerRecord>();
        // The header rows sit in the same list, each carrying the area label, the unit and the
        // section title; mu 2.0 gives "2.0亩购肥量".
        rows.add(new FertilizerRecord(mu + "亩购肥量", "公斤/亩", "1:基肥施肥量"));
        rows.addAll(jiFei);
        rows.add(new FertilizerRecord(mu + "亩购肥量", "公斤/亩", "2:追肥施肥量"));
        rows.addAll(zhuiFei);
        listView_list.setAdapter(new ExamListAdapter(rows, Arrays.asList("公斤/亩"), this));
        SDDZFResultActivity.fitListViewHeight(listView_list);
    }

    /**
     * Bound from the layout as a click handler. Blank fields stop it before any dialog or request.
     */
    public void distancePFF(View view) {
        String n = nstr.getText().toString();
        String p = pStr.getText().toString();
        String k = kStr.getText().toString();
        // Only emptiness is checked; the text goes into the URL as typed.
        if (n.isEmpty() || p.isEmpty() || k.isEmpty()) {
            Toast.makeText(getApplicationContext(), "施肥比例信息不能为空.", Toast.LENGTH_LONG).show();
            return;
        }
        // Shown before the task starts and dismissed in onPostExecute.
        progressDialog = ActivityHelper.createProgressDialog(this, "服务器努力计算中......");
        // Example: a url ending "375.0", grades 16, 11 and 13, and config ",16,11,13,0.4" request
        // "...,375.0,16,11,13,0.4", because lastIndexOf(',') + 1 picks out "0.4".
        progressDialog.show();
        // The grades replace the config's leading fields; its last field, the use rate, is kept.
        new CalculateTask().execute(url + "," + n + "," + p + "," + k + "," + config.substring(config.lastIndexOf(',') + 1));
    }

    public void buttonClick_HuaFeiTuiJian(View v) {
        // Opens the page in extra RecommandUrl.
        ShiFeiZhiDaoActivity.openUrlPage(this, R.string.huafei_tuijian_text, recommandUrl);
    }

    public void buttonClick_RuanJianShuoMing(View v) {
        ShiFeiZhiDaoActivity.openReadme(this, mType);
    }

    public void buttonClick_ShiFeiZhiDaoYiJian(View v) {
        ShiFeiZhiDaoActivity.openFoodPage(this, mType);
    }

    /**
     * Builds an SMS text from the rows currently listed and passes it to a messaging app.
     */
    public void buttonClick_FaSongDuanXin(View v) {
        String jf = "";
        for (FertilizerRecord d : jiFei) {
            // The argument indexes swap the order to name first and amount second, and each pair
            // ends in a full-width comma.
            jf += String.format("%2$s%1$s，", d.getConcentrationText(), d.getPollutant());
        }
        String zf = "";
        for (FertilizerRecord d : zhuiFei) {
            zf += String.format("%2$s%1$s，", d.getConcentrationText(), d.getPollutant());
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The format's arguments, in order: village, crop, base dressing, top dressing, target.
        intent.putExtra("sms_body", String.format(getString(R.string.msg_shifeizhidao_pff), cunZhuang, cropName, jf, zf, target));
        intent.setType("vnd.android-dir/mms-sms");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
        }
    }
}
