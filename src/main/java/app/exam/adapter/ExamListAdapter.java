/*
 * Feeds a list view from FertilizerRecord rows. A row whose emission text appears in tagNames is
 * drawn as a header, and any other row is drawn as a data row. Data rows whose level is "EDITABLE"
 * make their concentration view clickable, which opens a dialog seeded with the record's
 * concentration text. ExamInputListener parses the entry, writes it into the same record and calls
 * notifyDataSetChanged so getView redraws it. The items list is held by reference, so edits land
 * in the caller's records.
 */
package app.exam.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.weather.support.FertilizerRecord;

import com.dallerio.badboy.android.R;

import java.util.List;

public class ExamListAdapter extends BaseAdapter implements View.OnClickListener {

	List<FertilizerRecord> items;
	List<String> tagNames;
	Context context;
	
	/**
	 * Both lists are stored as given, not copied, so later changes by the caller show up in
	 * getCount and getView.
	 */
	public ExamListAdapter(List<FertilizerRecord> items, List<String> tagNames, Context context) {
		this.items = items;
		this.tagNames = tagNames;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		FertilizerRecord item = (FertilizerRecord) getItem(position);
		// tag rows act as headers and are not clickable
		return tagNames.contains(item.getEmissionText()) ? false : super.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FertilizerRecord item = (FertilizerRecord) getItem(position);
		
		// With a null emission text, neither layout is inflated and convertView is returned
		// exactly as passed in.
		if(item.getEmissionText() != null) {
			if (tagNames.contains(item.getEmissionText())) {
				// Each call inflates a fresh view instead of reusing convertView, so a recycled
				// view of the other layout is never written into.
				convertView = LayoutInflater.from(context).inflate(R.layout.addexam_list_item_tag, null);
				((TextView)convertView.findViewById(R.id.addexam_list_item_head)).setText(item.getLevel());
				((TextView)convertView.findViewById(R.id.addexam_list_item_zl)).setText(item.getEmissionText().replace(",", ""));
				((TextView)convertView.findViewById(R.id.addexam_list_item_dl)).setText(item.getConcentrationText().replace(",", ""));
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.addexam_list_item, null);
				((TextView)convertView.findViewById(R.id.addexam_list_item_text)).setText(item.getPollutant());	
				TextView mcliang = (TextView)convertView.findViewById(R.id.mcliang);
				// Commas are stripped so "1,234.56" parses as 1234.56, which the %.1f format then
				// shows as "1234.6".
				String value = item.getConcentrationText().replace(",", "");
				try {
					value = String.format("%.1f", Double.parseDouble(value));
				} catch(NumberFormatException e) {}
				if("EDITABLE".equals(item.getLevel())) {
					mcliang.setText(String.format(context.getString(R.string.format_caibing_modify), value));
					// The row position travels in the view's tag, because one listener, this
					// adapter, serves every editable row.
					mcliang.setTag(Integer.valueOf(position));
					mcliang.setOnClickListener(this);
				} else {
					mcliang.setText(value);
					mcliang.setOnClickListener(null);
				}
				((TextView)convertView.findViewById(R.id.gfliang)).setText(item.getEmissionText().replace(",", ""));
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Only views given this listener at the EDITABLE branch carry an Integer position tag.
		Integer position = (Integer) view.getTag();
		FertilizerRecord item = (FertilizerRecord) getItem(position);
		EditText edittext = new EditText(context);
		// The edit box starts from the raw concentration text, not the rounded value shown in the
		// row.
		edittext.setText(item.getConcentrationText());
		new AlertDialog.Builder(context)
				.setTitle(R.string.title_input_youcai_caibing)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edittext)
				.setPositiveButton(R.string.button_ok,
						new ExamInputListener(position, edittext))
				.setNegativeButton(R.string.soft_update_cancel, null).show();
	}
	
	/**
	 * Keeps the row position and the dialog's input box, so the OK handler can find the record to
	 * update.
	 */
	class ExamInputListener implements DialogInterface.OnClickListener {

		int position;
		EditText input;

		ExamInputListener(int position, EditText input) {
			this.position = position;
			this.input = input;
		}

		@Override
		public void onClick(final DialogInterface dialogInterface, final int which) {
			final String expression = input.getEditableText().toString();
			try {
				// On a parse failure, the record and the list are left untouched and only the
				// toast appears.
				double concentration = Double.parseDouble(expression);
				FertilizerRecord item = (FertilizerRecord) getItem(position);
				item.setConcentration(concentration);
				dialogInterface.dismiss();
				// Rerunning getView shows the new value through the same comma-strip and
				// one-decimal format.
				notifyDataSetChanged();
			} catch (NumberFormatException e) {
				Toast.makeText(context, R.string.error_need_number, Toast.LENGTH_LONG).show();
			}
		}
	}
}
