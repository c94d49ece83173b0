// Stand-in for the Baidu location SDK: a request hands every listener the platform's last known fix and its city.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * The option is stored but never read, so scan span, GPS and coordinate settings change
	 * nothing here.
	 */
	public void setLocOption(LocationClientOption option) { this.option = option; }

	public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

	public boolean isStarted() { return started; }

	/**
	 * Only sets the flag. Unlike the Baidu SDK, start locates nothing, so fixes arrive only
	 * through requestLocation.
	 */
	public void start() { started = true; }

	public void stop() { started = false; }

	/** Posts to the main thread the last known GPS fix, else the network one. */
	public void requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// no location permission: no fix, as the SDK reports it
		}
		String city = null;
		if (fix != null) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) city = found.get(0).getLocality();
			} catch (IOException e) {
				// no geocoder service: no city
			}
		}
		final BDLocation location = fix == null ? new BDLocation(62, 0, 0, null)
				: new BDLocation(161, fix.getLatitude(), fix.getLongitude(), city);
		new Handler(Looper.getMainLooper()).post(() -> {
			for (BDLocationListener listener : listeners) listener.onReceiveLocation(location);
		});
	}
}
