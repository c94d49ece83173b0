/*
 * When an animation ends, puts the given drawable resource on the right of the activity's
 * pageButton at its intrinsic size and then plays scale_out on it. The icon change therefore falls
 * between whatever animation this listener is attached to and the scale-out.
 */
package com.dallerio.badboy.android.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dallerio.badboy.android.R;

class DrawableAnimationListener implements android.view.animation.Animation.AnimationListener {
    final int drawableRes;
    final TJDMainActivity activity;
    DrawableAnimationListener(TJDMainActivity activity, int drawableRes) {
        this.activity = activity;
        this.drawableRes = drawableRes;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The third of the four slots is the right-hand drawable, and the other three are cleared
        // to null.
        this.activity.pageButton.setCompoundDrawablesWithIntrinsicBounds(null, null, this.activity.getResources().getDrawable(this.drawableRes), null);
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.scale_out);
        this.activity.pageButton.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
