package com.dallerio.badboy.android;

import android.location.Location;
import android.location.LocationListener;

/**
 * Takes each periodic update into BaseLocationActivity's shared coordinates.
 */
class LocationUpdateListener implements LocationListener {

	LocationUpdateListener(BaseLocationActivity activity) {
	}

	@Override
	public void onLocationChanged(Location location) {
		BaseLocationActivity.latitude = location.getLatitude();
		BaseLocationActivity.longitude = location.getLongitude();
	}
}
