/*
 * Opens guidance and policy pages from an about page through their static openers and checks the
 * started activity. openFoodPage turns a crop title id into a bundled asset page and starts
 * nothing for a title without one. openUrlPage loads the given address. The policy page shows its
 * HTML as plain text.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallerio.badboy.android.activity.AbountActivity;
import com.dallerio.badboy.android.activity.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the guidance pages, the about page and the policies. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Host.next checks the class of the started activity and builds it with that intent.
	 */
	private <T extends Activity> T opened(Activity from, Class<T> type) {
		return Host.next(from, type);
	}

	@Test
	public void guidePagesShowTheCropsAssetOrTheGivenAddress() {
		Activity from = Robolectric.buildActivity(AbountActivity.class).setup().get();
		ShiFeiZhiDaoActivity.openFoodPage(from, R.string.title_activity_you_cai);
		ShiFeiZhiDaoActivity page = opened(from, ShiFeiZhiDaoActivity.class);
		assertEquals(from.getString(R.string.title_activity_shifeizhidao), page.getTitle().toString());
		WebView web = page.findViewById(R.id.webView);
		assertEquals("file:///android_asset/shiFeiZhiDao_you_cai.html", shadowOf(web).getLastLoadedUrl());

		ShiFeiZhiDaoActivity.openUrlPage(from, R.string.huafei_tuijian_text, "https://www.agrohelp.example/help/");
		page = opened(from, ShiFeiZhiDaoActivity.class);
		web = page.findViewById(R.id.webView);
		assertEquals("https://www.agrohelp.example/help/", shadowOf(web).getLastLoadedUrl());

		// A title id with no crop page opens nothing.
		ShiFeiZhiDaoActivity.openFoodPage(from, R.string.app_name);
		// With app_name as the title, no intent may be recorded.
		assertEquals(null, shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void policyShowsItsHtmlAsTextUnderItsTitle() {
		Activity from = Robolectric.buildActivity(AbountActivity.class).setup().get();
		PolicyActivity.openPrivacyPolicy(from);
		PolicyActivity policy = opened(from, PolicyActivity.class);
		assertEquals(from.getString(R.string.privacy_policy_title), policy.getTitle().toString());
		String shown = ((TextView) policy.findViewById(R.id.textViewContent)).getText().toString();
		assertTrue(shown.length() > 20);
		// A leftover "<" would mean raw HTML is shown, and more than 20 characters rules out an
		// empty page.
		assertTrue(shown, !shown.contains("<"));
		assertTrue(Host.text(from).length() > 0);
	}
}
