/*
 * Hides an edge effect behind one instance API. The implementation is chosen once, when the class
 * loads. On API 14 and above, each call is forwarded to the platform EdgeEffect through
 * EdgeEffectApi14; below that, a no-op strategy answers. Each instance holds only the opaque
 * effect made in its constructor and hands it to the shared strategy on every call.
 */
package app.widget.edge;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

public class EdgeEffectCompat {

	/**
	 * Under BaseImpl this stays null, which is harmless because no BaseImpl method reads it.
	 */
	private Object effect;
	private static final EdgeEffectImpl IMPL;
	
	static {
		int version = Build.VERSION.SDK_INT;
		// The check runs once per class load, so every instance in the process uses the same
		// implementation.
		if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			IMPL = new Api14Impl();
		} else {
			IMPL = new BaseImpl();
		}
	}
	
	public EdgeEffectCompat(Context context) {
		effect = IMPL.createEdgeEffect(context);
	}
	
	public void finish() {
		IMPL.finish(effect);
	}
	
	public void setSize(int width, int height) {
		IMPL.setSize(effect, width, height);
	}

	/**
	 * True on every pull at API 14 and above, and always false below it.
	 */
	public boolean onPull(float deltaDistance) {
		return IMPL.onPull(effect, deltaDistance);
	}
	
	public boolean draw(Canvas canvas) {
		return IMPL.draw(effect, canvas);
	}

	public boolean isFinished() {
		return IMPL.isFinished(effect);
	}
	
	/**
	 * Returns true only if the effect is already finished after release; below API 14 it is always
	 * false.
	 */
	public boolean release() {
		return IMPL.release(effect);
	}
	
	/**
	 * Every method receives the object returned by the same implementation's createEdgeEffect.
	 */
	interface EdgeEffectImpl {
		Object createEdgeEffect(Context context);

		void finish(Object object);

		void setSize(Object object, int width, int height);

		boolean onPull(Object object, float deltaDistance);

		boolean draw(Object object, Canvas canvas);

		boolean release(Object object);

		boolean isFinished(Object object);
	}
	
	/**
	 * Below API 14, draw reports false while isFinished reports true, so the effect always counts
	 * as finished.
	 */
	static class BaseImpl implements EdgeEffectImpl {

		@Override
		public Object createEdgeEffect(Context context) {
			return null;
		}

		@Override
		public void finish(Object object) {
		}

		@Override
		public void setSize(Object object, int width, int height) {
		}

		@Override
		public boolean onPull(Object object, float deltaDistance) {
			return false;
		}

		@Override
		public boolean draw(Object object, Canvas canvas) {
			return false;
		}

		@Override
		public boolean release(Object object) {
			return false;
		}

		@Override
		public boolean isFinished(Object object) {
			return true;
		}
	}
	
	/**
	 * Platform calls stay inside EdgeEffectApi14, and this class is created only when the SDK
	 * check passes.
	 */
	static class Api14Impl implements EdgeEffectImpl {

		@Override
		public Object createEdgeEffect(Context context) {
			return EdgeEffectApi14.createEdgeEffect(context);
		}

		@Override
		public void finish(Object object) {
			EdgeEffectApi14.finish(object);
		}

		@Override
		public void setSize(Object object, int width, int height) {
			EdgeEffectApi14.setSize(object, width, height);
		}

		@Override
		public boolean onPull(Object object, float deltaDistance) {
			return EdgeEffectApi14.onPull(object, deltaDistance);
		}

		@Override
		public boolean draw(Object object, Canvas canvas) {
			return EdgeEffectApi14.draw(object, canvas);
		}

		@Override
		public boolean release(Object object) {
			return EdgeEffectApi14.release(object);
		}

		@Override
		public boolean isFinished(Object object) {
			return EdgeEffectApi14.isFinished(object);
		}
		
	}
}
