/*
 * Shows a fertilizer plan for an area of land and lets the user recompute it through a server
 * call. onCreate reads the area, crop data, request URL and an initial JSON result from the
 * launching intent, then fills fixed nutrient defaults and renders that JSON with showResult.
 * distancePFF joins the input fields into a comma-separated request string and runs CalculateTask
 * in the background, whose onPostExecute hands the reply back to showResult. getyfcs fetches
 * nutrient percentages with the same string layout but calls HttpUtil.get directly. The four
 * amount strings (zyjfl, jfcb, zyzf, zytmf) go out to AdvancedKYActivity and come back in
 * onActivityResult, and the rows in zyjf and zftz are reused to build an SMS.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.SubscriptSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.exam.adapter.ExamListAdapter;
import app.weather.support.HttpUtil;
import app.weather.support.ToastUtils;
import app.weather.support.FertilizerRecord;

import com.dallerio.badboy.android.AdvancedKYActivity;
import com.dallerio.badboy.android.Application;
import com.dallerio.badboy.android.BaseLocationActivity;
import com.dallerio.badboy.android.R;
import com.dallerio.badboy.android.ShiFeiZhiDaoActivity;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KaoYanPFFActivity extends Activity {

    /**
     * Runs the request off the main thread. doInBackground returns null when HttpUtil.get throws
     * IOException, and onPostExecute runs on the UI thread, so it may touch views.
     */
    private class CalculateTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String res = null;

            try {
                // params[0] is the whole comma-joined string that distancePFF builds, with url as
                // its first segment.
                res = HttpUtil.get(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // Dismissed before the null check, so the dialog closes on both the error path and the
            // success path.
            progressDialog.dismiss();
            // No answer leaves the last plan in place.
            if (json == null) {
                ToastUtils.showLongToast(KaoYanPFFActivity.this, "后台计算出错");
                return;
            }
            showResult(json);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Created and shown in distancePFF, then dismissed either there, when validation fails, or in
     * onPostExecute.
     */
    private Dialog progressDialog;

    /**
     * Null until initLists runs. Holds the header rows and fertilizer rows that ExamListAdapter
     * shows.
     */
    private List<FertilizerRecord> resultItems = null;
    /**
     * Filled by initLists with two identical unit strings and handed to ExamListAdapter together
     * with resultItems.
     */
    private List<String> units = new ArrayList<String>();
    /**
     * Base-fertilizer rows from the last showResult. buttonClick_FaSongDuanXin also reads them.
     */
    private List<FertilizerRecord> zyjf = new ArrayList<FertilizerRecord>();
    /**
     * Topdressing rows from the last showResult, also used for the SMS text.
     */
    private List<FertilizerRecord> zftz = new ArrayList<FertilizerRecord>();
    private ListView listView_list;

    private TextView singleFeeText;
    private TextView headerText;
    private EditText totalHeadLabel;
    private EditText nitrogenHeadLabel;
    private EditText fertilizerTitleText;
    private EditText fertilizerCostText;

    private EditText p2o5Label;
    private EditText k2oLabel;
    private EditText feeRateText;
    private EditText feeCostText;

    private ScrollView resultscroll;

    private EditText nstr;
    private EditText jnstr;
    private EditText tnstr;
    private EditText pStr;
    private EditText jpStr;
    private EditText tpStr;
    private EditText kStr;
    private EditText jkStr;
    private EditText tkStr;
    private EditText zhlstr;
    private EditText jfstr;
    private EditText tmstr;

    /**
     * Area from the "mj" extra. Each per-mu amount is multiplied by it to give the total row
     * value. Bundle.getDouble gives 0.0 when the key is absent, and every total is then 0.
     */
    private double mu;

    /**
     * Set from the "TYPE" extra. The guide and readme buttons act only when it equals
     * R.string.title_activity_kao_yan.
     */
    private int mType = -1;
    /**
     * These four strings go into every request string. jfcb and zytmf are also parsed with
     * Double.parseDouble in showResult, where the catch only handles JSONException.
     */
    private String zyjfl = "0.0";
    private String jfcb = "25.0";
    private String zyzf = "0.0";
    private String zytmf = "5.0";

    /**
     * Taken from the "url" extra and written as the first comma-separated segment of each request.
     */
    private String url;
    private String CunZhuang;

    /**
     * Parses the reply, writes "f7:f8:f9" into feeRateText and "n:p:k" into feeCostText, then
     * appends a header row plus four base rows and a header row plus five topdressing rows. The US
     * formatter keeps at most 2 decimals and groups thousands, so f7=0.5, f8=0.333 and f9=1 show
     * as "0.5:0.33:1", and 1234.5 would show as "1,234.5".
     */
    private void showResult(String json)
    {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(2);

        try {
            JSONObject data = new JSONObject(json);

            double small5 = data.getDouble("f7");
            double small6 = data.getDouble("f8");
            double small7 = data.getDouble("f9");
            StringBuilder str = new StringBuilder();
            str.append(nf.format(small5)).append(":").append(nf.format(small6)).append(":").append(nf.format(small7));
            feeRateText.setText(str.toString());

            double small9 = data.getDouble("n");//N
            double small10 = data.getDouble("p");//P
            double small11 = data.getDouble("k");//K

            str = new StringBuilder();
            str.append(nf.format(small9)).append(":").append(nf.format(small10)).append(":").append(nf.format(small11));

            Application application = (Application) getApplication();
            // %f gives six decimals, so 0.5 becomes "0.500000". The last three placeholders take
            // f7, f8 and f9 in that order.
            this.shareUrl = String.format("http://www.calc-server.example:8090/agrohelp/sflist.html?smc=%1$s&qxmc=%2$s&xzmc=%3$s&cmc=%4$s&n=%5$f&p=%6$f&k=%7$f&np=%8$f&kp=%9$f&pp=%10$f", application.getCityName(), application.getCountyName(), application.getTownName(), application.getVillageName(),
                    small9, small10, small11, small5, small6, small7);

            feeCostText.setText(str.toString());

            // Every row follows this pattern. The concentration text is the per-mu amount and the
            // emission text is mu times it, so with mu=2.5 and j7=40 the row shows "40" and "100".
            FertilizerRecord au = new FertilizerRecord();
            au.setPollutant("专用基肥");
            double small17 = data.getDouble("j7");
            double g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zyjf.add(au);

            au = new FertilizerRecord();
            au.setPollutant("过磷酸钙");
            small17 = data.getDouble("k8");
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zyjf.add(au);

            au = new FertilizerRecord();
            au.setPollutant("硫酸钾");
            small17 = data.getDouble("l9");
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zyjf.add(au);

            //jfcb
            au = new FertilizerRecord();
            au.setPollutant("菜饼");
            // The cake row takes its per-mu amount from jfcb rather than from the JSON, so it
            // changes only through onActivityResult.
            small17 = Double.parseDouble(jfcb);
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zyjf.add(au);

            // mu is a double concatenated into the label, so an area of 3 reads "3.0亩购肥量". This
            // header goes in before the four base rows.
            resultItems.add(new FertilizerRecord(mu + "亩购肥量", "公斤/亩", "1:基肥施肥量"));
            resultItems.addAll(zyjf);

            au = new FertilizerRecord();
            au.setPollutant("专用追肥");
            small17 = data.getDouble("n7");
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zftz.add(au);

            au = new FertilizerRecord();
            au.setPollutant("硝酸钾");
            small17 = data.getDouble("o7");
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zftz.add(au);

            au = new FertilizerRecord();
            au.setPollutant("硫酸钾");
            small17 = data.getDouble("p9");
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zftz.add(au);

            //zytmf
            au = new FertilizerRecord();
            au.setPollutant("专用提苗肥");
            // As with the cake row, this amount comes from zytmf and not from the server reply.
            small17 = Double.parseDouble(zytmf);
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zftz.add(au);

            au = new FertilizerRecord();
            au.setPollutant("尿素");
            small17 = data.getDouble("r7");
            g = mu * small17;
            au.setEmissionText(nf.format(g));
            au.setConcentrationText(nf.format(small17));
            zftz.add(au);

            resultItems.add(new FertilizerRecord(mu + "亩购肥量", "公斤/亩", "2:追肥施肥量"));
            resultItems.addAll(zftz);

        } catch (JSONException e) {
            e.printStackTrace();
            BaseLocationActivity.showServerError(e);
        }

        // A new adapter is built on each call. The height is fixed afterwards so every row is laid
        // out at full height, and then the scroll view returns to the top.
        ExamListAdapter examListAdapter = new ExamListAdapter(resultItems, units, KaoYanPFFActivity.this);
        listView_list.setAdapter(examListAdapter);
        setListViewHeight(listView_list);
        resultscroll.smoothScrollTo(0, 0);
    }

    /**
     * Gives the ListView enough height to show every item without scrolling. Each item view is
     * created fresh with a null convertView and measured with unspecified specs, and the heights
     * are summed with one divider between each pair: 3 rows of 50 px with a 2 px divider give 150
     * + 2*2 = 154.
     */
    public static void setListViewHeight(ListView listView) {
        if (listView == null) return;
        // 获取listView的adapter
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public void initLists()
    {
        // resultItems starts as null and showResult only appends to it, so initLists must run
        // before every showResult. It also empties zyjf and zftz, which would otherwise collect
        // rows from earlier calculations.
        resultItems = new ArrayList<FertilizerRecord>();
        units = new ArrayList<String>();
        zyjf = new ArrayList<FertilizerRecord>();
        zftz = new ArrayList<FertilizerRecord>();

        // One unit string is added per section header that showResult appends.
        units.add("公斤/亩");
        units.add("公斤/亩");
    }

    /**
     * Click handler for recalculation. initLists runs first, so the lists are emptied even when
     * validation then fails. The dialog is shown before the check and dismissed in the else
     * branch. All twelve fields must be non-empty.
     */
    public void distancePFF(View view)
    {
        initLists();
        progressDialog = ActivityHelper.createProgressDialog(this, "服务器努力计算中......");
        progressDialog.show();

        String n = nstr.getText().toString();
        String p = pStr.getText().toString();
        String k = kStr.getText().toString();
        String n1 = jnstr.getText().toString();
        String p1 = jpStr.getText().toString();
        String k1 = jkStr.getText().toString();
        String n2 = tnstr.getText().toString();
        String p2 = tpStr.getText().toString();
        String k2 = tkStr.getText().toString();
        String zhl = this.zhlstr.getText().toString();
        String jf = jfstr.getText().toString();
        String tm = tmstr.getText().toString();

        if (!n.isEmpty() && !p.isEmpty() && !k.isEmpty() && !n1.isEmpty() && !p1.isEmpty() && !k1.isEmpty() && !n2.isEmpty()
                && !p2.isEmpty() && !k2.isEmpty() && !zhl.isEmpty() && !jf.isEmpty() && !tm.isEmpty()) {
            double mzhl = Double.parseDouble(zhl);
            // The percentage fields are entered as whole percents, so "29" becomes 0.29 before it
            // is appended with Double.toString.
            mzhl = mzhl / 100.0;

            double mjf = Double.parseDouble(jf);
            mjf = mjf / 100.0;

            double mtm = Double.parseDouble(tm);
            mtm = mtm / 100.0;

            StringBuilder sb = new StringBuilder();
            // 17 segments in a fixed order: url, the three N/P/K triples, zyjfl, jfcb, zyzf,
            // zytmf, then the three fractions. getyfcs builds the same layout.
            sb.append(url).append(",");
            sb.append(n).append(",").append(p).append(",").append(k).append(",")
                    .append(n1).append(",").append(p1).append(",").append(k1).append(",")
                    .append(n2).append(",").append(p2).append(",").append(k2).append(",");
            sb.append(zyjfl).append(",").append(jfcb).append(",").append(zyzf).append(",").append(zytmf).append(",");
            sb.append(mzhl).append(",").append(mjf).append(",").append(mtm);

            CalculateTask calculateTask = new CalculateTask();
            calculateTask.execute(sb.toString());
        } else {
            Toast.makeText(getApplicationContext(), "施肥比例信息不能为空.", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches nutrient percentages and writes them back into the nine nutrient fields. Only the
     * three percentage fields are checked, so empty nutrient fields are sent as empty segments.
     * HttpUtil.get is called directly here, not through CalculateTask, so this handler waits for
     * the reply.
     */
    public void getyfcs(View view) {
        String zhl = this.zhlstr.getText().toString();
        String jf = jfstr.getText().toString();
        String tm = tmstr.getText().toString();
        String n = nstr.getText().toString();
        String p = pStr.getText().toString();
        String k = kStr.getText().toString();
        String n1 = jnstr.getText().toString();
        String p1 = jpStr.getText().toString();
        String k1 = jkStr.getText().toString();
        String n2 = tnstr.getText().toString();
        String p2 = tpStr.getText().toString();
        String k2 = tkStr.getText().toString();

        if(zhl.isEmpty() || jf.isEmpty() || tm.isEmpty()){
            ToastUtils.showLongToast(this, "总含量不能为空.");
            return;
        }

        double mzhl = Double.parseDouble(zhl);
        mzhl = mzhl / 100.0;

        double mjf = Double.parseDouble(jf);
        mjf = mjf / 100.0;

        double mtm = Double.parseDouble(tm);
        mtm = mtm / 100.0;

        StringBuilder sb = new StringBuilder();
        sb.append(url).append(",");
        sb.append(n).append(",").append(p).append(",").append(k).append(",")
                .append(n1).append(",").append(p1).append(",").append(k1).append(",")
                .append(n2).append(",").append(p2).append(",").append(k2).append(",");
        sb.append(zyjfl).append(",").append(jfcb).append(",").append(zyzf).append(",").append(zytmf).append(",");
        sb.append(mzhl).append(",").append(mjf).append(",").append(mtm);

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        // One decimal for the returned values, so 10.26 is shown as "10.3" and 8.0 as "8".
        nf.setMaximumFractionDigits(1);

        try{
            String response = HttpUtil.get(sb.toString());
            JSONObject data = new JSONObject(response);
            nstr.setText(nf.format(data.getDouble("g7")));
            pStr.setText(nf.format(data.getDouble("g8")));
            kStr.setText(nf.format(data.getDouble("g9")));

            jnstr.setText(nf.format(data.getDouble("h7")));
            jpStr.setText(nf.format(data.getDouble("h8")));
            jkStr.setText(nf.format(data.getDouble("h9")));

            tnstr.setText(nf.format(data.getDouble("i7")));
            tpStr.setText(nf.format(data.getDouble("i8")));
            tkStr.setText(nf.format(data.getDouble("i9")));
        }catch (IOException io){
            io.printStackTrace();
            ToastUtils.showLongToast(this, "后台计算出错");
        }catch (JSONException jse){
            BaseLocationActivity.showServerError(jse);
        }
    }

    /**
     * Sends the four current amount strings to AdvancedKYActivity with request code 1. The edited
     * values come back through onActivityResult.
     */
    public void backDZF(View view) {
        Intent i = new Intent();
        i.setClass(this, AdvancedKYActivity.class);
        Bundle params = new Bundle();
        params.putString("zyjfl", zyjfl);
        params.putString("jfcb", jfcb);
        params.putString("zyzf", zyzf);
        params.putString("zytmf", zytmf);

        i.putExtras(params);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any OK result with data replaces all four strings.
        // Bundle.getString gives null for a missing key. The new values take effect only at the
        // next calculation, and the shown plan is not recomputed here.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Bundle params = data.getExtras();
                zytmf = params.getString("zytmf");
                zyzf = params.getString("zyzf");
                jfcb = params.getString("jfcb");
                zyjfl = params.getString("zyjfl");
            }
        }

    }

    /**
     * Starts ShiFeiZhiDaoActivity with the resolved title text and an HTML file name.
     */
    private void openGuide(int title, String filename) {
        Intent intent = new Intent();

        intent.setClass(KaoYanPFFActivity.this, ShiFeiZhiDaoActivity.class);
        // Both TITLE and FILENAME are read by ShiFeiZhiDaoActivity.
        intent.putExtra("TITLE", getString(title));

        intent.putExtra("FILENAME", filename);
        startActivity(intent);
    }

    /**
     * Does nothing unless mType matches the title resource id.
     */
    public void buttonClick_ShiFeiZhiDaoYiJian(View v){
        if(mType == R.string.title_activity_kao_yan){
            openGuide(R.string.title_activity_kao_yan, "shiFeiZhiDao_kao_yan.html");
        }
    }

    public void buttonClick_HuaFeiTuiJian(View v){
        // Unlike the other two guide buttons, this one opens its page whatever mType holds.
        ShiFeiZhiDaoActivity.openUrlPage(this, R.string.huafei_tuijian_text, "https://www.agrohelp.example/help/ ");
    }

    public void buttonClick_RuanJianShuoMing(View v){
        if(mType == R.string.title_activity_kao_yan){
            // Opens readme index 0, and only when mType matches.
            ShiFeiZhiDaoActivity.openReadme(this, 0);
        }
    }

    /**
     * Order matters here. initLists must precede showResult, the views and the extras (mu, url,
     * CunZhuang) must be set before it, and showResult(resultJson) therefore comes last. getExtras
     * must not be null. Nutrient and label fields are made non-focusable, so the nutrient values
     * change only through getyfcs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kao_yan_pff);

        initLists();
        singleFeeText = (TextView) this.findViewById(R.id.widget60);
        headerText = (TextView) this.findViewById(R.id.jstitle);

        totalHeadLabel = (EditText) this.findViewById(R.id.zhlhead);
        zhlstr = (EditText) this.findViewById(R.id.zhlstr);
        tmstr = (EditText) this.findViewById(R.id.tmstr);
        jfstr = (EditText) this.findViewById(R.id.jfstr);
        SpannableString ss = new SpannableString("根据配方肥包装实际标识的养分含量数字，分别修改\n\"含N量\"、\"含P2O5量\"、\"含K2O量\"下方的数字即可");

        SpannableString subscriptSpan = ss;
        // Subscript spans sit at fixed character offsets, so editing this text shifts them onto
        // other characters.
        subscriptSpan.setSpan(new SubscriptSpan(), 33, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subscriptSpan.setSpan(new SubscriptSpan(), 35, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subscriptSpan.setSpan(new SubscriptSpan(), 42, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss = new SpannableString("P2O5");
        SpannableString p2o5Span = ss;
        // Offsets 1-2 and 3-4 subscript the "2" and the "5" of "P2O5".
        p2o5Span.setSpan(new SubscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        p2o5Span.setSpan(new SubscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss = new SpannableString("K2O");
        SpannableString k2oSpan = ss;
        // Offset 1-2 subscripts the "2" of "K2O".
        k2oSpan.setSpan(new SubscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss = new SpannableString("总含量 ");
        SpannableString zhlsubscriptSpan = ss;
        zhlsubscriptSpan.setSpan(new SubscriptSpan(), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalHeadLabel.setText(zhlsubscriptSpan);

        ss = new SpannableString("N ");
        subscriptSpan = ss;
        subscriptSpan.setSpan(new SubscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss = new SpannableString("施肥元素 ");
        SpannableString sfty = ss;
        sfty.setSpan(new SubscriptSpan(), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resultscroll = (ScrollView) this.findViewById(R.id.resultscroll);

        nitrogenHeadLabel = (EditText) this.findViewById(R.id.nhead);
        nitrogenHeadLabel.setText(subscriptSpan);
        nitrogenHeadLabel.setFocusable(false);
        nitrogenHeadLabel.setFocusableInTouchMode(false);
        totalHeadLabel.setFocusable(false);
        totalHeadLabel.setFocusableInTouchMode(false);

        fertilizerTitleText = (EditText) this.findViewById(R.id.sfzst);
        fertilizerTitleText.setFocusable(false);
        fertilizerTitleText.setFocusableInTouchMode(false);
        fertilizerTitleText.setText(sfty);

        fertilizerCostText = (EditText) this.findViewById(R.id.zjsfcl);
        fertilizerCostText.setFocusable(false);
        fertilizerCostText.setFocusableInTouchMode(false);

        p2o5Label = (EditText) this.findViewById(R.id.p2o5);
        p2o5Label.setText(p2o5Span);
        p2o5Label.setFocusable(false);
        p2o5Label.setFocusableInTouchMode(false);

        k2oLabel = (EditText) this.findViewById(R.id.k2o);
        k2oLabel.setText(k2oSpan);
        k2oLabel.setFocusable(false);
        k2oLabel.setFocusableInTouchMode(false);

        feeRateText = (EditText) this.findViewById(R.id.sfbl);
        feeRateText.setFocusable(false);
        feeRateText.setFocusableInTouchMode(false);

        feeCostText = (EditText) this.findViewById(R.id.sfcl);
        feeCostText.setFocusable(false);
        feeCostText.setFocusableInTouchMode(false);

        headerText = (TextView) this.findViewById(R.id.jstitle);

        nstr = (EditText) this.findViewById(R.id.nstr);
        // TYPE_CLASS_PHONE brings up a phone-style keypad for these numeric fields.
        nstr.setInputType(InputType.TYPE_CLASS_PHONE);
        jnstr = (EditText) this.findViewById(R.id.jnstr);
        jnstr.setInputType(InputType.TYPE_CLASS_PHONE);
        tnstr = (EditText) this.findViewById(R.id.tnstr);
        tnstr.setInputType(InputType.TYPE_CLASS_PHONE);

        pStr = (EditText) this.findViewById(R.id.pStr);
        pStr.setInputType(InputType.TYPE_CLASS_PHONE);
        jpStr = (EditText) this.findViewById(R.id.jpStr);
        jpStr.setInputType(InputType.TYPE_CLASS_PHONE);
        tpStr = (EditText) this.findViewById(R.id.tpStr);
        tpStr.setInputType(InputType.TYPE_CLASS_PHONE);

        kStr = (EditText) this.findViewById(R.id.kStr);
        kStr.setInputType(InputType.TYPE_CLASS_PHONE);
        jkStr = (EditText) this.findViewById(R.id.jkStr);
        jkStr.setInputType(InputType.TYPE_CLASS_PHONE);
        tkStr = (EditText) this.findViewById(R.id.tkStr);
        tkStr.setInputType(InputType.TYPE_CLASS_PHONE);

        listView_list = (ListView) this.findViewById(R.id.listView_list);

        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        // Used only for the three percentage defaults, so 29.0 is shown as "29".
        nf.setMaximumFractionDigits(1);

        Intent intent = getIntent();
        mType = intent.getIntExtra("TYPE", -1);

        Bundle b = intent.getExtras();

        // The initial server reply, rendered by the showResult call at the end of onCreate.
        String resultJson = b.getString("result");

        mu = b.getDouble("mj");

        try {
            // "gdmj" is a JSON string with NAME and MBCL. If it fails to parse, cropName and
            // targetYield keep their defaults and the tip text is left unset.
            JSONObject gdmj = new JSONObject(b.getString("gdmj"));
            this.cropName = gdmj.getString("NAME");
            this.targetYield = gdmj.getDouble("MBCL");
            String tips = String.format(getString(R.string.danzhifei_tuijian_format), this.cropName, this.targetYield);
            this.singleFeeText.setText(tips);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CunZhuang = b.getString("CunZhuang");
        // The header shows the PH and YJZ extras through a format string resource.
        String pH = String.format(getString(R.string.ph_yjz_display_format), b.getDouble("PH"), b.getDouble("YJZ"));
        headerText.setText(pH);
        url = b.getString("url");

        // String.valueOf gives "8.0", with a trailing ".0", unlike the formatted percentage fields
        // below. These nine defaults are then locked against typing.
        nstr.setText(String.valueOf(8.0));
        nstr.setFocusable(false);
        nstr.setFocusableInTouchMode(false);
        pStr.setText(String.valueOf(10.0));
        pStr.setFocusable(false);
        pStr.setFocusableInTouchMode(false);
        kStr.setText(String.valueOf(11.0));
        kStr.setFocusable(false);
        kStr.setFocusableInTouchMode(false);

        jnstr.setText(String.valueOf(10.0));
        jnstr.setFocusable(false);
        jnstr.setFocusableInTouchMode(false);
        jpStr.setText(String.valueOf(0.0));
        jpStr.setFocusable(false);
        jpStr.setFocusableInTouchMode(false);
        jkStr.setText(String.valueOf(32.0));
        jkStr.setFocusable(false);
        jkStr.setFocusableInTouchMode(false);

        tnstr.setText(String.valueOf(20.0));
        tnstr.setFocusable(false);
        tnstr.setFocusableInTouchMode(false);
        tpStr.setText(String.valueOf(9.0));
        tpStr.setFocusable(false);
        tpStr.setFocusableInTouchMode(false);
        tkStr.setText(String.valueOf(0.0));
        tkStr.setFocusable(false);
        tkStr.setFocusableInTouchMode(false);
        zhlstr.setText(nf.format(29.0));
        jfstr.setText(nf.format(42.0));
        tmstr.setText(nf.format(29.0));

        showResult(resultJson);
    }

    /**
     * Set from the "gdmj" extra in onCreate. targetYield also fills the SMS text.
     */
    String cropName = "";
    double targetYield = 0.0;
    /**
     * Rebuilt by showResult from the ratio values and the location names held by Application.
     */
    String shareUrl = "";

    /**
     * Builds an SMS from the last rows. Each row adds name, then per-mu amount, then "，", so the
     * urea row yields "尿素12.5，". The totals are not used. It opens the messaging app through
     * ACTION_VIEW with an "sms_body" extra.
     */
    public void buttonClick_FaSongDuanXin(View v) {
        String zyjf = "";
        String zftz = "";

        for (FertilizerRecord d: this.zyjf) {
            String temp = String.format("%2$s%1$s，", d.getConcentrationText(), d.getPollutant());
            zyjf += temp;
        }

        for (FertilizerRecord d: this.zftz) {
            String temp = String.format("%2$s%1$s，", d.getConcentrationText(), d.getPollutant());
            zftz += temp;
        }

        String msg = String.format(getString(R.string.msg_shifeizhidao_kaoyan_danzhifei), CunZhuang, zyjf, zftz, targetYield);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", msg);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the options menu stays empty.
        return true;
    }

}
