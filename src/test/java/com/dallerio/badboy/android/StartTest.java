/*
 * Tests the launch screens under Robolectric, with a fresh Application from Host.prepare before
 * each test. The first test checks the agreement's four clickable spans, each of which opens
 * PolicyActivity with a TITLE that the link word contains once the brackets are stripped. It then
 * checks that agreeing stores USER_AGREED, moves on to the intro and fills the location database.
 * The second test declines, then sets USER_AGREED itself to check that the splash hands over only
 * after a full second. The third denies storage permission and checks that the intro asks for it,
 * opens both policies and moves on to home.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.PolicyActivity;
import com.dallerio.badboy.android.activity.TJDMainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 and 2: the agreement at first launch, the splash later, and the intro screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Kept for the files directory checked after agreeing and for the permission shadow.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = Host.prepare();
	}

	@Test
	public void firstLaunchShowsAgreementWhoseLinksOpenPoliciesAndAgreeOpensIntro() {
		Appstart start = Robolectric.buildActivity(Appstart.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.dialog_agreement).getVisibility());

		TextView alert = start.findViewById(R.id.textUserAlert);
		Spanned text = (Spanned) alert.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(4, links.length);
		String[] titles = new String[4];
		// Reading getNextStartedActivity right after each click consumes that intent, so every
		// pass sees only the PolicyActivity its own link opened.
		for (int i = 0; i < 4; i++) {
			links[i].onClick(alert);
			Intent opened = shadowOf(start).getNextStartedActivity();
			assertEquals(PolicyActivity.class.getName(), opened.getComponent().getClassName());
			titles[i] = opened.getStringExtra("TITLE");
			String word = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString();
			assertTrue(word + " opens " + titles[i], word.contains(titles[i].replace("《", "").replace("》", "")));
		}
		// The text names the two policies twice, so the last two links must open the same titles
		// as the first two.
		assertEquals(Arrays.asList(titles[0], titles[1]), Arrays.asList(titles[2], titles[3]));

		start.findViewById(R.id.textViewAgree).performClick();
		assertTrue(start.isFinishing());
		Host.next(start, Viewpager.class);
		// getPreferences is private to Appstart, so the flag has to be read through an Appstart
		// instance.
		assertTrue(start.getPreferences(Context.MODE_PRIVATE).getBoolean("USER_AGREED", false));

		// In the background the location database is unpacked and opened.
		assertTrue(Host.await(() -> new File(app.getFilesDir(), "location_db.db").length() > 0));
	}

	@Test
	public void exitClosesWithoutConsentAndALaterLaunchShowsTheSplashThenTheIntro() {
		Appstart declined = Robolectric.buildActivity(Appstart.class).setup().get();
		declined.findViewById(R.id.textViewExit).performClick();
		assertTrue(declined.isFinishing());
		// Exit starts nothing, so there is no next started activity.
		assertEquals(null, shadowOf(declined).getNextStartedActivity());
		assertTrue(!declined.getPreferences(Context.MODE_PRIVATE).getBoolean("USER_AGREED", false));

		// The flag is written through the declined instance because every Appstart shares one
		// preferences file. commit writes it synchronously, before the next launch reads it.
		declined.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("USER_AGREED", true).commit();
		Appstart later = Robolectric.buildActivity(Appstart.class).setup().get();
		assertEquals(View.GONE, later.findViewById(R.id.dialog_agreement).getVisibility());
		// At 900 ms the splash must still be waiting. The next 100 ms, making 1000 ms in all, is
		// when it starts the intro.
		ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(later).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Host.next(later, Viewpager.class);
		assertTrue(later.isFinishing());
	}

	@Test
	public void introAsksForMissingPermissionsItsLinksOpenPoliciesAndStartOpensHome() {
		// Denying only WRITE_EXTERNAL_STORAGE makes it the single permission the intro should
		// request during setup.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<Viewpager> controller = Robolectric.buildActivity(Viewpager.class).setup();
		Viewpager intro = controller.get();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
				Arrays.asList(shadowOf(intro).getLastRequestedPermission().requestedPermissions));

		intro.findViewById(R.id.textViewAgreement).performClick();
		assertEquals(app.getString(R.string.user_agreement_title),
				shadowOf(intro).getNextStartedActivity().getStringExtra("TITLE"));
		intro.findViewById(R.id.textViewPrivate).performClick();
		assertEquals(app.getString(R.string.privacy_policy_title),
				shadowOf(intro).getNextStartedActivity().getStringExtra("TITLE"));

		// Start hands over to home even while the permission is still denied.
		intro.startbutton(null);
		assertTrue(intro.isFinishing());
		Host.next(intro, TJDMainActivity.class);
	}
}
