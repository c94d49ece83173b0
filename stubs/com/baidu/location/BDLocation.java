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

	/** getCity */
	public String a() { return city; }

	/** getLatitude */
	public double c() { return latitude; }

	/** getLocType: 161 with a fix, 62 without */
	public int d() { return locType; }

	/** getLongitude */
	public double e() { return longitude; }
}
