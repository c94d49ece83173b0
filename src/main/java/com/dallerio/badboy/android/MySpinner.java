/*
 * items and checked are parallel arrays of the same length. setItems clears every check, the
 * dialog writes into checked as boxes are ticked, and the view's text is rebuilt from both arrays
 * on each tick.
 */
package com.dallerio.badboy.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A multi-choice picker: a tap offers the items with check boxes, and the text shows the chosen
 * ones.
 */
public class MySpinner extends TextView implements View.OnClickListener {

	private String[] items = new String[0];
	/**
	 * Passed to the dialog as the initial ticks, so reopening it shows the earlier choices.
	 */
	private boolean[] checked = new boolean[0];

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setItems(String[] items) {
		this.items = items;
		// A new array of the same length clears every earlier choice.
		checked = new boolean[items.length];
	}

	/**
	 * The chosen labels joined with ", ", "" when none.
	 */
	public String getSelectedItem() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (checked[i]) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(items[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
						// The text changes on each tick, before OK is pressed; OK only closes the
						// dialog.
						setText(getSelectedItem());
					}
				}).setPositiveButton(android.R.string.ok, null).show();
	}
}
