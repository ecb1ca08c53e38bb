/*
 * Each test builds an AndroidInterstitial on a fresh activity with a listener that writes every
 * callback into events, then waits for those callbacks and for the reports StandInServer receives
 * under /request and /click. The app id decides which configuration comes back, so the tests cover
 * the host's custom platform, the AdMob interstitial dialog, an ad that never fills, polling and a
 * video. Since the listener shows each ad as soon as it is ready, one load runs through show and
 * close with no further calls from the test.
 */
package cc.mirivan.android.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.adp.AndroidCustomEventPlatformEnum;
import cc.mirivan.android.adp.AndroidInterstitialCustomEventPlatformAdapter;
import cc.mirivan.android.av.AndroidWebView;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.model.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * AndroidInterstitial's calls and the rules of its core, with a listener of the test's own.
 */
public class AndroidInterstitialTest extends AdsTestBase {
	/**
	 * Static and synchronized because TestPlatform, a static class the SDK builds, writes to it
	 * too, and callbacks may arrive off the test thread; setUp empties it for each test.
	 */
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Activity activity;
	/**
	 * Returned from onInterstitialFailed, which the SDK logs as the rotate time in seconds; a test
	 * sets it before building the interstitial.
	 */
	private int failedAnswer = 15;

	@Before
	public void setUp() {
		events.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A host's custom platform, as the factory builds it for ration type 81. */
	public static class TestPlatform extends AndroidInterstitialCustomEventPlatformAdapter {
		public TestPlatform(AndroidConfigInterface aci, Ration ration) {
			super(aci, ration);
		}

		@Override
		public void startRequestInterstitialAd() {
			// The two ids come from the ration the platform was built with, a1 and a2 in the
			// custom test's configuration.
			events.add("platform request " + getAPPID_1() + " " + getAPPID_2());
			// Reporting ready at once lets the listener call showInterstitialAD, which reaches
			// startShowInterstitialAd below.
			notifyAdsmogoAdReadyed();
		}

		@Override
		public void startShowInterstitialAd() {
			// Success followed at once by close, with nothing shown, gives the succeed and close
			// false entries that end the custom test.
			notifyAdsmogoAdRequestAdSuccess();
			notifyAdsmogoAdCloseed();
		}

		@Override
		public void onFinishClearCache() {
		}
	}

	private AndroidInterstitial interstitial(String appId, boolean rotate, boolean infoPending) {
		final AndroidInterstitial[] holder = new AndroidInterstitial[1];
		holder[0] = new AndroidInterstitial(activity, appId, rotate, infoPending);
		holder[0].setAndroidInterstitialListener(new AndroidInterstitialListener() {
			public int onInterstitialSucceed(String adName) {
				events.add("succeed " + adName);
				return 15;
			}

			public int onInterstitialFailed() {
				events.add("failed");
				return failedAnswer;
			}

			public void onInterstitialCloseAd(boolean automatic) {
				events.add("close " + automatic);
			}

			public void onInterstitialStartReady(String adName) {
				events.add("start " + adName);
			}

			public void onInterstitialReadyed(String adName) {
				events.add("ready " + adName);
				holder[0].showInterstitialAD();
			}

			public void onInterstitialRealClickAd(String adName) {
				events.add("real click " + adName);
			}

			public void onInterstitialClickAd(String adName) {
				events.add("click " + adName);
			}

			public boolean onInterstitialClickCloseButtonAd() {
				return false;
			}

			public View onInterstitialGetView() {
				return null;
			}

			public Class getCustomEvemtPlatformAdapterClass(AndroidCustomEventPlatformEnum platform) {
				return platform == AndroidCustomEventPlatformEnum.AndroidCustomEventPlatform_1 ? TestPlatform.class : null;
			}
		});
		return holder[0];
	}

	@Test
	public void customPlatformClassHandedInByTheListenerIsRequestedShownAndClosed() {
		interstitial("custom_app", true, true);
		waitFor("the close", () -> events.contains("close false"), 10000);
		assertEquals(List.of("start custom", "platform request a1 a2", "ready custom", "succeed custom", "close false"),
				events);
	}

	@Test
	public void clickIsCountedOncePerLoadedAd() {
		interstitial("admob_app", true, true);
		waitFor("the AdMob stand-in shown", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		// The dialog's content root holds the ad's layout, whose first child is the clickable word
		// DfpInterstitialAd puts there.
		View ad = ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		TextView word = (TextView) ((android.view.ViewGroup) ad).getChildAt(0);
		word.performClick();
		word.performClick();
		// Every click reaches onInterstitialRealClickAd, but onInterstitialClickAd and the /click
		// report happen only for the first click on this loaded ad.
		assertEquals(2, Collections.frequency(events, "real click AdMob"));
		assertEquals(1, Collections.frequency(events, "click AdMob"));
		waitFor("the click report", () -> received("/click") == 1, 5000);
		assertTrue(received("/request") >= 2);
	}

	@Test
	public void failedRoundReportsTheRequestAndTheLastRationAndClampsItsReturnToTenSeconds() {
		// 700 seconds is above the limit, so the log shows the listener's answer as given and then
		// the 10 seconds actually used.
		failedAnswer = 700;
		interstitial("nofill_app", true, true);
		waitFor("a failed round", () -> events.contains("failed"), 10000);
		assertTrue(logged("AdsMOGO SDK", "onInterstitialFailed return rotateTime:700s"));
		assertTrue(logged("AdsMOGO SDK", "rotateTime:10s"));
		// Both report types are matched anywhere in the joined request bodies, so their order does
		// not matter.
		waitFor("the request and no-ration reports", () -> requestBodies().contains("requesttype=1")
				&& requestBodies().contains("requesttype=3"), 5000);
	}

	@Test
	public void withoutInfoPendingItWaitsForPollingAndTheOtherCallsDoWhatTheySay() throws InterruptedException {
		AndroidInterstitial interstitial = interstitial("house_app", false, false);
		interstitial.requestAndroidInterstitial();
		// Before the configuration has arrived, the request only logs that the info flag is still
		// false.
		assertTrue(logged("AdsMOGO SDK", "AndroidInterstitial getInfoFinishFlag\uff1afalse"));
		waitFor("the configuration", () -> !AndroidConfigCenter.configCache.isEmpty(), 10000);
		// The short sleep gives any unwanted request time to reach events before the empty check.
		Thread.sleep(300);
		assertTrue("nothing requested before polling", events.isEmpty());

		interstitial.pollingInterstitialAd();
		waitFor("the ad shown", () -> events.contains("succeed house"), 10000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		interstitial.closeAndroidInterstitial();
		// closeAndroidInterstitial hides the dialog at once, while the close callback arrives
		// later, hence the wait below.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the close", () -> events.contains("close false"), 5000);

		AndroidInterstitial.clear();
		assertTrue(AndroidConfigCenter.configCache.isEmpty());
		interstitial.clearThread();
		assertTrue("the scheduler is shut", interstitial.scheduler.schedule(new Runnable() {
			public void run() {
			}
		}, 0, TimeUnit.SECONDS));
	}

	@Test
	public void requestAfterTheConfigurationLoadsTheAdWithoutPolling() {
		AndroidInterstitial interstitial = interstitial("house_app", false, false);
		// infoFinished is read by reflection to learn the configuration has arrived; a request
		// made after that loads without polling, unlike the test above.
		waitFor("the configuration", () -> ReflectionHelpers.<Boolean>getField(interstitial, "infoFinished"), 10000);
		interstitial.requestAndroidInterstitial();
		waitFor("the ad shown", () -> events.contains("succeed house"), 10000);
	}

	@Test
	public void videoPlaysInAndroidWebViewAndItsEndIsReported() {
		FrameLayout container = new FrameLayout(activity);
		final AndroidInterstitial video = new AndroidInterstitial(activity, "video_app", true, container);
		video.setAndroidVideoListener(new AndroidVideoListener() {
			public void onVideoStartLoading(String name) {
				events.add("start " + name);
			}

			public void onVideoLoadingFinished(String name) {
				events.add("loaded " + name);
			}

			public void onVideoRealClickAd(String name) {
			}

			public void onVideoClickAd(String name) {
			}

			public int onVideoError() {
				return 15;
			}

			public void OnVideoEnd() {
				events.add("end");
			}

			public int OnVideoPlay(String name) {
				events.add("play " + name);
				return 15;
			}
		});
		waitFor("the video loaded", () -> events.contains("loaded house"), 10000);
		video.showVideoAD();
		assertTrue(events.contains("play house"));
		// Robolectric records the player activity without creating it, so the test builds
		// AndroidWebView from that intent to get at its VideoView.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AndroidWebView.class.getName(), started.getComponent().getClassName());
		AndroidWebView player = Robolectric.buildActivity(AndroidWebView.class, started).setup().get();
		VideoView videoView = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals("http://cfg.ads.mirivan.cc/creative/clip.mp4", shadowOf(videoView).getVideoURIString());
		video.pauseVideoAD();
		// pauseVideoAD and resumeVideoAD reach the VideoView inside the player activity, as the
		// shadow's state shows.
		assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
		video.resumeVideoAD();
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
		// Firing the completion listener by hand ends the clip; the player then finishes, and the
		// SDK calls OnVideoEnd and sends a requesttype=2 report.
		shadowOf(videoView).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		waitFor("the video's end", () -> events.contains("end"), 5000);
		waitFor("the play-end report", () -> requestBodies().contains("requesttype=2"), 5000);
	}

	private static String requestBodies() {
		// Bodies are joined with newlines so one contains check looks across every request
		// received so far.
		StringBuilder out = new StringBuilder();
		for (StandInServer.Received r : StandInServer.received("/request")) {
			out.append(r.body).append('\n');
		}
		return out.toString();
	}
}
