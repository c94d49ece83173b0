/*
 * Once the county wheel stops scrolling, reloads the village wheel for the selected county. The
 * activity's initialized flag is true while scrolling and reset to false before the reload.
 */
package com.dallerio.badboy.android;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class DistrictWheelListener implements OnWheelScrollListener {
  final QueryPlaceActivity activity;

  DistrictWheelListener(QueryPlaceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onScrollingFinished(WheelView wheelView) {
    activity.initialized = false;
    activity.loadVillages(activity.villageWheel, activity.countyWheel.getCurrentItem());
  }

  @Override
  public void onScrollingStarted(WheelView wheelView) {
    activity.initialized = true;
  }
}
