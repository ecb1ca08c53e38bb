/*
 * Drives FyppActivity under Robolectric, where the app id put in Constanct.mogoID selects the
 * configuration the server answers with. Each test launches the activity and waits for the SDK log
 * lines that the splash listener writes. It then checks the container's children, the requests the
 * server received and the cpa field of the click report. One test builds AndroidSplash directly to
 * watch its listener calls when the answer comes too late.
 */
package cc.mirivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.service.CountService;
import cc.mirivan.android.splash.AndroidSplash;
import cc.mirivan.android.splash.AndroidSplashListener;
import cc.mirivan.android.util.AndroidUtil;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * FyppActivity: the splash ad beside the exit button.
 */
public class FyppActivityTest extends AdsTestBase {
	private static final String TAG = "AdsMOGO SDK";
	/**
	 * Captured when the test instance is built, before any test changes it, so restoreAppId can
	 * put the original back.
	 */
	private final String appId = Constanct.mogoID;

	@After
	public void restoreAppId() {
		Constanct.mogoID = appId;
	}

	private ActivityController<FyppActivity> launch(String appId) {
		Constanct.mogoID = appId;
		return Robolectric.buildActivity(FyppActivity.class).setup();
	}

	private static ViewGroup container(FyppActivity activity) {
		// The first child of the content frame. The tests expect the exit button at index 0 and
		// the splash view added after it at index 1.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void mobiSageSplashSucceedsThenCloses() {
		FyppActivity activity = launch("sage_app").get();
		waitFor("onSplashSucceed", () -> logged(TAG, "splash ad Succeed"), 10000);
		ViewGroup container = container(activity);
		// For this configuration the splash view at index 1 is a TextView whose text is the
		// platform's name.
		assertEquals("MobiSage", ((TextView) container.getChildAt(1)).getText().toString());
		assertFalse(logged(TAG, "splash ad Close"));
		// The close arrives on its own within six seconds of the success, after which only the
		// exit button is left (child count 1).
		waitFor("onSplashClose", () -> logged(TAG, "splash ad Close"), 6000);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void houseSplashSucceedsAndItsClickIsReportedOnce() {
		clickHouseSplashTwice();
		// Two taps log two real-click lines but only one click callback, and with the CountService
		// present the report carries cpa=0.
		assertEquals(2, countLogs("splash ad onSplashRealClickAd house"));
		assertEquals(1, countLogs("splash ad onSplashClickAd house"));
		assertEquals("0", cpa("/click"));
		waitFor("onSplashClose", () -> logged(TAG, "splash ad Close"), 6000);
	}

	@Test
	public void withoutCountServiceTheSplashClickReportSaysCpaIsMissing() {
		Application app = RuntimeEnvironment.getApplication();
		// With the CountService removed from the package manager and the flag set to "0", the same
		// two taps send a report with cpa=1.
		shadowOf(app.getPackageManager()).removeService(new ComponentName(app, CountService.class));
		AndroidUtil.cpaServiceFlag = "0";
		clickHouseSplashTwice();
		assertEquals("1", cpa("/click"));
	}

	private void clickHouseSplashTwice() {
		FyppActivity activity = launch("house_app").get();
		waitFor("onSplashSucceed", () -> logged(TAG, "splash ad Succeed"), 10000);
		WebView ad = (WebView) container(activity).getChildAt(1);
		// Each direct call to the WebViewClient acts as one tap on a link in the ad page.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://cfg.ads.mirivan.cc/creative/landing.html");
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://cfg.ads.mirivan.cc/creative/landing.html");
		// Returns once the server holds a /click request, which cpa needs because it reads get(0).
		waitFor("the click report", () -> received("/click") == 1, 5000);
	}

	private static String cpa(String path) {
		// Matches cpa at the start of the body or after an &, taking everything up to the next &.
		// For "a=1&cpa=0&b=2" it returns "0", and it returns null when the body has no cpa field.
		Matcher m = Pattern.compile("(?:^|&)cpa=([^&]*)").matcher(StandInServer.received(path).get(0).body);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void mobiSageSplashThatNeverAnswersTimesOutIntoTheError() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		final List<String> events = new ArrayList<String>();
		AndroidSplash splash = new AndroidSplash(activity, "sage_app", container, -1, -1);
		splash.setAndroidSplashListener(new AndroidSplashListener() {
			public void onSplashError(String error) {
				events.add("error " + error);
			}

			public void onSplashClose() {
				events.add("close");
			}

			public void onSplashSucceed() {
				events.add("succeed");
			}

			public void onSplashClickAd(String adNetName) {
			}

			public void onSplashRealClickAd(String adNetName) {
			}
		});
		// one main-looper task at a time, up to the splash request: the stand-in's answer then waits
		// on the main looper, which does not run for the 3 s timeout
		long end = System.currentTimeMillis() + 10000;
		// The 10-second bound stops the loop even if the handle line never appears, and the
		// waitFor below then fails.
		while (!logged(TAG, "mobisage splash handle") && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// The 3.5 seconds gives a margin past the 3-second timeout. After it, the events must hold
		// only the error, with no succeed or close, and the container must have gained no view.
		Thread.sleep(3500);
		waitFor("onSplashError", () -> !events.isEmpty(), 5000);
		assertEquals(List.of("error no splash ad"), events);
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void unknownAppIdGivesTheErrorAndTheExitButtonStays() {
		FyppActivity activity = launch("nobody").get();
		waitFor("onSplashError", () -> logged(TAG, "splash ad error:"), 10000);
		// By the time the error is logged, one configuration request is expected, and the activity
		// stays open with only its exit button, which keeps its exit label.
		assertEquals(1, received("/config"));
		assertEquals("退出", ((Button) container(activity).getChildAt(0)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backIsSwallowedExitEndsTheProcessAndDestroyClearsTheCaches() {
		ActivityController<FyppActivity> controller = launch("sage_app");
		FyppActivity activity = controller.get();
		waitFor("the configuration", () -> !AndroidConfigCenter.configCache.isEmpty(), 10000);
		// onKeyDown returns true for Back, so the key is consumed and the activity does not
		// finish.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());

		SecurityManager previous = System.getSecurityManager();
		// A SecurityManager that vetoes exit turns System.exit into a SecurityException carrying
		// the status, so the test JVM survives and can check for status 0. The empty
		// checkPermission lets every other operation through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			((Button) container(activity).getChildAt(0)).performClick();
			fail("the exit button ends the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so the exit veto never outlives this test, even when an
			// assertion fails.
			System.setSecurityManager(previous);
		}

		// Destroying the activity is expected to empty the static config cache that the launch
		// filled.
		controller.destroy();
		assertTrue(AndroidConfigCenter.configCache.isEmpty());
	}

	private static int countLogs(String text) {
		int count = 0;
		// Unlike logged, this counts matches, so a duplicated callback shows up as 2 rather than
		// true.
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(TAG)) {
			if (item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}
}
