/*
 * Wraps a platform accessibility record, held as a plain Object, and sends each setter through
 * IMPL. IMPL is chosen once per class load by SDK level. From ICS (API 14) the calls reach
 * AccessibilityRecordCompatIcs, which casts to AccessibilityRecord; below that level the stub
 * drops them, so callers can use the setters on any level without checking it. The Jelly Bean
 * implementation adds nothing over ICS here. Equality and hashing depend only on the wrapped
 * record.
 */
package android.support.v4.view.a;

import android.os.Build;

public class AccessibilityRecordCompat {
	
	private final Object record;
	/**
	 * Shared by every instance and holds no state of its own; each call passes it the record.
	 */
	private static final AccessibilityRecordImpl IMPL;
	
	static {
		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.JELLY_BEAN) {
			IMPL = new AccessibilityRecordJellyBeanImpl();
		} else if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			IMPL = new AccessibilityRecordIcsImpl();
		} else {
			IMPL = new AccessibilityRecordStubImpl();
		}
	}
	
	/**
	 * The object is wrapped as given, with no check, so it may be null.
	 */
	public AccessibilityRecordCompat(Object object) {
		this.record = object;
	}
	
	public Object getImpl() {
		return record;
	}
	
	/**
	 * On API 14 and up, the record must be an AccessibilityRecord or the cast in
	 * AccessibilityRecordCompatIcs throws ClassCastException. Below 14 the call does nothing.
	 */
	public void setItemCount(int value) {
		IMPL.setItemCount(record, value);
	}
	
	public void setClassName(CharSequence text) {
		IMPL.setClassName(record, text);
	}
	
	public void setScrollable(boolean value) {
		IMPL.setScrollable(record, value);
	}
	
	/**
	 * Equality depends only on the wrapped object. Because of the exact class check, subclasses
	 * never compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (AccessibilityRecordCompat.class != obj.getClass()) {
			return false;
		}
		AccessibilityRecordCompat other = (AccessibilityRecordCompat) obj;
		if (record == null) {
			if (other.record != null) {
				return false;
			}
		} else if (!record.equals(other.record)) {
			return false;
		}
		return true;
	}

	/**
	 * Matches equals: a null wrapped object hashes to 0.
	 */
	@Override
	public int hashCode() {
		return record == null ? 0 : record.hashCode();
	}

	interface AccessibilityRecordImpl {
		public void setItemCount(Object object, int value);
		public void setClassName(Object object, CharSequence text);
		public void setScrollable(Object object, boolean value);
	}
	
	/**
	 * Fallback in which every setter ignores its arguments.
	 */
	static class AccessibilityRecordStubImpl implements AccessibilityRecordImpl {

		@Override
		public void setItemCount(Object object, int value) {}
		@Override
		public void setClassName(Object object, CharSequence text) {}
		@Override
		public void setScrollable(Object object, boolean value) {}
	}
	
	/**
	 * Constructed only when SDK_INT is at least 14. Each method passes the record and value
	 * unchanged to the static helper of the same name.
	 */
	static class AccessibilityRecordIcsImpl extends AccessibilityRecordStubImpl {

		@Override
		public void setItemCount(Object object, int value) {
			AccessibilityRecordCompatIcs.setItemCount(object, value);
		}

		@Override
		public void setClassName(Object object, CharSequence text) {
			AccessibilityRecordCompatIcs.setClassName(object, text);
		}

		@Override
		public void setScrollable(Object object, boolean value) {
			AccessibilityRecordCompatIcs.setScrollable(object, value);
		}
	}

	/**
	 * Inherits the ICS forwarding unchanged.
	 */
	static class AccessibilityRecordJellyBeanImpl extends AccessibilityRecordIcsImpl {}

}
