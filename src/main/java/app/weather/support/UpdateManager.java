/*
 * Checks a server for a newer app version and, if the user agrees, downloads and installs the APK.
 * checkUpdate compares the installed versionCode with the one in version.json, which also fills
 * versionInfo, and then shows a prompt. Confirming calls showProgressDialog, which builds the bar
 * and dialog and then starts DownloadThread. The thread writes to the external download folder and
 * posts messages to ProgressHandler, which moves the bar and then calls installApk.
 */
package app.weather.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.weather.util.FileUtils;

import com.dallerio.badboy.android.R;
import com.dallerio.badboy.android.activity.ActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检测app更新的管理类
 */
public class UpdateManager {

    private Context context;
    private String downloadDir;// 下载保存路径(SD卡指定路径)
    /**
     * Filled by fetchRemoteVersion with the keys url and name. Both DownloadThread and installApk
     * read it, so a check must succeed before a download starts.
     */
    HashMap<String, String> versionInfo;
    /**
     * Set by the cancel button and read by the download loop after each chunk. Nothing sets it
     * back to false.
     */
    boolean cancelled = false;// 是否取消更新
    /**
     * Set by showProgressDialog before the thread starts, then updated by ProgressHandler.
     */
    ProgressBar progressBar;
    private Dialog dialog;
    /**
     * Percentage written by the download thread and read by ProgressHandler on message 1.
     */
    int progress;
    /**
     * A Handler built without a looper binds to the looper of the thread constructing this
     * manager, so that thread needs one, normally the UI thread.
     */
    private Handler handler = new ProgressHandler(this);

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 获取现在应用版本号
     *
     * @param context
     * @return verCode 返回版本号
     */
    private int getVersionCode(Context context) {
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return verCode;
    }

    private void startDownload() {

        new DownloadThread().start();
    }

    /**
     * 获取服务器上面的版本号
     *
     * @return
     */
    private int fetchRemoteVersion() {
        // Only the first object of the array is read. Any failure, including an empty array or a
        // non-numeric verCode, returns 0, so no update is offered to a non-negative installed
        // version.
        int verCode = 0;

        String url = ActivityHelper.SERVER_URL + "version.json";
        try {
            // 把version.json放到服务器，获取相应的内容
            String jsonStr = FileUtils.readFile(url);

            // 解析json
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray.length() > 0) {
                JSONObject obj = jsonArray.getJSONObject(0);

                if (null == versionInfo) {
                    versionInfo = new HashMap<String, String>();
                }
                versionInfo.clear();
                versionInfo.put("url", obj.getString("url"));
                versionInfo.put("name", obj.getString("apkname"));

                verCode = Integer.parseInt(obj.getString("verCode"));
            }

        } catch (Exception e) {

        }
        return verCode;
    }

    /**
     * 下载apk
     */
    private class DownloadThread extends Thread {
        @Override
        public void run() {

            try {
                // 判断SD卡是否已挂载
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    // Set on the download thread and later read by installApk. If storage is not
                    // mounted, nothing downloads, and the dialog is still dismissed after the try
                    // block.
                    downloadDir = sdpath + "download";
                    URL url = new URL(versionInfo.get("url"));

                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(downloadDir);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(downloadDir,
                            versionInfo.get("name"));
                    // Canonical paths resolve "..", so a name like ../x.apk lands outside the
                    // folder and throws before any file is written.
                    if (!isInsideDir(file, apkFile)) {
                        is.close();
                        throw new IOException("Invalid apk name");
                    }

                    // 创建输出流
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // Each pass reads, posts a progress update, and then either posts install
                        // at end of stream or writes the chunk. Cancel is only tested after a
                        // write, so a cancelled download never installs.
                        int numread = is.read(buf);
                        // With length 2048 and 1024 bytes read, (1024 / 2048) × 100 gives 50. The
                        // final read adds -1 before that last update.
                        count += numread;
                        // 计算进度
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        handler.sendEmptyMessage(1);
                        if (numread <= 0) {
                            // 下载完成通知安装
                            handler.sendEmptyMessage(2);
                            break;
                        }

                        fos.write(buf, 0, numread);
                    } while (!cancelled);// 点击取消就停止下载.

                    fos.close();
                    is.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            dialog.dismiss();
        }
    }

    final void installApk() {
        File apkfile = new File(downloadDir,
                versionInfo.get("name"));
        if (!apkfile.exists()) {
            return;
        }
        if (!hasSameSignature(apkfile)) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * The appended separator keeps a sibling such as download2/a.apk from matching download/.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * True only when the archive names this app's package and its signature array equals the
     * installed one element by element. An unreadable or unsigned archive, or a failed lookup,
     * gives false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断是否需要更新
     *
     * @return
     */
    private boolean hasNewVersion() {
        // The server fetch runs on the caller's thread, so checkUpdate blocks until it returns.
        int versionCode = getVersionCode(context);
        int serverVersionCode = fetchRemoteVersion();
        // 版本判断
        if (serverVersionCode > versionCode) {
            return true;
        }

        return false;

    }

    /**
     * 显示正在下载对话框
     */
    final void showProgressDialog() {
        // Both the bar and the dialog are set before startDownload, so the thread and the handler
        // find them.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_updating);

        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);

        builder.setNegativeButton(R.string.soft_update_cancel,
                new DownloadCancelListener(this));
        dialog = builder.create();
        dialog.show();

        // 下载文件
        startDownload();
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(R.string.soft_update_info);
        // 更新
        builder.setPositiveButton(R.string.soft_update_updatebtn,
                new UpdateConfirmListener(this));
        // 稍后更新
        builder.setNegativeButton(R.string.soft_update_later,
                new UpdateLaterListener(this));
        builder.create().show();
    }

    /**
     * Prompts only when the server code is strictly greater. An equal, lower or unreadable code
     * shows the no-update toast instead.
     */
    public void checkUpdate() {
        if (hasNewVersion()) {
            // 显示提示对话框
            showUpdateDialog();
        } else {
            Toast.makeText(context, R.string.soft_update_no,
                    Toast.LENGTH_LONG).show();
        }
    }
}
