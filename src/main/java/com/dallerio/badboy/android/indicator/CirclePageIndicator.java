/*
 * setViewPager must be called before the first draw, because onDraw reads the pager's adapter and
 * current item. The page listener redraws the view on each selection.
 */
package com.dallerio.badboy.android.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot a page of its ViewPager, centred; the current page's dot is filled, the others are
 * rings.
 */
public class CirclePageIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// setOnPageChangeListener replaces any listener already on the pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewPager.getAdapter().getCount();
		// A 4 dp radius with centres 3 radii apart leaves one radius of space between the dots.
		float radius = 4 * getResources().getDisplayMetrics().density;
		float gap = 3 * radius;
		// The first centre that centres the row: width 300, 3 dots and gap 24 give x = (300 - 48)
		// / 2 = 126, so the dots sit at 126, 150 and 174.
		float x = (getWidth() - gap * (count - 1)) / 2;
		float y = getHeight() / 2.0f;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + gap * i, y, radius, paint);
		}
	}
}
