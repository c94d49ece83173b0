/*
 * Once the city wheel stops scrolling, reloads the county wheel for the selected city. The
 * activity's initialized flag is true while scrolling and reset to false before the reload.
 */
package com.dallerio.badboy.android;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class CityWheelListener implements OnWheelScrollListener {
  final QueryPlaceActivity activity;

  CityWheelListener(QueryPlaceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onScrollingFinished(WheelView wheelView) {
    activity.initialized = false;
    activity.loadCounties(activity.countyWheel, activity.cityWheel.getCurrentItem());
  }

  @Override
  public void onScrollingStarted(WheelView wheelView) {
    activity.initialized = true;
  }
}
