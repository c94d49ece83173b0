// Stand-in for the kankan wheel library: a wheel's items as texts.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	protected Context context;
	protected int itemResourceId, itemTextResourceId;
	protected int textSize = 24;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) { this.itemTextResourceId = itemTextResourceId; }

	/** In sp. */
	public void setTextSize(int textSize) { this.textSize = textSize; }

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** For WheelView, which draws the texts itself. */
	public CharSequence getText(int index) { return getItemText(index); }

	public int getTextSize() { return textSize; }

	/** The item's view: the item layout (or a TextView) with the text set. */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// There is no index range check here. kankan's adapter gives null for an out-of-range
		// index instead of building a view.
		if (cachedView == null) {
			cachedView = itemResourceId == 0 ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		TextView text = (TextView) (itemTextResourceId == 0 ? cachedView : cachedView.findViewById(itemTextResourceId));
		text.setText(getItemText(index));
		text.setTextSize(textSize);
		return cachedView;
	}
}
