/*
 * Wraps an accessibility node provider object, kept untyped. Once per class load, it picks an
 * implementation by the running SDK level: the Jelly Bean one from API 16, and the stub below
 * that.
 */
package android.support.v4.view.a;

import android.os.Build;

public class AccessibilityNodeProviderCompat {

	private final Object provider;
	private static final AccessibilityNodeProviderImpl IMPL;
	
	/**
	 * The argument is stored as given, with no check, so null is accepted.
	 */
	public AccessibilityNodeProviderCompat(final Object obj) {
		this.provider = obj;
	}
	
	public Object getProvider() {
		return provider;
	}
	
	static class AccessibilityNodeProviderStubImpl implements AccessibilityNodeProviderImpl {}
	static class AccessibilityNodeProviderJellyBeanImpl extends AccessibilityNodeProviderStubImpl {}
	interface AccessibilityNodeProviderImpl {}
	
	static {
		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.JELLY_BEAN) {
			IMPL = new AccessibilityNodeProviderJellyBeanImpl();
	    } else {
	    	IMPL = new AccessibilityNodeProviderStubImpl();
	    }
	}
}
