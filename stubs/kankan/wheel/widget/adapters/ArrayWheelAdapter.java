// Stand-in for the kankan wheel library: a text adapter over an array, each item shown by its toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, 0, 0);
		this.items = items;
	}

	@Override
	public int getItemsCount() { return items.length; }

	@Override
	protected CharSequence getItemText(int index) { return items[index].toString(); }
}
