/*
 * Checks the hand-offs when the app starts. ApkInstaller is run on the default screen and on a
 * small landscape mdpi screen, and must finish in both cases. AppInstaller must ask the
 * Downloader, with request code 1, for a download that carries its server, file list, size and
 * every dialog string. result() then feeds each kind of Downloader result back to a fresh
 * AppInstaller and returns what it starts next.
 */
package c2ma.android.jojofashion2.installer.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The start: ApkInstaller picks the build, AppInstaller hands over to the Downloader and then to J2MEProxy. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class InstallerTest {
	@Test
	public void apkInstallerStartsTheBuildThatFitsTheScreen() {
		ApkInstaller a = Robolectric.buildActivity(ApkInstaller.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AppInstaller.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp-land-mdpi")
	public void apkInstallerStartsNoBuildWhenNoneFits() {
		// With activity checks on, starting an activity that cannot be resolved throws, so the
		// null below means nothing was started at all.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ApkInstaller a = Robolectric.buildActivity(ApkInstaller.class).setup().get();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void appInstallerHandsTheStringsToTheDownloader() {
		AppInstaller a = Robolectric.buildActivity(AppInstaller.class).setup().get();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Downloader.class.getName(), r.intent.getComponent().getClassName());
		// Request code 1 is the code the Downloader's result comes back with.
		assertEquals(1, r.requestCode);
		assertEquals("localhost:8765", r.intent.getStringExtra("serverUrl"));
		assertEquals("jojofashion2", r.intent.getStringExtra("serverPath"));
		// Both values come from string resources named after the package; fullDataSize is parsed
		// as an int, so the default of -1 can only match if the extra is missing and the resource
		// also reads -1.
		assertEquals(a.getString(a.getPackageName() + ".app.files"), r.intent.getStringExtra("files"));
		assertEquals(Integer.parseInt(a.getString(a.getPackageName() + ".app.fullDataSize")), r.intent.getIntExtra("fullDataSize", -1));
		assertTrue(r.intent.getBooleanExtra("showAds", false));
		for (String s : new String[] {"STR_WELCOME", "STR_YES", "STR_NO", "STR_ERROR_READ_ONLY", "STR_RETRY", "STR_EXIT", "STR_NO_CARD",
				"STR_NO_INTERNET_CONNECTION", "STR_EXIT_APP", "STR_DOWNLOAD_MESSAGE", "STR_DOWNLOAD_TITLE", "STR_WELCOME_NO_WIFI",
				"STR_ENABLING_WIFI", "STR_WIFI_SETTINGS", "STR_3G", "STR_WIFI", "STR_BACK"}) {
			// The key is the assertion message, so an empty string is reported by its name.
			assertTrue(s, r.intent.getStringExtra(s).length() > 0);
		}
	}

	@Test
	public void appInstallerStartsJ2MEProxyOnDownloaded() {
		// RESULT_OK with the action "Downloaded" leads to J2MEProxy.
		Intent next = result(Activity.RESULT_OK, "Downloaded");
		assertEquals(J2MEProxy.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void appInstallerFinishesOnExitAndOnCancel() {
		// "Exit", or a cancel carrying no intent, leads to nothing further.
		assertNull(result(Activity.RESULT_OK, "Exit"));
		assertNull(result(Activity.RESULT_CANCELED, null));
	}

	/** Delivers the Downloader's result to a new AppInstaller: what it starts next, after checking that it finished. */
	private static Intent result(int code, String action) {
		ActivityController<AppInstaller> c = Robolectric.buildActivity(AppInstaller.class).setup();
		ShadowActivity s = shadowOf(c.get());
		// Taking the Downloader request here ensures the read below returns only what the result
		// caused.
		Intent request = s.getNextStartedActivityForResult().intent;
		// A null action sends no intent, as a cancelled activity does.
		s.receiveResult(request, code, action == null ? null : new Intent(action));
		// AppInstaller must be finishing whatever the result was.
		assertTrue(c.get().isFinishing());
		ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}
}
