/*
 * Click handler that only calls finish() on the Appstart activity it was given.
 */
package com.dallerio.badboy.android;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final Appstart activity;

    ExitClickListener(Appstart activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
