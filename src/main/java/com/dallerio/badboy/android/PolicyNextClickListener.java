/*
 * Click handler that passes its stored view pager to PolicyActivity.openUserAgreement, whatever
 * view was clicked.
 */
package com.dallerio.badboy.android;

import android.view.View;

import com.dallerio.badboy.android.activity.PolicyActivity;

class PolicyNextClickListener implements View.OnClickListener {
  final Viewpager viewPager;

  PolicyNextClickListener(Viewpager viewPager) {
    this.viewPager = viewPager;
  }

  @Override
  public void onClick(View v) {
    PolicyActivity.openUserAgreement(viewPager);
  }
}
