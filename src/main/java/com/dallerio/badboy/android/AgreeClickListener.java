/*
 * Handles the agree click: starts Viewpager, finishes the Appstart activity, then stores true
 * under USER_AGREED in the given preferences.
 */
package com.dallerio.badboy.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class AgreeClickListener implements View.OnClickListener {

    final Appstart activity;
    final SharedPreferences prefs;

    AgreeClickListener(Appstart activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, Viewpager.class);
        activity.startActivity(intent);
        activity.finish();
        // commit() writes synchronously on the click thread and returns a success flag that
        // nothing checks.
        this.prefs.edit().putBoolean("USER_AGREED", true).commit();
    }
}
