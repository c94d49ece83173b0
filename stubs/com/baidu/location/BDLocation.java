// Stand-in for the Baidu location SDK: one fix (type, latitude, longitude, city).
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude, longitude;
	private final String city;

	BDLocation(int locType, double latitude, double longitude, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public String getCity() { return city; }

	public double getLatitude() { return latitude; }

	/** 161 with a fix, 62 without */
	public int getLocType() { return locType; }

	public double getLongitude() { return longitude; }
}
