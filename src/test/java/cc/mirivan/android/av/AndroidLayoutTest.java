package cc.mirivan.android.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.adp.AndroidBannerCustomEventPlatformAdapter;
import cc.mirivan.android.adp.AndroidCustomEventPlatformEnum;
import cc.mirivan.android.anim.FlipAnimation;
import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.listener.AndroidListener;
import cc.mirivan.android.controller.service.UpdateService;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Ration;

import com.google.ads.AdView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xmlpull.v1.XmlPullParser;

import standin.StandInServer;

/**
 * The banner, AndroidLayout: its configuration, its adapters, clicks, the close button and the
 * states that stop and start its core.
 */
public class AndroidLayoutTest extends AdsTestBase {
	private static final String LINK = "http://cfg.ads.mirivan.cc/creative/landing.html";
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<ViewGroup> received = Collections.synchronizedList(new ArrayList<ViewGroup>());
	private final List<AndroidLayout> layouts = new ArrayList<AndroidLayout>();
	private boolean closeHandled;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		for (AndroidLayout layout : layouts) {
			layout.clearThread();
		}
		AndroidLayout.setAllADEnable(true);
	}

	/** A host's own platform, as the factory builds it for ration type 81. */
	public static class TestPlatform extends AndroidBannerCustomEventPlatformAdapter {
		public TestPlatform(AndroidConfigInterface aci, Ration ration) {
			super(aci, ration);
		}

		@Override
		public void startRequestBannerAd() {
			RelativeLayout ad = new RelativeLayout(getAndroidActivity());
			TextView word = new TextView(getAndroidActivity());
			word.setText("custom " + getAPPID_1());
			ad.addView(word);
			addAdView(ad);
			notifyAdsmogoAdRequestAdSuccess();
		}

		@Override
		public void onFinishClearCache() {
		}
	}

	private final AndroidListener listener = new AndroidListener() {
		public void onRequestAd(String adName) {
			events.add("request " + adName);
		}

		public void onReceiveAd(ViewGroup adView, String adName) {
			events.add("receive " + adName);
			received.add(adView);
		}

		public void onFailedReceiveAd() {
			events.add("failed");
		}

		public void onClickAd(String adName) {
			events.add("click " + adName);
		}

		public boolean onCloseAd() {
			events.add("close");
			return closeHandled;
		}

		public void onCloseMogoDialog() {
		}

		public Class getCustomEvemtPlatformAdapterClass(AndroidCustomEventPlatformEnum platform) {
			return platform == AndroidCustomEventPlatformEnum.AndroidCustomEventPlatform_1 ? TestPlatform.class : null;
		}
	};

	/** The host puts the layout in its shown window. */
	private AndroidLayout host(AndroidLayout layout, boolean withListener) {
		layouts.add(layout);
		if (withListener) {
			layout.setAndroidListener(listener);
		}
		activity.setContentView(layout);
		layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		return layout;
	}

	private AndroidLayout banner(String appId) {
		return host(new AndroidLayout(activity, appId), true);
	}

	private ViewGroup waitForAd(String name, int count) {
		waitFor(count + " x receive " + name, () -> Collections.frequency(events, "receive " + name) >= count, 10000);
		return received.get(received.size() - 1);
	}

	/** Reports of the path whose body names the app id and holds the text. */
	private static int reports(String path, String appId, String text) {
		int n = 0;
		for (StandInServer.Received r : StandInServer.received(path)) {
			if (r.body.contains("appid=" + appId + "&") && r.body.contains(text)) {
				n++;
			}
		}
		return n;
	}

	private static boolean hit(String hostAndPath) {
		for (StandInServer.Received r : StandInServer.received()) {
			if ((r.host + r.path).endsWith(hostAndPath)) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View view, float x, float y) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		if (view instanceof AndroidLayout) {
			((AndroidLayout) view).onInterceptTouchEvent(down);
		} else {
			view.dispatchTouchEvent(down);
		}
	}

	private static void clickLink(View webView) {
		WebView view = (WebView) webView;
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, LINK);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private interface Case {
		/** Checks the ad is the adapter's own, then clicks it once. */
		void checkAndClick(AndroidLayout layout, ViewGroup ad);
	}

	private void showAndClickTwice(String appId, String name, String networkHit, Case adapterCase) {
		StandInServer.reset();
		AndroidLayout layout = banner(appId);
		ViewGroup ad = waitForAd(name, 1);
		assertSame(appId, layout, ad.getParent());
		assertTrue(appId, StandInServer.received("/config").get(0).query.contains("appid=" + appId + "&adtype=2&"));
		if (networkHit != null) {
			waitFor(appId + " " + networkHit, () -> hit(networkHit), 5000);
		}
		waitFor(appId + " shown report", () -> reports("/request", appId, "requesttype=2") == 1, 5000);
		adapterCase.checkAndClick(layout, ad);
		adapterCase.checkAndClick(layout, ad);
		assertEquals(appId, 1, Collections.frequency(events, "click " + name));
		waitFor(appId + " click report", () -> reports("/click", appId, "") == 1, 5000);
		layout.clearThread();
	}

	@Test
	public void eachBannerAdapterShowsItsAdInTheLayoutAndReportsItsClickOnce() {
		showAndClickTwice("banner_acs", "AdChina", "amob.acs86.com/a.htm", (layout, ad) -> clickLink(ad));
		showAndClickTwice("banner_fonic", "Adfonic", "api.adfonic.example/ad/fonic-1", (layout, ad) -> clickLink(ad));
		showAndClickTwice("banner_wxo", "axdxwxo", "api.axdxwxo.example/beacon/show-1", (layout, ad) -> touch(ad, 5, 5));
		showAndClickTwice("banner_anmob", "AnMob", "api.anmob.example/ad", (layout, ad) -> clickLink(ad.getChildAt(0)));
		showAndClickTwice("banner_admob", "AdMob", null, (layout, ad) -> {
			assertTrue(ad instanceof AdView);
			touch(layout, 5, 5);
		});
		showAndClickTwice("banner_sage", "MobiSage", null, (layout, ad) -> {
			assertEquals("MobiSage", ((TextView) ad.getChildAt(0)).getText().toString());
			ad.getChildAt(0).performClick();
		});
		showAndClickTwice("banner_house", "house", "/custom", (layout, ad) -> clickLink(ad));
		showAndClickTwice("banner_custom", "custom", null, (layout, ad) -> {
			assertEquals("custom b1", ((TextView) ad.getChildAt(0)).getText().toString());
			touch(layout, 5, 5);
		});
	}

	@Test
	public void refreshTimeBringsTheNextAdAndTransitionZeroRemovesTheOldViewAtOnce() {
		AndroidLayout layout = banner("banner_refresh");
		ViewGroup first = waitForAd("house", 1);
		assertNull(layout.getAnimation());
		ViewGroup second = waitForAd("house", 2);
		assertTrue("the refresh came after about a second", received("/config") == 1);
		assertSame(layout, second.getParent());
		assertNull("removed at once", first.getParent());
		assertEquals(List.of("request house", "receive house", "request house", "receive house"), events);
	}

	@Test
	public void transitionOneFlipsTheLayoutAndTheOldViewGoesAfterTheFlip() {
		AndroidLayout layout = banner("banner_flip");
		waitForAd("house", 1);
		assertTrue(layout.getAnimation() instanceof FlipAnimation);
		ViewGroup first = received.get(0);
		ViewGroup second = waitForAd("house", 2);
		assertTrue(layout.getAnimation() instanceof FlipAnimation);
		assertSame("kept for the flip", layout, first.getParent());
		assertSame(layout, second.getParent());
		waitFor("the old view removed", () -> first.getParent() == null, 3000);
		assertEquals(View.GONE, first.getVisibility());
	}

	@Test
	public void failingAdapterMovesOnToTheNextRationByPriority() {
		AndroidLayout layout = banner("banner_fallback");
		ViewGroup ad = waitForAd("AdMob", 1);
		assertEquals(List.of("request AnMob", "request AdMob", "receive AdMob"), events);
		assertTrue(hit("api.anmob.example/ad"));
		assertEquals("the failed ad's holder is gone", 1, layout.getChildCount());
		assertSame(layout, ad.getParent());
	}

	@Test
	public void withNoRationLeftTheListenerHearsOnFailedReceiveAd() {
		AndroidLayout layout = banner("banner_nofill");
		waitFor("the failure", () -> events.contains("failed"), 10000);
		assertEquals(List.of("request AnMob", "request AdMob", "failed"), events);
		assertFalse(layout.core.isStop);
	}

	private static float[] centreIn(View view, View layout) {
		int[] at = new int[2];
		int[] origin = new int[2];
		view.getLocationOnScreen(at);
		layout.getLocationOnScreen(origin);
		return new float[] { at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f };
	}

	@Test
	public void closeButtonTouchHidesTheLayoutUnlessTheListenerHandlesIt() {
		AndroidLayout layout = banner("banner_close");
		waitForAd("house", 1);
		waitFor("the close button laid out", () -> layout.closeButton != null && layout.closeButton.getWidth() > 0, 5000);
		assertEquals(View.VISIBLE, layout.closeButton.getVisibility());
		float[] inside = centreIn(layout.closeButton, layout);

		touch(layout, 1, 1);
		assertFalse(events.contains("close"));
		assertEquals(View.VISIBLE, layout.getVisibility());

		closeHandled = true;
		touch(layout, inside[0], inside[1]);
		assertTrue(events.contains("close"));
		assertEquals(View.VISIBLE, layout.getVisibility());

		closeHandled = false;
		touch(layout, inside[0], inside[1]);
		assertEquals(View.GONE, layout.getVisibility());
		assertTrue(layout.core.isStop);
	}
}
