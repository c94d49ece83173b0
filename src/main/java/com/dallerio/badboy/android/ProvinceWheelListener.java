/*
 * Once the countryWheel stops scrolling, reloads the city wheel for its selected item. The
 * activity's initialized flag is true while scrolling and reset to false before the reload.
 */
package com.dallerio.badboy.android;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class ProvinceWheelListener implements OnWheelScrollListener {
  final QueryPlaceActivity activity;

  ProvinceWheelListener(QueryPlaceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onScrollingFinished(WheelView wheelView) {
    activity.initialized = false;
    activity.loadCities(activity.cityWheel, activity.countryWheel.getCurrentItem());
  }

  @Override
  public void onScrollingStarted(WheelView wheelView) {
    activity.initialized = true;
  }
}
