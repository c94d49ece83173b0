/*
 * Shows a fixed screen inflated from the activity_abount layout, with an options menu that is
 * displayed but has no items inflated into it.
 */
package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.dallerio.badboy.android.R;

public class AbountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abount);
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
