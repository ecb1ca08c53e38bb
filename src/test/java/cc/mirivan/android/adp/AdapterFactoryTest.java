/*
 * Checks which AndroidAdapter subclass AdapterFactory.buildAdapter returns for an ad type set on
 * an AndroidSplash's config center and a Ration's platform type. It also checks which Animation
 * subclass createAnimation returns for each transition code. build reuses the one AndroidSplash
 * from setUp and sets the ad type before every call, so each call sees only the type just set.
 */
package cc.mirivan.android.adp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.adp.sdk.GoogleAdMobAdsAdapter;
import cc.mirivan.android.adp.sdk.MobiSageSplashAdapter;
import cc.mirivan.android.adp.thirdparty.AXdXCXhXiXnXaApiAdapter;
import cc.mirivan.android.adp.thirdparty.PublicCustomAdapter;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.splash.AndroidSplash;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The adapter class chosen for a platform and an ad type.
 */
public class AdapterFactoryTest extends AdsTestBase {
	private AndroidSplash aci;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The app id matches no configuration; only the config center is used, never a loaded
		// configuration.
		aci = new AndroidSplash(activity, "nobody", new FrameLayout(activity), -1, -1);
	}

	private AndroidAdapter build(int adType, int platform, boolean s2s) {
		aci.configCenter.setAdType(adType);
		Ration ration = new Ration();
		ration.type = platform;
		ration.isS2s = s2s;
		return AdapterFactory.buildAdapter(aci, ration, false);
	}

	@Test
	public void platformTypesChooseTheSdkTheApiOrNoClass() {
		AndroidAdapter house = build(128, 9, false);
		assertEquals(PublicCustomAdapter.class, house.getClass());
		// Platform 9 under ad type 128 yields an API class, which reports s2s even though the
		// ration's isS2s was false.
		assertTrue("an API class is s2s", house.isS2s());

		AndroidAdapter admob = build(2, 1, false);
		assertEquals(GoogleAdMobAdsAdapter.class, admob.getClass());
		assertFalse(admob.isS2s());

		assertEquals("type 2 falls back to the API class when the SDK class is absent",
				AXdXCXhXiXnXaApiAdapter.class, build(2, 21, false).getClass());
		// For the splash ad type, platform 31 picks the SDK splash class, and platform 9 under ad
		// type 8 again gives PublicCustomAdapter.
		assertEquals(MobiSageSplashAdapter.class, build(AndroidSplash.AD_TYPE, 31, false).getClass());
		assertEquals(PublicCustomAdapter.class, build(8, 9, false).getClass());

		assertNull("absent SDK class", build(2, 20, false));
		assertNull("no full-screen class for this platform", build(128, 39, false));
		assertNull("unknown ad type", build(5, 9, false));
		assertNull("custom platform without a listener", build(128, 81, false));
	}

	@Test
	public void transitionsFlipForOneTwoNineAndTenAndAnimateOtherwise() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(activity);
		AdapterFactory factory = new AdapterFactory();
		// Codes 1, 2, 9 and 10 all give FlipAnimation, whatever else they mean. Codes 3, 4, 6 and
		// 7 map to single Android animations, and 4 is the only one checked with false as the last
		// argument.
		for (int transition : new int[] { 1, 2, 9, 10 }) {
			assertTrue(factory.createAnimation(transition, view, activity, true) instanceof cc.mirivan.android.anim.FlipAnimation);
		}
		assertTrue(factory.createAnimation(3, view, activity, true) instanceof android.view.animation.AlphaAnimation);
		assertTrue(factory.createAnimation(4, view, activity, false) instanceof android.view.animation.TranslateAnimation);
		assertTrue(factory.createAnimation(6, view, activity, true) instanceof android.view.animation.ScaleAnimation);
		assertTrue(factory.createAnimation(7, view, activity, true) instanceof android.view.animation.RotateAnimation);
	}
}
