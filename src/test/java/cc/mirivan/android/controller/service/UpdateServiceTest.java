/*
 * Checks the download path a host app starts: AndroidUtilTool.downloadAPK shows a toast and starts
 * UpdateService with an intent, and the test then runs that service itself, waits for the install
 * screen and compares the saved archive with the local copy. The second test shows that an empty
 * link stops at its message.
 */
package cc.mirivan.android.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.util.AndroidUtilTool;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * downloadAPK hands the link to UpdateService, which downloads the file and starts its install.
 */
public class UpdateServiceTest extends AdsTestBase {

	@Test
	public void downloadApkStartsTheServiceWhichDownloadsAndInstalls() {
		Application app = RuntimeEnvironment.getApplication();
		AndroidUtilTool.downloadAPK(9, "key", "http://cfg.ads.mirivan.cc/apk/game.apk", "Thief Run", app);
		assertEquals("\"Thief Run\"开始下载", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());

		// Robolectric records a started service without running it, so the service is built from
		// the recorded intent and given one start command; the download finishes later, hence the
		// wait of up to ten seconds.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// Equal length with the local archive shows the whole file arrived, and deleting it keeps
		// the file out of later tests.
		assertEquals(new File("stubs/data/apk/game.apk").length(), apk.length());
		assertTrue(apk.delete());
	}

	@Test
	public void anEmptyLinkOnlyShowsItsMessage() {
		Application app = RuntimeEnvironment.getApplication();
		AndroidUtilTool.downloadAPK(9, "key", "", "Thief Run", app);
		assertEquals("\"Thief Run\"下载地址存在异常", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
