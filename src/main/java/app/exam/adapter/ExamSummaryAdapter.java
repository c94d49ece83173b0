package app.exam.adapter;

import lib.support.compat.base.Item;
import lib.support.compat.base.ItemAdapter;
import lib.support.compat.base.ItemManager;

import java.util.List;

/**
 * Holds the caller's list itself rather than a copy, so later changes to that list change getCount
 * and getItem.
 */
public class ExamSummaryAdapter extends ItemAdapter {

	private List<Item> items;
	
	public ExamSummaryAdapter(ItemManager manager, 
			List<Item> items) {
		super(manager);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Item getItem(int position) {
		return items.get(position);
	}
}
