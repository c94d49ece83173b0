/*
 * Screen shown after the user agrees. It binds the two policy text views to listeners, asks for
 * any location and storage permissions not yet granted, and loads a remote QR image into an
 * ImageView with Picasso. The public methods that take a View act as click handlers: one moves on
 * to TJDMainActivity and the other starts an update check.
 */
package com.dallerio.badboy.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.weather.support.UpdateManager;

import com.squareup.picasso.Picasso;
import com.dallerio.badboy.android.activity.TJDMainActivity;

import java.util.ArrayList;
import java.util.List;

public class Viewpager extends Activity {

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view5);
        findViewById(R.id.textViewAgreement).setOnClickListener(new PolicyNextClickListener(this));
        findViewById(R.id.textViewPrivate).setOnClickListener(new PolicyPrevClickListener(this));

        // This runs on every create, including recreation, and sends no request once both
        // permissions are held.
        requestStoragePermissions();

        ImageView imageQr = (ImageView) findViewById(R.id.imageQr);
        // Picasso fetches the image in the background and sets it on imageQr when it arrives.
        Picasso.get().load("https://www.app-vendor.example/qr.png")
                .into(imageQr);
    }

    // 请求 位置获取权限， 防止文件写入失败

    private final int permissionRequestCode = 100;

    @TargetApi(android.os.Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        // Runtime permissions exist only from API 23 (M). Below that the method does nothing.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            return;

        List<String> permArray = new ArrayList<String>();

        // Only permissions not yet granted are collected, so a repeat call asks only for what is
        // still missing.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // When nothing is missing, no request is made.
        if (permArray.size() == 0)
            return;

        String[] permissions = new String[permArray.size()];
        permArray.toArray(permissions);
        // The system answers asynchronously with request code 100.
        requestPermissions(permissions, permissionRequestCode);
    }

    public void startbutton(View view) {
        Intent intent = new Intent();
        intent.setClass(this, TJDMainActivity.class);
        startActivity(intent);
        // Finishing this screen means Back from TJDMainActivity does not return here.
        finish();

        // This is called right after startActivity so the scale animations replace the default
        // transition.
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
    }


    /**
     * 检测本地软件是最新版本
     */
    public void checkVersion(View v) {
        // Each click creates a new UpdateManager bound to this activity and starts its check.
        new UpdateManager(this).checkUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {

    }

}
