/*
 * Writes each location's latitude and longitude into BaseLocationActivity's static fields, where
 * every reader sees the latest one.
 */
package com.dallerio.badboy.android;

import android.location.Location;
import android.location.LocationListener;

/**
 * Takes the answer of a single update request into BaseLocationActivity's shared coordinates.
 */
class SingleLocationListener implements LocationListener {

	SingleLocationListener(BaseLocationActivity activity) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// A later location overwrites the earlier one, and no history is kept.
		BaseLocationActivity.latitude = location.getLatitude();
		BaseLocationActivity.longitude = location.getLongitude();
	}
}
