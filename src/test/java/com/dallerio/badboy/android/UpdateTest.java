/*
 * Tests the intro screen's update check against the server. check() clears earlier dialogs and
 * toasts, calls checkVersion and returns the latest dialog. click() presses a dialog button and
 * then idles the main looper, so work the click posted runs first. setUp deletes the download
 * target so that every test starts without a file. Installed package info is edited through
 * ShadowPackageManager to set the version code and signatures, and the server is stopped to cover
 * an unreachable update check.
 */
package com.dallerio.badboy.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Job 3: the update check of the intro screen, the download and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Application app;
	private Viewpager intro;
	/**
	 * The download target: deleted in setUp, compared byte for byte with the served file, and
	 * expected as the installer's data path.
	 */
	private File apk;

	@Before
	public void setUp() {
		app = Host.prepare();
		intro = Robolectric.buildActivity(Viewpager.class).setup().get();
		apk = new File(Environment.getExternalStorageDirectory(), "download/tjd.apk");
		apk.delete();
	}

	/** 检查更新, and the dialog it opens, or null. */
	private AlertDialog check() {
		// Resetting first makes getLatestDialog return null when checkVersion opens nothing,
		// instead of a dialog from an earlier check.
		ShadowDialog.reset();
		ShadowToast.reset();
		intro.checkVersion(null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowPackageManager packages() {
		return shadowOf(app.getPackageManager());
	}

	@Test
	public void newerVersionOnServerIsDownloadedButAForeignApkIsNotInstalled() throws Exception {
		AlertDialog offer = check();
		assertTrue(offer.isShowing());
		assertEquals(app.getString(R.string.soft_update_info), shadowOf(offer).getMessage().toString());

		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertFalse(offer.isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = progress.findViewById(R.id.update_progress);
		// The progress dialog closing by itself is taken as the end of the download.
		assertTrue(Host.await(() -> !progress.isShowing()));
		assertTrue(bar.getProgress() > 90);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/tjd.apk")), Files.readAllBytes(apk.toPath()));
		// Nothing matches the installed package's signatures here, so the file is written but
		// never handed to the installer.
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void onlyAMatchingApkGoesToTheInstallerAndCancelStopsTheDownload() throws Exception {
		// The installed package and the archive info registered for the download path get the same
		// signature, so the downloaded file matches.
		Signature signature = new Signature("0102030405");
		packages().getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {signature};
		packages().setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		click(check(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.await(() -> shadowOf(intro).peekNextStartedActivity() != null));
		Intent install = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());

		// 取消 while the first chunk is on its way: the download stops there and nothing is installed.
		// Holding the main queue's lock keeps the download thread at its first progress message.
		apk.delete();
		// Java monitors are reentrant, so idling the main looper on this thread still works while
		// the lock is held.
		synchronized (Looper.getMainLooper().getQueue()) {
			click(check(), DialogInterface.BUTTON_POSITIVE);
			AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
			click(progress, DialogInterface.BUTTON_NEGATIVE);
			assertFalse(progress.isShowing());
		}
		// The first chunk is written; a download not stopped would now read the end and install.
		assertTrue(Host.await(() -> apk.length() > 0));
		// The pause gives a download that was not stopped time to finish and post the install,
		// before the looper runs what was posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void noUpdateWhenTheAppIsAsNewOrTheServerIsDownAndLaterCloses() {
		AlertDialog offer = check();
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());
		assertFalse(apk.exists());

		// A versionCode of 2 leaves nothing newer to offer, so no dialog opens and the no-update
		// toast shows. It is set back to 1 for the next case.
		packages().getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertNull(check());
		assertEquals(app.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
		packages().getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;

		// An unreachable server produces the same toast as having no update.
		StubServer.stop();
		try {
			assertNull(check());
			assertEquals(app.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.start();
		}
	}
}
