// Stand-in for the Baidu location SDK: the client's options, only stored.
package com.baidu.location;

public class LocationClientOption {
	int priority, scanSpan;
	boolean openGps;
	String addrType, coorType, prodName;

	public void setPriority(int priority) { this.priority = priority; }

	public void setAddrType(String addrType) { this.addrType = addrType; }

	public void setOpenGps(boolean openGps) { this.openGps = openGps; }

	public void setCoorType(String coorType) { this.coorType = coorType; }

	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

	public void setProdName(String prodName) { this.prodName = prodName; }
}
