/*
 * Shows an HTML page in a WebView, either a bundled asset or a remote address, and provides static
 * helpers that build the launching Intent. Each helper sets a TITLE extra and then sets either
 * FILENAME or URL. onCreate reads these extras back and prefers FILENAME when it is present.
 * openFoodPage maps a crop title string resource id to an asset file name and passes it to
 * openAssetPage.
 */
package com.dallerio.badboy.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class ShiFeiZhiDaoActivity extends Activity {

    /**
     * 打开 阅读说明
     *
     * @param activity
     * @param titleText 未使用，标题固定为软件说明
     */
    public static void openReadme(Activity activity, int titleText) {
        Intent intent = new Intent();
        intent.setClass(activity, ShiFeiZhiDaoActivity.class);
        intent.putExtra("TITLE", activity.getString(R.string.ruanjianshuoming));
        // Only URL is set here, so onCreate finds no FILENAME and loads this address.
        intent.putExtra("URL", "https://www.app-vendor.example/readme/index.html");
            /*
			 * 软件说明
			 */
        activity.startActivity(intent);
    }

    /**
     * 打开资源文件页面
     *
     * @param activity
     * @param titleText 标题
     * @param filename  asset目录下文件名
     */
    public static void openAssetPage(Activity activity, int titleText, String filename) {
        Intent intent = new Intent();
        intent.setClass(activity, ShiFeiZhiDaoActivity.class);
        intent.putExtra("TITLE", activity.getString(titleText));
        // This is a bare name inside the assets folder; onCreate adds the android_asset file
        // prefix to it.
        intent.putExtra("FILENAME", filename);
        activity.startActivity(intent);
    }

    /**
     * 打开作物施肥指导页面
     *
     * @param activity
     * @param foodText 作物类别
     */
    public static void openFoodPage(Activity activity, int foodText) {
        String filename = null;
        // The switch is on string resource ids. For example, R.string.title_activity_yu_mi selects
        // shiFeiZhiDao_yu_mi.html.
        switch (foodText) {
            case R.string.title_activity_mian_hua:
                filename = "shiFeiZhiDao_mian_hua.html";
                break;
            case R.string.title_activity_yu_mi:
                filename = "shiFeiZhiDao_yu_mi.html";
                break;
            case R.string.title_activity_you_cai:
                filename = "shiFeiZhiDao_you_cai.html";
                break;
            case R.string.title_activity_hong_shu:
                filename = "shiFeiZhiDao_hong_shu.html";
                break;
            case R.string.title_activity_wan_dao:
                filename = "shiFeiZhiDao_wan_dao.html";
                break;
            case R.string.title_activity_zhong_dao:
                filename = "shiFeiZhiDao_zhong_dao.html";
                break;
            case R.string.title_activity_zao_dao:
                filename = "shiFeiZhiDao_zao_dao.html";
                break;

            default:
                // Any unlisted id returns without starting an activity, so filename is never
                // passed on as null.
                return;
        }

        // Every crop page shows the same title_activity_shifeizhidao title, not the crop's own
        // title.
        openAssetPage(activity, R.string.title_activity_shifeizhidao, filename);
    }

    /**
     * @param activity
     * @param titleText 标题
     * @param url       指定 应用打开 网址
     */
    public static void openUrlPage(Activity activity, int titleText, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, ShiFeiZhiDaoActivity.class);
        intent.putExtra("TITLE", activity.getString(titleText));
        // With no FILENAME extra, onCreate loads this address directly.
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_fei_zhi_dao);


        Intent intent = this.getIntent();
        // The helpers always set TITLE. An Intent built elsewhere without TITLE would pass null
        // here.
        this.setTitle(intent.getStringExtra("TITLE"));
        String file = intent.getStringExtra("FILENAME");    // 指定 Asset下文件名
        String url = null;

        WebView webView = (WebView) findViewById(R.id.webView);


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // These settings apply to asset and remote pages alike. A text zoom of 50 draws text at
        // half the default size of 100.
        settings.setTextZoom(50);

        // A transparent colour lets the layout background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        if (file != null) {
            url = "file:///android_asset/" + file;
        } else {
            // If neither extra is set, url is null here and is still passed to loadUrl.
            url = intent.getStringExtra("URL");
            Log.d("DBG", "URL:\t" + url);
        }
        webView.loadUrl(url);

    }

}
