package android.support.v4.view.a;

import android.os.Build;

public class c_2 {

	private final Object b;
	private static final a_2 a;
	
	public c_2(final Object obj) {
		this.b = obj;
	}
	
	public Object a() {
		return b;
	}
	
	static class c_3 implements a_2 {}
	static class b_2 extends c_3 {}
	interface a_2 {}
	
	static {
		final int version = Build.VERSION.SDK_INT;
		if (version >= 16) {
			a = new b_2();
	    } else {
	    	a = new c_3();
	    }
	}
}
