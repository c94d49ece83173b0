/*
 * Adds no behaviour and reuses SingleLocationListener's onLocationChanged for requests that
 * repeat.
 */
package com.dallerio.badboy.android;

/**
 * Takes each periodic update into BaseLocationActivity's shared coordinates, as a single update is.
 */
class LocationUpdateListener extends SingleLocationListener {

	LocationUpdateListener(BaseLocationActivity activity) {
		super(activity);
	}
}
