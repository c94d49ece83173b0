// Stand-in for the kankan wheel library: told when a drag on a WheelView starts and finishes.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
