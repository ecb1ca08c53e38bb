/*
 * Turns a ration and the current ad type into a working adapter, and makes the 800 ms animations
 * used when one banner view replaces another. buildAdapter first picks a type code and two class
 * names (SDK and API) from the platform info for the ad type. The type code then decides which
 * class to load by reflection: the SDK class, the API class, SDK with an API fallback, or a class
 * the host's listener supplies. Every failure logs and returns null instead of throwing, so
 * callers must check the result.
 */
package cc.mirivan.android.adp;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cc.mirivan.android.anim.FlipAnimation;
import cc.mirivan.android.av.AndroidLayout;
import cc.mirivan.android.controller.listener.AndroidListener;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.interstitial.AndroidInterstitial;
import cc.mirivan.android.interstitial.AndroidInterstitialListener;
import cc.mirivan.android.model.PlatformInfo;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.splash.AndroidSplash;
import cc.mirivan.android.util.AndroidUtilTool;
import cc.mirivan.android.util.L;

/**
 * Builds the adapter of a ration and the banner's transition animations.
 */
public class AdapterFactory {

	/**
	 * Builds the adapter class that getPlatformInfo names for the ration's platform and the
	 * config's ad type: 2 banner, 16 and 128 full screen, 8 video, AndroidSplash.AD_TYPE splash.
	 * 
	 * @param isManual kept for the callers; it does not change the choice
	 * @return null when there is no such class
	 */
	public static AndroidAdapter buildAdapter(AndroidConfigInterface aci, Ration ration, boolean isManual) {
		PlatformInfo info = AndroidUtilTool.getPlatformInfo(ration.type);
		int type;
		String apiAdapter;
		String sdkAdapter;
		// The ad type is read once. Any value other than 2, 16, 128, 8 or the splash type ends the
		// build with null.
		int adType = aci.getAndroidConfigCenter().getAdType();
		if (adType == 2) {
			type = info.bannerType;
			apiAdapter = info.bannerApiAdapter;
			sdkAdapter = info.bannerSdkAdapter;
		} else if (adType == 16 || adType == 128) {
			type = info.fullScreenType;
			apiAdapter = info.fullScreenApiAdapter;
			sdkAdapter = info.fullScreenSdkAdapter;
		} else if (adType == 8) {
			type = info.videoType;
			apiAdapter = info.videoApiAdapter;
			sdkAdapter = info.videoSdkAdapter;
		} else if (adType == AndroidSplash.AD_TYPE) {
			type = info.splashType;
			apiAdapter = info.splashApiAdapter;
			sdkAdapter = info.splashSdkAdapter;
		} else {
			L.e("AdsMOGO SDK", "buildAdapter nonsupport adType:" + adType);
			return null;
		}
		Class<?> adapterClass = null;
		boolean s2s = false;
		// Type codes: 0 loads only the SDK class. 1 loads only the API class and marks the adapter
		// s2s. 2 prefers the SDK class and falls back to the API class. 3 asks the host for a
		// custom class. Any other code leaves the class null, so the build returns null.
		switch (type) {
		case 0:
			adapterClass = findClass(sdkAdapter);
			break;
		case 1:
			adapterClass = findClass(apiAdapter);
			s2s = true;
			break;
		case 2:
			// Example: with type 2, ration.isS2s false and no SDK class on the classpath,
			// findClass returns null, the API class is tried and s2s becomes true. With isS2s
			// true, the SDK class is never tried.
			if (!ration.isS2s) {
				adapterClass = findClass(sdkAdapter);
			}
			if (adapterClass == null) {
				adapterClass = findClass(apiAdapter);
				s2s = true;
			}
			break;
		case 3:
			adapterClass = getCustomEventPlatformClass(aci, ration.type);
			break;
		default:
			break;
		}
		if (adapterClass == null) {
			L.e("AdsMOGO SDK", "no adapter for type:" + ration.type + " adType:" + adType);
			return null;
		}
		try {
			// Every adapter class needs a public constructor taking exactly
			// (AndroidConfigInterface, Ration). A missing constructor, a throwing constructor or a
			// failed cast all end in the catch and return null.
			AndroidAdapter adapter = (AndroidAdapter) adapterClass
					.getConstructor(AndroidConfigInterface.class, Ration.class).newInstance(aci, ration);
			// setS2s is called only when the API class was chosen. Otherwise the adapter keeps its
			// own default.
			if (s2s) {
				adapter.setS2s(true);
			}
			return adapter;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "buildAdapter err:" + e);
			return null;
		}
	}

	/**
	 * A null or empty name and a class that cannot be found both give null. A platform without an
	 * adapter for this ad type therefore just yields no adapter.
	 */
	private static Class<?> findClass(String className) {
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * 81, 82 and 83 are the three custom platforms; their classes come from the host's listener.
	 */
	private static Class<?> getCustomEventPlatformClass(AndroidConfigInterface aci, int rationType) {
		AndroidCustomEventPlatformEnum platform;
		if (rationType == AndroidAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1) {
			platform = AndroidCustomEventPlatformEnum.AndroidCustomEventPlatform_1;
		} else if (rationType == AndroidAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2) {
			platform = AndroidCustomEventPlatformEnum.AndroidCustomEventPlatform_2;
		} else if (rationType == AndroidAdapter.NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3) {
			platform = AndroidCustomEventPlatformEnum.AndroidCustomEventPlatform_3;
		} else {
			return null;
		}
		// Which listener supplies the class depends on the concrete config type: an interstitial's
		// listener or a layout's listener. Any other config type, or a missing listener, yields
		// null.
		if (aci instanceof AndroidInterstitial) {
			AndroidInterstitialListener listener = ((AndroidInterstitial) aci).getListener();
			return listener == null ? null : listener.getCustomEvemtPlatformAdapterClass(platform);
		}
		if (aci instanceof AndroidLayout) {
			AndroidListener listener = ((AndroidLayout) aci).getAndroidListener();
			return listener == null ? null : listener.getCustomEvemtPlatformAdapterClass(platform);
		}
		return null;
	}

	/**
	 * 1, 2, 9 and 10 flip the view about its centre (9 and 10 about the X axis, 2 and 10 the
	 * other way round); 3 fades, 4 slides sideways, 5 slides up, 6 scales, 7 turns; any other
	 * value fades.
	 * 
	 * @param in true for the view coming in, false for the one going out
	 */
	public Animation createAnimation(int transition, View view, Activity activity, boolean in) {
		// The pivots come from the view's current size. A view not yet laid out has width and
		// height 0, so its pivot is the top-left corner.
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;
		Animation animation;
		switch (transition) {
		case 1:
		case 2:
		case 9:
		case 10:
			// The third argument is true for 2 and 10 and the fourth for 1 and 2. For example, 9
			// passes false and false, and 2 passes true and true.
			animation = new FlipAnimation(centerX, centerY, transition == 2 || transition == 10,
					transition == 1 || transition == 2);
			break;
		case 4:
			// Offsets are fractions of the view's own width. The incoming view moves from one
			// width to the right (1) to its place (0). The outgoing view moves from 0 to -1,
			// leaving to the left, so the two views travel the same way.
			animation = in ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0)
					: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
							Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			break;
		case 5:
			// The same push on the vertical axis. The new view rises from one height below, and
			// the old one leaves upward by one height.
			animation = in ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0)
					: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
			break;
		case 6:
			animation = in ? new ScaleAnimation(0, 1, 0, 1, centerX, centerY)
					: new ScaleAnimation(1, 0, 1, 0, centerX, centerY);
			break;
		case 7:
			// The in view turns from -90 to 0 and the out view from 0 to 90, so both rotate in the
			// same direction about the centre.
			animation = in ? new RotateAnimation(-90, 0, centerX, centerY)
					: new RotateAnimation(0, 90, centerX, centerY);
			break;
		default:
			animation = in ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
			break;
		}
		// All kinds share the 800 ms duration; this method sets no interpolator or fill mode.
		animation.setDuration(800);
		return animation;
	}
}
