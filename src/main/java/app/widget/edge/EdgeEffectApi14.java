/*
 * Static helpers that cast an opaque Object to the platform EdgeEffect and forward each call to
 * it. EdgeEffectCompat routes here only on API 14 and above.
 */
package app.widget.edge;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

class EdgeEffectApi14 {

	public static Object createEdgeEffect(Context context) {
		return new EdgeEffect(context);
	}

	public static void finish(Object object) {
		((EdgeEffect) object).finish();
	}

	public static void setSize(Object object, int width, int height) {
		((EdgeEffect) object).setSize(width, height);
	}

	public static boolean onPull(Object object, float deltaDistance) {
		((EdgeEffect) object).onPull(deltaDistance);
		// The platform onPull returns nothing, so true is reported on every pull.
		return true;
	}

	public static boolean draw(Object object, Canvas canvas) {
		return ((EdgeEffect) object).draw(canvas);
	}

	public static boolean isFinished(Object object) {
		return ((EdgeEffect) object).isFinished();
	}

	public static boolean release(Object object) {
		((EdgeEffect) object).onRelease();
		// Reports whether the effect is already finished once it has been released.
		return ((EdgeEffect) object).isFinished();
	}
}
