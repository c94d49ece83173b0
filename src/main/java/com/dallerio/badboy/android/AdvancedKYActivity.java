/*
 * Edits four values passed in through intent extras and hands them back as the activity result.
 * onCreate copies the extras under keys zytmf, zyzf, jfcb and zyjfl into the matching fields.
 * setok sends the values back under the same keys, and cancel closes without a result.
 */
package com.dallerio.badboy.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.dallerio.badboy.android.activity.KaoYanPFFActivity;

/**
 * 高级选项
 * 
 *
 */
public class AdvancedKYActivity extends Activity {

	private EditText zytmfEdit;
	private EditText zyzfEdit;
	private EditText jfcbEdit;
	private EditText zyjflEdit = null;

	/**
	 * There is no setResult call here, so the caller gets the Activity default RESULT_CANCELED
	 * with no data.
	 */
	public void cancel(View paramView) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_ky);

		zytmfEdit = (EditText) findViewById(R.id.zytmf);
		zyzfEdit = (EditText) findViewById(R.id.zyzf);
		jfcbEdit = (EditText) findViewById(R.id.jfcb);
		zyjflEdit = (EditText) findViewById(R.id.zyjfl);

		// A key missing from the extras makes getString return null, which leaves that field
		// empty.
		Bundle bundle = getIntent().getExtras();
		zytmfEdit.setText(bundle.getString("zytmf"));
		zyzfEdit.setText(bundle.getString("zyzf"));
		jfcbEdit.setText(bundle.getString("jfcb"));
		zyjflEdit.setText(bundle.getString("zyjfl"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void setok(View paramView) {
		Intent intent = new Intent(this, KaoYanPFFActivity.class);
		Bundle bundle = new Bundle();
		String zyjflval = zyjflEdit.getText().toString();
		// Blank fields are sent as "0.0": an empty jfcb arrives as "0.0". Any other text, spaces
		// included, is sent exactly as typed.
		zyjflval = zyjflval.equals("") ? "0.0" : zyjflEdit.getText().toString();
		String jfcbval = jfcbEdit.getText().toString();
		jfcbval = jfcbval.equals("") ? "0.0" : jfcbEdit.getText().toString();
		String zyzfval = zyzfEdit.getText().toString();
		zyzfval = zyzfval.equals("") ? "0.0" : zyzfEdit.getText().toString();
		String zytmfval = zytmfEdit.getText().toString();
		zytmfval = zytmfval.equals("") ? "0.0" : zytmfEdit.getText().toString();
		bundle.putString("zyjfl", zyjflval);
		bundle.putString("jfcb", jfcbval);
		bundle.putString("zyzf", zyzfval);
		bundle.putString("zytmf", zytmfval);
		intent.putExtras(bundle);

		// The intent's target class is never started; the intent only carries the bundle back to
		// the caller's onActivityResult.
		this.setResult(RESULT_OK, intent);
		finish();
	}

}
