/*
 * Gives the Robolectric tests a prepared device and shared helpers. prepare must run first in each
 * test. It resets the app's place database, starts the stub server and sends image downloads to
 * it. It also gives the location manager a GPS reading whose city the CityGeocoder shadow reports.
 * await and next advance the main looper and open started activities, while text and numbers turn
 * a view tree into comparable strings and numbers.
 */
package com.dallerio.badboy.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import app.weather.support.LocationDatabase;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import stub.server.StubServer;

/**
 * The host's part of a device (GAPS.md 8) for tests and the start: the app's data folder, granted
 * permissions, the manifest's content provider, a location fix with its city, mounted storage, the servers'
 * stand-in and an image loader that reaches it.
 */
public final class Host {
	/** A fix in 耒阳市, beside the soil sample of 五里牌村. */
	public static final double LATITUDE = 26.421, LONGITUDE = 112.861;
	/**
	 * CityGeocoder reads this on every lookup, so a test can change it before the app asks.
	 */
	public static String city = "衡阳市";

	/** Answers every lookup with the city set above, as a device's geocoder would. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// max is ignored. The answer is always one address in the CHINA locale with this city
			// and the asked coordinates.
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return Collections.singletonList(address);
		}
	}

	public static Application prepare() {
		// A new process: the place database singleton, which keeps the first Application, is gone.
		try {
			// Clears the private static field named instance, so the next use builds a database
			// for this test's Application. A renamed field ends in IllegalStateException.
			Field placeDatabase = LocationDatabase.class.getDeclaredField("instance");
			placeDatabase.setAccessible(true);
			placeDatabase.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		new File("/data/data/com.dallerio.badboy.android").mkdirs();
		StubServer.start();
		Application app = (Application) RuntimeEnvironment.getApplication();
		// The system installs the manifest's providers before the app runs; Robolectric leaves that out.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.dallerio.badboy.android.com.squareup.picasso");
		// The vendor's https:// images go, through stubs/hosts, to the stand-in's plain http port.
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request()
				.newBuilder().url(chain.request().url().newBuilder().scheme("http").port(8080).build()).build())).build();
		try {
			// Picasso takes one singleton per process. The interceptor above rewrites every
			// request to http on port 8080, keeping host and path.
			Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new OkHttp3Downloader(client)).build());
		} catch (IllegalStateException e) {
			// installed by an earlier test of this sandbox
		}
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		// GPS is marked enabled, and this current-time reading becomes its last known location,
		// which OrderTest replaces per corner.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return app;
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds. */
	public static boolean await(BooleanSupplier condition) {
		// Gives up after 15 s of wall time or on interrupt, returning false. Each pass runs queued
		// main-looper work, tests the condition, then sleeps 20 ms so background threads can post
		// results.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The activity that the given one started last, created and resumed as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// The returned intent is removed from the recorded list. A missing intent or another class
		// throws AssertionError. Otherwise the activity is built with that intent, so its extras
		// arrive, and is taken through create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of every shown TextView under the view, one per line. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		// An INVISIBLE or GONE view yields nothing, and neither do its children. Buttons and
		// EditTexts count as TextViews, and empty text adds no line.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t.length() > 0) {
				out.append(t).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(text(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The numbers in a text, in order. */
	public static List<Double> numbers(String text) {
		List<Double> found = new ArrayList<Double>();
		// Matches unsigned digits with an optional fraction. "-3.5" gives 3.5, "1,234" gives 1 and
		// 234, and "12.5公斤 共2.5亩" gives [12.5, 2.5].
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
		while (m.find()) {
			found.add(Double.parseDouble(m.group()));
		}
		return found;
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}
}
