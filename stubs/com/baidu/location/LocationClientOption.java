// Stand-in for the Baidu location SDK: the client's options, only stored.
package com.baidu.location;

public class LocationClientOption {
	int priority, scanSpan;
	boolean openGps;
	String addrType, coorType, prodName;

	/** setPriority */
	public void a(int priority) { this.priority = priority; }

	/** setAddrType */
	public void a(String addrType) { this.addrType = addrType; }

	/** setOpenGps */
	public void b(boolean openGps) { this.openGps = openGps; }

	/** setCoorType */
	public void b(String coorType) { this.coorType = coorType; }

	/** setScanSpan */
	public void b(int scanSpan) { this.scanSpan = scanSpan; }

	/** setProdName */
	public void c(String prodName) { this.prodName = prodName; }
}
