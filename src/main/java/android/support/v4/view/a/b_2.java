package android.support.v4.view.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * The API-14 setters a_2 forwards to, each on the wrapped AccessibilityRecord.
 */
class b_2 {

	static void a(Object record, int itemCount) {
		((AccessibilityRecord) record).setItemCount(itemCount);
	}

	static void a(Object record, CharSequence className) {
		((AccessibilityRecord) record).setClassName(className);
	}

	static void a(Object record, boolean scrollable) {
		((AccessibilityRecord) record).setScrollable(scrollable);
	}
}
