// Stand-in for the Baidu location SDK: the listener a LocationClient hands its fixes to.
package com.baidu.location;

public interface BDLocationListener {
	/** onReceiveLocation */
	void a(BDLocation location);

	/** onReceivePoi */
	void b(BDLocation location);
}
