/*
 * Each method casts and calls once. A record of another type throws ClassCastException, and a null
 * one throws NullPointerException.
 */
package android.support.v4.view.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * The API-14 setters AccessibilityRecordCompat forwards to, each on the wrapped AccessibilityRecord.
 */
class AccessibilityRecordCompatIcs {

	/**
	 * Package-private and called, in the code shown, only from AccessibilityRecordIcsImpl.
	 */
	static void setItemCount(Object record, int itemCount) {
		((AccessibilityRecord) record).setItemCount(itemCount);
	}

	static void setClassName(Object record, CharSequence className) {
		((AccessibilityRecord) record).setClassName(className);
	}

	static void setScrollable(Object record, boolean scrollable) {
		((AccessibilityRecord) record).setScrollable(scrollable);
	}
}
