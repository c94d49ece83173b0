/*
 * Runs the app from its launcher in one Robolectric test and records each screen it passes
 * through. It agrees on the agreement screen, waits for the intro's QR image, presses start, and
 * then waits for the home screen's weather info to become visible. Each stop goes through show,
 * which prints the activity's class, title and text, then renders its decor view into a PNG. The
 * steps must run in this order, because each screen is reached from the one before it through
 * Host.next.
 */
package com.dallerio.badboy.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dallerio.badboy.android.activity.TJDMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, `mvn test -Dtest=StartApp`: runs the app from its launcher under Robolectric
 * (agreement, then 同意, the intro, then 开始, the home screen), printing what each screen shows and
 * writing it to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		Host.prepare();
		Appstart start = Robolectric.buildActivity(Appstart.class).setup().get();
		show("agreement", start);
		start.findViewById(R.id.textViewAgree).performClick();
		Viewpager intro = Host.next(start, Viewpager.class);
		// The QR image: Picasso delivers in timed batches and fades it in, so the clock moves on too.
		ImageView qr = intro.findViewById(R.id.imageQr);
		// Each poll moves the main looper's clock on by 250 ms, since the image only arrives after
		// time passes and polling alone would not move that clock.
		Host.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return qr.getDrawable() != null;
		});
		// One more second lets the fade-in finish, so the screenshot shows the image at full
		// strength.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show("intro", intro);
		// Calls the start handler directly with no view, the same step a click on the start button
		// triggers.
		intro.startbutton(null);
		TJDMainActivity home = Host.next(intro, TJDMainActivity.class);
		Host.await(() -> home.findViewById(R.id.weatherinfo).getVisibility() == View.VISIBLE);
		show("home", home);
	}

	private static void show(String name, Activity activity) throws IOException {
		System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ": " + activity.getTitle() + ")");
		System.out.print(Host.text(activity));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, because createBitmap rejects a zero
		// width or height. The NATIVE graphics mode set on the class is what lets draw put real
		// pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// The result of mkdirs is ignored, because after the first screen the folder already
		// exists.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- " + file);
	}
}
