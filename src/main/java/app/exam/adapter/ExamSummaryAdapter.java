/*
 * Backs a pager with the caller's fragment list, one page per entry, in list order. The list is
 * kept by reference, so its size at each getCount call sets the page count.
 */
package app.exam.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ExamSummaryAdapter extends FragmentPagerAdapter {

	private List<Fragment> items;
	
	public ExamSummaryAdapter(FragmentManager manager, 
			List<Fragment> items) {
		super(manager);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		// The fragment instance is returned as stored, so the same object serves every request for
		// its position.
		return items.get(position);
	}
}
