/*
 * Shows a policy document that the caller picks. Each static launcher puts a string resource id
 * under "CONTENT" and an already resolved title under "TITLE". onCreate sets the window title and
 * renders the resource as HTML.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dallerio.badboy.android.R;

public class PolicyActivity extends Activity {

    public static void openPrivacyPolicy(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PolicyActivity.class);
        intent.putExtra("CONTENT", R.string.privacy_policy);
        intent.putExtra("TITLE", activity.getString(R.string.privacy_policy_title));
        activity.startActivity(intent);
    }

    public static void openUserAgreement(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PolicyActivity.class);
        intent.putExtra("CONTENT", R.string.user_agreement);
        intent.putExtra("TITLE", activity.getString(R.string.user_agreement_title));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        setTitle(getIntent().getStringExtra("TITLE"));

        TextView contentView = (TextView) findViewById(R.id.textViewContent);
        // CONTENT holds a resource id, so it is resolved with getString before Html.fromHtml turns
        // its markup into styled text.
        contentView.setText(Html.fromHtml(getString(getIntent().getIntExtra("CONTENT", 0))));
    }
}
