package android.support.v4.view.a;

import android.os.Build;

public class a_2 {
	
	private final Object b;
	private static final b_2 a;
	
	static {
		int version = Build.VERSION.SDK_INT;
		if (version >= 16) {
			a = new c_2();
		} else if (version >= 14) {
			a = new a_3();
		} else {
			a = new d_2();
		}
	}
	
	/**
	 * The object is wrapped as given, with no check, so it may be null.
	 */
	public a_2(Object object) {
		this.b = object;
	}
	
	public Object a() {
		return b;
	}
	
	public void a(int value) {
		a.a(b, value);
	}
	
	public void a(CharSequence text) {
		a.a(b, text);
	}
	
	public void a(boolean value) {
		a.a(b, value);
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
		if (a_2.class != obj.getClass()) {
			return false;
		}
		a_2 other = (a_2) obj;
		if (b == null) {
			if (other.b != null) {
				return false;
			}
		} else if (!b.equals(other.b)) {
			return false;
		}
		return true;
	}

	/**
	 * Matches equals: a null wrapped object hashes to 0.
	 */
	@Override
	public int hashCode() {
		return b == null ? 0 : b.hashCode();
	}

	interface b_2 {
		public void a(Object object, int value);
		public void a(Object object, CharSequence text);
		public void a(Object object, boolean value);
	}
	
	/**
	 * Fallback in which every setter ignores its arguments.
	 */
	static class d_2 implements b_2 {

		@Override
		public void a(Object object, int value) {}
		@Override
		public void a(Object object, CharSequence text) {}
		@Override
		public void a(Object object, boolean value) {}
	}
	
	static class a_3 extends d_2 {

		@Override
		public void a(Object object, int value) {
			android.support.v4.view.a.b_2.a(object, value);
		}

		@Override
		public void a(Object object, CharSequence text) {
			android.support.v4.view.a.b_2.a(object, text);
		}

		@Override
		public void a(Object object, boolean value) {
			android.support.v4.view.a.b_2.a(object, value);
		}
	}

	static class c_2 extends a_3 {}

}
