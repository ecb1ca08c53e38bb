/*
 * Subclasses the two custom-platform adapter bases as a host app would, then makes the notify
 * calls the host's SDK would make. Every listener callback and host hook is recorded, in order, in
 * the shared events list. make builds each adapter for platform 81 with a given key and timeout
 * and wires one Recorder as all three of its listeners. restore stops every adapter's timers,
 * clears its cache, and writes back the two static timeouts saved in setUp.
 */
package cc.mirivan.android.adp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.controller.listener.AndroidCoreListener;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.interstitial.AndroidInterstitialCloseedListener;
import cc.mirivan.android.interstitial.AndroidReadyCoreListener;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.splash.AndroidSplash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The custom platform bases driven through a host's subclasses, with listeners of the test's own.
 */
public class CustomEventPlatformTest extends AdsTestBase {
	/**
	 * Static so the static host classes can add to it, and synchronized because time-out reports
	 * may arrive from a timer thread.
	 */
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<AndroidAdapter> made = new ArrayList<AndroidAdapter>();
	private int timeOut;
	private int fullTimeOut;
	private ViewGroup container;
	private AndroidSplash aci;

	/** A host's platforms, as AdapterFactory builds them; the test makes the reports their SDK would. */
	public static class HostBanner extends AndroidBannerCustomEventPlatformAdapter {
		public HostBanner(AndroidConfigInterface aci, Ration ration) { super(aci, ration); }
		/**
		 * Only records that the base asked for a request; no ad is fetched.
		 */
		public void startRequestBannerAd() { events.add("request"); }
		public void onFinishClearCache() { }
	}

	public static class HostInterstitial extends AndroidInterstitialCustomEventPlatformAdapter {
		public HostInterstitial(AndroidConfigInterface aci, Ration ration) { super(aci, ration); }
		public void startRequestInterstitialAd() { events.add("request"); }
		public void startShowInterstitialAd() { events.add("show"); }
		public void onFinishClearCache() { }
	}

	static class Recorder implements AndroidCoreListener, AndroidReadyCoreListener, AndroidInterstitialCloseedListener {
		/**
		 * Each entry encodes its arguments; for example, a success with a view and ad type 81
		 * becomes "success true 81".
		 */
		public void requestAdSuccess(ViewGroup adView, int type) { events.add("success " + (adView != null) + " " + type); }
		public void requestAdSuccess(ViewGroup adView, int type, int w, int h) { }
		public void requestAdFail(ViewGroup adView) { events.add("fail " + (adView != null)); }
		public void playEnd() { }
		public void ErrorPlayEnd() { }
		public void onStartReady(String name) { }
		public void onReadyed(String name) { events.add("ready " + name); }
		public void onInterstitialAutomaticClosingCloseed() { }
		public void onInterstitialCloseed() { events.add("close"); }
	}

	@Before
	public void setUp() {
		events.clear();
		timeOut = AndroidAdapter.TIMEOUT_TIME;
		// fullTimeOut is private, so it is read here and written back in restore through
		// reflection.
		fullTimeOut = ReflectionHelpers.getStaticField(AndroidAdapter.class, "fullTimeOut");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		aci = new AndroidSplash(activity, "nobody", container, -1, -1);
	}

	@After
	public void restore() {
		for (AndroidAdapter adapter : made) {
			adapter.shoutdownTimer();
			// Only the interstitial base has a close timer to cancel.
			if (adapter instanceof HostInterstitial) {
				((HostInterstitial) adapter).cancelCloseTimer();
			}
			adapter.clearCache();
		}
		AndroidAdapter.TIMEOUT_TIME = timeOut;
		ReflectionHelpers.setStaticField(AndroidAdapter.class, "fullTimeOut", fullTimeOut);
	}

	private <T extends AndroidAdapter> T make(BiFunction<AndroidConfigInterface, Ration, T> host, String key, int timeOutMs) {
		Ration ration = new Ration();
		ration.type = 81;
		ration.name = "host";
		ration.key = key;
		ration.timeOut = timeOutMs;
		T adapter = host.apply(aci, ration);
		Recorder recorder = new Recorder();
		adapter.setAndroidCoreListener(recorder);
		adapter.setAndroidReadyCoreListener(recorder);
		adapter.setAndroidInterstitialCloseedListener(recorder);
		made.add(adapter);
		return adapter;
	}

	@Test
	public void appIdsComeFromTheRationKey() {
		// The key is a JSON object whose APPID-1 and APPID-2 fields fill the two ids.
		String key = "{\"APPID-1\":\"a1\",\"APPID-2\":\"a2\"}";
		HostBanner banner = make(HostBanner::new, key, 0);
		assertEquals("a1", banner.getAPPID_1());
		assertEquals("a2", banner.getAPPID_2());
		HostInterstitial interstitial = make(HostInterstitial::new, key, 0);
		assertEquals("a1", interstitial.getAPPID_1());
		assertEquals("a2", interstitial.getAPPID_2());

		// A key that is not JSON, or that lacks the field, gives an empty string rather than null.
		assertEquals("", make(HostBanner::new, "a1", 0).getAPPID_1());
		assertEquals("", make(HostInterstitial::new, "{\"APPID-1\":\"a1\"}", 0).getAPPID_2());
	}

	@Test
	public void bannerSuccessNeedsItsViewAndIsReportedOnce() {
		HostBanner banner = make(HostBanner::new, "", 0);
		// handle calls the host's startRequestBannerAd. A success notified before any view is
		// added reports nothing.
		banner.handle();
		banner.notifyAdsmogoAdRequestAdSuccess();
		assertEquals("no view, no report", List.of("request"), events);

		FrameLayout view = new FrameLayout(container.getContext());
		banner.addAdView(view);
		banner.notifyAdsmogoAdRequestAdSuccess();
		banner.notifyAdsmogoAdRequestAdSuccess();
		banner.notifyAdsmogoAdRequestAdFail();
		assertEquals(List.of("request", "success true 81"), events);
		// After addAdView the success is reported once, with type 81, and the view is put into the
		// splash's container. The second success and the later fail report nothing.
		assertSame(container, view.getParent());
	}

	@Test
	public void failIsReportedOnce() {
		HostBanner banner = make(HostBanner::new, "", 0);
		banner.handle();
		banner.notifyAdsmogoAdRequestAdFail();
		banner.notifyAdsmogoAdRequestAdFail();
		HostInterstitial interstitial = make(HostInterstitial::new, "", 0);
		interstitial.notifyAdsmogoAdRequestAdFail();
		interstitial.notifyAdsmogoAdRequestAdSuccess();
		// The second banner fail reports nothing, nor does the interstitial's success after its
		// fail. Fail always passes a null view.
		assertEquals(List.of("request", "fail false", "fail false"), events);
	}

	@Test
	public void timeoutReportsFailOnce() throws InterruptedException {
		HostBanner banner = make(HostBanner::new, "", 300);
		HostInterstitial interstitial = make(HostInterstitial::new, "", 300);
		banner.handle();
		interstitial.handle();
		// With a 300 ms ration timeout each adapter reports one fail on its own. The extra 400 ms
		// shows that no second time-out fires, and the fails notified afterwards are ignored.
		waitFor("both time-outs", () -> events.size() == 4, 3000);
		Thread.sleep(400);
		assertEquals(List.of("request", "request", "fail false", "fail false"), events);
		banner.notifyAdsmogoAdRequestAdFail();
		interstitial.notifyAdsmogoAdRequestAdFail();
		assertEquals(4, events.size());
	}

	private static Object closeTimer(HostInterstitial adapter) {
		// Read by reflection; null means no close timer is pending.
		return ReflectionHelpers.getField(adapter, "closeTimer");
	}

	@Test
	public void interstitialIsReadyShownAndClosedOnceEach() {
		HostInterstitial interstitial = make(HostInterstitial::new, "", 0);
		interstitial.handle();
		// Ready is posted to the main looper, so it reaches the listener, carrying the ration's
		// name, only after idle.
		interstitial.notifyAdsmogoAdReadyed();
		assertEquals("ready is posted", List.of("request"), events);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("request", "ready host"), events);
		assertTrue(interstitial.isReadyed());

		// Showing clears the ready state, and the success starts the close timer. The first close
		// cancels the timer and reports once; the second close is ignored.
		interstitial.showInterstitialAd();
		interstitial.notifyAdsmogoAdRequestAdSuccess();
		assertFalse(interstitial.isReadyed());
		assertNotNull("the close timer runs", closeTimer(interstitial));
		interstitial.notifyAdsmogoAdCloseed();
		interstitial.notifyAdsmogoAdCloseed();
		assertNull("the close timer is cancelled", closeTimer(interstitial));
		assertEquals(List.of("request", "ready host", "show", "success false 81", "close"), events);
	}

	@Test
	public void closeTimeOutReportsTheCloseOnce() {
		HostInterstitial interstitial = make(HostInterstitial::new, "", 0);
		interstitial.showInterstitialAd();
		interstitial.notifyAdsmogoAdRequestAdSuccess();
		// Running the CloseTimeOutTask by hand reports the close as the timer would. The real
		// close that follows reports nothing and leaves no timer behind.
		new CloseTimeOutTask(interstitial).run();
		interstitial.notifyAdsmogoAdCloseed();
		assertNull(closeTimer(interstitial));
		assertEquals(List.of("show", "success false 81", "close"), events);
	}
}
