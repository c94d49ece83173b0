/*
 * Click handler that passes its stored view pager to PolicyActivity.openPrivacyPolicy, whatever
 * view was clicked.
 */
package com.dallerio.badboy.android;

import android.view.View;

import com.dallerio.badboy.android.activity.PolicyActivity;

class PolicyPrevClickListener implements View.OnClickListener {
  final Viewpager viewPager;

  PolicyPrevClickListener(Viewpager viewPager) {
    this.viewPager = viewPager;
  }

  @Override
  public void onClick(View v) {
    PolicyActivity.openPrivacyPolicy(viewPager);
  }
}
