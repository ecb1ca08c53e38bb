/*
 * Runs AndroidLayout banners in a Robolectric activity against StandInServer and follows them
 * through the listener, the server's record of requests and the view tree. host puts each layout
 * in the window and makes the window visible, which starts its core. waitForAd then polls the
 * events the listener records until the wanted ad arrives. Every layout made is kept so tearDown
 * can clear its threads. tearDown also turns the static all-ads switch back on, because one test
 * turns it off.
 */
package cc.mirivan.android.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The banner, AndroidLayout: its configuration, its adapters, clicks, the close button and the
 * states that stop and start its core.
 */
public class AndroidLayoutTest extends AdsTestBase {
	private static final String LINK = "http://cfg.ads.mirivan.cc/creative/landing.html";
	/**
	 * Synchronized because the listener adds to these while the test thread polls them in waitFor.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<ViewGroup> received = Collections.synchronizedList(new ArrayList<ViewGroup>());
	/**
	 * Every layout a test makes, so tearDown can stop each one's work even after an assertion
	 * failed midway.
	 */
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
		// The switch is static and hides every layout made while it is off, so leaving it off
		// would hide the next test's banners.
		AndroidLayout.setAllADEnable(true);
	}

	/** A host's own platform, as the factory builds it for ration type 81. */
	public static class TestPlatform extends AndroidBannerCustomEventPlatformAdapter {
		public TestPlatform(AndroidConfigInterface aci, Ration ration) {
			super(aci, ration);
		}

		@Override
		public void startRequestBannerAd() {
			// Builds its own view with a text naming the ration's first app id, adds it and
			// reports success. The custom case can then check that text and click it.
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
			// The return value decides whether the layout hides itself: closeButtonHitTest shows
			// it stays visible on true and goes GONE on false.
			return closeHandled;
		}

		public void onCloseMogoDialog() {
		}

		// Only the first custom platform maps to TestPlatform; any other gets null.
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
		// The tests rely on this call to start the core; a later GONE stops it again.
		layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		return layout;
	}

	private AndroidLayout banner(String appId) {
		return host(new AndroidLayout(activity, appId), true);
	}

	private AndroidLayout layout(int index) {
		return layouts.get(index);
	}

	private ViewGroup waitForAd(String name, int count) {
		// Counts receive events of this name, so count 2 waits for the second ad of that name. The
		// view returned is the last one received, of any name.
		waitFor(count + " x receive " + name, () -> Collections.frequency(events, "receive " + name) >= count, 10000);
		return received.get(received.size() - 1);
	}

	/** Reports of the path whose body names the app id and holds the text. */
	private static int reports(String path, String appId, String text) {
		int n = 0;
		for (StandInServer.Received r : StandInServer.received(path)) {
			// The trailing & ties the match to the whole id: "appid=banner_admob&" is not found in
			// a body holding "appid=banner_admob2&".
			if (r.body.contains("appid=" + appId + "&") && r.body.contains(text)) {
				n++;
			}
		}
		return n;
	}

	private static boolean hit(String hostAndPath) {
		for (StandInServer.Received r : StandInServer.received()) {
			// Matches by suffix, so a bare path such as /custom counts a request to any host.
			if ((r.host + r.path).endsWith(hostAndPath)) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View view, float x, float y) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		// The layout gets the down event through onInterceptTouchEvent, where the tests expect its
		// click and close handling; other views get a normal dispatch. Only a down is sent, never
		// an up.
		if (view instanceof AndroidLayout) {
			((AndroidLayout) view).onInterceptTouchEvent(down);
		} else {
			view.dispatchTouchEvent(down);
		}
	}

	private static void clickLink(View webView) {
		WebView view = (WebView) webView;
		// Calls the client's URL hook with LINK directly, as a tap on a link in the page would.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, LINK);
	}

	private static void idle() {
		// Runs what has been posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private interface Case {
		/** Checks the ad is the adapter's own, then clicks it once. */
		void checkAndClick(AndroidLayout layout, ViewGroup ad);
	}

	private void showAndClickTwice(String appId, String name, String networkHit, Case adapterCase) {
		// Clears the server's record so the config and report counts below belong to this app id
		// alone.
		StandInServer.reset();
		AndroidLayout layout = banner(appId);
		ViewGroup ad = waitForAd(name, 1);
		assertSame(appId, layout, ad.getParent());
		// The first config fetch names the app id with adtype=2; the full-screen constructor asks
		// for 16 instead.
		assertTrue(appId, StandInServer.received("/config").get(0).query.contains("appid=" + appId + "&adtype=2&"));
		if (networkHit != null) {
			waitFor(appId + " " + networkHit, () -> hit(networkHit), 5000);
		}
		waitFor(appId + " shown report", () -> reports("/request", appId, "requesttype=2") == 1, 5000);
		adapterCase.checkAndClick(layout, ad);
		// The second click must not be heard or reported again: the listener and the server each
		// count one.
		adapterCase.checkAndClick(layout, ad);
		assertEquals(appId, 1, Collections.frequency(events, "click " + name));
		waitFor(appId + " click report", () -> reports("/click", appId, "") == 1, 5000);
		// Stops this layout before the next app id's layout is hosted, so the earlier core stops
		// requesting ads.
		layout.clearThread();
	}

	@Test
	public void eachBannerAdapterShowsItsAdInTheLayoutAndReportsItsClickOnce() {
		showAndClickTwice("banner_acs", "AdChina", "amob.acs86.com/a.htm", (layout, ad) -> {
			clickLink(ad);
			assertEquals("the landing page opened", LINK, shadowOf(activity).getNextStartedActivity().getDataString());
		});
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
		long shown = System.currentTimeMillis();
		assertNull("no animation", layout.getAnimation());
		ViewGroup second = waitForAd("house", 2);
		// The check allows 900 ms between the ads, measured from when the test saw the first one.
		assertTrue("the next ad after the refresh time", System.currentTimeMillis() - shown >= 900);
		assertSame(layout, second.getParent());
		// With no transition, the first ad's view has already left the layout when the second is
		// received.
		assertNull("removed at once", first.getParent());
		assertEquals(List.of("request house", "receive house", "request house", "receive house"), events);
	}

	@Test
	public void aFlipOrASlideKeepsTheOldAdWithItsContentUntilItIsOverThenRemovesIt() {
		for (String appId : new String[] { "banner_flip", "banner_slide" }) {
			events.clear();
			AndroidLayout layout = banner(appId);
			ViewGroup admob = waitForAd("AdMob", 1);
			// The flip is set on the layout itself, the slide on the incoming ad view.
			Animation in = appId.equals("banner_flip") ? layout.getAnimation() : admob.getAnimation();
			assertEquals(appId, appId.equals("banner_flip"), in instanceof FlipAnimation);
			// Two rotations: the first ad gives way to MobiSage, whose view then gives way to a
			// second ad of the first name.
			rotateTo(layout, "AdMob", 2, rotateTo(layout, "MobiSage", 1, admob));
			assertFalse(appId + " the transition is over", layout.animating);
			layout.clearThread();
		}
	}

	/**
	 * Makes the ration of the name the only one with weight; the window loses its focus and gets
	 * it back, so the core starts again with that ad. The outgoing ad stays, with its content,
	 * through the transition, and is removed and released after it.
	 */
	private ViewGroup rotateTo(AndroidLayout layout, String name, int count, ViewGroup last) {
		for (Ration ration : layout.configCenter.adsMogoConfigDataList.getCurConfigData().getRations()) {
			// Weight 100 for the wanted ration and 0 for the rest. RationManagerTest checks that
			// the initial request skips weight 0, so the restart shows this name.
			ration.weight = ration.name.equals(name) ? 100 : 0;
		}
		// Losing and regaining focus stops the core and starts it again, which makes it pick a
		// ration anew.
		layout.dispatchWindowFocusChanged(false);
		layout.dispatchWindowFocusChanged(true);
		ViewGroup next = waitForAd(name, count);
		assertSame(layout, next.getParent());
		assertSame(name + " kept for the transition", layout, last.getParent());
		assertEquals(name + " with its content", 1, last.getChildCount());
		// The view leaves the layout first, when the transition ends; the ad's content is released
		// after that.
		waitFor("the old view removed", () -> last.getParent() == null, 3000);
		waitFor("the old ad released", () -> last.getChildCount() == 0, 3000);
		return next;
	}

	@Test
	public void failingAdapterMovesOnToTheNextRationByPriority() {
		AndroidLayout layout = banner("banner_fallback");
		ViewGroup ad = waitForAd("AdMob", 1);
		// The higher-priority ration is requested first and fails after reaching its network. The
		// next one is then requested and shown.
		assertEquals(List.of("request AnMob", "request AdMob", "receive AdMob"), events);
		assertTrue(hit("api.anmob.example/ad"));
		// Only the shown ad remains: the holder added for the failed request has been taken out.
		assertEquals("the failed ad's holder is gone", 1, layout.getChildCount());
		assertSame(layout, ad.getParent());
	}

	@Test
	public void withNoRationLeftTheListenerHearsOnFailedReceiveAd() {
		AndroidLayout layout = banner("banner_nofill");
		waitFor("the failure", () -> events.contains("failed"), 10000);
		// Running out of rations reports failure once but leaves the core running.
		assertEquals(List.of("request AnMob", "request AdMob", "failed"), events);
		assertFalse(layout.core.isStop);
	}

	private static float[] centreIn(View view, View layout) {
		int[] at = new int[2];
		int[] origin = new int[2];
		view.getLocationOnScreen(at);
		layout.getLocationOnScreen(origin);
		// Subtracts the two screen positions to get the centre in layout coordinates: a 40 by 40
		// button at screen (300, 10) in a layout at (0, 0) gives (320, 30).
		return new float[] { at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f };
	}

	private void closeButtonHitTest(String appId, String name) {
		events.clear();
		closeHandled = false;
		AndroidLayout layout = banner(appId);
		waitForAd(name, 1);
		waitFor("the close button laid out", () -> layout.closeButton != null && layout.closeButton.getWidth() > 0, 5000);
		assertEquals(View.VISIBLE, layout.closeButton.getVisibility());
		float[] inside = centreIn(layout.closeButton, layout);

		// (1, 1) is not on the button here, so it counts as no close.
		touch(layout, 1, 1);
		assertFalse(events.contains("close"));
		assertEquals(View.VISIBLE, layout.getVisibility());

		// With the listener returning true, the layout leaves hiding to the host and stays
		// visible.
		closeHandled = true;
		touch(layout, inside[0], inside[1]);
		assertTrue(events.contains("close"));
		assertEquals(View.VISIBLE, layout.getVisibility());

		closeHandled = false;
		// Returning false lets the layout hide itself and stop its core.
		touch(layout, inside[0], inside[1]);
		assertEquals(View.GONE, layout.getVisibility());
		assertTrue(layout.core.isStop);
	}

	@Test
	public void closeButtonTouchHidesTheLayoutUnlessTheListenerHandlesIt() {
		closeButtonHitTest("banner_close", "house");
		// an ad of unknown size: the button's layer is a CloseButtonLayout
		closeButtonHitTest("banner_closewrap", "AdMob");
		// Index 1 picks the layout of the second call, the one made for banner_closewrap.
		assertTrue(layout(1).getChildAt(1) instanceof CloseButtonLayout);
	}

	@Test
	public void windowFocusWindowVisibilityAndViewVisibilityStopAndStartTheCore() {
		AndroidLayout layout = banner("banner_admob");
		waitForAd("AdMob", 1);
		AndroidCore core = layout.core;
		assertFalse(core.isStop);

		layout.dispatchWindowFocusChanged(false);
		// Each stop is seen at once on the calling thread. Each start is seen only once a fresh ad
		// has come, which is why the counts grow by one.
		assertTrue(core.isStop);
		layout.dispatchWindowFocusChanged(true);
		waitForAd("AdMob", 2);
		assertFalse(core.isStop);

		layout.dispatchWindowVisibilityChanged(View.GONE);
		assertTrue(core.isStop);
		layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		waitForAd("AdMob", 3);
		assertFalse(core.isStop);

		layout.setVisibility(View.INVISIBLE);
		assertTrue(core.isStop);
		layout.setVisibility(View.VISIBLE);
		waitForAd("AdMob", 4);
		assertFalse(core.isStop);
		// Stopping and starting reuse the same core object rather than building another.
		assertSame("one core throughout", core, layout.core);
	}

	@Test
	public void adEnableHidesTheBannerAndAllAdEnableHidesLayoutsMadeAfterIt() {
		AndroidLayout layout = banner("banner_admob");
		waitForAd("AdMob", 1);
		layout.setADEnable(false);
		assertFalse(layout.isADEnable());
		assertEquals(View.GONE, layout.getVisibility());
		assertTrue(layout.core.isStop);
		layout.setADEnable(true);
		assertEquals(View.VISIBLE, layout.getVisibility());
		waitForAd("AdMob", 2);

		AndroidLayout.setAllADEnable(false);
		// Turning the switch off does not reach a layout made earlier; only the next one starts
		// GONE.
		assertEquals("a layout made before keeps showing", View.VISIBLE, layout.getVisibility());
		AndroidLayout hidden = banner("banner_house");
		assertEquals(View.GONE, hidden.getVisibility());
		waitFor("its configuration loaded", () -> logged("AdsMOGO SDK",
				"<adViewVisibilityFlag>false<getInfoFinishFlag>true<adsMogoCore>null"), 5000);
		// Drains posted work so the null core reflects the loaded configuration, not work still
		// queued.
		idle();
		assertNull("no core while hidden", hidden.core);
		assertFalse(events.contains("request house"));
	}

	@Test
	public void refreshBannerSetAndroidListenerAndClearThreadDoWhatTheySay() {
		AndroidLayout layout = host(new AndroidLayout(activity, "banner_admob"), false);
		// Without a listener there are no events, so the ad is awaited through the server's shown
		// report.
		waitFor("the ad shown", () -> reports("/request", "banner_admob", "requesttype=2") == 1, 10000);
		assertEquals(1, received("/config"));
		layout.refreshBanner();
		waitFor("the configuration fetched again", () -> received("/config") == 2, 5000);

		// A listener set after the ad is shown still hears the next click.
		layout.setAndroidListener(listener);
		touch(layout, 5, 5);
		assertEquals(List.of("click AdMob"), events);

		AndroidCore core = layout.core;
		View ad = layout.getChildAt(0);
		layout.clearThread();
		assertNull(layout.core);
		assertTrue(core.isStop);
		assertNull("the shown adapter released", ad.getParent());
		assertTrue("the scheduler is shut", layout.scheduler.schedule(() -> { }, 0, TimeUnit.SECONDS));
	}

	/** A layout file as aapt compiles it: one AndroidLayout element, appid in the custom namespace. */
	private static XmlResourceParser compiledLayout(String appId) throws Exception {
		// The chunks below refer to these strings by index. With a null app id the last one
		// becomes "null", but then no attribute points to it.
		String[] strings = { "mogo", "http://www.adsmogo.com", AndroidLayout.class.getName(), "appid", "" + appId };
		ByteBuffer data = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		data.putShort((short) 3).putShort((short) 8).putInt(0);
		// the string pool, UTF-16
		data.putShort((short) 1).putShort((short) 28).putInt(0).putInt(strings.length).putInt(0).putInt(0)
				.putInt(28 + 4 * strings.length).putInt(0);
		int offset = 0;
		for (String string : strings) {
			data.putInt(offset);
			// Each string takes a length short, its UTF-16 chars and a closing zero short, so 4 +
			// 2n bytes: "appid" takes 14.
			offset += 4 + 2 * string.length();
		}
		for (String string : strings) {
			data.putShort((short) string.length());
			for (char c : string.toCharArray()) {
				data.putShort((short) c);
			}
			data.putShort((short) 0);
		}
		// Pads to a multiple of 4 so the chunks after the pool start aligned.
		while (data.position() % 4 != 0) {
			data.put((byte) 0);
		}
		// Back-fills the pool's size, which is its end minus the 8 bytes before it, now that the
		// strings are written.
		data.putInt(12, data.position() - 8);
		// No app id means an element with no attributes, which is how the missing-appid log is
		// brought about.
		int attributes = appId == null ? 0 : 1;
		node(data, 0x100, 0, 1);
		data.putShort((short) 0x102).putShort((short) 16).putInt(36 + 20 * attributes).putInt(1).putInt(-1)
				.putInt(-1).putInt(2).putShort((short) 20).putShort((short) 20).putShort((short) attributes)
				.putShort((short) 0).putShort((short) 0).putShort((short) 0);
		if (appId != null) {
			// namespace 1, name 3, raw value 4; typed value: a string, 4
			data.putInt(1).putInt(3).putInt(4).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(4);
		}
		node(data, 0x103, -1, 2);
		node(data, 0x101, 0, 1);
		// The total length is known only now, so it is written back into the header.
		data.putInt(4, data.position());
		return new XmlBlock(Arrays.copyOf(data.array(), data.position())).newParser();
	}

	private static void node(ByteBuffer data, int type, int first, int second) {
		// Writes one fixed-size chunk of the given type; the caller chooses its last two ints.
		data.putShort((short) type).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(first).putInt(second);
	}

	@Test
	public void inflatedFromXmlItReadsItsAppIdAttributeOrLogsThatItIsMissing() throws Exception {
		AndroidLayout layout = (AndroidLayout) LayoutInflater.from(activity).inflate(compiledLayout("banner_admob"), null);
		host(layout, true);
		waitForAd("AdMob", 1);
		assertTrue(StandInServer.received("/config").get(0).query.startsWith("appid=banner_admob&adtype=2&"));
		assertFalse(logged("AdsMOGO SDK", "You forget input appId for xml type!!"));

		// Added to layouts only so tearDown clears it; it is never hosted.
		layouts.add((AndroidLayout) LayoutInflater.from(activity).inflate(compiledLayout(null), null));
		assertTrue(logged("AdsMOGO SDK", "You forget input appId for xml type!!"));
	}

	@Test
	public void fullScreenConstructorRunsTypeSixteenAndTheHouseAdFillsTheLayoutWithTheCloseButtonAtItsTopRight() {
		// The five-argument constructor is the full-screen form. Its ad type appears as 16 in the
		// config and custom queries and as 6 in the shown report.
		AndroidLayout layout = host(new AndroidLayout(activity, "banner_full", 30, 0, true), true);
		ViewGroup ad = waitForAd("house", 1);
		assertTrue(StandInServer.received("/config").get(0).query.contains("appid=banner_full&adtype=16&"));
		assertTrue(StandInServer.received("/custom").get(0).query.endsWith("&adtype=16"));
		assertSame(layout, ad.getParent());
		assertTrue(layout.getWidth() > 0);
		assertEquals(layout.getWidth(), ad.getLayoutParams().width);
		assertEquals(layout.getHeight(), ad.getLayoutParams().height);
		waitFor("the close button laid out", () -> layout.closeButton != null && layout.closeButton.getWidth() > 0, 5000);
		// the ad fills the layout (WebView's shadow lays out none of its own size)
		int[] button = new int[2];
		int[] adAt = new int[2];
		layout.closeButton.getLocationOnScreen(button);
		layout.getLocationOnScreen(adAt);
		// Right edges match and tops match, which puts the button at the ad's top right corner,
		// since the ad fills the layout.
		assertEquals("at the ad's right", adAt[0] + layout.getWidth(), button[0] + layout.closeButton.getWidth());
		assertEquals("at the ad's top", adAt[1], button[1]);
		waitFor("the full-screen shown report", () -> reports("/request", "banner_full", "adtype=6&requesttype=2") == 1, 5000);
	}

	@Test
	public void downloadAdStartsUpdateServiceAtOnceOrFromTheDialogsDownloadButton() {
		AndroidLayout layout = banner("banner_wxoapk");
		WebView ad = (WebView) waitForAd("axdxwxo", 1);
		// By default the download ad starts UpdateService on the touch, with no dialog.
		touch(ad, 5, 5);
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://cfg.ads.mirivan.cc/apk/game.apk", download.getStringExtra("mogo_link"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the flag on, the same touch asks first; the positive button's click starts the
		// download.
		layout.downloadIsShowDialog = true;
		touch(ad, 5, 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull("nothing started before the answer", shadowOf(activity).getNextStartedService());
		assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work run before the dialog and the started service are checked.
		idle();
		assertFalse(dialog.isShowing());
		download = shadowOf(activity).getNextStartedService();
		assertEquals("http://cfg.ads.mirivan.cc/apk/game.apk", download.getStringExtra("mogo_link"));
	}
}
