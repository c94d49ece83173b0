/*
 * Start screen that opens the location database on a background task and then either moves on or
 * asks for consent. If this activity's preferences already hold USER_AGREED, the consent box is
 * hidden and Viewpager starts after one second. Otherwise the alert text is shown with clickable
 * agreement and policy links, and the agree and exit buttons get their listeners.
 */
package com.dallerio.badboy.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.weather.support.LocationDatabase;

import com.dallerio.badboy.android.activity.PolicyActivity;


@SuppressLint("NewApi")
public class Appstart extends Activity

{

	class PrivacyPolicySpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			PolicyActivity.openPrivacyPolicy(Appstart.this);
		}
	}

	/**
	 * Opens the LocationDatabase singleton off the UI thread, passing the Application. No
	 * onPostExecute is overridden, so startup does not wait for it.
	 */
	class InitDataTask extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			LocationDatabase.getInstance((Application) getApplication()).openDatabase();
			return null;
		}

	}

	class UserAgreementSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			PolicyActivity.openUserAgreement(Appstart.this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.appstart);
	    
	    // permitAll turns off StrictMode's thread checks, so disk or network work on the main
	    // thread is not flagged.
	    StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	    
	    InitDataTask initDataTask = new InitDataTask();
		initDataTask.execute();

		// getPreferences is scoped to this activity, so USER_AGREED is read from this activity's
		// own preferences file.
		SharedPreferences pf = getPreferences(MODE_PRIVATE);
		if (pf.getBoolean("USER_AGREED", false)) {
			findViewById(R.id.dialog_agreement).setVisibility(View.GONE);
			// After 1000 ms Viewpager starts and this activity finishes, so Back does not return
			// here.
			new Handler().postDelayed(() -> {
				startActivity(new Intent(this, Viewpager.class));
				finish();
			}, 1000);
		} else {
			findViewById(R.id.dialog_agreement).setVisibility(View.VISIBLE);
			String text = getString(R.string.user_alert);
			SpannableString spannable = new SpannableString(text);
			// clickable policy links at fixed positions inside the alert text
			spannable.setSpan(new UserAgreementSpan(), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Offsets are end-exclusive character indexes into R.string.user_alert and must move
			// with its wording. A string shorter than 99 characters makes setSpan throw.
			spannable.setSpan(new PrivacyPolicySpan(), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new UserAgreementSpan(), 86, 92, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new PrivacyPolicySpan(), 93, 99, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView tvUserAlert = findViewById(R.id.textUserAlert);
			tvUserAlert.setText(spannable);
			// LinkMovementMethod routes taps to the ClickableSpan onClick handlers.
			tvUserAlert.setMovementMethod(LinkMovementMethod.getInstance());
			// The agree handler receives the same preferences object that holds the USER_AGREED
			// flag.
			findViewById(R.id.textViewAgree).setOnClickListener(new AgreeClickListener(this, pf));
			findViewById(R.id.textViewExit).setOnClickListener(new ExitClickListener(this));
		}
	  }

}
