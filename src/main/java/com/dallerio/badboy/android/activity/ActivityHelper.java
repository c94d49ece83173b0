/*
 * Static helpers shared by the crop activities.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * The app server's base URL and the progress dialog the forms show while they wait.
 */
public class ActivityHelper {

	/**
	 * The tests expect request URLs of the form SERVER_URL + "formulaserver/<crop>/...".
	 */
	public static final String SERVER_URL = "http://server.example:8080/api/";

	/**
	 * Not shown yet: callers call show().
	 */
	public static Dialog createProgressDialog(Activity activity, String message) {
		// The dialog belongs to the activity's window, so it needs an activity that is still
		// alive.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		return dialog;
	}
}
