// Stand-in for the kankan wheel library: draws its adapter's items around the current one; a drag moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes are ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) return;
		currentItem = index;
		invalidate();
	}

	private float textSize() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter == null ? 24 : adapter.getTextSize(),
				getResources().getDisplayMetrics());
	}

	private float itemHeight() {
		return textSize() * 2;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				resolveSize((int) (itemHeight() * visibleItems), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) return;
		paint.setTextSize(textSize());
		float centerY = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
		// Texts are drawn straight onto the canvas, whereas kankan's WheelView lays out the views
		// its adapter's getItem builds, so item layouts have no effect here.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) continue;
			paint.setColor(i == currentItem ? Color.WHITE : Color.GRAY);
			paint.setFakeBoldText(i == currentItem);
			canvas.drawText(adapter.getText(i).toString(), getWidth() / 2f, centerY + (i - currentItem) * itemHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) listener.onScrollingStarted(this);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up by one item height moves to the next item.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0 && adapter != null) {
				// The item jumps whole steps at a time, with none of the fling or smooth settling
				// that kankan's scroller gives.
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps)));
				lastY -= steps * itemHeight();
			}
			break;
		case MotionEvent.ACTION_UP:
			for (OnWheelScrollListener listener : scrollingListeners) listener.onScrollingFinished(this);
			break;
		}
		return true;
	}
}
